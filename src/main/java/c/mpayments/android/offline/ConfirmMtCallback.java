package c.mpayments.android.offline;


import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

/**
 * Listener of the check of the operator's confirming MT, held as the handler's confirmMtListener.
 */
class ConfirmMtCallback implements OperationListener {
    final OneTimePaymentHandler owner;

    /**
     * Callback handling the outcome of the finish step.
     */
    ConfirmMtCallback(OneTimePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onSuccess() {
        // Sandbox purchases keep the stored ids. Otherwise the session's transaction id is removed
        // before the listener hears of success.
        if (!owner.session.getPurchaseRequest().isSandboxMode()) {
            String transactionId = owner.session.getTransactionId();
            if (transactionId != null)
                this.owner.removeTransactionId(transactionId);
            else {
                Logger.debug("Transaction id is null and cannot be removed.");
            }
        }
        // The status poll in the additional slot is stopped and hears nothing more, so the host
        // is told once.
        if (this.owner.getOperation(true) != null) {
            this.owner.getOperation(true).setListener(null);
            this.owner.getOperation(true).stop();
            this.owner.setOperation(null, true);
        }
        PurchaseResult result = this.owner.createTransactionInfo();
        // Success is reported only if the host listener is still reachable. Otherwise the result
        // is dropped, though the id and the additional slot are already cleared.
        if (this.owner.listenerRef.get() != null)
            this.owner.listenerRef.get().onPurchaseSuccess(result);
    }

    /**
     * Assumes the additional slot holds a CheckTransactionStatusOperation. Any other operation
     * there throws ClassCastException, and an empty slot throws NullPointerException.
     */
    @Override
    public void onFailure() {
        ((CheckTransactionStatusOperation)this.owner.getOperation(true)).setAwaitingResult(true);
    }

    @Override
    public void onCancel() {
        // Cancel shows the canceled message in the current slot. Unlike SmsReceivedCallback, it
        // does not check whether a message is already showing.
        this.owner.session.getDialog().dismiss();
        ShowMessageOperation message = new ShowMessageOperation(this.owner.canceledMessageListener, this.owner.session);
        message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_canceled"));
        String text = ResourceUtils.getString(this.owner.activityRef.get(), "purchase_has_been_canceled");
        // Unlike the earlier cancels, this text warns that the phone bill may have been charged,
        // because the confirming MT step was already reached.
        text = text + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "phone_bill_maybe_charged");
        message.setMessage(text);
        // The message becomes current before it runs. Closing it goes to canceledMessageListener.
        this.owner.setCurrentOperation(message);
        message.run();
    }
}
