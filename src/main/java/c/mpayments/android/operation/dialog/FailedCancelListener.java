/*
 * Reacts to the back-key cancel of the failed-payment dialog by reporting success to the
 * operation's listener. This is the same signal the close button sends, so the caller sees a back
 * press and a close as one outcome.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class FailedCancelListener implements DialogInterface.OnCancelListener {

    final ShowFailedPaymentConditionOperation operation;

    FailedCancelListener(ShowFailedPaymentConditionOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User canceled dialog by clicking 'back' button",
                "ShowFailedPaymentConditionOperation");
        // Notify handler.
        operation.getListener().onSuccess();
    }
}
