/*
 * Handles the end of a one-time payment's status watch for an OneTimePaymentHandler, whose fields
 * and operations it reads and changes. Success and failure both stop and clear the running
 * operations, build a PurchaseResult with createTransactionInfo and pass it to the app's listener
 * if that listener is still referenced. Cancel closes the dialog and shows a warning message.
 * Pending reports a result without stopping anything. A stored transaction id is removed on
 * success only outside sandbox mode, and on failure only when the session has a secondary
 * response.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.ShowHtmlWidgetOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class TransactionStatusCallback implements ActivityListener {
	
	final OneTimePaymentHandler purchase;
	
	TransactionStatusCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		// Sandbox purchases leave the stored transaction ids untouched. Only real transactions
		// remove theirs.
		if(!purchase.session.getPurchaseRequest().isSandboxMode()){
			//transaction id may be null
			String id = purchase.session.getTransactionId();
			if(id != null){
				purchase.removeTransactionId(id);
			} else {
				Logger.log("Transaction id is null and cannot be removed.");
			}
		}
		// Operations are stopped and cleared before the listener is called, so the handler holds
		// no current operation when the app receives the result.
		if(purchase.getCurrentOperation() != null){
			purchase.getCurrentOperation().stop();
			purchase.setCurrentOperation(null);
		}
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseSuccess(transactionInfo);
	}

	@Override
	public void onFailure() {
		// The session dialog is dismissed only when the current operation or the additional one,
		// getOperation(true), exists. Each one is then stopped and cleared separately.
		if(purchase.getCurrentOperation() != null || purchase.getOperation(true) != null){
		  //stop current and additional operation
		  purchase.session.dismissDialog();
  		if(purchase.getCurrentOperation() != null){
  			Logger.log("Destroying current operation...");
  			purchase.getCurrentOperation().stop();
  			purchase.setCurrentOperation(null);
  		}
  		if(purchase.getOperation(true) != null){
			  Logger.log("Destroying additional operation...");
  			purchase.getOperation(true).stop();
  			purchase.setOperation(null, true);
  		}
		}
		
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null){
			// On failure, the id is removed only when a secondary response exists and the app's
			// listener is still referenced.
			if(purchase.session.getSecondaryResponse() != null){
				//transaction id may be null
				String id = purchase.session.getTransactionId();
				if(id != null){
					purchase.removeTransactionId(id);
				} else {
					Logger.log("Transaction id is null and cannot be removed.");
				}
			}
			purchase.listenerRef.get().onPurchaseFailed(transactionInfo);
		}
	}

	@Override
	public void onCancel() {
		ShowMessageOperation message;
		purchase.session.getDialog().dismiss();
		// Only an HTML widget is stopped here. Any other current operation keeps running.
		if(purchase.getCurrentOperation() != null && purchase.getCurrentOperation() instanceof ShowHtmlWidgetOperation)
			purchase.getCurrentOperation().stop();
		// This message warns the phone bill may be charged and continues at canceledMessageListener. It
		// is skipped if a message is already current.
		if(purchase.getCurrentOperation() == null || !(purchase.getCurrentOperation() instanceof ShowMessageOperation)){
			message = new ShowMessageOperation(purchase.canceledMessageListener, purchase.session);
			message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
	    	 message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "purchase_has_been_canceled") + "\n" +
	    			    ResourceUtils.getString(purchase.activityRef.get(), "phone_bill_maybe_charged"));
	    	 purchase.setCurrentOperation(message);
	    	 message.run();
		}
	}

	@Override
	public void onPending() {
		// Pending stops no operation and clears no state. It only hands the current transaction
		// info to the listener.
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchasePending(transactionInfo);
	}

}
