/*
 * Handles the Back-key cancel of the pending-transaction dialog. It clears the owner's dialogShown
 * flag so a later recreate() does not rebuild the dialog, dismisses the dialog, and reports
 * onFailure() to the owner's listener.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class BackCancelListener implements DialogInterface.OnCancelListener {
    final ShowPendingTransactionDialogOperation owner;
    final AppDialog dialog;

    BackCancelListener(ShowPendingTransactionDialogOperation owner, AppDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInt) {
        Logger.debug("User dismissed dialog by clicking \'Back\' button",
                "ShowPendingTransactionDialogOperation");
        this.owner.dialogShown = false;
        this.dialog.dismiss();
        Logger.debug("Notifying handler with \'onFailed()\' signal.",
                "ShowPendingTransactionDialogOperation");
        // Back reports onFailure(), while the No button reports onCancel().
        this.owner.getListener().onFailure();
    }
}
