package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class ParseMtMessageHandler extends Handler {
    final ParseMtMessageOperation operation;

    ParseMtMessageHandler(ParseMtMessageOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETED'.", "ParseMTmessageOperation");
                operation.getListener().onSuccess();
                break;
            case 2:
            	Logger.debug("Received message 'OPERATION_FAILED'.", "ParseMTmessageOperation");

                operation.getListener().onFailure();
                break;
            case 4:
            	Logger.debug("Received message 'OPERATION_CANCELED'.", "ParseMTmessageOperation");

                operation.getListener().onCancel();
                break;
        }
    }
}
