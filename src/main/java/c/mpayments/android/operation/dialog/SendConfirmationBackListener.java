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

        if (operation.waitDialog != null && operation.waitDialog.get() != null) {
            operation.waitDialog.clear();
            operation.waitDialog = null;
        }

        operation.startTime = System.currentTimeMillis();
        operation.waitDialogShown = false;
    }
}
