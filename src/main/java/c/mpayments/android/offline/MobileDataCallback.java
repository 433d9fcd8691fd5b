package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.ShowNetworkConfigOperation;
import mpayments.android.operation.ShowHtmlWidgetOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for switching to the mobile data network. Success opens the HTML widget with a status
 * check beside it, and failure asks the user to configure the network by hand.
 */
class MobileDataCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	MobileDataCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		String transactionId = purchase.session.getDialogMessage();
		// The id stays stored until OperationCallback or ImpossibleStateCallback removes it.
		purchase.storeTransactionId(transactionId);
		AbstractOperation http = new ShowHtmlWidgetOperation(purchase.errorListener, purchase.session);
		purchase.setCurrentOperation(http);
		http.run();
		//progress shown as additional operation while the redirect is pending
		String progressS = ResourceUtils.getString(purchase.activityRef.get(), "purchase_wait_url_redirect_with_additional_msg");
		AbstractOperation differentProgress = new CheckTransactionStatusOperation(purchase.progressListener, purchase.session, false, progressS);
		// The status check goes into the additional slot (flag true), so it runs alongside the
		// widget held as current.
		purchase.setOperation(differentProgress, true);
		differentProgress.run();
	}

	@Override
	public void onFailure() {
		Logger.log("Failed to set Mobile data network. Notifying user to do it manually.");
		AbstractOperation http = new ShowNetworkConfigOperation(purchase.closeListener, purchase.session);
		purchase.setCurrentOperation(http);
		http.run();
	}

	@Override
	public void onCancel() {
		// Skipped when a message is already current, so a repeated cancel does not stack a second
		// dialog.
		if(purchase.getCurrentOperation() == null || !(purchase.getCurrentOperation() instanceof ShowMessageOperation)){
    		AbstractOperation ok = new ShowMessageOperation(purchase.unsuccessfulListener, purchase.session);
    		((ShowMessageOperation)ok).setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
    		((ShowMessageOperation)ok).setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
    		purchase.setCurrentOperation(ok);
    		ok.run();
		}
	}

}
