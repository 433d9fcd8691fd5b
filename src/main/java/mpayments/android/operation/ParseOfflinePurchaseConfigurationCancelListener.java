/*
 * Forwards a back-key cancel of the progress dialog to operation.stop(), which for this operation
 * only logs, so the parsing thread keeps running and still posts its result.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class ParseOfflinePurchaseConfigurationCancelListener implements DialogInterface.OnCancelListener {

    final ParseOfflinePurchaseConfigurationOperation operation;

    ParseOfflinePurchaseConfigurationCancelListener(ParseOfflinePurchaseConfigurationOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.debug("User canceled progress dialog by pressing 'back' button", "ParseOfflinePurchaseConfigurationOperation");

        operation.stop();
    }

}
