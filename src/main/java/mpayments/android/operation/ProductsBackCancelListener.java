/*
 * Treats a cancel of the products dialog, such as by the back key, like the cancel button: it
 * clears dialogShown and reports onCancel to the owner's listener.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class ProductsBackCancelListener implements DialogInterface.OnCancelListener {

    final ShowProductsOperation owner;

    ProductsBackCancelListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        Logger.log("User canceled dialog (by pressing 'back').");
        owner.dialogShown = false;
        owner.getListener().onCancel();
    }

}
