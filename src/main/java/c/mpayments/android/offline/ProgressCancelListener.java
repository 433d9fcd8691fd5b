package c.mpayments.android.offline;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final OfflinePaymentHandler owner;

    /**
     * Callback handling cancel of the current operation when the "Back" button is pressed.
     */
    ProgressCancelListener(OfflinePaymentHandler paramOfflinePaymentService) {
        this.owner = paramOfflinePaymentService;
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        Logger.debug("User canceled payment by pressing 'back' on the progress dialog.");
        // Both slots are stopped and then cleared, so the handler keeps no operation the user
        // backed out of. The purchase listener is not notified here.
        if (this.owner.getCurrentOperation() != null) {
            this.owner.getCurrentOperation().stop();
            this.owner.setCurrentOperation(null);
        }
        if (this.owner.getOperation(true) != null) {
            this.owner.getOperation(true).stop();
            this.owner.setOperation(null, true);
        }
    }
}
