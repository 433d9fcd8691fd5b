/*
 * Static wrappers over android.util.Log: each method that takes a tag logs under it, and the
 * others log under TAG.
 */
package c.mpayments.android.util;

import android.util.Log;

/**
 * The billing library's log, at Android's levels; the tag defaults to "mpayments".
 */
public class Logger {
    static final String TAG = "mpayments";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message, String tag) {
        Log.i(tag, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, String tag) {
        Log.d(tag, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void verbose(String message, String tag) {
        Log.v(tag, message);
    }

    /**
     * warn has no default-tag form, so callers must pass a tag.
     */
    public static void warn(String message, String tag) {
        Log.w(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, String tag) {
        Log.e(tag, message);
    }

    public static void logException(Exception e) {
        // Logs at warning level, with the exception's toString as the message and its stack trace
        // attached.
        Log.w(TAG, e.toString(), e);
    }
}
