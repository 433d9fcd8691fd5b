package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.util.Logger;

/**
 * Listener of the "purchase canceled" messages. Closing one stops and clears both slots, then
 * reports a cancel to the host listener.
 */
class CanceledMessageCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	CanceledMessageCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// The current slot is stopped and cleared before the additional slot, and both are cleared
		// before the result is built.
		if(purchase.getCurrentOperation() != null){
			purchase.getCurrentOperation().stop();
			purchase.setCurrentOperation(null);
		}
		if(purchase.getOperation(true) != null){
			purchase.getOperation(true).stop();
			purchase.setOperation(null, true);
		}
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseCanceled(transactionInfo);
	}

	@Override
	public void onFailure() {
		// Only closing the message (onSuccess) is expected. These two only log.
		Logger.log("Reached impossible state.");
	}

	@Override
	public void onCancel() {
		Logger.log("Reached impossible state.");
	}

}
