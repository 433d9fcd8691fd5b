/*
 * Handles the wait dialog's Cancel button for a CheckTransactionStatusOperation: the dialog
 * closes, the operation drops its dialog reference, its worker thread is interrupted if still
 * running, and waitDialogShown is cleared.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

/**
 * "Cancel" on the status poll's wait dialog: the poll stops and reports canceled.
 */
class WaitDialogCancelListener implements View.OnClickListener {
    final CheckTransactionStatusOperation operation;
    final AppDialog dialog;

    WaitDialogCancelListener(CheckTransactionStatusOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("User clicked 'Cancel' button.", "CheckTransactionStatusOperation");
        dialog.dismiss();
        if (operation.waitDialogRef != null) {
            operation.waitDialogRef.clear();
            operation.waitDialogRef = null;
        }
        // isAlive skips a worker that has already ended. Unlike the Wait and Back handlers, this
        // one leaves lastUpdateTime as it was.
        if (operation.worker != null && operation.worker.isAlive()) {
            operation.worker.interrupt();
        }
        operation.waitDialogShown = false;
    }
}
