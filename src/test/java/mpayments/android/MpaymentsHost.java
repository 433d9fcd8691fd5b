/*
 * Plays the host app around the billing library in Robolectric and gives the tests their hands and
 * eyes on the device. Each instance resets the simulated telephony, airplane mode and the
 * library's two preference files, registers itself as the library's listeners and records each
 * callback as a short string in results. Flows start through purchase or start, both ending in
 * open, which builds the BillingActivity, keeps its controller in the static screens list and runs
 * the main looper; closeAll destroys those still alive after a test. The static helpers poll with
 * waitFor, which idles the main looper between tries, so dialogs, SMS and server transactions made
 * on worker threads become visible.
 */
package mpayments.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.MpaymentsServer;

/**
 * A host app of the billing library on a device with a SIM of the network 220/01: it starts the
 * flows and records what its listeners hear ("success T100", "failed", "unsubscribe failed 1000"…).
 */
public class MpaymentsHost implements PurchaseListener, UnsubscribeListener {
    /**
     * A synchronized list, so the adds from the listener methods and the locked loop in finals do
     * not interleave.
     */
    public final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A plain activity playing the host app; it launches the billing screen, and its shadow
     * records the intents it starts.
     */
    public final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The billing screen opened last; tests recreate or destroy it through this controller.
     */
    public ActivityController<BillingActivity> billing;
    /**
     * Static so that closeAll, run from a test's tear-down, reaches the screens of every host that
     * test built.
     */
    static final List<ActivityController<BillingActivity>> screens = new ArrayList<ActivityController<BillingActivity>>();

