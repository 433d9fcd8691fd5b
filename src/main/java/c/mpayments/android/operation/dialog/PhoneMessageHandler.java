/*
 * Receives the result codes posted by the phone number dialog's listeners and turns each one into
 * an operation teardown plus a listener call: 1 means success, 4 means cancel and 2 means failure.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class PhoneMessageHandler extends Handler {
    final ShowGetPhoneNumberOperation operation;
    PhoneMessageHandler(ShowGetPhoneNumberOperation operation) {
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // messages are handled on that thread.
        super();
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {
        // For 1 and 2 the operation is destroyed before the listener is called, while for 4 the
        // listener is called first. Any other code is ignored.
        switch (msg.what) {
            case 1:
                Logger.log("Received message 'OPERATION_COMPLETE'.", "ShowGetPhoneNumberOperation");
                operation.destroy();
                operation.getListener().onSuccess();
                break;
            case 4:
                Logger.log("Received message 'OPERATION_CANCELED'.", "ShowGetPhoneNumberOperation");
                if (operation.getListener() != null) operation.getListener().onCancel();
                operation.destroy();
                break;
            case 2:
                Logger.log("Received message 'OPERATION_FAILED'.", "ShowGetPhoneNumberOperation");
                operation.destroy();
                operation.getListener().onFailure();
                break;
        }
    }
}
