/*
 * Continues the flow once the payment SMS step ends. Success makes the session dialog cancelable
 * and moves on to fetching purchase instructions, logging the short code and body that were sent.
 * Failure shows a message that nothing was charged. Cancel reports a canceled PurchaseResult to
 * the purchase listener. Both failure and cancel first stop whatever operation is current.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import mpayments.android.operation.GetPurchaseInstructionOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class SmsSendCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	SmsSendCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// This is set before the instruction step runs, so the dialog can be canceled with back
		// while that step waits.
		purchase.session.getDialog().setCancelable(true);
		AbstractOperation next = new GetPurchaseInstructionOperation(purchase.instructionsListener, purchase.session);
		purchase.setCurrentOperation(next);
		next.run();
		
		Logger.log("Message sent to the number '" + purchase.session.getSessionResponse().getShortCode() + "' with following contents: '" + purchase.session.getSessionResponse().getSmsBody()+"'.");
	}

	@Override
	public void onFailure() {
		Logger.log("SMS sending failed.");
		if(purchase.getCurrentOperation() != null){
			Logger.log("Stopping current operation...");
			// The listener is removed before stop, so the stopped operation has nothing to report
			// back to while it shuts down.
			purchase.getCurrentOperation().setListener(null);
			purchase.getCurrentOperation().stop();
		}
		ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "unable_to_send_sms") + "\n" +
       	 ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
		purchase.setCurrentOperation(message);
		message.run();
	}


	@Override
	public void onCancel() {
		Logger.log("SMS sending canceled.");
		if(purchase.getCurrentOperation() != null){
			Logger.log("Stopping current operation...");
			purchase.getCurrentOperation().setListener(null);
			purchase.getCurrentOperation().stop();
		}
		// Unlike failure, cancel shows no message and hands the result straight to the purchase
		// listener, if it is still referenced.
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseCanceled(transactionInfo);
	}

}
