package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import c.mpayments.android.util.Logger;

class SendConfirmationHandler extends Handler {
    final SendConfirmationOperation operation;

    SendConfirmationHandler(SendConfirmationOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETE'.", "SendConfirmationOperation");

                operation.getListener().onSuccess();
                break;
            case 2:
                Logger.debug("Received message 'OPERATION_FAILED'.", "SendConfirmationOperation");

                operation.getListener().onFailure();
                break;
            case 4:
                if (!operation.isStopped()) {
                    Logger.debug("Received message 'OPERATION_CANCELED'.", "SendConfirmationOperation");

                    if (operation.getListener() != null)
                        operation.getListener().onCancel();
                } else {
                    Logger.debug("Operation is already stopped.", "SendConfirmationOperation");
                }
                break;
            case 5:
                Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "SendConfirmationOperation");

                operation.waitDialogRef = new WeakReference<>(operation.buildWaitDialog());
                operation.waitDialogShown = true;
                operation.waitDialogRef.get().show();
                break;
        }
    }
}
