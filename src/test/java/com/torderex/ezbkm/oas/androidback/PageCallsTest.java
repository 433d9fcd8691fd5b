/*
 * Sends JSON page calls into the logged-in game through TestHost.pageCalls and checks what they
 * cause. The checks cover the role stored in RequestQueueHolder.userInfo, orders and events
 * recorded by the local server, toasts, started activities, and lines the tracking libraries write
 * to the Robolectric log. setUp registers two level-to-token mappings and an account on the
 * server, launches the game and logs in. It keeps the controller so tests can drive the activity
 * lifecycle. Many effects only appear after a server answer, so tests poll with waitFor instead of
 * asserting at once.
 */
package com.torderex.ezbkm.oas.androidback;

import static com.torderex.ezbkm.oas.androidback.TestHost.id;
import static com.torderex.ezbkm.oas.androidback.TestHost.logIn;
import static com.torderex.ezbkm.oas.androidback.TestHost.pageCalls;
import static com.torderex.ezbkm.oas.androidback.TestHost.started;
import static com.torderex.ezbkm.oas.androidback.TestHost.string;
import static com.torderex.ezbkm.oas.androidback.TestHost.toastIs;
import static com.torderex.ezbkm.oas.androidback.TestHost.waitFor;
import static com.torderex.ezbkm.oas.androidback.TestHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.request.StringRequestSender;
import com.android.vending.billing.PlayBilling;
import com.mimebex.sdk.activity.MimeBexSdkBindActivity;
import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.mimebex.sdk.activity.MimeBexSdkShareActivity;
import com.mimebex.sdk.base.entity.PhoneInfo;
import com.mimebex.sdk.base.report.EventReporter;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mopub.volley.VolleyError;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.MimeBexServer;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    MimeBexServer server;
    ActivityController<GameShellActivity> controller;
    GameShellActivity game;
    String uid;

    @Before
    public void setUp() throws Exception {
        server = new MimeBexServer();
        System.setProperty("mimebex.server.url", server.url());
        // Only levels 5 and 6 get Adjust tokens; level 7 has none.
        server.adjustEventTokens.put("lv5", "adjLv5");
        server.adjustEventTokens.put("lv6", "adjLv6");
        uid = server.addAccount("alice", "secret1");
        controller = TestHost.launchGame();
        game = controller.get();
        logIn(game, "alice", "secret1");
    }

    @After
    public void tearDown() {
        PlayBilling.setPaidForTests(false);
        server.stop();
    }

    /**
     * Returns true as soon as any log line under the tag starts with the prefix, and false when
     * none does or the tag has no lines.
     */
    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void addPlayerInfoSetsTheRoleAndAMissingKeyChangesNothing() {
        pageCalls(game, "{\"functionType\":\"addPlayerInfo\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"userName\":\"Hero\",\"roleID\":\"r9\"}");
        assertEquals("s1", RequestQueueHolder.userInfo.serverID);
        assertEquals("r9", RequestQueueHolder.userInfo.roleID);

        // Without roleID the whole call is ignored: serverID stays "s1" even though "s2" was sent.
        pageCalls(game, "{\"functionType\":\"addPlayerInfo\",\"serverId\":\"s2\",\"serverName\":\"S2\",\"userName\":\"Hero\"}");
        assertEquals("s1", RequestQueueHolder.userInfo.serverID);
    }

    @Test
    public void payIsUnpaidUntilTheStoreAnswersPaid() throws Exception {
        pageCalls(game, "{\"functionType\":\"addPlayerInfo\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"userName\":\"Hero\",\"roleID\":\"r9\"}");
        // Buys two gems_100 at 0.99 for game order G-77.
        String pay = "{\"functionType\":\"pay\",\"buyCount\":2,\"price\":0.99,\"productId\":\"gems_100\",\"gameOrderId\":\"G-77\"}";
        pageCalls(game, pay);
        // Without the paid flag the store answer is unpaid: the toast shows and no order reaches
        // pay/google.
        assertEquals("游戏提示：" + string("mimebex_pay_notice_2"), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("pay/google").isEmpty());

        PlayBilling.setPaidForTests(true);
        pageCalls(game, pay);
        waitFor(toastIs("游戏提示：充值成功"));
        // The posted order carries the game order id as extend, the login uid, the role from
        // addPlayerInfo, and buyCount as count.
        Map<String, String> order = server.calls("pay/google").get(0);
        assertEquals("G-77", order.get("extend"));
        assertEquals(uid, order.get("uid"));
        assertEquals("r9", order.get("role_id"));
        assertEquals("2", order.get("count"));
    }

    @Test
    public void roleLevelsGoToMdataAndInOrderToAdjustWhereATokenMapsThem() throws Exception {
        // Waits until tracking is allowed before sending levels.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PhoneInfo.instance().isTrackAble;
            }
        });
        // Levels are sent in the order 6, 7, 5. All three reach the server, but the Adjust log
        // holds only the mapped ones, in call order: adjLv6 then adjLv5.
        pageCalls(game, "{\"functionType\":\"trackRoleLevel\",\"level\":6}");
        pageCalls(game, "{\"functionType\":\"trackRoleLevel\",\"level\":7}");
        pageCalls(game, "{\"functionType\":\"trackRoleLevel\",\"level\":5}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.events().containsAll(java.util.Arrays.asList("lv5", "lv6", "lv7"));
            }
        });
        assertEquals("catchthem-android", server.calls("mdata/event").get(0).get("appid"));
        List<String> adjust = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            if (item.msg.startsWith("event")) {
                // Lines look like "event <token> ...", so the second word is the token.
                adjust.add(item.msg.split(" ")[1]);
            }
        }
        assertEquals(java.util.Arrays.asList("adjLv6", "adjLv5"), adjust);
        // an event without revenue is tracked too
        EventReporter.enqueueAdjust("lv6", null, null, null);
        EventReporter.flushQueue();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Adjust");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("event adjLv6 revenue"));
    }

    @Test
    public void theFlushResendsPendingUrls() throws Exception {
        // pendingRequests is shared with the flush, so the URL is added under its lock. The test
        // passes once the server has had the GET and the list is empty.
        synchronized (RequestQueueHolder.pendingRequests) {
            RequestQueueHolder.pendingRequests.add(server.url() + "pixel?e=open");
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.gets("pixel").contains("e=open");
            }
        });
        assertTrue(RequestQueueHolder.pendingRequests.isEmpty());
    }

    @Test
    public void switchAccountReloadsTheGameForTheNewUser() throws Exception {
        String bob = server.addAccount("bob", "secret2");
        pageCalls(game, "{\"functionType\":\"switchAccount\"}");
        logIn(game, "bob", "secret2");
        // After switching, the game reloads with bob's uid in place of alice's.
        assertEquals(AppConstant.GAME_URL + "&uid=" + bob, shadowOf(webView(game)).getLastLoadedUrl());
    }

    @Test
    public void facebookEndsInTheErrorPathOfBindShareAndLogin() throws Exception {
        // In this environment Facebook never succeeds: bind and share finish at once with error
        // toasts, and the login screen stays open after its Facebook button.
        pageCalls(game, "{\"functionType\":\"bindOpenId\"}");
        assertTrue(started(game, MimeBexSdkBindActivity.class).isFinishing());
        assertEquals(string("mimebex_facebook_error"), ShadowToast.getTextOfLatestToast());

        pageCalls(game, "{\"functionType\":\"shareByFacebook\"}");
        Intent share = shadowOf(game).peekNextStartedActivity();
        // The share intent carries the app link as its "link" extra.
        assertEquals(AppConstant.SDK_FACEBOOK_APP_URL, share.getStringExtra("link"));
        assertTrue(started(game, MimeBexSdkShareActivity.class).isFinishing());
        assertEquals("游戏方提示：分享失败", ShadowToast.getTextOfLatestToast());

        pageCalls(game, "{\"functionType\":\"switchAccount\"}");
        MimeBexSdkLoginActivity login = started(game, MimeBexSdkLoginActivity.class);
        login.findViewById(id("mimebex_login_facebook")).performClick();
        assertEquals(string("mimebex_facebook_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void consentIsAskedOncePerInstallAndTheLifecycleReachesTheTrackers() throws Exception {
        // Joins the first word of each Adjust line with spaces, so "start x resume " matches, but
        // a resume logged only before start does not.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the first launch's resume reaches Adjust when it starts
                String calls = "";
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
                    calls += item.msg.split(" ")[0] + " ";
                }
                return calls.matches(".*start .*resume .*");
            }
        });
        // The first launch recorded that consent was asked. A second launch, given a sleep and a
        // looper idle, must not ask again, so there is exactly one track/allowed call.
        assertTrue(RequestQueueHolder.preferences.getBoolean("isTrackRequested", false));
        ActivityController<GameShellActivity> second = Robolectric.buildActivity(GameShellActivity.class).setup();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, server.calls("track/allowed").size());

        // Pausing and resuming the second activity must reach both trackers' logs.
        second.pause().resume();
        assertTrue(logged("Adjust", "pause") && logged("Adjust", "resume"));
        assertTrue(logged("AppEventsLogger", "deactivateApp"));

        // destroy sends what the queue holds
        EventReporter.enqueueMdata("last", null, null);
        // The queued "last" event is sent when the activity is destroyed.
        second.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.events().contains("last");
            }
        });
    }

    @Test
    public void withoutConsentAdjustGetsNoEvents() throws Exception {
        // The server refuses tracking, and clearing the preferences makes the new launch ask
        // again. isTrackAble then turns false, and level events still reach the server but produce
        // no Adjust event line.
        server.trackAllowed = false;
        RequestQueueHolder.preferencesEditor.clear().commit();
        final PhoneInfo phone = PhoneInfo.instance();
        phone.setTrackAble(true);
        Robolectric.buildActivity(GameShellActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !phone.isTrackAble;
            }
        });
        pageCalls(game, "{\"functionType\":\"trackRoleLevel\",\"level\":5}");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.events().contains("lv5");
            }
        });
        assertTrue(!logged("Adjust", "event"));
    }

    @Test
    public void installReferrerIsHandedOnAndKept() {
        // The referrer arrives URL-encoded. It is stored decoded as "utm_source=news" and handed
        // raw to both trackers. An undecodable "utm_source%3" is stored as "malformed".
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnews");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("utm_source=news", PreferenceManager.getDefaultSharedPreferences(game).getString("referrer", null));
        assertTrue(logged("Adjust", "referrer utm_source%3Dnews"));
        assertTrue(logged("ConversionTracking", "referrer utm_source%3Dnews"));
        RuntimeEnvironment.getApplication().sendBroadcast(referrer.putExtra("referrer", "utm_source%3"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("malformed", PreferenceManager.getDefaultSharedPreferences(game).getString("referrer", null));
    }

    @Test
    public void stringRequestSenderReportsTheAnswer() throws Exception {
        // A one-element array lets the anonymous listener hand back the answer.
        final String[] answer = new String[1];
        // The server answers "ping" with {"code":-404} as its body, and the body must reach
        // onSuccess unchanged.
        new StringRequestSender(server.url() + "ping", null, new StringRequestSender.ResponseListener() {
            public void onSuccess(String response) {
                answer[0] = response;
            }

            public void onError(VolleyError error) {
                answer[0] = "error";
            }
        }).send();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals("{\"code\":-404}", answer[0]);
    }

    @Test
    public void gameLinksStayAndOthersOpenOutside() {
        android.webkit.WebViewClient client = shadowOf(webView(game)).getWebViewClient();
        // A URL on the game's host loads inside the web view. Any other URL starts an activity
        // whose data is that URL.
        client.shouldOverrideUrlLoading(webView(game), "https://cdn.webgame.example/other.html");
        assertEquals("https://cdn.webgame.example/other.html", shadowOf(webView(game)).getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());
        client.shouldOverrideUrlLoading(webView(game), "https://example.org/help");
        assertEquals(Uri.parse("https://example.org/help"), shadowOf(game).getNextStartedActivity().getData());

        controller.pause();
        // Pausing the game evaluates setGameState(0) in the page.
        assertEquals("javascript:setGameState(0)", shadowOf(webView(game)).getLastEvaluatedJavascript());
    }
}
