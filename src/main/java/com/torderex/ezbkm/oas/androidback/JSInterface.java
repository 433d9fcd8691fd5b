/*
 * Receives calls from the game page and drives the game's activity through them. callSDK reads
 * functionType on the bridge thread and drops JSON that cannot be parsed, logging a warning. It
 * then posts dispatch to the activity's myHandler. dispatch matches functionType against the
 * AppConstant values and calls one activity method each. Adding a player, paying and tracking a
 * role level get the whole JSON string; the other functions take no data.
 */
package com.torderex.ezbkm.oas.androidback;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object the game page reaches as window.JSInterface. The page passes one JSON string whose
 * functionType (AppConstant.SDK_FUNC_TYPE) names the SDK function; the same JSON carries that
 * function's data. Calls arrive on the WebView's bridge thread and are handed to the main thread.
 */
public class JSInterface {

    private static final String TAG = JSInterface.class.getSimpleName();

    private final WebView webView;
    private final GameShellActivity activity;

    public JSInterface(WebView webView, GameShellActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * The annotation is what exposes this method to page scripts on current Android versions.
     * Methods without it are not callable from JavaScript.
     */
    @JavascriptInterface
    public void callSDK(final String data) {
        final String functionType;
        try {
            // getString throws when the key is absent, so a missing functionType is handled like
            // malformed JSON and nothing is posted.
            functionType = new JSONObject(data).getString(AppConstant.SDK_FUNC_TYPE);
        } catch (JSONException e) {
            Log.w(TAG, "No " + AppConstant.SDK_FUNC_TYPE + " in: " + data);
            return;
        }
        // Only the parsed type and the raw string cross threads; each handler takes it from there.
        activity.myHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(functionType, data);
            }
        });
    }

    /**
     * Calling equals on the constants keeps the comparison in a fixed order. The first match wins
     * and the rest are not tried.
     */
    private void dispatch(String functionType, String data) {
        if (AppConstant.SDK_LOGIN.equals(functionType)) {
            activity.login();
        } else if (AppConstant.SDK_ADD_PLAYER.equals(functionType)) {
            activity.addPlayerInfo(data);
        } else if (AppConstant.SDK_BIND_OPENID.equals(functionType)) {
            activity.bindOpenId();
        } else if (AppConstant.SDK_PAY.equals(functionType)) {
            activity.pay(data);
        } else if (AppConstant.SDK_CONNECT_KE_FU.equals(functionType)) {
            activity.openCustomerService();
        } else if (AppConstant.SDK_TRACK_ROLE_LEVEL.equals(functionType)) {
            activity.trackRoleLevel(data);
        } else if (AppConstant.SDK_SHARE_FACEBOOK.equals(functionType)) {
            activity.shareByFacebook();
        } else if (AppConstant.SDK_SWITCH_ACCOUNT.equals(functionType)) {
            activity.switchUser();
        } else {
            // The page's URL is logged with the unknown type to show which page sent it; this runs
            // on the handler's thread, where the WebView can be read.
            Log.w(TAG, "Unknown " + AppConstant.SDK_FUNC_TYPE + ": " + functionType + " (" + webView.getUrl() + ")");
        }
    }
}
