/*
 * Handles a click on the pending-transaction dialog's No button: it clears the owner's dialogShown
 * flag, dismisses the dialog and sends onCancel() to the owner's listener.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class NoClickListener implements View.OnClickListener {
    final ShowPendingTransactionDialogOperation owner;

    final AppDialog dialog;

    NoClickListener(ShowPendingTransactionDialogOperation owner, AppDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("User clicked \'No\'", "ShowPendingTransactionDialogOperation");
        // The flag is cleared before dismissing so that a later recreate() of the owner does not
        // show the dialog again.
        this.owner.dialogShown = false;
        this.dialog.dismiss();
        Logger.debug("Notifying handler with \'onCanceled()\' signal.",
                "ShowPendingTransactionDialogOperation");
        this.owner.getListener().onCancel();
    }
}
