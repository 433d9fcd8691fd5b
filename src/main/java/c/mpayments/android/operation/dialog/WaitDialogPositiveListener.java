/*
 * Handles the Wait button: the dialog closes, the operation drops its reference to it, and
 * lastUpdateTime is set to the click's time in milliseconds before waitDialogShown is cleared.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

/**
 * "Wait" on the status poll's wait dialog: it goes on waiting, and the dialog may come again.
 */
class WaitDialogPositiveListener implements View.OnClickListener {
    final CheckTransactionStatusOperation operation;
    final AppDialog dialog;

    WaitDialogPositiveListener(CheckTransactionStatusOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("User clicked 'Wait' button.", "CheckTransactionStatusOperation");
        dialog.dismiss();
        // The reference is cleared and then set to null, so a later null check on waitDialogRef,
        // like the ones in these listeners, finds no dialog held.
        if (operation.waitDialogRef != null) {
            operation.waitDialogRef.clear();
            operation.waitDialogRef = null;
        }
        operation.lastUpdateTime = System.currentTimeMillis();
        operation.waitDialogShown = false;
    }
}
