package com.mimebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.Volley;

/**
 * The SDK's entry points for the game. init and setMimeBexPlatformInterfaceImpl come first; the
 * results arrive on that interface.
 */
public class MimeBexPlatform {
    private static MimeBexPlatformInterface platformInterface;

    public static void init(Activity activity) {
        ResourceUtils.init(activity);
        RequestQueueHolder.preferences = activity.getSharedPreferences("mimebex_sdk", Context.MODE_PRIVATE);
        RequestQueueHolder.preferencesEditor = RequestQueueHolder.preferences.edit();
        if (RequestQueueHolder.requestQueue == null) {
            RequestQueueHolder.requestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }
    }

    public static void setMimeBexPlatformInterfaceImpl(MimeBexPlatformInterface impl) {
        platformInterface = impl;
    }

    public static MimeBexPlatformInterface getMimeBexPlatformInterfaceImpl() {
        return platformInterface;
    }

    /**
     * Opens the login screen; its result goes to reloadGame.
     */
    public static void login(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MimeBexSdkLoginActivity.class), requestCode);
    }

    public static void switchUser(Activity activity) {
    }

    public static void setUserInfo(String serverId, String serverName, String serverType, String roleName, String roleId) {
    }

    public static void toGoogleBillPayPage(Activity activity, int requestCode, String productId, CurrencyCode currency, double amount, int count) {
    }

    public static void trackEvent(Activity activity, int type, String eventName, java.util.Map<String, String> params, java.util.Map<String, String> userProperties) {
    }

    public static void openCustomerService(Activity activity) {
    }

    public static void openBindFunction(Activity activity) {
    }

    public static void shareByFacebook(Activity activity, String link, String picture, String name, String caption, String description) {
    }

    public static void showMenu(Activity activity, int anchorMode, boolean show) {
    }

    public static void trackOnCreate(Activity activity) {
    }

    public static void trackOnStart(Activity activity) {
    }

    public static void trackOnRestart(Activity activity) {
    }

    public static void trackOnResume(Activity activity) {
    }

    public static void trackOnPause(Activity activity) {
    }

    public static void trackOnStop(Activity activity) {
    }

    public static void trackOnDestroy(Activity activity) {
    }

    public static void destroy(Activity activity) {
    }
}
