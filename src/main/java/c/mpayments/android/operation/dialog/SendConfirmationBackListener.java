package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class SendConfirmationBackListener implements DialogInterface.OnCancelListener {
    final SendConfirmationOperation operation;

    SendConfirmationBackListener(SendConfirmationOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User clicked 'Back' button.", "SendConfirmationOperation");

        dialog.dismiss();

        if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
            operation.waitDialogRef.clear();
            operation.waitDialogRef = null;
        }

        operation.startTime = System.currentTimeMillis();
        operation.waitDialogShown = false;
    }
}
