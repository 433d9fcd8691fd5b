/*
 * Handles the outcome of the processing step: success moves on to sending the SMS, while failure
 * and cancel end the flow by reporting a PurchaseResult to the purchase listener.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.SmsSendOperation;

class ProcessingCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	ProcessingCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		AbstractOperation next = new SmsSendOperation(purchase.smsExpectListener, purchase.session, purchase.session.getEnabled());
		purchase.setCurrentOperation(next);
		next.run();
	}

	@Override
	public void onFailure() {
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		// The listener is held by reference and may be gone; the result is then built but not
		// delivered.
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
