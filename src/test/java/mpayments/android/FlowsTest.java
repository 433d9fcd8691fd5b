/*
 * Drives the billing library's SMS flows end to end under Robolectric: offline purchases settled
 * by the operator's reply, subscriptions, unsubscriptions, resumed pending checks and sandbox
 * mode. Each test starts from the shared MpaymentsServer, reset and given one service in setUp. It
 * then works the billing dialogs through MpaymentsHost, whose helpers tap views, capture the SMS
 * the library sends and wait while worker threads answer. Assertions read the results the host's
 * listeners recorded, the library's pending-id preferences and the server's records. tearDown
 * closes every billing screen and turns sandbox mode off.
 */
package mpayments.android;

import static mpayments.android.MpaymentsHost.receiveSms;
import static mpayments.android.MpaymentsHost.reportSent;
import static mpayments.android.MpaymentsHost.sentSms;
import static mpayments.android.MpaymentsHost.string;
import static mpayments.android.MpaymentsHost.tap;
import static mpayments.android.MpaymentsHost.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import standin.MpaymentsServer;

@RunWith(RobolectricTestRunner.class)
public class FlowsTest {
    static final String KEY = "gems-api-key";
    MpaymentsServer server;
    MpaymentsServer.Service service;
    MpaymentsHost host;

    @Before
    public void setUp() throws Exception {
        server = MpaymentsServer.shared();
        server.reset();
        // One package for operator 22001 with price id 11 (100 gems for 1.99, paid as mobile) and
        // two intervals, 21 weekly for 1.49 and 22 monthly for 4.99; the subscribe and unsubscribe
        // tests both see package 21 in the server's request.
        service = server.addService(KEY).addPackage("22001", 11, 100, "gems", 1.99, "mobile")
                .addInterval(21, "WEEKLY", 1.49).addInterval(22, "MONTHLY", 4.99);
        // Built after the reset, so the device is back on 22001 with a ready SIM, airplane mode
        // off and both library preference files empty.
        host = new MpaymentsHost();
    }

    @After
    public void tearDown() {
        MpaymentsHost.closeAll();
        // sandboxChargesNothing switches sandbox mode on through its request; after every test it
        // is switched off again through a fresh request.
        new PurchaseRequest(KEY).setSandboxMode(false);
    }

    String ids(String key) {
        // Reads a list of pending ids from the library's preferences: null means the key was never
        // written, the empty string that it was written and then emptied.
        return host.host.getSharedPreferences("c.mpayments.android", 0).getString(key, null);
    }

    void offline() {
        // With no active network the purchase goes by SMS to 8899, and the first offline test
        // checks that no server call was made.
        shadowOf(MpaymentsHost.connectivity()).setActiveNetworkInfo(null);
    }

    @Test
    public void offlinePurchasePaidByTheOperatorsAnswer() throws Exception {
        offline();
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        // The text is the keyword and a space followed by an id the library makes, so cutting the
        // prefix leaves the id: a text "GEMS500 abc" gives "abc".
        String id = sms.getText().substring("GEMS500 ".length());
        // Removing the id leaves only the fixed part, so the assertion checks the short number and
        // keyword whatever id was chosen.
        assertEquals("8899 GEMS500 ", sms.getDestinationAddress() + " " + sms.getText().replace(id, ""));
        reportSent(sms);
        // Once the system reports the SMS sent, the id is stored as pending, so it is kept until
        // the operator's answer arrives.
        assertEquals(id, ids("centili.transaction.ids"));
        // The operator's reply carries the same id, which settles the purchase; the pending list
        // is then emptied and no call reached the server.
        receiveSms("8899", "You bought 500 gems. " + id);
        assertEquals("success", host.result());
        assertEquals("", ids("centili.transaction.ids"));
        assertEquals(0, server.calls().size());
    }

    @Test
    public void offlinePriceTableMatchedByMccAndMnc() throws Exception {
        offline();
        TelephonyManager telephony = (TelephonyManager) host.host.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("22005");
        host.purchase(new PurchaseRequest(KEY));
        // 22005 keeps the country part 220 of 22001 but has another network part, so the failure
        // names the network; 23001 changes the country part, so the next failure names the
        // country.
        waitForText(string("fetching_fail_unsupported_mno"));
        // The new host resets the operator to 22001 before the test sets 23001; the constructor
        // leaves connectivity alone, so the device stays offline.
        MpaymentsHost second = new MpaymentsHost();
        shadowOf(telephony).setNetworkOperator("23001");
        second.purchase(new PurchaseRequest(KEY));
        waitForText(string("fetching_fail_unsupported_country"));
        // This third host resets the operator to 22001 again, so only the unknown key is left to
        // fail, with the generic message.
        new MpaymentsHost().purchase(new PurchaseRequest("another-key"));
        waitForText(string("fetching_fail_generic"));
    }

    @Test
    public void offlineAnswerWithoutTheIdFails() throws Exception {
        offline();
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        reportSent(sentSms());
        // The reply from 8899 lacks the id, so it does not settle the purchase, and closing the
        // dialog ends it as failed.
        receiveSms("8899", "You bought 500 gems.");
        tap(string("close"));
        assertEquals("failed", host.result());
    }

    @Test
    public void offlineSmsNotSentOrBackWhileWaiting() throws Exception {
        offline();
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        // The system reports the SMS as not sent, and closing the dialog then reports the purchase
        // failed.
        sentSms().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        tap(string("close"));
        assertEquals("failed", host.result());
        MpaymentsHost second = new MpaymentsHost();
        second.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        reportSent(sentSms());
        // cancel() dismisses the waiting dialog as the back key would; offline there is no server
        // transaction, so the result carries no id.
        waitForText(string("processing_please_wait") + "\n" + string("processing3")).cancel();
        tap(string("close"));
        assertEquals("canceled", second.result());
    }

