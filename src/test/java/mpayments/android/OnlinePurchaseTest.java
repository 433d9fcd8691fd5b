/*
 * Drives the billing library's online paths against the shared MpaymentsServer under Robolectric:
 * availability checks, the purchase dialog, the payment steps the server sets for the service,
 * phone-number entry, the wallet tab, cancels, server failures and the daily refresh of texts.
 * setUp resets the server and registers one service with two packages under operator 22001. Each
 * test works the dialogs through MpaymentsHost, then sets the server transaction's state so the
 * library's poll or confirmation can finish the flow. Assertions read the host's recorded results,
 * the pending-id preference and the server's call log.
 */
package mpayments.android;

import static mpayments.android.MpaymentsHost.receiveSms;
import static mpayments.android.MpaymentsHost.reportSent;
import static mpayments.android.MpaymentsHost.sentSms;
import static mpayments.android.MpaymentsHost.string;
import static mpayments.android.MpaymentsHost.tap;
import static mpayments.android.MpaymentsHost.type;
import static mpayments.android.MpaymentsHost.waitFor;
import static mpayments.android.MpaymentsHost.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import c.mpayments.android.util.ResourceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.MpaymentsServer;

@RunWith(RobolectricTestRunner.class)
public class OnlinePurchaseTest {
    static final String KEY = "gems-api-key";
    MpaymentsServer server;
    MpaymentsServer.Service service;
    MpaymentsHost host;

    @Before
    public void setUp() throws Exception {
        server = MpaymentsServer.shared();
        server.reset();
        // Two packages on 22001: price id 11, 100 gems for 1.99, and 12, 500 gems for 7.99;
        // without a choice the purchase goes with 12, as the SMS test asserts.
        service = server.addService(KEY).addPackage("22001", 11, 100, "gems", 1.99, "mobile")
                .addPackage("22001", 12, 500, "gems", 7.99, "mobile");
        host = new MpaymentsHost();
    }

    @After
    public void tearDown() {
        // Screens a test left open are destroyed before the server is reset for the next test.
        MpaymentsHost.closeAll();
    }

    MpaymentsServer.Transaction transaction() throws Exception {
        return MpaymentsHost.transaction(server, 0);
    }

