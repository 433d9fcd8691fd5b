/*
 * Tests the SDK's customer-service screens. Before each test a new MimeBexServer is started and
 * the game is launched with "alice" logged in. One PNG is also put in the media store for the
 * picture picker, with the read permission granted. A connectKeFu call from the page opens the
 * question list. askWithAPicture files a question of dialog type 1 with text and one picked
 * picture, then waits until it is listed. The tests check that row and the server's record, the
 * time and closed-notice text built by the two adapters, and the conversation screen. On that
 * screen they cover row sides, a failed reply resent by a tap, a picture reply and the full-screen
 * gallery. The helpers build rows through the adapter and find views by resource name.
 */
package com.torderex.ezbkm.oas.androidback;

import static com.torderex.ezbkm.oas.androidback.TestHost.id;
import static com.torderex.ezbkm.oas.androidback.TestHost.logIn;
import static com.torderex.ezbkm.oas.androidback.TestHost.pageCalls;
import static com.torderex.ezbkm.oas.androidback.TestHost.started;
import static com.torderex.ezbkm.oas.androidback.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimebex.sdk.activity.MimeBexSdkCustomerServiceListActivity;
import com.mimebex.sdk.activity.MimeBexSdkCustomerServiceQuestionLogActivity;
import com.mimebex.sdk.activity.MimeBexSdkPictureGalleryActivity;
import com.mimebex.sdk.activity.MimeBexSdkPictureListActivity;
import com.mimebex.sdk.base.entity.QuestionInfo;
import com.mimebex.sdk.base.entity.QuestionInfoLog;
import com.mimebex.sdk.base.list.CustomerServiceListAdapter;
import com.mimebex.sdk.base.list.QuestionLogAdapter;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import standin.MimeBexServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    MimeBexServer server;
    GameShellActivity game;
    String uid;
    File picture;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; tearDown stops it.
        server = new MimeBexServer();
        // The server URL is set before the game launches, as in AppStart.
        System.setProperty("mimebex.server.url", server.url());
        uid = server.addAccount("alice", "secret1");
        game = TestHost.launchGame().get();
        logIn(game, "alice", "secret1");

        // the device holds one picture, which the app may read
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A media-store entry is inserted first, then a 40×30 PNG is written through its URI.
        android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        java.io.OutputStream out = resolver.openOutputStream(uri);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The DATA column holds the file path. It is kept to compare sizes with the file the
        // gallery receives.
        android.database.Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        picture = new File(cursor.getString(0));
        cursor.close();
        // From API 33 images are read under READ_MEDIA_IMAGES; older levels use
        // READ_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.os.Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks the device's picture on the picture screen that from opened and hands it back. */
    static void pickPicture(Activity from) {
        // Removes the picker intent that from started; the picture list is built from it.
        Intent pick = shadowOf(from).getNextStartedActivity();
        MimeBexSdkPictureListActivity pictures = Robolectric.buildActivity(MimeBexSdkPictureListActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) pictures.findViewById(id("mimebex_picture_list_grid"));
        // The grid is measured and laid out at 480×800 so the RecyclerView creates its rows;
        // without this getChildAt(0) is null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        pictures.findViewById(id("mimebex_picture_list_done")).performClick();
        // Hands the picker's result code and intent back to from, the way a finished activity
        // returns a result.
        shadowOf(from).receiveResult(pick, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
    }

    MimeBexSdkCustomerServiceListActivity askWithAPicture() throws Exception {
        // Calls into the game as the page would, with JSON whose functionType connectKeFu opens
        // the question list.
        pageCalls(game, "{\"functionType\":\"connectKeFu\"}");
        final MimeBexSdkCustomerServiceListActivity list = started(game, MimeBexSdkCustomerServiceListActivity.class);
        final ListView questions = (ListView) list.findViewById(id("mimebex_cs_list"));
        // The pause and idle let the list's first load land before the form is used.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewById(id("mimebex_cs_type")).performClick();
        // Item 1 of the type dialog is the type that later shows as "[Payment]" in the row title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) list.findViewById(id("mimebex_cs_content"))).setText("Where are my gems?");
        list.findViewById(id("mimebex_cs_pictures")).performClick();
        pickPicture(list);
        list.findViewById(id("mimebex_cs_submit")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done when the adapter holds the header views plus one question row.
                return questions.getAdapter().getCount() == questions.getHeaderViewsCount() + 1;
            }
        });
        return list;
    }

    @Test
    public void aQuestionWithAPictureIsAskedAndListed() throws Exception {
        MimeBexSdkCustomerServiceListActivity list = askWithAPicture();
        ListView questions = (ListView) list.findViewById(id("mimebex_cs_list"));
        // The row is built by the adapter with no convertView, so it reflects the current data
        // whether or not it is on screen.
        View row = questions.getAdapter().getView(questions.getHeaderViewsCount(), null, questions);
        // A row title is "[<type name>]<content>".
        assertEquals("[Payment]Where are my gems?", ((TextView) row.findViewById(id("mimebex_customer_service_list_item_title"))).getText().toString());
        // The server's entries for question "1" are the text and the uploaded picture's address
        // under cs/image/0 on the server.
        assertEquals(Arrays.asList("1 Where are my gems?", "2 " + server.url() + "cs/image/0"), server.userEntries("1"));

        // a staff reply shows as unread once a pull on the list reloads it
        server.staffReply(uid, "Sent again");
        // A pull-down gesture at x 100: down at y 0, moves to 10 and 400, up at 400. It makes the
        // list reload and pick up the staff reply.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            questions.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
        }
        final ListView rows = questions;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
                // The reply shows as the row's "other" view turning visible.
                return row.findViewById(id("mimebex_customer_service_list_item_other")).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void timesShowOnA24HourClockAndClosedNoticesTheirText() throws Exception {
        pageCalls(game, "{\"functionType\":\"connectKeFu\"}");
        MimeBexSdkCustomerServiceListActivity list = started(game, MimeBexSdkCustomerServiceListActivity.class);
        Calendar midnight = Calendar.getInstance();
        // Five past midnight local time, given as epoch seconds. It must render as 00:05:00, not
        // 12:05:00, on a 24-hour clock.
        midnight.set(2026, Calendar.MARCH, 1, 0, 5, 0);
        String seconds = String.valueOf(midnight.getTimeInMillis() / 1000);

        QuestionInfo question = new QuestionInfo();
        question.question_type_name = "Bug";
        question.content = "Crash";
        question.create_time = seconds;
        // The adapter is built directly over one question, without the server.
        View row = new CustomerServiceListAdapter(list, Arrays.asList(question), 1, null).getView(0, null, null);
        assertEquals("2026-03-01 00:05:00", ((TextView) row.findViewById(id("mimebex_customer_service_list_item_time"))).getText().toString());

        MimeBexSdkCustomerServiceQuestionLogActivity log = Robolectric.buildActivity(MimeBexSdkCustomerServiceQuestionLogActivity.class,
                new Intent().putExtra("question_id", "9")).setup().get();
        QuestionInfoLog notice = new QuestionInfoLog();
        // Both entries have content_type "-1", which makes them notices. The first notice's
        // content is a timestamp shown as a time. The second notice's content starts with the
        // closed tag, and only the text after the tag is shown.
        notice.content_type = "-1";
        notice.content = seconds;
        QuestionInfoLog closed = new QuestionInfoLog();
        closed.content_type = "-1";
        closed.content = "CUSTOMERNOTICETAGCLOSEDClosed by staff";
        QuestionLogAdapter adapter = new QuestionLogAdapter(log, Arrays.asList(notice, closed), 1, null);
        assertEquals("2026-03-01 00:05:00", text(adapter.getView(0, null, null), "notice_title"));
        assertEquals("Closed by staff", text(adapter.getView(1, null, null), "notice_title"));
    }

    @Test
    public void theConversationShowsNoticesUserAndStaffAndResendsAFailedReply() throws Exception {
        MimeBexSdkCustomerServiceListActivity list = askWithAPicture();
        server.staffReply(uid, "Sent again");
        ListView questions = (ListView) list.findViewById(id("mimebex_cs_list"));
        // Tapping the first row after the headers opens that question's conversation.
        shadowOf(questions).performItemClick(questions.getHeaderViewsCount());
        final MimeBexSdkCustomerServiceQuestionLogActivity log = started(list, MimeBexSdkCustomerServiceQuestionLogActivity.class);
        final ListView entries = (ListView) log.findViewById(id("mimebex_cs_log_list"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // There are four rows: the notice, the user's text, the user's picture, and the
                // staff reply.
                return entries.getAdapter().getCount() == 4;
            }
        });
        assertEquals("notice", side(row(entries, 0)));
        assertEquals("right", side(row(entries, 1)));
        assertEquals("Me", text(row(entries, 1), "username_right"));
        assertEquals("right", side(row(entries, 2)));
        assertEquals("left", side(row(entries, 3)));
        assertEquals("Staff", text(row(entries, 3), "username_left"));
        assertEquals("Sent again", text(row(entries, 3), "content_word_left"));

        // a reply that fails is resent by a tap on its status
        server.failReplies = true;
        ((EditText) log.findViewById(id("mimebex_cs_log_content"))).setText("Thanks");
        log.findViewById(id("mimebex_cs_log_send")).performClick();
        // Right after the send, the new row at position 4 shows status child 1. Child 0 shows once
        // the server has refused the reply.
        assertTrue(status(row(entries, 4)).getChildAt(1).getVisibility() == View.VISIBLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status(row(entries, 4)).getChildAt(0).getVisibility() == View.VISIBLE;
            }
        });
        server.failReplies = false;
        // The failed row is taken before its status is tapped to resend. Success makes the status
        // INVISIBLE.
        View failed = row(entries, 4);
        status(failed).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status(row(entries, 4)).getVisibility() == View.INVISIBLE;
            }
        });
        // The resent text becomes the question's third user entry.
        assertEquals("1 Thanks", server.userEntries("1").get(2));

        // a picture reply, and a picture full screen
        log.findViewById(id("mimebex_cs_log_picture")).performClick();
        pickPicture(log);
        // The picture reply is sent in the background, so the test waits for a fourth user entry
        // on the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.userEntries("1").size() == 4;
            }
        });
        // Row 2 is the question's own picture; tapping its local image starts the gallery.
        row(entries, 2).findViewById(id("mimebex_customer_service_q_details_item_content_image_local_right")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(log).peekNextStartedActivity() != null;
            }
        });
        Intent gallery = shadowOf(log).getNextStartedActivity();
        assertEquals(MimeBexSdkPictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The file passed in the "data" list is compared with the device picture by size.
        assertEquals(picture.length(), new File(gallery.getStringArrayListExtra("data").get(0)).length());
        MimeBexSdkPictureGalleryActivity viewer = Robolectric.buildActivity(MimeBexSdkPictureGalleryActivity.class, gallery).setup().get();
        // The gallery's content view holds a RecyclerView of pages as its first child; tapping a
        // page finishes the gallery.
        RecyclerView pages = (RecyclerView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        pages.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    static View row(ListView list, int position) {
        // Passes no convertView, so each call inflates a fresh row from the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    static String side(View row) {
        // Checks notice, then left, then right, and returns the first visible one, or null if none
        // is visible.
        for (String side : new String[]{"notice", "left", "right"}) {
            if (row.findViewById(id("mimebex_customer_service_q_details_item_" + side)).getVisibility() == View.VISIBLE) {
                return side;
            }
        }
        return null;
    }

    static String text(View row, String name) {
        return ((TextView) row.findViewById(id("mimebex_customer_service_q_details_item_" + name))).getText().toString();
    }

    static LinearLayout status(View row) {
        return (LinearLayout) row.findViewById(id("mimebex_customer_service_q_details_item_content_status_right"));
    }
}
