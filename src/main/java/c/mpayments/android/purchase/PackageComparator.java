package c.mpayments.android.purchase;

import c.mpayments.android.dto.AndroidPackageInfoDTO;

import java.util.Comparator;

/**
 * Packages by price, cheapest first, so the last is the dearest.
 */
class PackageComparator implements Comparator<AndroidPackageInfoDTO> {
    @Override
    public int compare(AndroidPackageInfoDTO a, AndroidPackageInfoDTO b) {
        // A missing price counts as 0, so such packages sort with the cheapest.
        double pa = a.getPrice() == null ? 0 : a.getPrice();
        double pb = b.getPrice() == null ? 0 : b.getPrice();
        return Double.compare(pa, pb);
    }
}
