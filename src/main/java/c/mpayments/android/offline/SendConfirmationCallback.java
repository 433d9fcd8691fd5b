/*
 * Maps the outcome of sending the confirmation onto the host listener. Success, failure and cancel
 * each build a result with createTransactionInfo and pass it to onPurchaseSuccess,
 * onPurchaseFailed or onPurchaseCanceled.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationListener;

/**
 * Listener for the sent confirmation: it reports the purchase to the host listener as the server
 * answered it.
 */
class SendConfirmationCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	SendConfirmationCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// The result is built before the listener check, so it is created even when the listener
		// reference has been cleared and the report is dropped.
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseSuccess(transactionInfo);
	}

	@Override
	public void onFailure() {
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseFailed(transactionInfo);
	}

	@Override
	public void onCancel() {
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseCanceled(transactionInfo);
	}

}
