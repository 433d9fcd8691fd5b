package com.torderex.ezbkm.oas.androidback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.mimebex.sdk.base.utils.ResourceUtils;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * What the device gives the app and tests wait on: the app's signing certificate, which
 * Robolectric's package manager lacks, and the main looper run while worker threads answer.
 */
public class TestHost {

    /**
     * The signature is set before setup, since setup creates, starts and resumes the activity at
     * once.
     */
    public static ActivityController<GameShellActivity> launchGame() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
        return Robolectric.buildActivity(GameShellActivity.class).setup();
    }

    /** The login screen that the game opened, created from its intent. */
    public static MimeBexSdkLoginActivity loginScreen(GameShellActivity game) {
        return started(game, MimeBexSdkLoginActivity.class);
    }

    /**
     * Fills both fields before the click, so the click sees the account and password together.
     */
    public static void submit(MimeBexSdkLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(id("mimebex_login_account"))).setText(account);
        ((EditText) login.findViewById(id("mimebex_login_password"))).setText(password);
        login.findViewById(id("mimebex_login_submit")).performClick();
    }

    /** Logs in on the login screen that the game opened; answers when the login screen closed. */
    public static void logIn(GameShellActivity game, String account, String password) throws Exception {
        final MimeBexSdkLoginActivity login = loginScreen(game);
        submit(login, account, password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** The activity that from started last, created from its intent. */
    public static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
        // Takes the intent off the queue; with nothing started, intent is null and this throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric starts no activity itself, so a new one is built from the intent and set up.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // False while no toast has shown, as text is never null here.
                return text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        };
    }

    public static WebView webView(GameShellActivity game) {
        return (WebView) game.findViewById(R.id.x5_webview);
    }

    /** Plays the game page's part: a call through window.JSInterface, then the main thread runs. */
    public static void pageCalls(GameShellActivity game, String json) {
        ((JSInterface) shadowOf(webView(game)).getJavascriptInterface("JSInterface")).callSDK(json);
        // Runs what the call posted to the main thread before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static int id(String name) {
        return ResourceUtils.getResourceId("id", name);
    }

    public static int resource(String type, String name) {
        return ResourceUtils.getResourceId(type, name);
    }

    public static String string(String name) {
        return ResourceUtils.getAppContext().getString(ResourceUtils.getResourceId("string", name));
    }

    /**
     * The condition is checked first, so a true one returns at once; otherwise every 20 ms the
     * main looper runs, so work posted by worker threads completes, up to ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
