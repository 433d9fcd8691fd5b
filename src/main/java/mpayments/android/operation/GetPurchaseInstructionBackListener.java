/*
 * Handles the back-key cancel of the wait dialog. It dismisses the dialog, drops the operation's
 * weak reference, records the dismissal time in dismissedAt and clears waitDialogShown so that
 * recreate() will not rebuild the dialog. Unlike the Cancel button, it does not interrupt
 * waitThread.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class GetPurchaseInstructionBackListener implements DialogInterface.OnCancelListener {

    final GetPurchaseInstructionOperation operation;

    GetPurchaseInstructionBackListener(GetPurchaseInstructionOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        Logger.debug("User clicked 'Back' button.", "GetPurchaseInstructionOperation");

        dialog.dismiss();

        if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {

            operation.waitDialogRef.clear();

            operation.waitDialogRef = null;
        }

        operation.dismissedAt = System.currentTimeMillis();

        operation.waitDialogShown = false;
    }
}
