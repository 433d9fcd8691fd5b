/*
 * Clears the owner's dropdownDialogShown flag when a dropdown dialog is cancelled, undoing the
 * true value MobileDropdownClickListener sets when it opens one.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

class DropdownCancelListener implements DialogInterface.OnCancelListener {

    final ShowProductsOperation owner;

    DropdownCancelListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        owner.dropdownDialogShown = false;
    }

}
