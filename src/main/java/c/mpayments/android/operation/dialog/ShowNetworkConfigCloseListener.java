/*
 * Close-button handler for the network configuration dialog. It holds only the operation, since
 * ShowNetworkConfigOperation owns the dialog reference.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.util.Logger;

class ShowNetworkConfigCloseListener implements View.OnClickListener {

    final ShowNetworkConfigOperation operation;

    ShowNetworkConfigCloseListener(ShowNetworkConfigOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onClick(View v) {
        // Dismisses the dialog, which clears the pending flag, then reports success.
        Logger.log("User clicked 'Close' button", "ShowNetworkConfigOperation");
        operation.dismissDialog();
        // Closing counts as success, the same as choosing network settings.
        operation.getListener().onSuccess();
    }
}
