package mpayments.android.operation;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class GetPurchaseProductsHandler extends Handler {

    final GetPurchaseProductsOperation operation;

    GetPurchaseProductsHandler(GetPurchaseProductsOperation operation) {
        super();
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
                Logger.debug("Received message 'OPERATION_FAILED'.", "GetPurchaseProductsOperation");
                operation.getListener().onFailure();
                break;
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETED'.", "GetPurchaseProductsOperation");
                operation.getListener().onSuccess();
                break;
            case 4:
                Logger.debug("Received messge 'OPERATION_CANCELED'.", "GetPurchaseProductsOperation");
                operation.getListener().onCancel();
                break;
        }

    }
}
