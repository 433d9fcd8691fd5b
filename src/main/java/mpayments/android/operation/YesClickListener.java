/*
 * Handles a click on the pending-transaction dialog's Yes button. It clears the owner's
 * dialogShown flag so recreate() does not show the dialog again, dismisses the dialog, and reports
 * onSuccess() to the owner's listener.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class YesClickListener implements View.OnClickListener {
    final ShowPendingTransactionDialogOperation owner;
    final AppDialog dialog;

    YesClickListener(ShowPendingTransactionDialogOperation owner, AppDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("User clicked \'Yes\'", "ShowPendingTransactionDialogOperation");
        // The flag is cleared before dismissing, as in the No and Back handlers, so a later
        // recreate() leaves the answered dialog closed.
        this.owner.dialogShown = false;
        this.dialog.dismiss();
        Logger.debug("Notifying handler with \'onComplete()\' signal.",
                "ShowPendingTransactionDialogOperation");
        this.owner.getListener().onSuccess();
    }
}
