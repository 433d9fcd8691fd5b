/*
 * Handles the Cancel button of the wait dialog built by createWaitDialog. It dismisses that
 * dialog, drops the operation's weak reference, interrupts waitThread if it is still alive and
 * clears waitDialogShown, so recreate() will not show the dialog again.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class GetPurchaseInstructionCancelListener implements View.OnClickListener {

    final GetPurchaseInstructionOperation operation;

    final AppDialog waitDialog;

    GetPurchaseInstructionCancelListener(GetPurchaseInstructionOperation operation, AppDialog waitDialog) {
        this.operation = operation;
        this.waitDialog = waitDialog;
    }

    @Override
    public void onClick(View v) {

        Logger.debug("User clicked 'Cancel' button.", "GetPurchaseInstructionOperation");

        waitDialog.dismiss();

        if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {

            operation.waitDialogRef.clear();
            operation.waitDialogRef = null;
        }

        // The operation's private stopped flag is not set on this path, so isStopped() keeps
        // returning false.
        if (operation.waitThread != null && operation.waitThread.isAlive()) {
            operation.waitThread.interrupt();
        }

        operation.waitDialogShown = false;
    }
}
