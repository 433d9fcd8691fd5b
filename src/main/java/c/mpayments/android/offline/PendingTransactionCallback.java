package c.mpayments.android.offline;

import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the pending-transaction prompt. Success re-checks the pending purchase, failure
 * shows a cancel message, and cancel starts a fresh purchase.
 */
class PendingTransactionCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	PendingTransactionCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// Success keeps the existing pending purchase. Only cancel starts a new one.
		purchase.checkPendingPurchase();
	}

	@Override
	public void onFailure() {
		// Failure ends at failureMessageListener, but the dialog shows the canceled title and the
		// nothing-charged note.
		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
		// The message is registered as current before it runs, so the handler already tracks it
		// when it starts.
		purchase.setCurrentOperation(message);
		message.run();
	}

	@Override
	public void onCancel() {
		//continue with a new purchase
		Logger.log("Continuing with normal purchase flow.");
		purchase.startNewPurchase();
	}

}
