/*
 * Turns a back-key cancel of the message dialog into a success report to the operation's listener,
 * which matches what the close button does.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class MessageCancelListener implements DialogInterface.OnCancelListener {

    final ShowMessageOperation operation;

    MessageCancelListener(ShowMessageOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User canceled dialog by clicking 'back' button.", "ShowMessageOperation");
        operation.getListener().onSuccess();
    }
}