    int availability() throws Exception {
        final int[] status = {-1};
        // The status is asked for on a worker thread, since on the main thread the library answers
        // 10, as the first test shows; join also makes the worker's write visible here.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                status[0] = PurchaseFlow.getAvailabilityStatus(KEY, host.host);
            }
        });
        worker.start();
        worker.join();
        return status[0];
    }

    @Test
    public void availabilityOnAWorkerThreadAndOnTheMainThread() throws Exception {
        final int[] status = {-1};
        // The asynchronous check calls back with 0 for the healthy service; the wait below polls
        // the array the callback writes.
        PurchaseFlow.checkServiceAvailability(KEY, host.host, new AvailabilityListener() {
            public void onAvailabilityChecked(int availability) {
                status[0] = availability;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status[0] != -1;
            }
        });
        assertEquals(0, status[0]);
        // The same question asked synchronously on the main thread answers 10.
        assertEquals(10, PurchaseFlow.getAvailabilityStatus(KEY, host.host));
    }

    @Test
    public void availabilityCodesOfTheDeviceAndTheServer() throws Exception {
        Context context = host.host;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        android.net.NetworkInfo network = MpaymentsHost.connectivity().getActiveNetworkInfo();
        // Each slot i is filled so that its expected code is i, except slot 0, where RESTRICTED is
        // expected to give 9.
        int[] codes = new int[9];
        // 22003 is an operator with no packages for the service, expected to give 8.
        shadowOf(telephony).setNetworkOperator("22003");
        codes[8] = availability();
        // From here the failing conditions pile up: empty operator 4, then no network 3, airplane
        // mode 2, absent SIM 1, so each newer condition must decide the code over those already
        // set.
        shadowOf(telephony).setNetworkOperator("");
        codes[4] = availability();
        shadowOf(MpaymentsHost.connectivity()).setActiveNetworkInfo(null);
        codes[3] = availability();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        codes[2] = availability();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        codes[1] = availability();
        // A new host makes the device healthy again, SIM ready, operator 22001, airplane mode off;
        // the network saved at the start is put back by hand because the constructor leaves
        // connectivity alone.
        host = new MpaymentsHost();
        shadowOf(MpaymentsHost.connectivity()).setActiveNetworkInfo(network);
        service.status = "SERVICE_DISABLED";
        codes[6] = availability();
        service.status = "RESTRICTED";
        codes[0] = availability();
        service.status = "MAINTENANCE";
        codes[7] = availability();
        // After the reset the key names no service, expected to give 5.
        server.reset();
        codes[5] = availability();
        assertEquals("[9, 1, 2, 3, 4, 5, 6, 7, 8]", Arrays.toString(codes));
    }

    @Test
    public void aFailingDeviceConditionEndsThePurchase() throws Exception {
        Settings.Global.putInt(host.host.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        host.purchase(new PurchaseRequest(KEY));
        waitForText(string("fetching_fail_airplane_mode_enabled_description"));
        tap(string("close"));
        assertEquals("failed", host.result());
        // Only the texts were fetched; the failing device check ended the flow before any call
        // about the service or a transaction.
        assertEquals("[GET api.billing.example/localization/getall/RS/ANDROID]", server.calls().toString());
    }

    @Test
    public void sendSmsStepConfirmedByTheMtAndTheStatusPoll() throws Exception {
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        MpaymentsServer.Transaction transaction = transaction();
        // No package was chosen, so the purchase is for price id 12.
        assertEquals("12", transaction.request.get("priceid"));
        // Online the SMS text is PAY and the server's transaction id, sent to 8899.
        assertEquals("8899 PAY " + transaction.id, sms.getDestinationAddress() + " " + sms.getText());
        reportSent(sms);
        // unpaid: the confirmation address that ends the MT refuses, and the poll goes on
        receiveSms("8800", "Confirm: https://api.paygate.example/confirm/" + transaction.id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The confirmed-address call shows the library followed the link in the MT; the id
                // must still be pending afterwards.
                return server.calls().contains("GET api.paygate.example/confirmed/" + transaction.id);
            }
        });
        assertEquals(transaction.id, host.host.getSharedPreferences("c.mpayments.android", 0).getString("centili.transaction.ids", null));
        transaction.state = "SUCCESS";
        assertEquals("success " + transaction.id, host.result());
        // Settling the purchase empties the pending list, leaving the empty string.
        assertEquals("", host.host.getSharedPreferences("c.mpayments.android", 0).getString("centili.transaction.ids", null));
    }

    @Test
    public void aPaidPurchaseAndItsConfirmingSmsReportOneSuccess() throws Exception {
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        MpaymentsServer.Transaction transaction = transaction();
        reportSent(sms);
        // Marked paid before the confirming SMS arrives, so both the MT and the status poll can
        // find the same success.
        transaction.state = "SUCCESS";
        receiveSms("8800", "Confirm: https://api.paygate.example/confirm/" + transaction.id + " Thanks");
        assertEquals("success " + transaction.id, host.result());
        // the status poll's next round changes nothing
        Thread.sleep(2500);
        MpaymentsHost.idle();
        // finals counts every non-pending result, so one means the success was reported once.
        assertEquals(1, host.finals().size());
    }

    @Test
    public void confirmStepWithThePackageChosenInTheDropdown() throws Exception {
        // With CONFIRM as the only step, the flow ends with a question built from the service's
        // name, description and the chosen price.
        service.steps = Arrays.asList("CONFIRM");
        service.name = "Stars";
        service.description = "Stars light the way";
        host.purchase(new PurchaseRequest(KEY));
        waitForText("Stars");
        // The shown choice is the 500 gems package; tapping it lets the list's rows appear.
        tap("500 gems for 7.99 €");
        // the list's rows read on its white
        TextView row = (TextView) MpaymentsHost.find(waitForText("100 gems for 1.99 €").getWindow().getDecorView(), "100 gems for 1.99 €");
        // Color.luminance runs from 0 for black to 1 for white, so below 0.2 means dark text.
        assertTrue(Color.luminance(row.getCurrentTextColor()) < 0.2f);
        tap("100 gems for 1.99 €");
        tap(string("pay"));
        // Marked paid before the question is answered, so answering yes ends in success.
        transaction().state = "SUCCESS";
        waitForText("Stars\nStars light the way\nDo you want to pay 1.99 €?");
        tap(string("yes"));
        assertEquals("success " + transaction().id, host.result());
        assertEquals("11", transaction().request.get("priceid"));
        // The yes answer reached the payment provider as a POST for this transaction.
        assertTrue(server.calls().contains("POST api.payprovider.example/1/api/dmb/transaction/" + transaction().id));
    }

    @Test
    public void checkStepSendsTheSmsThenFollowsTheNextInstruction() throws Exception {
        service.steps = Arrays.asList("CHECK", "CONFIRM");
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        // The test hands the sent SMS to the server itself, which lets the CHECK step pass on to
        // CONFIRM.
        server.smsReceived(sms.getDestinationAddress(), sms.getText());
        reportSent(sms);
        // Answering no at the confirmation cancels, still naming the transaction.
        tap(string("no"));
        assertEquals("canceled " + transaction().id, host.result());
    }

    @Test
    public void networkStepOpensTheOperatorPageAndPollsTheStatus() throws Exception {
        service.steps = Arrays.asList("NETWORK");
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        MpaymentsServer.Transaction transaction = transaction();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The status poll of the payment API shows the page step is running before the
                // test marks the transaction paid.
                return server.calls().contains("GET api.payments.example/api/payment/1_2/transaction/" + transaction.id);
            }
        });
        transaction.state = "SUCCESS";
        assertEquals("success " + transaction.id, host.result());
    }

    @Test
    public void theOperatorPageOutlivesTwoRotations() throws Exception {
        service.steps = Arrays.asList("NETWORK");
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        final MpaymentsServer.Transaction transaction = transaction();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.calls().contains("GET api.payments.example/api/payment/1_2/transaction/" + transaction.id);
            }
        });
        host.billing.recreate();
        // Two recreations in a row: the page must survive a screen that was itself rebuilt.
        host.billing.recreate();
        MpaymentsHost.idle();
        // The newest dialog, searched for its WebView, must still have this transaction's page
        // loaded.
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("https://api.paygate.example/page/" + transaction.id, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth first through the dialog's views, null when there is no WebView; the loop also tests
     * for a ViewGroup, so a plain view ends at once.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void networkStepOnWifiWithoutMobileDataAsksForTheSettingsThenFails() throws Exception {
        service.steps = Arrays.asList("NETWORK");
        // Wi-Fi is the only active network, connected, for the NETWORK step.
        shadowOf(MpaymentsHost.connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        // mobile data does not connect within its ten tries, so the user is asked to switch it
        waitForText(string("network_settings"));
        tap(string("close"));
        // the server does not continue the transaction: the user hears it failed
        waitForText(string("purchase_unsuccessfull"));
        tap(string("close"));
        assertEquals("failed " + transaction().id, host.result());
    }

    @Test
    public void pinStepWithAWrongPin() throws Exception {
        service.steps = Arrays.asList("PIN", "CONFIRM");
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        // 1357 differs from MpaymentsServer.PIN; after next the step fails and closing the dialog
        // reports failed.
        type(string("enter_pin_title"), "1357");
        tap(string("next"));
        tap(string("close"));
        assertEquals("failed " + transaction().id, host.result());
    }

    @Test
    public void pinOnlyStepWithTheRightPinPaysWhenTheTransactionIsPaid() throws Exception {
        service.steps = Arrays.asList("PIN");
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        type(string("enter_pin_title"), MpaymentsServer.PIN);
        tap(string("next"));
        final MpaymentsServer.Transaction transaction = transaction();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.calls().contains("GET api.payments.example/api/payment/1_2/transaction/" + transaction.id);
            }
        });
        long paid = System.currentTimeMillis();
        transaction.state = "SUCCESS";
        assertEquals("success " + transaction.id, host.result());
        // The poll must notice the paid state within ten seconds of the change.
        assertTrue(System.currentTimeMillis() - paid < 10000);
    }

    @Test
    public void phoneNumberAskedWhenTheServiceNeedsIt() throws Exception {
        service.msisdnRequired = true;
        service.steps = Arrays.asList("CONFIRM");
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        type(string("enter_phone_number"), "0641234567");
        tap(string("next"));
        transaction().state = "SUCCESS";
        tap(string("yes"));
        assertEquals("success " + transaction().id, host.result());
        // The number reaches the server without its leading 0 and with 381 in front: 0641234567
        // becomes 381641234567.
        assertEquals("381641234567", transaction().request.get("msisdn"));
    }

    @Test
    public void walletTabAndInfo() throws Exception {
        // A third package of type wallet, price id 13, 300 gems for 4.99, which the wallet tab
        // offers.
        service.addPackage("22001", 13, 300, "gems", 4.99, "wallet");
        PurchaseRequest request = new PurchaseRequest(KEY);
        request.setInfo("Gems never expire.");
        host.purchase(request);
        // The info button shows the request's setInfo text in a dialog; cancel returns to the
        // purchase dialog.
        tap(string("info"));
        waitForText("Gems never expire.");
        tap(string("cancel"));
        tap(string("wallet"));
        waitForText(string("payment_bill_charging_info_wallet"));
        tap(string("pay"));
        // Paying from the wallet tab sends price id 13 and payment type wallet.
        assertEquals("13 wallet", transaction().request.get("priceid") + " " + transaction().request.get("paymenttype"));
        // An SMS still goes out for the wallet payment; sentSms waits until one is handed to the
        // system.
        sentSms();
    }

    @Test
    public void backWhileWaitingCancels() throws Exception {
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        reportSent(sentSms());
        // cancel() dismisses the waiting dialog as the back key would, and the library reports the
        // purchase canceled with its id.
        waitForText(string("processing_please_wait") + "\n" + string("processing3")).cancel();
        tap(string("close"));
        assertEquals("canceled " + transaction().id, host.result());
    }

    @Test
    public void productsAnUnknownServiceAndTheRetriesEnd() throws Exception {
        host.purchase(new PurchaseRequest("unknown-key"));
        waitForText(string("fetching_fail_unexisting_service"));
        // Moves the library's server address to a local port the test never serves, so fetching
        // fails and, once the retries end, the generic failure shows.
        System.setProperty("mpayments.server.url", "http://127.0.0.1:9/");
        MpaymentsHost second = new MpaymentsHost();
        second.purchase(new PurchaseRequest(KEY));
        waitForText(string("fetching_fail_generic"));
        tap(string("close"));
        assertEquals("failed", second.result());
    }

    @Test
    public void textsRefreshedOnceADayAndServedByName() throws Exception {
        // Texts for RS replace the bundled pay string with Plati.
        server.putTexts("RS", new JSONObject().put("pay", "Plati"));
        host.purchase(new PurchaseRequest(KEY));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fetched texts are stored under resources-RS once downloaded.
                return host.host.getSharedPreferences("c.mpayments.android.updated_resources", 0).contains("resources-RS");
            }
        });
        assertEquals("Plati", ResourceUtils.getString(host.host, "pay"));
        // Names the download lacks fall back to the bundled string.
        assertEquals(string("cancel"), ResourceUtils.getString(host.host, "cancel"));
        host.purchase(new PurchaseRequest(KEY));
        waitForText("Plati");
        // Across both purchases the texts were fetched only once, since the second purchase found
        // them already stored.
        int fetched = 0;
        for (String call : server.calls()) {
            fetched += call.contains("localization") ? 1 : 0;
        }
        assertEquals(1, fetched);
    }
}
