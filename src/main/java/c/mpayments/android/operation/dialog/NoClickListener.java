/*
 * No-button handler for the purchase confirmation dialog: it clears confirmed, dismisses the
 * dialog and reports a cancel to the operation's listener.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class NoClickListener implements View.OnClickListener {

    final ShowConfirmationDialogOperation operation;
    final AppDialog dialog;

    NoClickListener(ShowConfirmationDialogOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User clicked 'No'", "ShowConfirmationDialogOperation");
        // With confirmed false, recreate on the operation will not rebuild the dialog.
        operation.confirmed = false;
        dialog.dismiss();
        // Notify handler.
        Logger.log("Notifying handler with 'onCanceled()' signal.", "ShowConfirmationDialogOperation");
        operation.getListener().onCancel();
    }
}
