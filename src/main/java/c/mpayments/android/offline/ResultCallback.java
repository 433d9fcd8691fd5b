package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationListener;

/**
 * Only success acts, and it reports the purchase to the host listener as failed. Failure and
 * cancel do nothing.
 */
class ResultCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	ResultCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseFailed(transactionInfo);
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onCancel() {
	}

}
