package com.mimebex.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;

/**
 * Resources by name, messages and device checks for the SDK, which ships without an R class of
 * its own. init must run before anything else here (MimeBexPlatform.init).
 */
public class ResourceUtils {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not an Activity, so holding it statically keeps no screen
        // alive.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The id of the app's resource of that type and name, 0 when there is none. */
    public static int getResourceId(String type, String name) {
        // Looks in the host app's package, so the SDK's resources must be merged into the app.
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    /** Adjust runs in its sandbox environment (bool resource mimebex_sandbox). */
    public static boolean isSandbox() {
        // A missing bool resource gives id 0, and getBoolean then throws
        // Resources.NotFoundException.
        return appContext.getResources().getBoolean(getResourceId("bool", "mimebex_sandbox"));
    }

    /** The help item opens the SDK's log (bool resource mimebex_log_info_mode). */
    public static boolean isLogInfoMode() {
        return appContext.getResources().getBoolean(getResourceId("bool", "mimebex_log_info_mode"));
    }

    /** Letters and digits only. */
    public static boolean isValidPassword(String password) {
        // matches needs the whole string: "abc1" passes, "abc 1" and "äbc" fail, null throws.
        return password.matches("[A-Za-z0-9]+");
    }

    public static void showMessageByName(Context context, String stringName) {
        // The string resource must exist, else getString throws.
        showToast(context, context.getString(getResourceId("string", stringName)));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * The picture at path, scaled down by a power of two while it stays at least reqWidth by
     * reqHeight; null when it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles while the next halving still covers the request: 4000x3000 for 1000x750 gives 4
        // (1000x750); 8 would give 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        // Second pass decodes the pixels; an unreadable file leaves the size at -1, the sample at
        // 1, and decodeFile answers null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The footer of a list that has no more pages. */
    public static View createEndView(Activity activity, int layoutRes) {
        // With no parent, the root's layout params from the XML are dropped.
        return activity.getLayoutInflater().inflate(layoutRes, null);
    }

    /** The footer of a list while its next page loads. */
    public static View createLoadingView(Activity activity, int layoutRes) {
        return activity.getLayoutInflater().inflate(layoutRes, null);
    }

    /** In log info mode the SDK's log is also kept here, newest last, for the log screen. */
    public static final List<String> logLines = new LinkedList<String>();

    public static void log(String tag, String message) {
        Log.d(tag, message);
        // Before init only logcat gets the line, since isLogInfoMode needs appContext.
        if (appContext != null && isLogInfoMode()) {
            synchronized (logLines) {
                logLines.add(tag + ": " + message);
                // Keeps the newest 200 lines, dropping the oldest first.
                if (logLines.size() > 200) {
                    logLines.remove(0);
                }
            }
        }
    }
}
