package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.util.Logger;

/**
 * Listener of the "purchase unsuccessful" messages, where only success is expected. Success
 * reports failure and drops the stored id, while the other callbacks only log.
 */
class FailureMessageCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	FailureMessageCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// The result is built before the id is removed, even when no listener will receive it.
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		// listenerRef itself must be non-null here. Only its referent is checked.
		if(purchase.listenerRef.get() != null){
			// The id is removed only when the host listener is set and transaction storage exists.
			if(purchase.session.getSecondaryResponse() != null){
				//transaction id may be null
				String id = purchase.session.getTransactionId();
				if(id != null){
					// The id is removed before onPurchaseFailed, so it is gone by the time the
					// listener hears of the failure.
					purchase.removeTransactionId(id);
				} else {
					Logger.log("Transaction id is null and cannot be removed.");
				}
			}
			purchase.listenerRef.get().onPurchaseFailed(transactionInfo);
		}
	}

	@Override
	public void onFailure() {
		Logger.log("Reached impossible state.");
	}

	@Override
	public void onCancel() {
		Logger.log("Reached impossible state.");
	}

}
