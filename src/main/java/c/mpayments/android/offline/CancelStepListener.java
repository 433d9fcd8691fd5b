package c.mpayments.android.offline;

import android.content.Context;

import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ConfirmMtOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

/**
 * Listener of the SMS wait, held as the handler's smsReceivedListener.
 */
class CancelStepListener implements OperationListener {
    final OneTimePaymentHandler owner;

    /**
     * Callback of the operation waiting for the incoming SMS.
     */
    CancelStepListener(OneTimePaymentHandler paramOfflinePaymentService) {
        this.owner = paramOfflinePaymentService;
    }

    @Override
    public void onSuccess() {
        // The wait is destroyed before the finish screen takes the current slot. The status check
        // in the additional slot is not touched.
        if (this.owner.currentOperation != null) {
            this.owner.currentOperation.destroy();
        }
        ConfirmMtOperation localShowFinishOperation = new ConfirmMtOperation(this.owner.finishStepListener, this.owner.session);
        this.owner.setCurrentOperation(localShowFinishOperation);
        localShowFinishOperation.run();
    }

    /**
     * Failure of the wait does nothing here, and no other operation is stopped.
     */
    @Override
    public void onFailure() {
    }

    @Override
    public void onCancel() {
        this.owner.session.getDialog().dismiss();
        // Skips the message when a message operation is already current, so a repeated cancel does
        // not stack a second dialog.
        if ((this.owner.getCurrentOperation() == null) || (!(this.owner.getCurrentOperation() instanceof ShowMessageOperation))) {
            ShowMessageOperation localShowMessageOperation = new ShowMessageOperation(this.owner.cancelStepListener, this.owner.session);
            localShowMessageOperation.setTitle(ResourceUtils.getString((Context) this.owner.activityRef.get(), "purchase_canceled"));
            String str = ResourceUtils.getString((Context) this.owner.activityRef.get(), "purchase_has_been_canceled");
            str = str + "\n" + ResourceUtils.getString((Context) this.owner.activityRef.get(), "phone_bill_maybe_charged");
            localShowMessageOperation.setMessage(str);
            this.owner.setCurrentOperation(localShowMessageOperation);
            localShowMessageOperation.run();
        }
    }
}
