/*
 * Handles the outcome of the operator's web page. Success leaves the purchase waiting on the
 * status check in the additional slot, failure prepares an unsuccessful message, and cancel
 * reports a canceled purchase to the host listener.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.ShowHtmlWidgetOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the operator's page. Success switches the progress text and marks the status check
 * as awaiting the result.
 */
class HtmlWidgetCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	HtmlWidgetCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		String progress = ResourceUtils.getString(purchase.activityRef.get(), "processing_please_wait") + "\n" + 
				ResourceUtils.getString(purchase.activityRef.get(), "processing3");
		// The progress dialog now shows the wait text followed by the third processing step.
		purchase.session.setProgressMessage(progress);
		// The flag is set only when the additional slot holds a status check; any other kind of
		// operation is left alone.
		if(purchase.getOperation(true) instanceof CheckTransactionStatusOperation){
			((CheckTransactionStatusOperation)purchase.additionalOperation).setAwaitingResult(true);
		}
		//drop the html operation as current operation
		if(purchase.getCurrentOperation() instanceof ShowHtmlWidgetOperation){
			// Only the current slot is emptied, and the field is written directly; the additional
			// slot's operation keeps running.
			purchase.currentOperation = null;
		}
	}

	@Override
	public void onFailure() {
		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "please_try_again") + "\n" +
             ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
		// In this method the message is stored as current but not run.
		purchase.setCurrentOperation(message);
	}

	@Override
	public void onCancel() {
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseCanceled(transactionInfo);
	}

}
