/*
 * Handles the fix button of the failed-payment dialog, which createDialog adds only when the
 * failure carries a settings intent.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class FixProblemClickListener implements View.OnClickListener {

    final ShowFailedPaymentConditionOperation operation;
    final AppDialog dialog;

    FixProblemClickListener(ShowFailedPaymentConditionOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User clicked button to fix the problem.", "ShowFailedPaymentConditionOperation");
        // Launches the failure's settings intent from the session context before the dialog
        // closes. The listener still gets success, not a separate retry signal.
        operation.getData().getContext().startActivity(operation.paymentInfo.getSettingsIntent());
        dialog.dismiss();
        // Notify handler.
        operation.getListener().onSuccess();
    }
}
