/*
 * Turns the final payment outcome of the offline flow into host callbacks and dialogs. On success
 * or failure, if the current or secondary operation exists, the session dialog is dismissed and
 * those operations are shut down. Success then removes the stored transaction id outside sandbox
 * mode and reports onPurchaseSuccess. Failure and cancel each show a message whose close goes to
 * failureMessageCallback or canceledMessageCallback, and both messages warn that the phone bill
 * may be charged. Pending only reports onPurchasePending.
 */
package c.mpayments.android.offline;


import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

class PurchaseOutcomeCallback implements ActivityListener {
    final OfflinePaymentHandler owner;

    PurchaseOutcomeCallback(OfflinePaymentHandler handler) {
        this.owner = handler;
    }

    /**
     * Callback handling success of the payment.
     */
    @Override
    public void onSuccess() {
        // dismissDialog runs here only when an operation exists, but success still calls
        // getDialog().dismiss() further down whatever this check finds.
        if ((this.owner.currentOperation != null) || (this.owner.secondaryOperation != null)) {
            this.owner.session.dismissDialog();
            if (this.owner.currentOperation != null) {
                Logger.debug("Destroying current operation...");
                // On success the current operation is destroyed, while the secondary one is only
                // stopped.
                this.owner.currentOperation.destroy();
            }
            if (this.owner.secondaryOperation != null) {
                Logger.debug("Destroying additional operation...");
                this.owner.secondaryOperation.stop();
            }
        }
        // Sandbox purchases leave the stored transaction ids untouched. Otherwise the session's
        // transaction id is removed.
        if (!this.owner.session.getPurchaseRequest().isSandboxMode()) {
            // A null id is logged and skipped, so the success report below still goes out.
            String transactionId = owner.session.getTransactionId();
            if (transactionId != null)
                this.owner.removeTransactionId(transactionId);
            else {
                Logger.debug("Transaction id is null and cannot be removed.");
            }
        }
        this.owner.session.getDialog().dismiss();
        // The result is built even when the host listener has been cleared; only the callback call
        // is skipped.
        PurchaseResult result = this.owner.buildPurchaseResult();
        if (this.owner.listenerRef.get() != null)
            this.owner.listenerRef.get().onPurchaseSuccess(result);
    }

    /**
     * Callback handling failure of the payment.
     */
    @Override
    public void onFailure() {
        if ((this.owner.currentOperation != null) || (this.owner.secondaryOperation != null)) {
            this.owner.session.dismissDialog();
            if (this.owner.currentOperation != null) {
                Logger.debug("Destroying current operation...");
                this.owner.currentOperation.stop();
            }
            if (this.owner.secondaryOperation != null) {
                Logger.debug("Destroying additional operation...");
                this.owner.secondaryOperation.stop();
            }
        }
        // The dialog is registered through setOperation(message, true) rather than
        // setCurrentOperation before it runs.
        ShowMessageOperation message = new ShowMessageOperation(this.owner.failureMessageCallback, this.owner.session);
        message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_unsuccessfull"));
        String text = ResourceUtils.getString(this.owner.activityRef.get(), "please_try_again");
        // The text warns that the phone bill may have been charged, instead of saying nothing was
        // charged.
        text = text + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "phone_bill_maybe_charged");
        message.setMessage(text);
        this.owner.setOperation(message, true);
        message.run();
    }

    /**
     * Callback handling cancel of the payment.
     */
    @Override
    public void onCancel() {
        // Cancel dismisses the dialog without checking or shutting down either operation.
        this.owner.session.dismissDialog();
        ShowMessageOperation message = new ShowMessageOperation(this.owner.canceledMessageCallback, this.owner.session);
        message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_canceled"));
        String text = ResourceUtils.getString(this.owner.activityRef.get(), "purchase_has_been_canceled");
        text = text + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "phone_bill_maybe_charged");
        message.setMessage(text);
        this.owner.setOperation(message, true);
        message.run();
    }

    /**
     * Callback handling pending state of payment.
     */
    @Override
    public void onPending() {
        // Pending only reports the result; the dialog and operations are left as they are.
        PurchaseResult result = this.owner.buildPurchaseResult();
        if (this.owner.listenerRef.get() != null)
            this.owner.listenerRef.get().onPurchasePending(result);
    }
}
