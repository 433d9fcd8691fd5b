/*
 * Switches the products screen to the wallet tab: it marks the wallet button active and the mobile
 * button inactive, rebuilds the title from selectedWalletPackage, shows only the wallet dropdown
 * and makes that package the one stored in the owner's data.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class WalletTabClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    WalletTabClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        Logger.log("User click on wallet tab.", "ShowProductsOperation");
        owner.walletButton.setBackgroundDrawable(owner.createStateDrawable("active_left",
                "press_left"));
        owner.mobileButton.setBackgroundDrawable(owner.createStateDrawable("notactive_right",
                "press_right"));
        // selectedWalletPackage must be non-null before the first tab tap, as the title is built
        // from it.
        owner.titleView.setText(String.format(
                ResourceUtils.getString(owner.context, "pay_question"),
                owner.formatter.format(owner.selectedWalletPackage.getPrice()),
                owner.selectedWalletPackage.getDisplayCurrency()));
        // Always the wallet text here, whereas WalletItemClickListener picks the text by package
        // type.
        owner.infoView.setText(ResourceUtils.getString(owner.getData().getContext(),
                "payment_bill_charging_info_wallet"));
        owner.mobileDropdownView.setVisibility(View.GONE);
        owner.walletDropdownView.setVisibility(View.VISIBLE);
        owner.getData().setPackageInfo(owner.selectedWalletPackage);
    }

}
