/*
 * Drives the game shell's login through Robolectric against a local server that each test creates
 * fresh and stops afterwards. It checks what a successful, rejected or cancelled login leaves on
 * screen. setUp stores the server's URL in the "mimebex.server.url" system property before
 * launching the game, so the property is already set when the game starts. The tests then use
 * TestHost helpers to reach the login screen, submit credentials and wait for results that arrive
 * after the server answers.
 */
package com.torderex.ezbkm.oas.androidback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torderex.ezbkm.oas.androidback.TestHost.id;
import static com.torderex.ezbkm.oas.androidback.TestHost.logIn;
import static com.torderex.ezbkm.oas.androidback.TestHost.loginScreen;
import static com.torderex.ezbkm.oas.androidback.TestHost.submit;
import static com.torderex.ezbkm.oas.androidback.TestHost.string;
import static com.torderex.ezbkm.oas.androidback.TestHost.waitFor;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.MimeBexServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    MimeBexServer server;
    GameShellActivity game;

    @Before
    public void setUp() throws Exception {
        server = new MimeBexServer();
        System.setProperty("mimebex.server.url", server.url());
        game = TestHost.launchGame().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginLoadsTheGameWithTheUsersUid() throws Exception {
        // addAccount returns the uid the server gives the account, which the game URL must then
        // carry.
        String uid = server.addAccount("alice", "secret1");
        logIn(game, "alice", "secret1");
        WebView webView = (WebView) game.findViewById(R.id.x5_webview);
        // The expected URL is the game URL with "&uid=" and the uid appended; for a uid "42" it is
        // GAME_URL + "&uid=42". The page must also have the JSInterface bridge registered under
        // that name.
        assertEquals(AppConstant.GAME_URL + "&uid=" + uid, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("JSInterface") instanceof JSInterface);

        // Reporting 100 percent progress by hand stands in for the page finishing. After it the
        // web view must be visible, the splash image and progress bar gone, and the latest dialog
        // no longer showing.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.myImageView).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.progressBar).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        server.addAccount("alice", "secret1");
        final MimeBexSdkLoginActivity login = loginScreen(game);
        submit(login, "alice", "wrong");
        final String message = string("mimebex_login_notice_error");
        // The error toast appears only after the server rejects the password, so waitFor polls
        // until the latest toast text equals the error string resource.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A rejected login keeps the login screen open and loads nothing into the game's web view.
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf((WebView) game.findViewById(R.id.x5_webview)).getLastLoadedUrl());
    }

    @Test
    public void closingTheLoginScreenReportsNoUser() {
        MimeBexSdkLoginActivity login = loginScreen(game);
        // A back press counts as a cancel: the screen finishes and a fixed toast appears, with no
        // server call needed.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals("登录失败！用户取消操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAccountIsListedPickedAndDeleted() throws Exception {
        server.addAccount("alice", "secret1");
        logIn(game, "alice", "secret1");

        // After one successful login, a freshly built login screen must list exactly that saved
        // account.
        ActivityController<MimeBexSdkLoginActivity> controller = Robolectric.buildActivity(MimeBexSdkLoginActivity.class).setup();
        MimeBexSdkLoginActivity login = controller.get();
        ListView list = (ListView) login.findViewById(id("mimebex_login_userlist"));
        // populateItems makes the ListView build its child rows, so that getChildAt and item
        // clicks have views to work on.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("alice", ((EditText) login.findViewById(id("mimebex_login_account"))).getText().toString());

        list.getChildAt(0).findViewById(id("mimebex_login_login_user_item_delete")).performClick();
        // Deleting asks for confirmation. Clicking the dialog's confirm button and then idling the
        // main looper lets the removal run before the count is checked.
        ShadowDialog.getLatestDialog().findViewById(id("mimebex_common_dialog_notitle_sure")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        controller.pause().stop().destroy();

        // A second, new login screen also lists nothing, so the deletion outlived the first
        // activity.
        login = Robolectric.buildActivity(MimeBexSdkLoginActivity.class).setup().get();
        assertEquals(0, ((ListView) login.findViewById(id("mimebex_login_userlist"))).getAdapter().getCount());
    }
}
