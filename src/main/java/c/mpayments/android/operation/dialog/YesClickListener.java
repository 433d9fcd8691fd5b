/*
 * Yes-button handler for the purchase confirmation dialog: it clears confirmed so that recreate
 * will not show the dialog again, dismisses the dialog and reports success to the operation's
 * listener.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class YesClickListener implements View.OnClickListener {

    final ShowConfirmationDialogOperation operation;
    final AppDialog dialog;

    YesClickListener(ShowConfirmationDialogOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User clicked 'Yes'", "ShowConfirmationDialogOperation");
        operation.confirmed = false;
        dialog.dismiss();
        // Notify handler.
        Logger.log("Notifying handler with 'onComplete()' signal.", "ShowConfirmationDialogOperation");
        // Success here is the only positive outcome; No and back both map to onCancel.
        operation.getListener().onSuccess();
    }
}
