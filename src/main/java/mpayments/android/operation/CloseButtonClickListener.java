/*
 * Dismisses the given dialog on a close tap and clears the owner's infoDialogShown flag, the same
 * flag InfoButtonClickListener sets when it shows the info dialog.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;

class CloseButtonClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    final AppDialog dialog;

    CloseButtonClickListener(ShowProductsOperation owner, AppDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
        owner.infoDialogShown = false;
    }

}
