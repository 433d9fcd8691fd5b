/*
 * A cancel listener with an empty body, so a dialog that uses it can be cancelled without any
 * callback reaching the operation or its listener.
 */
package c.mpayments.android.dialog.handlers;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnCancelListener {
 
    final ShowIntervalsOperation operation;

    NoOpCancelListener(ShowIntervalsOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
