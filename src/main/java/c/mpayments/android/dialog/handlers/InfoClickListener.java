/*
 * Handles the Info button by building a new info dialog through the operation, storing it only as
 * a weak reference on the operation, and showing it.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class InfoClickListener implements View.OnClickListener {

    final ShowIntervalsOperation operation;

    InfoClickListener(ShowIntervalsOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User pressed 'Info' button.");
        // Each press builds a fresh dialog and replaces the reference to the previous one.
        operation.infoDialogRef = new WeakReference<>(operation.createInfoDialog());
        operation.infoDialogRef.get().show();
    }
}
