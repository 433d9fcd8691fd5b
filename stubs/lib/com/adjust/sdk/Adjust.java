/*
 * Stand-in for the Adjust ad-attribution SDK (com.adjust.sdk), which no registry here serves:
 * the members the SDK calls. Nothing is sent anywhere; what would be tracked is logged under
 * the tag "Adjust".
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static AdjustConfig config;

    /**
     * Only logs, whereas the real SDK starts tracking here.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "start " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.i("Adjust", "resume");
    }

    public static void onPause() {
        Log.i("Adjust", "pause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w("Adjust", "not started, event dropped: " + event.eventToken);
            return;
        }
        Log.i("Adjust", "event " + event.eventToken + " revenue " + event.revenue + " " + event.currency + " " + event.callbackParameters);
    }
}
