/*
 * Handles the outcome of the step that continues a transaction. Success fetches the purchase
 * instructions and reports to the handler's instructionsListener. Failure and cancel each show a
 * message dialog whose closing goes to failureMessageListener, so both outcomes end on the same
 * path.
 */
package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.GetPurchaseInstructionOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the continue-transaction step. On success the flow moves on to fetching purchase
 * instructions.
 */
class ContinueTransactionCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	ContinueTransactionCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		AbstractOperation next = new GetPurchaseInstructionOperation(purchase.instructionsListener, purchase.session);
		// It is set as current before run, so a later stop or replacement through the handler
		// reaches it.
		purchase.setCurrentOperation(next);
		next.run();
	}

	@Override
	public void onFailure() {
		// The text joins the retry prompt and the note that nothing was charged with a newline.
		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "please_try_again") + "\n" +
        	 ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));				 		 
		purchase.setCurrentOperation(message);
		message.run();
	}

	@Override
	public void onCancel() {
		// A cancel gets its own title and shorter text but reports to the same listener as a
		// failure.
		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
		purchase.setCurrentOperation(message);
		message.run();
	}

}
