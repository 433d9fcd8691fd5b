/*
 * Click handler for the PIN dialog's next button. It reads the entered text, checks it with
 * Utils.isValidPin, and then either rejects it or stores it and finishes the step.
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

class NextButtonListener implements View.OnClickListener {
    final EditText input;
    final Context context;
    final ShowPinDialogOperation operation;
    final AppDialog dialog;

    NextButtonListener(ShowPinDialogOperation operation, EditText input, Context context, AppDialog dialog) {
        this.operation = operation;
        this.input = input;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("User clicked 'next' button.", "ShowPinDialogOperation");
        String pin = input.getText().toString();
        Logger.debug("Entered PIN of length " + pin.length(), "ShowPinDialogOperation");
        // On a rejected PIN the dialog stays open, a long toast is shown and the field is cleared
        // so the user can type again.
        if (!Utils.isValidPin(pin)) {
            Toast.makeText(context, ResourceUtils.getString(context, "invalid_pin"), Toast.LENGTH_LONG).show();
            Logger.debug("User entered invalid PIN", "ShowPinDialogOperation");
            input.setText("");
        } else {
            // The PIN is stored in the session.
            operation.getData().setPin(pin);
            dialog.dismiss();
            // Code 1 makes PinDialogHandler destroy the operation and then call the listener's
            // onSuccess.
            operation.handler.sendEmptyMessage(1);
        }
    }
}
