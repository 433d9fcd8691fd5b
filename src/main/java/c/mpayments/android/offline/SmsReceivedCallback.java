/*
 * Reacts to the wait for the incoming SMS in the one-time purchase. Success replaces the waiting
 * operation with a ConfirmMtOperation that reports to confirmMtListener. Cancel closes the dialog
 * and shows a canceled message unless a message is already the current operation. Failure does
 * nothing.
 */
package c.mpayments.android.offline;


import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ConfirmMtOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

class SmsReceivedCallback implements OperationListener {
    final OneTimePaymentHandler owner;

    /**
     * Callback of the operation waiting for the incoming SMS.
     */
    SmsReceivedCallback(OneTimePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onSuccess() {
        if (this.owner.currentOperation != null) {
            // The waiting operation is destroyed before setCurrentOperation below replaces it.
            this.owner.currentOperation.destroy();
        }
        ConfirmMtOperation confirmOperation = new ConfirmMtOperation(this.owner.confirmMtListener, this.owner.session);
        this.owner.setCurrentOperation(confirmOperation);
        confirmOperation.run();
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onCancel() {
        this.owner.session.getDialog().dismiss();
        // If the current operation is already a ShowMessageOperation, no second dialog is created.
        // A null current operation counts as not a message, so in that case the dialog is shown.
        if ((this.owner.getCurrentOperation() == null) || (!(this.owner.getCurrentOperation() instanceof ShowMessageOperation))) {
            ShowMessageOperation message = new ShowMessageOperation(this.owner.canceledMessageListener, this.owner.session);
            message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_canceled"));
            String text = ResourceUtils.getString(this.owner.activityRef.get(), "purchase_has_been_canceled");
            text = text + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "phone_bill_maybe_charged");
            message.setMessage(text);
            this.owner.setCurrentOperation(message);
            message.run();
        }
    }
}
