/*
 * Reacts to the outcome of sending the purchase SMS in OfflinePaymentHandler. Success persists the
 * transaction id and waits for a reply from the package's short code. Failure dismisses the dialog
 * and shows an unsuccessful-purchase message, and cancel reports a result built by the owner to
 * the purchase listener.
 */
package c.mpayments.android.offline;


import mpayments.android.PurchaseResult;
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.WaitForSmsOperation;

/**
 * Handles the end of the SMS sending step and runs the next operation.
 */
class SmsStepListener implements OperationListener {
    final OfflinePaymentHandler owner;

    SmsStepListener(OfflinePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onSuccess() {
        AndroidPackageInfoDTO packageInfo = this.owner.session.getPackageInfo();
        String transactionId = this.owner.session.getTransactionId();
        // The transaction id is stored before waiting, so it stays stored if the reply never
        // arrives.
        this.owner.storeTransactionId(transactionId);
        Logger.debug("Message sent to the number '" + packageInfo.getShortCode() + "' with following contents: '" + packageInfo.getKeyword() + "'.");
        // The dialog becomes cancelable so the back key can cancel the wait; replies are expected
        // only from the package's short code.
        this.owner.session.getDialog().setCancelable(true);
        WaitForSmsOperation waitOperation = new WaitForSmsOperation(this.owner.waitSmsCallback, this.owner.session, packageInfo.getShortCode());
        this.owner.setCurrentOperation(waitOperation);
        waitOperation.run();
    }

    @Override
    public void onFailure() {
        Logger.debug("SMS sending failed.");
        // The dialog is dismissed first, and the listener is cleared before stop, so the stopped
        // send operation reports nothing further.
        this.owner.session.getDialog().dismiss();
        if (this.owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            this.owner.getCurrentOperation().setListener(null);
            this.owner.getCurrentOperation().stop();
        }
        ShowMessageOperation message = new ShowMessageOperation(this.owner.failureMessageCallback, this.owner.session);
        message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_unsuccessfull"));
        String text = ResourceUtils.getString(this.owner.activityRef.get(), "unable_to_send_sms");
        text = text + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "nothing_charged_note");
        message.setMessage(text);
        // The message goes into the additional slot, leaving the stopped send operation in the
        // current slot.
        this.owner.setOperation(message, true);
        message.run();
    }

    @Override
    public void onCancel() {
        Logger.debug("SMS sending canceled.");
        // Only the current slot is stopped here; the result comes from the owner's
        // buildPurchaseResult, and nothing is reported if the listener has been collected.
        if (this.owner.getCurrentOperation() != null) {
            Logger.debug("Stopping current operation...");
            this.owner.getCurrentOperation().setListener(null);
            this.owner.getCurrentOperation().stop();
        }
        PurchaseResult result = this.owner.buildPurchaseResult();
        if (this.owner.listenerRef.get() != null)
            this.owner.listenerRef.get().onPurchaseCanceled(result);
    }
}
