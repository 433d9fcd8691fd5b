/*
 * Close-button handler for the failed-payment dialog: it dismisses the dialog and then reports
 * success to the operation's listener, so closing counts as a finished step rather than a cancel.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class FailedCloseClickListener implements View.OnClickListener {

    final ShowFailedPaymentConditionOperation operation;
    final AppDialog dialog;

    FailedCloseClickListener(ShowFailedPaymentConditionOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User tapped 'Cancel' button.", "ShowFailedPaymentConditionOperation");
        dialog.dismiss();
        // Notify handler.
        operation.getListener().onSuccess();
    }
}
