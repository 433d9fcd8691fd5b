package c.mpayments.android.offline;

import android.content.DialogInterface;

import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final OfflinePaymentHandler owner;

    /**
     * Callback handling cancel of the current operation when the "Back" button is pressed.
     */
    ProgressCancelListener(OfflinePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
        // Both slots are stopped and then cleared, so the handler keeps no operation the user
        // backed out of. The cancel message then reports the purchase canceled.
        if (this.owner.getCurrentOperation() != null) {
            this.owner.getCurrentOperation().stop();
            this.owner.setCurrentOperation(null);
        }
        if (this.owner.getOperation(true) != null) {
            this.owner.getOperation(true).stop();
            this.owner.setOperation(null, true);
        }
        ShowMessageOperation message = new ShowMessageOperation(this.owner.canceledMessageCallback, this.owner.session);
        message.setTitle(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_canceled"));
        message.setMessage(ResourceUtils.getString(this.owner.activityRef.get(), "purchase_has_been_canceled")
                + "\n" + ResourceUtils.getString(this.owner.activityRef.get(), "phone_bill_maybe_charged"));
        this.owner.setCurrentOperation(message);
        message.run();
    }
}
