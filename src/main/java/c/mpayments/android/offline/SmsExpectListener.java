/*
 * Reacts to the outcome of an SMS step in OneTimePaymentHandler. Success persists the transaction
 * id and starts two operations at once: waiting for a reply SMS in the current slot and a
 * transaction status check in the additional slot. Failure replaces the current operation with an
 * unsuccessful-purchase message, and cancel ends the flow by reporting a result to the purchase
 * listener.
 */
package c.mpayments.android.offline;

import android.text.TextUtils;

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
    SmsExpectListener(OneTimePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onSuccess() {
        String transactionId = this.owner.session.getTransactionId();
        this.owner.storeTransactionId(transactionId);
        // The progress dialog becomes cancelable once waiting begins, so the back key can cancel
        // it from here on.
        this.owner.session.getDialog().setCancelable(true);
        String shortCode;
        // Replies are expected from the MT short code when the session response has a non-empty
        // one, otherwise from its plain short code.
        if (!TextUtils.isEmpty(this.owner.session.getSessionResponse().getMtShortCode()))
            shortCode = this.owner.session.getSessionResponse().getMtShortCode();
        else {
            shortCode = this.owner.session.getSessionResponse().getShortCode();
        }
        Logger.debug("Expecting SMS message from phone number: " + shortCode);
        WaitForSmsOperation waitOperation = new WaitForSmsOperation(this.owner.smsReceivedListener, this.owner.session, shortCode);
        this.owner.setCurrentOperation(waitOperation);
        waitOperation.run();
        String waitMessage = ResourceUtils.getString(this.owner.activityRef.get(), "purchase_wait");
        CheckTransactionStatusOperation statusOperation = new CheckTransactionStatusOperation(this.owner.transactionStatusListener, this.owner.session, false, waitMessage);
        // The status check goes into the additional slot so it runs beside the SMS wait instead of
        // replacing it.
        this.owner.setOperation(statusOperation, true);
        statusOperation.run();
    }

    @Override
    public void onFailure() {
        Logger.debug("SMS sending failed.");
        if (this.owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            // The listener is cleared before stop, so nothing the stopped operation reports
            // reaches this chain; the slot is then overwritten by the message.
            this.owner.getCurrentOperation().setListener(null);
            this.owner.getCurrentOperation().stop();
        }
        ShowMessageOperation message = new ShowMessageOperation(this.owner.failureMessageListener, this.owner.session);
        message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_unsuccessfull"));
        String text = ResourceUtils.getString(this.owner.activityRef.get(), "unable_to_send_sms");
        text = text + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "nothing_charged_note");
        message.setMessage(text);
        this.owner.setCurrentOperation(message);
        message.run();
    }

    @Override
    public void onCancel() {
        Logger.debug("SMS sending canceled.");
        if (this.owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            this.owner.getCurrentOperation().setListener(null);
            this.owner.getCurrentOperation().stop();
        }
        PurchaseResult result = this.owner.createTransactionInfo();
        // setListener must have run first, since listenerRef starts null; if the listener itself
        // has been collected, nothing is reported.
        if (this.owner.listenerRef.get() != null)
            this.owner.listenerRef.get().onPurchaseCanceled(result);
    }
}
