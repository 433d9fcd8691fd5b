/*
 * Cancel hook for the PIN dialog. When the dialog is cancelled, for example by Back, it dismisses
 * the dialog and posts code 4 to the operation's handler, which PinDialogHandler treats as
 * cancellation.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class BackCancelListener implements DialogInterface.OnCancelListener {
    final ShowPinDialogOperation operation;

    BackCancelListener(ShowPinDialogOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        Logger.debug("User clicked 'Back' button.", "ShowPinDialogOperation");
        dialogInterface.dismiss();
        Logger.debug("User canceled dialog by clicking 'back' button.", "ShowPinDialogOperation");
        operation.handler.sendEmptyMessage(4);
    }
}
