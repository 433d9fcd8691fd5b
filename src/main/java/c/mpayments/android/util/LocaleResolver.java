package c.mpayments.android.util;

import android.util.SparseArray;

/**
 * The country and the international dialling prefix of a mobile country code (MCC).
 */
public class LocaleResolver {
    /**
     * Keyed by MCC; each value is {country, prefix}.
     */
    private static final SparseArray<String[]> COUNTRIES = new SparseArray<String[]>();

    static {
        // Only the MCCs listed resolve. US answers only to 310, so 311 gives null, and 220 gives
        // "RS" and "+381".
        put(202, "GR", "+30");
        put(208, "FR", "+33");
        put(214, "ES", "+34");
        put(220, "RS", "+381");
        put(222, "IT", "+39");
        put(234, "GB", "+44");
        put(262, "DE", "+49");
        put(280, "CY", "+357");
        put(310, "US", "+1");
        put(404, "IN", "+91");
        put(420, "SA", "+966");
        put(424, "AE", "+971");
        put(440, "JP", "+81");
        put(452, "VN", "+84");
        put(460, "CN", "+86");
        put(502, "MY", "+60");
        put(510, "ID", "+62");
        put(515, "PH", "+63");
        put(520, "TH", "+66");
        put(602, "EG", "+20");
    }

    private static void put(int mcc, String country, String prefix) {
        // A repeated MCC replaces the earlier entry.
        COUNTRIES.put(mcc, new String[]{country, prefix});
    }

    /** The ISO country, or null for an MCC not known here. */
    public static String getCountryForMcc(int mcc) {
        String[] country = COUNTRIES.get(mcc);
        // A null here means an MCC not in the table, and callers must allow for it.
        return country == null ? null : country[0];
    }

    /** "+84" and the like, or null for an MCC not known here. */
    public static String getPhonePrefix(int mcc) {
        String[] country = COUNTRIES.get(mcc);
        return country == null ? null : country[1];
    }
}
