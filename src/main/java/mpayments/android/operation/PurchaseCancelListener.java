package mpayments.android.operation;

import android.content.DialogInterface;

class PurchaseCancelListener implements DialogInterface.OnCancelListener {

    final ShowProductsOperation owner;

    PurchaseCancelListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        owner.dropdownDialogShown = false;
    }

}
