/*
 * Validates the phone number typed into the dialog when next is pressed. It either rejects the
 * number with a toast or stores it in the session and posts a completion message to the
 * operation's handler.
 */
package c.mpayments.android.operation.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.Utils;

class NextClickListener implements View.OnClickListener {

    final ShowGetPhoneNumberOperation operation;
    final EditText input;
    final Context context;
    final AppDialog dialog;

    NextClickListener(ShowGetPhoneNumberOperation operation, EditText input, Context context, AppDialog dialog) {
        this.operation = operation;
        this.input = input;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User clicked 'next' button.", "ShowGetPhoneNumberOperation");

        final String fromBox = input.getText().toString();
        Logger.log("Entered: " + fromBox, "ShowGetPhoneNumberOperation");
        // The raw text is cleaned first, and only the cleaned form is validated and stored.
        final String clean = Utils.cleanPhoneNumber(fromBox);
        Logger.log("Cleaned: " + clean, "ShowGetPhoneNumberOperation");

        if (!Utils.isValidPhoneNumber(clean)) { // Shows toast message to user.
            Toast.makeText(context, ResourceUtils.getString(context, "invalid_phone_number"), Toast.LENGTH_LONG).show();
            Logger.log("User entered invalid phone number", "ShowGetPhoneNumberOperation");
            // Clearing the field lets the user try again while the dialog stays open; no listener
            // is notified on this path.
            input.setText("");
        } else {
            operation.getData().setPhoneNumber(clean);
            // Message 1 goes to PhoneMessageHandler, which destroys the operation and reports
            // success on its own looper after this click returns.
            dialog.dismiss();
            // Notify handler object.
            operation.handler.sendEmptyMessage(1);
        }
    }
}
