/*
 * Handles the back-key cancel of the purchase confirmation dialog: it clears the operation's
 * confirmed flag, dismisses the dialog and reports a cancel to the operation's listener.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ShowConfirmationDialogOperation operation;
    final AppDialog dialog;

    DialogCancelListener(ShowConfirmationDialogOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog1) {
        Logger.log("User dismissed dialog by clicking 'Back' button", "ShowConfirmationDialogOperation");
        // Cleared first so that a later recreate of the operation does not show the dialog again.
        operation.confirmed = false;
        dialog.dismiss();
        Logger.log("Notifying handler with 'onFailed()' signal.", "ShowConfirmationDialogOperation");
        operation.getListener().onCancel();
    }
}
