/*
 * Stops the unsubscribe handler's current operation when the user cancels its progress dialog with
 * the back key; if the handler has no operation set, the cancel is only logged and nothing else
 * happens.
 */
package c.mpayments.android.offline;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class UnsubscribeCancelListener implements DialogInterface.OnCancelListener {

    final UnsubscribeHandler handler;

    UnsubscribeCancelListener(UnsubscribeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User canceled unsubscribe by pressing 'back' on the progress dialog.");
        if (handler.getOperation() != null) {
            handler.getOperation().stop();
        }
    }

}
