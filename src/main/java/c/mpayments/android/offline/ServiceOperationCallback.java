package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.GetPurchaseInstructionOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the service step. On success the flow moves on to fetching purchase instructions.
 */
class ServiceOperationCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	ServiceOperationCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		AbstractOperation confo = new GetPurchaseInstructionOperation(purchase.confirmListener, purchase.session);
		purchase.setCurrentOperation(confo);
		confo.run();
	}

	@Override
	public void onFailure() {
		AbstractOperation ok = new ShowMessageOperation(purchase.unsuccessfulListener, purchase.session);
		((ShowMessageOperation)ok).setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
		((ShowMessageOperation)ok).setMessage(ResourceUtils.getString(purchase.activityRef.get(), "please_try_again") + "\n" +
        	 ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));				 		 
		purchase.setCurrentOperation(ok);
		ok.run();
	}

	@Override
	public void onCancel() {
		// Unlike onFailure, cancel runs its message at once, and the message says nothing was
		// charged.
		AbstractOperation ok = new ShowMessageOperation(purchase.unsuccessfulListener, purchase.session);
		((ShowMessageOperation)ok).setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
		((ShowMessageOperation)ok).setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
		purchase.setCurrentOperation(ok);
		ok.run();
	}

}
