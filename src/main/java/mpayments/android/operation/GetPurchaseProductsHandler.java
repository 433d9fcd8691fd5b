/*
 * Delivers the result code posted by GetPurchaseProductsTask to the operation's listener, closing
 * the progress dialog first.
 */
package mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class GetPurchaseProductsHandler extends Handler {

    final GetPurchaseProductsOperation operation;

    GetPurchaseProductsHandler(GetPurchaseProductsOperation operation) {
        // Handler() with no arguments binds to the Looper of the constructing thread, which is the
        // thread running the operation's constructor.
        super();
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {

        // Every message first dismisses the progress dialog if it is still referenced and showing,
        // because each code the task sends ends the fetch.
        if (operation.dialogRef != null && operation.dialogRef.get() != null) {
            if (operation.dialogRef.get().isShowing()) {

                operation.dialogRef.get().dismiss();
            }
        }

        // The codes are the PaymentInitializationOperation constants: failed calls onFailure,
        // completed calls onSuccess and canceled calls onCancel. Any other code only closes the
        // dialog.
        switch (msg.what) {
            case PaymentInitializationOperation.OPERATION_FAILED:
                Logger.debug("Received message 'OPERATION_FAILED'.", "GetPurchaseProductsOperation");
                operation.getListener().onFailure();
                break;
            case PaymentInitializationOperation.OPERATION_COMPLETED:
                Logger.debug("Received message 'OPERATION_COMPLETED'.", "GetPurchaseProductsOperation");
                operation.getListener().onSuccess();
                break;
            case PaymentInitializationOperation.OPERATION_CANCELED:
                Logger.debug("Received messge 'OPERATION_CANCELED'.", "GetPurchaseProductsOperation");
                operation.getListener().onCancel();
                break;
        }

    }
}
