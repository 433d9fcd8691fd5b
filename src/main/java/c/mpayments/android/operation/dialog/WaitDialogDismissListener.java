/*
 * Runs when the wait dialog is canceled rather than clicked. It resets the same operation state as
 * the Wait button: the dialog reference, lastUpdateTime and waitDialogShown.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the status poll's wait dialog: as "Wait".
 */
class WaitDialogDismissListener implements DialogInterface.OnCancelListener {
    final CheckTransactionStatusOperation operation;

    WaitDialogDismissListener(CheckTransactionStatusOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // There is no dismiss call here because Android dismisses a dialog itself when it is
        // canceled.
        Logger.debug("Wait dialog canceled.", "CheckTransactionStatusOperation");
        if (operation.waitDialogRef != null) {
            operation.waitDialogRef.clear();
            operation.waitDialogRef = null;
        }
        operation.lastUpdateTime = System.currentTimeMillis();
        operation.waitDialogShown = false;
    }
}
