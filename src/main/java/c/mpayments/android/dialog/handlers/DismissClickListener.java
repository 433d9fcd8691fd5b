/*
 * Closes the dialog on click and nothing else: the operation's dialogShown flag and its listener
 * are left untouched.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;

class DismissClickListener implements View.OnClickListener {
    
    final ShowIntervalsOperation operation;
    final AppDialog dialog;

    DismissClickListener(ShowIntervalsOperation operation, AppDialog dialog) {
        this.operation = operation;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
