/*
 * Static checks on Android's telephony, connectivity, settings and Wi-Fi services. Each call looks
 * its service up again from the given Context, and nothing is cached between calls.
 */
package c.mpayments.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's SIM, airplane mode and data connections, and the switches for Wi-Fi and mobile
 * data that carrier billing over mobile data needs.
 */
public class NetworkUtils {

    static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, and the two callers
        // below treat that as no connection.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isSimMissing(Context context) {
        // Only SIM_STATE_ABSENT counts as missing; unknown, locked or not-ready states count as a
        // SIM being present.
        return telephony(context).getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean isAirplaneModeOff(Context context) {
        // An unset setting reads as 0, which counts as airplane mode off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    }

    public static boolean isNetworkUnavailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network == null || !network.isConnected();
    }

    public static boolean isMobileNetworkConnected(Context context) {
        NetworkInfo network = activeNetwork(context);
        // Returns false when Wi-Fi carries the active connection, even if mobile data is switched
        // on.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean canChangeWifiState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canChangeNetworkState(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Answers whether the switch was accepted. */
    public static boolean setWifiEnabled(boolean enabled, Context context) {
        // Uses the application context because a WifiManager obtained from an activity context can
        // leak that activity.
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
    }

    public static boolean isMobileDataEnabled(Context context) {
        // Reports the mobile data switch, not whether a mobile connection is up;
        // isMobileNetworkConnected checks that.
        return telephony(context).isDataEnabled();
    }

    /** Only a system app may switch mobile data: others get a SecurityException. */
    public static void setMobileDataEnabled(boolean enabled, Context context) {
        telephony(context).setDataEnabled(enabled);
    }
}
