package com.mimebex.sdk.base.utils;

import android.content.SharedPreferences;

import com.mimebex.sdk.MimeBexPlatfromMenu;
import com.mimebex.sdk.base.entity.MenuConfig;
import com.mimebex.sdk.base.entity.UserInfo;
import com.mopub.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's shared state, set up by MimeBexPlatform.init and the login.
 */
public class RequestQueueHolder {
    /**
     * Set by init; null until then.
     */
    public static RequestQueue requestQueue;

    public static SharedPreferences preferences;
    /**
     * Shared editor: changes persist only after apply or commit.
     */
    public static SharedPreferences.Editor preferencesEditor;

    /** The logged-in user; null before the login. */
    public static UserInfo userInfo;

    /** The floating menu on screen, if any. */
    public static MimeBexPlatfromMenu platformMenu;
    /** From the server's config: the menu's switches. */
    public static MenuConfig menuConfig = new MenuConfig();
    /** From the server's config: news in the forum, which the menu marks; null when none. */
    public static Object forumNotice;

    /** From the server's config: whether the server decides if this install may be tracked. */
    public static boolean showTrackConsent;
    /** From the server's config: Adjust's event token for each event name. */
    public static Map<String, String> adjustEventTokens = new HashMap<String, String>();
    /** Tracking URLs that failed to send, resent by ReportFlushTask. */
    public static List<String> pendingRequests = new ArrayList<String>();
}
