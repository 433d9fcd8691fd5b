/*
 * Continues the payment flow after an attempt to switch to the mobile data network. On success it
 * records the session's transaction id. It then puts an HTML widget in the current-operation slot
 * and a transaction status check in the additional slot, so both run side by side. On failure it
 * shows the user a network settings screen instead. On cancel it shows a notice through
 * failureMessageListener saying that nothing was charged.
 */
package c.mpayments.android.offline;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.ShowNetworkConfigOperation;
import mpayments.android.operation.ShowHtmlWidgetOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class MobileDataCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	MobileDataCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		String transactionId = purchase.session.getTransactionId();
		// The id stays stored until TransactionStatusCallback or FailureMessageCallback removes it.
		purchase.storeTransactionId(transactionId);
		AbstractOperation next = new ShowHtmlWidgetOperation(purchase.htmlWidgetListener, purchase.session);
		purchase.setCurrentOperation(next);
		next.run();
		//progress shown as additional operation while the redirect is pending
		String waitMessage = ResourceUtils.getString(purchase.activityRef.get(), "purchase_wait_url_redirect_with_additional_msg");
		// The check uses the wait-for-redirect text as its progress message while the widget stays
		// in the current slot.
		AbstractOperation statusCheck = new CheckTransactionStatusOperation(purchase.transactionStatusListener, purchase.session, false, waitMessage);
		// The true flag puts the check in the additional slot, which BackPressCancelListener stops
		// and clears on back press.
		purchase.setOperation(statusCheck, true);
		statusCheck.run();
	}

	@Override
	public void onFailure() {
		Logger.log("Failed to set Mobile data network. Notifying user to do it manually.");
		AbstractOperation next = new ShowNetworkConfigOperation(purchase.networkConfigListener, purchase.session);
		purchase.setCurrentOperation(next);
		next.run();
	}

	@Override
	public void onCancel() {
		// Skips the notice when a message is already current, such as the canceled message from
		// BackPressCancelListener, so two messages are not stacked.
		if(purchase.getCurrentOperation() == null || !(purchase.getCurrentOperation() instanceof ShowMessageOperation)){
    		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
    		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
    		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
    		purchase.setCurrentOperation(message);
    		message.run();
		}
	}

}