    @Test
    public void pendingPurchaseCheckedLater() throws Exception {
        host.purchase(new PurchaseRequest(KEY));
        tap(string("pay"));
        reportSent(sentSms());
        MpaymentsServer.Transaction transaction = MpaymentsHost.transaction(server, 0);
        waitForText(string("processing_please_wait") + "\n" + string("processing3")).cancel();
        tap(string("close"));
        // The canceled purchase still names its server id, and that id stays pending after the
        // screen closes.
        assertEquals("canceled " + transaction.id, host.result());
        assertEquals(transaction.id, ids("centili.transaction.ids"));
        // Cleared so that result() waits for the outcome of the check started next, not for the
        // earlier cancel.
        host.results.clear();
        // Flow 4 with no request resumes the pending purchase; the server marks it paid only after
        // the check has started, so the success must come from the check seeing that change.
        host.start(4, null);
        transaction.state = "SUCCESS";
        // The resumed check reports success without a receipt and removes the id from the pending
        // list.
        assertEquals("success", host.result());
        assertEquals("", ids("centili.transaction.ids"));
    }

    @Test
    public void subscribe() throws Exception {
        host.start(15, new PurchaseRequest(KEY));
        // Picking monthly and then weekly leaves weekly chosen; the server later receiving package
        // 21 shows that the second pick won and outlived the rotation.
        tap("monthly for 4.99 EUR");
        tap("weekly for 1.49 EUR");
        // a rotation keeps the interval the dialog shows
        host.billing.recreate();
        // Runs the work the recreated activity posted to the main thread before the test taps its
        // dialog.
        MpaymentsHost.idle();
        tap(string("pay"));
        MpaymentsServer.Transaction transaction = MpaymentsHost.transaction(server, 0);
        // The server's transaction is a subscription for id 21, the weekly interval.
        assertEquals("subscribe 21", transaction.kind + " " + transaction.request.get("package"));
        ShadowSmsManager.TextSmsParams sms = sentSms();
        // The subscription SMS is PAY followed by the server's transaction id, sent to 8899.
        assertEquals("8899 PAY " + transaction.id, sms.getDestinationAddress() + " " + sms.getText());
        reportSent(sms);
        // Subscription ids are kept under their own preference key, apart from purchase ids.
        assertEquals(transaction.id, ids("centili.subscription.ids"));
        transaction.state = "SUCCESS";
        assertEquals("success " + transaction.id, host.result());
        assertEquals("", ids("centili.subscription.ids"));
    }

    @Test
    public void pendingSubscriptionCheckedLater() throws Exception {
        host.start(15, new PurchaseRequest(KEY));
        tap(string("pay"));
        reportSent(sentSms());
        MpaymentsServer.Transaction transaction = MpaymentsHost.transaction(server, 0);
        // Destroying the screen while it waits leaves the subscription id pending for the check
        // started next.
        host.billing.pause().stop().destroy();
        assertEquals(transaction.id, ids("centili.subscription.ids"));
        // Flow 8 with no request resumes the pending subscription; success then clears the id.
        host.start(8, null);
        transaction.state = "SUCCESS";
        assertEquals("success", host.result());
        assertEquals("", ids("centili.subscription.ids"));
    }

    @Test
    public void unsubscribe() throws Exception {
        // Flow 32 unsubscribes at once: the server records an unsubscribe for package 21 and an
        // SMS goes out without any tap.
        host.start(32, new PurchaseRequest(KEY));
        MpaymentsServer.Transaction transaction = MpaymentsHost.transaction(server, 0);
        assertEquals("unsubscribe 21", transaction.kind + " " + transaction.request.get("package"));
        reportSent(sentSms());
        transaction.state = "SUCCESS";
        assertEquals("unsubscribed", host.result());
    }

    @Test
    public void unsubscribeFailureCodes() throws Exception {
        host.start(32, new PurchaseRequest(KEY));
        reportSent(sentSms());
        // The server marking the transaction FAILED gives code 1000 once the dialog is closed.
        MpaymentsHost.transaction(server, 0).state = "FAILED";
        tap(string("close"));
        assertEquals("unsubscribe failed 1000", host.result());
        MpaymentsHost second = new MpaymentsHost();
        second.start(32, new PurchaseRequest(KEY));
        // An SMS the system reports unsent with RESULT_ERROR_NO_SERVICE gives code 1001.
        sentSms().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
        tap(string("close"));
        assertEquals("unsubscribe failed 1001", second.result());
        MpaymentsHost third = new MpaymentsHost();
        // Set after the third host's constructor made the SIM ready, so the absent SIM is in force
        // when flow 32 starts, giving code 1.
        shadowOf(host.host.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        third.start(32, new PurchaseRequest(KEY));
        tap(string("close"));
        assertEquals("unsubscribe failed 1", third.result());
    }

    @Test
    public void sandboxChargesNothing() throws Exception {
        PurchaseRequest request = new PurchaseRequest(KEY);
        request.setSandboxMode(true);
        host.purchase(request);
        tap(string("pay"));
        assertEquals("success", host.result());
        // In sandbox a pending report comes first; result() skips it and answers the later
        // success.
        assertEquals("pending", host.results.get(0));
        MpaymentsHost second = new MpaymentsHost();
        // The same sandbox request in the unsubscribe flow reports success without an SMS being
        // reported.
        second.start(32, request);
        assertEquals("unsubscribed", second.result());
        // Neither flow created a server transaction, and no pending id was ever written, hence
        // null rather than the empty string.
        assertEquals(0, server.transactions().size());
        assertEquals(null, ids("centili.transaction.ids"));
    }
}