    public MpaymentsHost() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("22001");
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // Both files are emptied with commit, which writes before returning, so a flow starts with
        // no pending ids and no fetched texts left by an earlier host.
        context.getSharedPreferences("c.mpayments.android", 0).edit().clear().commit();
        context.getSharedPreferences("c.mpayments.android.updated_resources", 0).edit().clear().commit();
        PurchaseFlow.setListener(this);
        PurchaseState.setListener(this);
        PurchaseState.setUnsubscribeListener(this);
    }

    /** Closes the billing screens a test left open, so that no flow of theirs runs on. */
    public static void closeAll() {
        for (ActivityController<BillingActivity> screen : screens) {
            // Screens already destroyed, by a test or by open, are skipped, so each one is taken
            // through the lifecycle to destroy only once.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Emptied so the next test starts without the controllers of this one.
        screens.clear();
    }

    public static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** PurchaseFlow.startPurchase as a host calls it; the billing screen it opens is started. */
    public BillingActivity purchase(PurchaseRequest request) {
        PurchaseFlow.startPurchase(request, host);
        // The library starts the billing screen from the host activity; the intent left in the
        // host's shadow is opened here as that launch.
        return open(shadowOf(host).getNextStartedActivity());
    }

    /** Starts BillingActivity with a flow, as a host does for flows 4, 8, 15 and 32. */
    public BillingActivity start(int flow, PurchaseRequest request) {
        // The flow number and the request travel as intent extras; the resume tests pass a null
        // request.
        return open(new Intent(host, BillingActivity.class).putExtra("c.mpayments.android.PURCHASE_FLOW", flow)
                .putExtra("c.mpayments.android.PURCHASE_REQUEST", request));
    }

    BillingActivity open(Intent intent) {
        // a finished billing screen goes away with its dialogs, as on a device
        for (ActivityController<BillingActivity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // setup runs create, start, resume and makes the screen visible, so the screen is live
        // before the looper runs its posted work.
        billing = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        screens.add(billing);
        // Runs the work the new screen posted to the main thread before the test looks at it.
        idle();
        return billing.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tried first, so one already met costs no sleep; after twenty seconds
        // the assertion fails the test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling after each sleep delivers what worker threads posted to the main looper, so
            // callbacks there can change the condition.
            idle();
        }
    }

    /** Waits until a dialog on screen shows the text, and answers that dialog (the newest). */
    public static Dialog waitForText(final String text) throws Exception {
        // A one-slot array because the anonymous Callable can only capture final variables yet
        // must hand back the dialog it found.
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // Newest first, so when an older dialog still shows the same text, the one shown
                // last is chosen.
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    Dialog dialog = dialogs.get(i);
                    // The shadow's list keeps every dialog ever shown, so dismissed ones are left
                    // out by isShowing.
                    if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps the view showing that text in the dialog on screen that shows it. */
    public static void tap(String text) throws Exception {
        // Waits for a dialog with the text, then finds the same view again inside that dialog.
        View view = find(waitForText(text).getWindow().getDecorView(), text);
        // Rows of a list or spinner answer through their AdapterView's item-click listener, not
        // their own click, so they are clicked by position.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Lets the work the click posted to the main thread run before the test goes on.
        idle();
    }

    static View find(View view, String text) {
        // A hidden view hides its whole subtree, so an invisible or gone view ends the search in
        // that branch and only shown text can be tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact on the whole text, so a message that joins lines must be searched
        // with the joined text, as the tests do with "\n".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first; the first matching view in layout order wins.
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The SMS the library hands to the system; the system reports it sent. */
    public static ShadowSmsManager.TextSmsParams sentSms() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
            }
        });
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Clearing the capture makes the next call wait for a new SMS instead of returning this
        // one again.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        return sms;
    }

    public static void reportSent(ShadowSmsManager.TextSmsParams sms) throws Exception {
        // Fires the SMS's sent PendingIntent with RESULT_OK, the report the system gives after
        // sending; tests wanting a failure send an error code on it themselves.
        sms.getSentIntent().send(Activity.RESULT_OK);
        idle();
    }

    /** The server's transaction of that index, once it is there. */
    public static MpaymentsServer.Transaction transaction(final MpaymentsServer server, final int index) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // size() > index, so index 0 waits for the first transaction.
                return server.transactions().size() > index;
            }
        });
        return server.transactions().get(index);
    }

    /** Types into the text field of the dialog on screen that shows the text. */
    public static void type(String shown, String text) throws Exception {
        ViewGroup root = (ViewGroup) waitForText(shown).getWindow().getDecorView();
        List<View> fields = new ArrayList<View>();
        // Depth first, so fields holds the EditTexts in layout order and the first gets the text;
        // a dialog without one makes get(0) throw IndexOutOfBoundsException.
        collect(root, fields);
        ((EditText) fields.get(0)).setText(text);
    }

    static void collect(View view, List<View> fields) {
        // An EditText is taken without looking inside it.
        if (view instanceof EditText) {
            fields.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** An SMS (MT) reaches the device: the SMS_RECEIVED broadcast with its GSM PDU. */
    public static void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No SMSC address: its length octet is zero.
        pdu.write(0);
        // The first octet of the deliver message.
        pdu.write(4);
        // The sender's length counts digits, not octets: 4 for "8899".
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd count is padded with F so the digits pair up into octets.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped: "8899" gives 0x88 0x99, and "123"
            // becomes "123F", giving 0x21 and 0xF3.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier and data coding scheme, both zero; the zero scheme is the GSM 7-bit
        // default alphabet packed below.
        pdu.write(0);
        pdu.write(0);
        // Seven timestamp octets; the last, the time zone, is zero.
        for (int i = 0; i < 7; i++) {
            pdu.write(i == 6 ? 0 : 0x21);
        }
        // For 7-bit text the length counts characters (septets), not octets.
        pdu.write(body.length());
        // GSM 7-bit: the septets packed into octets
        int bits = 0, value = 0;
        for (char c : body.toCharArray()) {
            // Only the low seven bits of each char are kept, placed above the bits still waiting
            // to be written.
            value |= (c & 0x7f) << bits;
            bits += 7;
            // Whole octets go out as soon as eight bits gather: for "Yo", 'Y' 0x59 waits with 7
            // bits, 'o' 0x6F shifted by 7 makes 0x37D9 with 14 bits, 0xD9 is written and 0x37
            // keeps 6 bits.
            while (bits >= 8) {
                pdu.write(value & 0xff);
                value >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits fill a last octet: 0x37 in that example, so two characters take two
        // octets.
        if (bits > 0) {
            pdu.write(value & 0xff);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the main looper so the broadcast reaches its receivers before the method returns.
        idle();
    }

    /** Waits for the first final result a listener hears (pending ones are skipped). */
    public String result() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Pending reports are not an outcome, so they do not end the wait.
                return finals().size() > 0;
            }
        });
        // The first final result, not the last; a test that must rule out a second success counts
        // finals itself.
        return finals().get(0);
    }

    List<String> finals() {
        List<String> finals = new ArrayList<String>();
        // Iterating a synchronized list needs its lock held, or an add from another thread could
        // break the loop.
        synchronized (results) {
            for (String result : results) {
                if (!result.startsWith("pending")) {
                    finals.add(result);
                }
            }
        }
        return finals;
    }

    public static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // Looks the name up among the app's string resources; an unknown name gives id 0, for
        // which getString throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    static String receipt(PurchaseResult result) {
        // Empty without a receipt, else a space and the receipt, so results read "success" alone
        // or "success " plus the transaction id.
        return result == null || result.getReceipt() == null ? "" : " " + result.getReceipt();
    }

    public void onPurchaseSuccess(PurchaseResult result) {
        results.add("success" + receipt(result));
    }

    public void onPurchaseFailed(PurchaseResult result) {
        results.add("failed" + receipt(result));
    }

    public void onPurchaseCanceled(PurchaseResult result) {
        results.add("canceled" + receipt(result));
    }

    public void onPurchasePending(PurchaseResult result) {
        results.add("pending" + receipt(result));
    }

    public void onUnsubscribeSuccess() {
        results.add("unsubscribed");
    }

    public void onUnsubscribeCanceled() {
        results.add("unsubscribe canceled");
    }

    public void onUnsubscribeFailed(int code) {
        results.add("unsubscribe failed " + code);
    }
}
