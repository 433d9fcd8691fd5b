/*
 * Stand-in for the Facebook SDK (com.facebook: sign-in, app events, sharing), a sign-in and
 * sharing service that is not rebuilt here: the members the SDK calls. It signs nobody in and
 * shares nothing: login and share end in the callbacks' error path.
 */
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Activity activity) {
        // Only logs; the SDK records an app event.
        Log.i("AppEventsLogger", "activateApp " + activity.getClass().getSimpleName());
    }

    public static void deactivateApp(Activity activity) {
        Log.i("AppEventsLogger", "deactivateApp " + activity.getClass().getSimpleName());
    }
}
