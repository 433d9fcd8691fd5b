/*
 * Handles the cancel button of the products dialog: it dismisses that dialog, clears the owner's
 * dialogShown flag and then reports a cancel to the owner's listener.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class CancelButtonClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    final AppDialog dialog;

    CancelButtonClickListener(ShowProductsOperation owner, AppDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        Logger.log("User pressed 'Cancel' button.");
        dialog.dismiss();
        // Cleared before the callback, so the flag already reads false while onCancel runs.
        owner.dialogShown = false;
        owner.getListener().onCancel();
    }

}
