package com.mimebex.sdk.base.utils;

import android.content.SharedPreferences;

import com.mimebex.sdk.base.entity.UserInfo;
import com.mopub.volley.RequestQueue;

/**
 * The SDK's shared state, set up by MimeBexPlatform.init and the login.
 */
public class RequestQueueHolder {
    public static RequestQueue requestQueue;

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    /** The logged-in user; null before the login. */
    public static UserInfo userInfo;
}
