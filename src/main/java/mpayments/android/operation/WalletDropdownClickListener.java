/*
 * Opens the wallet package list when the wallet dropdown row is clicked. It builds a new list
 * dialog each time and stores it in the owner, so the owner's destroy() can dismiss it.
 */
package mpayments.android.operation;

import android.view.View;


import java.lang.ref.WeakReference;

class WalletDropdownClickListener implements View.OnClickListener {
    final ShowProductsOperation owner;

    WalletDropdownClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.walletDropdownDialogRef = new WeakReference<>(this.owner
                .buildWalletDropdownDialog());
        this.owner.walletDropdownDialogRef.get().show();
    }
}
