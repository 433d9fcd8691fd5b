/*
 * Switches the products screen to the mobile tab: it marks the mobile button active and the wallet
 * button inactive, rebuilds the title from selectedMobilePackage, shows only the mobile dropdown
 * and makes that package the one stored in the owner's data.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class MobileTabClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    MobileTabClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        Logger.log("User click on mobile tab.", "ShowProductsOperation");
        owner.walletButton.setBackgroundDrawable(owner.createStateDrawable("notactive_left",
                "press_left"));
        owner.mobileButton.setBackgroundDrawable(owner.createStateDrawable("active_right",
                "press_right"));
        // selectedMobilePackage must be non-null before the first tab tap, since the title is
        // built from it.
        owner.titleView.setText(String.format(
                ResourceUtils.getString(owner.context, "pay_question"),
                owner.formatter.format(owner.selectedMobilePackage.getPrice()),
                owner.selectedMobilePackage.getDisplayCurrency()));
        // Always the plain billing text here, whatever the package type, unlike
        // MobileItemClickListener which picks the text by type.
        owner.infoView.setText(ResourceUtils.getString(owner.getData().getContext(),
                "payment_bill_charging_info"));
        owner.walletDropdownView.setVisibility(View.GONE);
        owner.mobileDropdownView.setVisibility(View.VISIBLE);
        owner.getData().setPackageInfo(owner.selectedMobilePackage);
    }

}
