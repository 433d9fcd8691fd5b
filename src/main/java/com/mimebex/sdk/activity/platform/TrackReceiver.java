/*
 * Handles an install-referrer broadcast. It first passes the same intent to the Google
 * conversion-tracking receiver and the Adjust receiver. It then stores the URL-decoded "referrer"
 * extra in the default shared preferences.
 */
package com.mimebex.sdk.activity.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.ads.conversiontracking.InstallReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TrackReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// forward the install referrer intent to other receivers
		new InstallReceiver().onReceive(context, intent);
		new AdjustReferrerReceiver().onReceive(context, intent);
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			// A missing extra is replaced by the encoded receiver name, which decodes back to
			// "TrackReceiver".
			referrer = URLEncoder.encode("TrackReceiver");
		}
		// Stays "malformed" when the referrer cannot be decoded.
		String referrerURL = "malformed";
		try {
			referrerURL = URLDecoder.decode(referrer, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {}
		// Overwrites any earlier stored referrer and writes synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referrer", referrerURL).commit();
	}
}
