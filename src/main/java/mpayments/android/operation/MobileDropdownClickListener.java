/*
 * Opens the mobile package picker: each tap builds a fresh list dialog from the owner, stores it
 * weakly in mobileDropdownDialogRef, sets dropdownDialogShown and shows it.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.ListDialog;

import java.lang.ref.WeakReference;

class MobileDropdownClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    MobileDropdownClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        // The item click listeners read this reference to dismiss the picker once a package is
        // chosen.
        owner.mobileDropdownDialogRef = new WeakReference<ListDialog>(
                owner.buildMobileDropdownDialog());
        owner.dropdownDialogShown = true;
        owner.mobileDropdownDialogRef.get().show();
    }

}
