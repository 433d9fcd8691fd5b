/*
 * Handles the Cancel button: it closes the dialog, clears the operation's dialogShown flag and
 * reports a cancel to the operation's listener.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class CancelClickListener implements View.OnClickListener {

    final ShowIntervalsOperation operation;
    final AppDialog dialog;

    CancelClickListener(ShowIntervalsOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User pressed 'Cancel' button.");
        dialog.dismiss();
        // The flag is cleared here because dismiss() does not fire an OnCancelListener, so
        // BackCancelListener never runs for this path.
        operation.dialogShown = false;
        operation.getListener().onCancel();
    }
}
