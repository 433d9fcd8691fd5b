package c.mpayments.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The mobile network of this device: its country (MCC) and operator (MNC) codes, from the
 * network operator, else the SIM's operator. collect fills them for the static getters.
 */
public class DeviceInfo {
    /**
     * Static, so every instance shares them, and the last collect wins.
     */
    private static String mcc = "";
    private static String mnc = "";

    public void collect(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        // The operator string is MCC (3 digits) then MNC; under 5 characters it cannot hold both,
        // so the SIM's operator is tried.
        if (TextUtils.isEmpty(operator) || operator.length() < 5) {
            operator = telephony == null ? null : telephony.getSimOperator();
        }
        if (TextUtils.isEmpty(operator) || operator.length() < 5) {
            // Empty, never null, when neither source gives full codes.
            mcc = "";
            mnc = "";
        } else {
            // "22001" gives MCC "220" and MNC "01"; a 3-digit MNC is kept whole.
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        }
    }

    /** Collects the codes, and answers whether either is missing. */
    public boolean isMccMncMissing(Context context) {
        // Every call reads the device again and replaces the shared codes.
        collect(context);
        return TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc);
    }

    public static String getMcc() {
        return mcc;
    }

    public static String getMnc() {
        return mnc;
    }
}
