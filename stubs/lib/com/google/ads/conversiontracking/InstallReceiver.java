/*
 * Stand-in for Google's ad conversion tracking receiver
 * (com.google.ads.conversiontracking.InstallReceiver), which no registry here serves: it logs
 * the referrer it is handed and reports nothing.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ConversionTracking", "referrer " + intent.getStringExtra("referrer"));
    }
}
