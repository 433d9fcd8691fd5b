/*
 * Close-button handler for the message dialog that only logs and reports success; it keeps no
 * dialog reference and does not dismiss anything itself.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.util.Logger;

class MessageCloseClickListener implements View.OnClickListener {

    final ShowMessageOperation operation;

    MessageCloseClickListener(ShowMessageOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User clicked 'Close' button", "ShowMessageOperation");
        // Notify handler
        operation.getListener().onSuccess();
    }
}
