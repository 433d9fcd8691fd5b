/*
 * Handles the back-key cancel of the phone number dialog by dismissing it and posting message 4 to
 * the operation's handler.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class PhoneCancelListener implements DialogInterface.OnCancelListener {

    final ShowGetPhoneNumberOperation operation;
    PhoneCancelListener(ShowGetPhoneNumberOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User clicked 'Back' button.", "ShowGetPhoneNumberOperation");
        dialog.dismiss();
        Logger.log("User canceled dialog by clicking 'back' button.", "ShowMessageOperation");
        // PhoneMessageHandler treats 4 as a cancel: it calls onCancel if a listener is set, then
        // destroys the operation.
        operation.handler.sendEmptyMessage(4);
    }
}
