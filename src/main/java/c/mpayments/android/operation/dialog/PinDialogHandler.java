/*
 * Turns the PIN dialog's result codes into listener calls: 1 completes, 2 fails and 4 cancels, and
 * any other code is ignored.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class PinDialogHandler extends Handler {

    final ShowPinDialogOperation operation;

    PinDialogHandler(ShowPinDialogOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // For codes 1 and 2 the dialog is torn down before the listener is told, while for 4
            // the order is reversed. Codes 1 and 2 need a listener to be set, while 4 checks for
            // null first.
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETE'.", "ShowPinDialogOperation");
                this.operation.destroy();
                this.operation.getListener().onSuccess();
                break;
            case 4:
                Logger.debug("Received message 'OPERATION_CANCELED'.", "ShowPinDialogOperation");

                if (this.operation.getListener() != null) {
                    this.operation.getListener().onCancel();
                }
                this.operation.destroy();
                return;
            case 2:
                Logger.debug("Received message 'OPERATION_FAILED'.", "ShowPinDialogOperation");
                this.operation.destroy();
                this.operation.getListener().onFailure();
                break;
        }
    }
}
