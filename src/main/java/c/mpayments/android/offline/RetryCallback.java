package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the continue-transaction prompt. Success re-checks the pending purchase, failure
 * shows a cancel message, and cancel starts a fresh purchase.
 */
class RetryCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	RetryCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		purchase.checkPendingPurchase();
	}

	@Override
	public void onFailure() {
		AbstractOperation ok = new ShowMessageOperation(purchase.unsuccessfulListener, purchase.session);
		((ShowMessageOperation)ok).setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
		((ShowMessageOperation)ok).setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
		purchase.setCurrentOperation(ok);
		ok.run();
	}

	@Override
	public void onCancel() {
		//continue with a new purchase
		Logger.log("Continuing with normal purchase flow.");
		purchase.startNewPurchase();
	}

}
