package c.mpayments.android.offline;

import android.content.Context;
import android.text.TextUtils;

import mpayments.android.PurchaseListener;
import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.WaitForSmsOperation;

class SmsExpectListener implements OperationListener {
    final OneTimePaymentHandler owner;

    /**
     * Callback starting to wait for the SMS reply and checking the transaction status.
     */
    SmsExpectListener(OneTimePaymentHandler paramOfflinePaymentService) {
        this.owner = paramOfflinePaymentService;
    }

    @Override
    public void onSuccess() {
        // The id is stored before waiting, so it stays recorded if neither the reply nor the
        // status check completes.
        String str1 = this.owner.session.getDialogMessage();
        this.owner.storeTransactionId(str1);
        this.owner.session.getDialog().setCancelable(true);
        String str2;
        // The reply is awaited from the sender number when the session response has one, otherwise
        // from the short code. The session response must not be null here.
        if (!TextUtils.isEmpty(this.owner.session.getSessionResponse().getMtShortCode()))
            str2 = this.owner.session.getSessionResponse().getMtShortCode();
        else {
            str2 = this.owner.session.getSessionResponse().getShortCode();
        }
        Logger.debug("Expecting SMS message from phone number: " + str2);
        // Two operations now run side by side: the SMS wait in the current slot and the status
        // check in the additional slot.
        WaitForSmsOperation localWaitForSmsOperation = new WaitForSmsOperation(this.owner.smsReceivedListener, this.owner.session, str2);
        this.owner.setCurrentOperation(localWaitForSmsOperation);
        localWaitForSmsOperation.run();
        String str3 = ResourceUtils.getString((Context) this.owner.activityRef.get(), "purchase_wait");
        CheckTransactionStatusOperation localCheckTransactionStatusOperation = new CheckTransactionStatusOperation(this.owner.progressListener, this.owner.session, false, str3);
        this.owner.setOperation(localCheckTransactionStatusOperation, true);
        localCheckTransactionStatusOperation.run();
    }

    @Override
    public void onFailure() {
        Logger.debug("SMS sending failed.");
        if (this.owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            // The listener is detached before stopping, so the stopped send operation cannot call
            // back into this listener.
            this.owner.getCurrentOperation().setListener(null);
            this.owner.getCurrentOperation().stop();
        }
        ShowMessageOperation localShowMessageOperation = new ShowMessageOperation(this.owner.unsuccessfulListener, this.owner.session);
        localShowMessageOperation.setTitle(ResourceUtils.getString((Context) this.owner.activityRef.get(), "purchase_unsuccessfull"));
        String str = ResourceUtils.getString((Context) this.owner.activityRef.get(), "unable_to_send_sms");
        str = str + "\n" + ResourceUtils.getString((Context) this.owner.activityRef.get(), "nothing_charged_note");
        localShowMessageOperation.setMessage(str);
        // The failure message takes the current slot. The additional slot is left as it was.
        this.owner.setCurrentOperation(localShowMessageOperation);
        localShowMessageOperation.run();
    }

    @Override
    public void onCancel() {
        Logger.debug("SMS sending canceled.");
        if (this.owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            this.owner.getCurrentOperation().setListener(null);
            this.owner.getCurrentOperation().stop();
        }
        // Cancel reports straight to the listener, and stored ids stay in place.
        PurchaseResult localTransactionInfo = this.owner.createTransactionInfo();
        if (this.owner.listenerRef.get() != null)
            ((PurchaseListener) this.owner.listenerRef.get()).onPurchaseCanceled(localTransactionInfo);
    }
}
