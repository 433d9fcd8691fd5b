package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.ListDialog;

import java.lang.ref.WeakReference;

class OpenPaymentDialogClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    OpenPaymentDialogClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        owner.mobileDropdownDialogRef = new WeakReference<ListDialog>(
                owner.buildMobileDropdownDialog());
        owner.dropdownDialogShown = true;
        ((ListDialog) owner.mobileDropdownDialogRef.get()).show();
    }

}
