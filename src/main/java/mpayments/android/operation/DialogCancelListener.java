/*
 * Clears the owner's infoDialogShown flag when a dialog is cancelled, for example by the back key,
 * without calling the owner's listener.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final ShowProductsOperation owner;

    DialogCancelListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        owner.infoDialogShown = false;
    }

}
