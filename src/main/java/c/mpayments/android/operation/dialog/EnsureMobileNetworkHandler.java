package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class EnsureMobileNetworkHandler extends Handler {
    final EnsureMobileNetworkOperation operation;

    EnsureMobileNetworkHandler(EnsureMobileNetworkOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETED'.", "EnsureMobileNetworkConnectivityOperation");

                operation.getListener().onSuccess();
                break;
            case 2:
                Logger.debug("Received message 'OPERATION_FAILED'.", "EnsureMobileNetworkConnectivityOperation");

                operation.getListener().onFailure();
                break;
            case 4:
                Logger.debug("Received message 'OPERATION_CANCELED'.", "EnsureMobileNetworkConnectivityOperation");

                operation.getListener().onCancel();
                break;
        }
    }
}
