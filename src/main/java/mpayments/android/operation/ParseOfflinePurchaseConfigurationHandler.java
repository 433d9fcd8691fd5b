package mpayments.android.operation;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class ParseOfflinePurchaseConfigurationHandler extends Handler {

    final ParseOfflinePurchaseConfigurationOperation operation;

    ParseOfflinePurchaseConfigurationHandler(ParseOfflinePurchaseConfigurationOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {

        if (operation.dialogRef != null && operation.dialogRef.get() != null) {
            if (((Dialog) operation.dialogRef.get()).isShowing()) {

                ((Dialog) operation.dialogRef.get()).dismiss();
            }
        }

        switch (msg.what) {

            case 2:
                Logger.debug("Received message 'OPERATION_FAILED'.", "ParseOfflinePurchaseConfigurationOperation");
                operation.getListener().onFailure();

                break;
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETED'.", "ParseOfflinePurchaseConfigurationOperation");
                operation.getListener().onSuccess();

                break;
            case 4:
                Logger.debug("Received messge 'OPERATION_CANCELED'.", "ParseOfflinePurchaseConfigurationOperation");
                operation.getListener().onCancel();

                break;

        }

    }
}
