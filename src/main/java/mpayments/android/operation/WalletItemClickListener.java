/*
 * Applies a choice from the wallet package list: it closes the wallet picker, rewrites the info
 * text, title and wallet dropdown label from the chosen package, and stores it in the owner's data
 * and in selectedWalletPackage, which WalletTabClickListener reads to rebuild the title.
 */
package mpayments.android.operation;

import android.view.View;
import android.widget.AdapterView;

import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class WalletItemClickListener implements AdapterView.OnItemClickListener {

    final ShowProductsOperation owner;

    WalletItemClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
            final long id) {
        Logger.log("User choose item at the position: " + position);
        // The weakly held picker may already be gone; the flag is reset only when a dialog was
        // actually dismissed.
        if (owner.walletDropdownDialogRef.get() != null) {
            owner.walletDropdownDialogRef.get().dismiss();
            owner.dropdownDialogShown = false;
        }
        // position is an index into walletPackages, so the picker's items must follow that list's
        // order.
        AndroidPackageInfoDTO selectedPackage = owner.walletPackages.get(position);
        // The text is picked by the package's own type, ignoring case, not by the list it came
        // from.
        if (selectedPackage.getType().equalsIgnoreCase("wallet")) {
            owner.infoView.setText(ResourceUtils.getString(owner.getData().getContext(),
                    "payment_bill_charging_info_wallet"));
        } else {
            owner.infoView.setText(ResourceUtils.getString(owner.getData().getContext(),
                    "payment_bill_charging_info"));
        }
        owner.titleView.setText(String.format(
                ResourceUtils.getString(owner.getData().getContext(), "pay_question"),
                owner.formatter.format(selectedPackage.getPrice()),
                selectedPackage.getDisplayCurrency()));
        owner.walletDropdownView.setText(String.format(ResourceUtils.getString(owner.getData().getContext(),
                        "purchase_dropdown_item"), selectedPackage.getAmount().toString(),
                selectedPackage.getUnit(), owner.formatter.format(selectedPackage.getPrice()),
                selectedPackage.getDisplayCurrency()));
        owner.getData().setPackageInfo(selectedPackage);
        owner.selectedWalletPackage = selectedPackage;
    }

}
