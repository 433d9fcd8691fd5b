/*
 * Turns a back-key cancel of the progress dialog into operation.stop(), which interrupts the fetch
 * thread. The task sends OPERATION_CANCELED when it notices the interrupt after a parse or during
 * its pause.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class GetPurchaseProductsBackListener implements DialogInterface.OnCancelListener {

    final GetPurchaseProductsOperation operation;

    GetPurchaseProductsBackListener(GetPurchaseProductsOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User canceled progress dialog by pressing 'back' button",
                "GetPurchaseProductsOperation");

        operation.stop();
    }
}
