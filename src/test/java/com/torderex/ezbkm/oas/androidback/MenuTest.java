/*
 * Exercises the floating menu that appears over the game window after login, using synthetic
 * touches. openGame logs in and waits for the menu config from the server. It then sets a role
 * through an addPlayerInfo page call, completes the page load, takes the menu from
 * RequestQueueHolder.platformMenu and draws it. touch, tap and tapItem feed MotionEvents straight
 * to that menu, at pixel positions derived from size, so every test must call openGame first.
 * setUp resets the server and the static menuConfig before each test, and tearDown clears the
 * static billing flag that some tests turn on.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.mimebex.sdk.MimeBexPlatform;
import com.mimebex.sdk.MimeBexPlatfromMenu;
import com.mimebex.sdk.activity.MimeBexSdkForumActivity;
import com.mimebex.sdk.activity.MimeBexSdkMenuGuideActivity;
import com.mimebex.sdk.activity.MimeBexSdkModifyActivity;
import com.mimebex.sdk.activity.MimeBexSdkPayActivity;
import com.mimebex.sdk.activity.MimeBexSdkPayHistoryActivity;
import com.mimebex.sdk.activity.MimeBexSdkPersonCenterActivity;
import com.mimebex.sdk.activity.MimeBexSdkShareActivity;
import com.mimebex.sdk.base.entity.MenuConfig;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.MimeBexServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    MimeBexServer server;
    GameShellActivity game;
    /**
     * Set by openGame from the static platformMenu; a test that rebuilds the menu must read it
     * again.
     */
    MimeBexPlatfromMenu menu;
    /** The menu's sizes on this screen: the control and each item are 48dp square. */
    int size;

    @Before
    public void setUp() throws Exception {
        server = new MimeBexServer();
        System.setProperty("mimebex.server.url", server.url());
        server.addAccount("alice", "secret1");
        // A new MenuConfig replaces the static one, so a forum_url left over from an earlier test
        // cannot end openGame's wait early.
        RequestQueueHolder.menuConfig = new MenuConfig();
    }

    @After
    public void tearDown() {
        // The paid flag is set through a static method and would otherwise carry over into the
        // next test's purchases.
        PlayBilling.setPaidForTests(false);
        server.stop();
    }

    /** Logs in, plays the page (role set, load complete) and answers the menu that shows. */
    void openGame(boolean hintSeen) throws Exception {
        game = TestHost.launchGame().get();
        // The preference records whether the drag hint was seen. Passing true skips the hint.
        // Passing false lets a test check that the hint shows once and is then stored as seen.
        RequestQueueHolder.preferencesEditor.putBoolean("mimebex_og_isshow", hintSeen).commit();
        logIn(game, "alice", "secret1");
        // Polls until the server's menu config answer has filled forum_url.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RequestQueueHolder.menuConfig.forum_url != null;
            }
        });
        // Gives the user a role before the menu is used; chargeNeedsAChargeableUserWithARole shows
        // that charging with an empty roleID only toasts.
        pageCalls(game, "{\"functionType\":\"addPlayerInfo\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"userName\":\"Hero\",\"roleID\":\"r9\"}");
        // Progress 100 marks the page as loaded. Idling the main looper lets the queued work run
        // before platformMenu is read.
        shadowOf(webView(game)).getWebChromeClient().onProgressChanged(webView(game), 100);
        shadowOf(Looper.getMainLooper()).idle();
        menu = RequestQueueHolder.platformMenu;
        // size is in pixels, taken from the dimen resource; for example, 48dp at density 1.5 gives
        // 72 px.
        size = game.getResources().getDimensionPixelSize(TestHost.resource("dimen", "mimebex_dimen_menu_control_wh"));
        // tap also redraws after every tap, so the menu has been drawn before each touch the tests
        // send.
        draw();
    }

    void draw() {
        // The menu draws into an off-screen 400 by 800 ARGB bitmap rather than a real window.
        menu.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and metaState is 0. Each event goes straight to
        // the menu view's dispatchTouchEvent.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        draw();
    }

    /** Opens the strip at the control (top left) and taps its slot-th item. */
    void tapItem(int slot) {
        // The control's centre is (size/2, size/2), and items sit in a row to its right, with slot
        // k centred at size + size*k + size/2. For size 72 and slot 1 that is 72 + 72 + 36 = 180.
        tap(size / 2, size / 2);
        tap(size + size * slot + size / 2, size / 2);
    }

    @Test
    public void theMenuShowsOnTheGameWithItsDragHintOnce() throws Exception {
        openGame(false);
        // The menu must be attached, and its root must be the game window's decor view.
        assertTrue(menu.getParent() != null && menu.getRootView() == game.getWindow().getDecorView());
        // Showing the hint stores the seen flag as true.
        assertTrue(RequestQueueHolder.preferences.getBoolean("mimebex_og_isshow", false));
        // with the hint up, a tap on the control closes it; the next opens the strip
        tap(size / 2, size / 2);
        tapItem(0);
        started(game, MimeBexSdkPersonCenterActivity.class);
    }

    @Test
    public void userCenterChangesThePassword() throws Exception {
        openGame(true);
        tapItem(0);
        MimeBexSdkPersonCenterActivity center = started(game, MimeBexSdkPersonCenterActivity.class);
        assertTrue(((TextView) center.findViewById(id("mimebex_pcenter_account"))).getText().toString().contains("alice"));
        center.findViewById(id("mimebex_pcenter_modify")).performClick();
        final MimeBexSdkModifyActivity modify = Robolectric.buildActivity(MimeBexSdkModifyActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();

        // The new passwords "abc", one containing a space, and two that differ are each rejected
        // with a toast that is already showing when the click returns. A wrong old password is
        // different: its toast comes from the server, so it is awaited, and the screen stays open.
        modify(modify, "secret1", "abc", "abc");
        assertEquals(string("mimebex_login_password_notice_error"), ShadowToast.getTextOfLatestToast());
        modify(modify, "secret1", "new pass1", "new pass1");
        assertEquals(string("mimebex_login_password_notice_error2"), ShadowToast.getTextOfLatestToast());
        modify(modify, "secret1", "newpass1", "newpass2");
        assertEquals(string("mimebex_modify_6"), ShadowToast.getTextOfLatestToast());
        modify(modify, "wrong1", "newpass1", "newpass1");
        waitFor(toastIs(string("mimebex_modify_8")));
        assertFalse(modify.isFinishing());
        modify(modify, "secret1", "newpass1", "newpass1");
        waitFor(toastIs(string("mimebex_modify_7")));
        assertTrue(modify.isFinishing());

        // Switching account and logging in again with the new password shows that the server
        // accepted the change.
        pageCalls(game, "{\"functionType\":\"switchAccount\"}");
        logIn(game, "alice", "newpass1");
    }

    /**
     * Fills the old, new and repeated password fields in that order, then presses submit.
     */
    static void modify(Activity modify, String old, String password, String again) {
        ((EditText) modify.findViewById(id("mimebex_modify_oldpw"))).setText(old);
        ((EditText) modify.findViewById(id("mimebex_modify_newpw"))).setText(password);
        ((EditText) modify.findViewById(id("mimebex_modify_newrepw"))).setText(again);
        modify.findViewById(id("mimebex_modify_submit")).performClick();
    }

    @Test
    public void chargeListsThePayWaysPaysUnpaidAndPagesTheHistory() throws Exception {
        openGame(true);
        tapItem(1);
        final MimeBexSdkPayActivity pay = started(game, MimeBexSdkPayActivity.class);
        final ListView ways = (ListView) pay.findViewById(id("mimebex_pay_list"));
        // Polls until the pay-way list has loaded both of the server's entries.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ways.getAdapter().getCount() == 2;
            }
        });
        shadowOf(ways).populateItems();
        // The first way has its disable overlay hidden and the second has it shown; clicking the
        // disabled one only produces a toast.
        assertEquals(View.GONE, ways.getChildAt(0).findViewById(id("mimebex_payway_item_disable")).getVisibility());
        assertEquals(View.VISIBLE, ways.getChildAt(1).findViewById(id("mimebex_payway_item_disable")).getVisibility());
        assertEquals("100", ((TextView) ways.getChildAt(0).findViewById(id("mimebex_payway_item_coins_real"))).getText().toString());

        shadowOf(ways).performItemClick(1);
        assertEquals(string("mimebex_pay_notice_disable"), ShadowToast.getTextOfLatestToast());
        shadowOf(ways).performItemClick(0);
        // Dialog item 2 reads "300  $2.97": the amount, two spaces, then the price.
        assertEquals("300  $2.97", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2].toString());
        // The paid flag is still false here, so this purchase ends in the unpaid toast; afterwards
        // the first row's real coins read 350 instead of 100.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("游戏提示：" + string("mimebex_pay_notice_2"), ShadowToast.getTextOfLatestToast());
        shadowOf(ways).populateItems();
        assertEquals("350", ((TextView) ways.getChildAt(0).findViewById(id("mimebex_payway_item_coins_real"))).getText().toString());
        // a row that hid the original coins shows them, struck through, once it is reused for the 350
        View reused = ways.getAdapter().getView(0, ways.getAdapter().getView(1, null, ways), ways);
        // Row 0 is built from a convertView that the adapter made for row 1, so the row view is
        // reused.
        assertEquals(View.VISIBLE, reused.findViewById(id("mimebex_payway_item_coins_game")).getVisibility());
        // With no orders yet, the history list is empty after its first page.
        assertEquals(0, history(pay, 0).getCount());

        // 11 paid orders: gems_200, gems_300, gems_100, ... and the last, newest, gems_300
        PlayBilling.setPaidForTests(true);
        // i % 3 picks the dialog item, so i = 1, 2, 3 gives items 1, 2, 0, and i = 11 gives item
        // 2, the 300 entry.
        for (int i = 1; i <= 11; i++) {
            shadowOf(ways).performItemClick(0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i % 3);
            // Each round waits until the server has recorded exactly i orders, so one purchase
            // finishes before the next starts.
            final int paid = i;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.calls("pay/google").size() == paid;
                }
            });
        }
        // The first page holds 10 rows and the next page adds the 11th. With the one request from
        // history(pay, 0) earlier, the server sees 1 + 2 = 3 history requests.
        ListView rows = history(pay, 10, 11);
        assertEquals(3, server.calls("pay/history").size());
        // Row 0 is the newest order (i = 11, 300 at USD2.97). Row 10 is the oldest (i = 1, item 1
        // at USD1.98).
        assertEquals("USD2.97", ((TextView) rows.getChildAt(0).findViewById(id("mimebex_pay_history_item_price"))).getText().toString());
        assertEquals("300", ((TextView) rows.getChildAt(0).findViewById(id("mimebex_pay_history_item_d"))).getText().toString().trim());
        assertEquals("USD1.98", ((TextView) rows.getChildAt(10).findViewById(id("mimebex_pay_history_item_price"))).getText().toString());
    }

    /** Opens the pay history and scrolls it to its end, a page at a time: it holds counts[i] rows after page i + 1. */
    ListView history(Activity pay, int... counts) throws Exception {
        // Opens the history screen from the intent the pay screen started.
        pay.findViewById(id("mimebex_pay_history")).performClick();
        MimeBexSdkPayHistoryActivity history = Robolectric.buildActivity(MimeBexSdkPayHistoryActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) history.findViewById(id("mimebex_pay_history_list"));
        // For each expected count, the test asks for the last row's view, as scrolling to the end
        // would, and polls until the adapter holds that many rows.
        for (final int count : counts) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    shadowOf(rows).populateItems();
                    if (rows.getAdapter().getCount() > 0) {
                        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
                    }
                    return rows.getAdapter().getCount() == count;
                }
            });
        }
        // After the last count, a short sleep and a looper idle let any late answer be applied
        // before the rows are read and the caller counts server calls.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(rows).populateItems();
        return rows;
    }

    @Test
    public void chargeNeedsAChargeableUserWithARole() throws Exception {
        openGame(true);
        // chargeable 1 and chargeable 2 each block charging with their own toast. chargeable 0
        // with an empty roleID asks the user to log in again. None of these cases starts an
        // activity.
        RequestQueueHolder.userInfo.chargeable = 1;
        tapItem(1);
        assertEquals(string("mimebex_login_notice_11"), ShadowToast.getTextOfLatestToast());
        RequestQueueHolder.userInfo.chargeable = 2;
        tapItem(1);
        assertEquals(string("mimebex_login_notice_12"), ShadowToast.getTextOfLatestToast());
        RequestQueueHolder.userInfo.chargeable = 0;
        RequestQueueHolder.userInfo.roleID = "";
        tapItem(1);
        assertEquals(string("mimebex_menu_notice_relogin"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void forumShareAndHelpOpenTheirScreensAndReportTheirEvents() throws Exception {
        // The server returns a forum notice, which login stores; opening the forum clears it
        // again.
        server.forumNotice = new JSONObject().put("title", "news");
        openGame(true);
        assertTrue(RequestQueueHolder.forumNotice != null);
        tapItem(2);
        MimeBexSdkForumActivity forum = started(game, MimeBexSdkForumActivity.class);
        ShadowWebView forumPage = shadowOf((android.webkit.WebView) forum.findViewById(id("mimebex_forum_webview")));
        assertEquals(server.forumUrl, forumPage.getLastLoadedUrl());
        assertNull(RequestQueueHolder.forumNotice);

        tapItem(3);
        // The share screen finishes at once and shows the failure toast.
        assertTrue(started(game, MimeBexSdkShareActivity.class).isFinishing());
        assertEquals("游戏方提示：分享失败", ShadowToast.getTextOfLatestToast());

        // Help hides the menu while its guide screen is up and passes five true showFlag entries.
        // Destroying the guide makes the menu visible again.
        tapItem(4);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        Intent guideIntent = shadowOf(game).peekNextStartedActivity();
        boolean[] flags = guideIntent.getBooleanArrayExtra("showFlag");
        assertTrue(flags[0] && flags[1] && flags[2] && flags[3] && flags[4]);
        ActivityController<MimeBexSdkMenuGuideActivity> guide =
                Robolectric.buildActivity(MimeBexSdkMenuGuideActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // dark text on the guide's white list
        TextView item = (TextView) ((LinearLayout) guide.get().findViewById(id("mimebex_menu_guide_list"))).getChildAt(0);
        // A luminance below 0.2 means the first item's text colour is dark.
        assertTrue(Color.luminance(item.getCurrentTextColor()) < 0.2f);
        guide.destroy();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The forum, share and help events reach the server after it answers, so the test polls
        // for them.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.events().containsAll(Arrays.asList("sdk_og_forum", "sdk_og_share", "sdk_og_help"));
            }
        });
    }

    @Test
    public void switchedOffItemsLeaveTheStrip() throws Exception {
        // With charge and forum switched off on the server, slot 1 opens share and slot 2 opens
        // help.
        server.chargeSwitch = "0";
        server.forumSwitch = "0";
        openGame(true);
        // the strip holds user center, share and help
        tapItem(1);
        started(game, MimeBexSdkShareActivity.class);
        tapItem(2);
        started(game, MimeBexSdkMenuGuideActivity.class);
    }

    @Test
    public void withoutNetworkNoItemOpens() throws Exception {
        openGame(true);
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device read as offline, so tapping an item
        // only toasts and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapItem(0);
        assertEquals(string("mimebex_common_net_disable"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theDraggedPositionIsKeptForTheNextMenu() throws Exception {
        openGame(true);
        // Drags the control from the top left down to y = 4 * size. For size 72, y is 288 and the
        // touches end at 324.
        int y = size * 4;
        touch(MotionEvent.ACTION_DOWN, size / 2, size / 2);
        touch(MotionEvent.ACTION_MOVE, size / 2, size * 2);
        touch(MotionEvent.ACTION_MOVE, size / 2, y + size / 2);
        touch(MotionEvent.ACTION_UP, size / 2, y + size / 2);
        shadowOf(Looper.getMainLooper()).idle();

        // destroy detaches the menu, and showMenu builds a new menu object, which must open at the
        // dragged height.
        MimeBexPlatform.destroy(game);
        assertNull(menu.getParent());
        MimeBexPlatform.showMenu(game, 1, true);
        assertNotSame(menu, RequestQueueHolder.platformMenu);
        menu = RequestQueueHolder.platformMenu;
        draw();
        // The control is now centred at (size/2, y + size/2), and its first item is size pixels to
        // the right.
        tap(size / 2, y + size / 2);
        tap(size + size / 2, y + size / 2);
        started(game, MimeBexSdkPersonCenterActivity.class);
    }
}
