package c.mpayments.android.offline;

import android.content.Context;

import mpayments.android.PurchaseListener;
import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

/**
 * Held as the handler's finishStepListener and handed to the finish screen.
 */
class PendingStatusListener implements OperationListener {
    final OneTimePaymentHandler owner;

    /**
     * Callback handling the outcome of the finish step.
     */
    PendingStatusListener(OneTimePaymentHandler paramOfflinePaymentService) {
        this.owner = paramOfflinePaymentService;
    }

    @Override
    public void onSuccess() {
        // Sandbox purchases keep the stored ids. Otherwise the dialog message id is removed before
        // the listener hears of success.
        if (!owner.session.getPurchaseRequest().isSandboxMode()) {
            String str = owner.session.getDialogMessage();
            if (str != null)
                this.owner.removeTransactionId(str);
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
        PurchaseResult localTransactionInfo = this.owner.createTransactionInfo();
        if (this.owner.listenerRef.get() != null)
            ((PurchaseListener) this.owner.listenerRef.get()).onPurchaseSuccess(localTransactionInfo);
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
        // Cancel shows the canceled message in the current slot. Unlike CancelStepListener, it
        // does not check whether a message is already showing.
        this.owner.session.getDialog().dismiss();
        ShowMessageOperation localShowMessageOperation = new ShowMessageOperation(this.owner.cancelStepListener, this.owner.session);
        localShowMessageOperation.setTitle(ResourceUtils.getString((Context) this.owner.activityRef.get(), "purchase_canceled"));
        String str = ResourceUtils.getString((Context) this.owner.activityRef.get(), "purchase_has_been_canceled");
        str = str + "\n" + ResourceUtils.getString((Context) this.owner.activityRef.get(), "phone_bill_maybe_charged");
        localShowMessageOperation.setMessage(str);
        this.owner.setCurrentOperation(localShowMessageOperation);
        localShowMessageOperation.run();
    }
}
