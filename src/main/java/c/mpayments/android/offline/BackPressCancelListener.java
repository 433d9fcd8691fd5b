package c.mpayments.android.offline;

import android.content.DialogInterface;

import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

//cancel payment when user hits 'back' button
class BackPressCancelListener implements  DialogInterface.OnCancelListener{
	
	final OneTimePaymentHandler purchase;
	
	BackPressCancelListener(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	/**
	 * Both slots are stopped and cleared before the message, so no status check outlives the
	 * cancel. The message warns the bill may be charged and continues at canceledMessageListener.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.log("User canceled payment by pressing 'back' on the progress dialog.");
		if(purchase.getCurrentOperation() != null){
			purchase.getCurrentOperation().stop();
			purchase.setCurrentOperation(null);
		}
		if(purchase.getOperation(true) != null){
			purchase.getOperation(true).stop();
			purchase.setOperation(null, true);
		}
		
		ShowMessageOperation message = new ShowMessageOperation(purchase.canceledMessageListener, purchase.session);
	   	 message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
	   	 message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "purchase_has_been_canceled") + "\n" +
	   			 ResourceUtils.getString(purchase.activityRef.get(), "phone_bill_maybe_charged"));
	   	 purchase.setCurrentOperation(message);
	   	 message.run();
	}
	
}
