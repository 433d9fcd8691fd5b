/*
 * Handles the answer to the network-settings message. Success stops the current operation and
 * offers to continue the transaction, reporting to continueTransactionListener. Failure stores an
 * unsuccessful message, and cancel shows a canceled message unless a message is already current.
 */
package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ContinueTransactionOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the network-settings message. Success offers to continue the transaction, and
 * failure prepares an unsuccessful message.
 */
class NetworkConfigCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	NetworkConfigCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// getCurrentOperation() must be non-null here; the current operation is stopped before its
		// slot is overwritten, so it does not keep running.
		purchase.getCurrentOperation().stop();
		AbstractOperation next = new ContinueTransactionOperation(purchase.continueTransactionListener, purchase.session);
		purchase.setCurrentOperation(next);
		next.run();
	}

	@Override
	public void onFailure() {
		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "please_try_again") + "\n" +
		    ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));				 		 
		purchase.setCurrentOperation(message);
		//only set as current operation here, not run
	}

	@Override
	public void onCancel() {
		// Nothing happens when the current operation is already a message, so a second canceled
		// message never opens over it; with no current operation, the message is shown.
		if(purchase.getCurrentOperation() == null || !(purchase.getCurrentOperation() instanceof ShowMessageOperation)){
    		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
    		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
    		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
    		purchase.setCurrentOperation(message);
    		message.run();
		}
	}

}
