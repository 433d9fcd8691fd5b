package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ContinueTransactionOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the step after a purchase attempt. Success offers to continue the transaction, and
 * failure prepares an unsuccessful message.
 */
class PostPurchaseCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	PostPurchaseCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// Precondition: a current operation is set. It is stopped before the continue prompt
		// replaces it.
		purchase.getCurrentOperation().stop();
		AbstractOperation duo = new ContinueTransactionOperation(purchase.retryListener, purchase.session);
		purchase.setCurrentOperation(duo);
		duo.run();
	}

	@Override
	public void onFailure() {
		AbstractOperation ok = new ShowMessageOperation(purchase.unsuccessfulListener, purchase.session);
		((ShowMessageOperation)ok).setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
		((ShowMessageOperation)ok).setMessage(ResourceUtils.getString(purchase.activityRef.get(), "please_try_again") + "\n" +
		    ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));				 		 
		purchase.setCurrentOperation(ok);
		//only set as current operation here, not run
	}

	@Override
	public void onCancel() {
		// Skipped when a message is already current, so repeated cancels show only one dialog.
		if(purchase.getCurrentOperation() == null || !(purchase.getCurrentOperation() instanceof ShowMessageOperation)){
    		AbstractOperation ok = new ShowMessageOperation(purchase.unsuccessfulListener, purchase.session);
    		((ShowMessageOperation)ok).setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
    		((ShowMessageOperation)ok).setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
    		purchase.setCurrentOperation(ok);
    		ok.run();
		}
	}

}
