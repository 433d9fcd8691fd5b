/*
 * Handles a back-key cancel of the dialog by clearing the operation's dialogShown flag and passing
 * the cancel on to the operation's listener; the dialog itself needs no dismiss call here.
 */
package c.mpayments.android.dialog.handlers;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class BackCancelListener implements DialogInterface.OnCancelListener {
    
    final ShowIntervalsOperation operation;

    BackCancelListener(ShowIntervalsOperation operation) {
        this.operation = operation;
    }

    
    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.log("User canceled dialog (by pressing 'back').");
        // The flag is reset before the listener runs, so whatever the listener starts already sees
        // the dialog as closed.
        operation.dialogShown = false;
        operation.getListener().onCancel();
    }

}
