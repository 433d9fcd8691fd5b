/*
 * Drives the VTC pay screen under Robolectric through VtcHost and checks what it shows, what it
 * loads and what it reports. host.pay opens the screen for an order built by VtcHost.order, or
 * gives null when the order is refused. host.results collects the outcomes the screen reports,
 * such as "cancel", "success <ref>" or "error <message>". VtcPayServer records the calls it
 * receives. idle, waitFor and confirm let a test wait for work in the background and accept
 * dialogs, so each test runs as open, click, wait, then assert.
 */
package com.lib.vtcpay;

import static com.lib.vtcpay.VtcHost.confirm;
import static com.lib.vtcpay.VtcHost.idle;
import static com.lib.vtcpay.VtcHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.vtcpay.activity.VTCPayActivity;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.sdk.InitModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.VtcPayServer;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    VtcPayServer server;
    VtcHost host;

    @Before
    public void setUp() throws Exception {
        // The server is shared across tests, so it is reset to clear its recorded calls. A new
        // host per test starts with empty results.
        server = VtcPayServer.shared();
        server.reset();
        host = new VtcHost();
    }

    @After
    public void tearDown() {
        // Puts the JVM's default locale back to English. Later tests assert English texts and
        // number formats such as "150,000 VND".
        Locale.setDefault(Locale.ENGLISH);
    }

    static String text(VTCPayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentChecksItsInput() {
        // Five orders, each missing one required value: a zero amount, an empty order code, a null
        // secret, app id 0, and an empty receiver.
        InitModel noAmount = VtcHost.order(1, 0);
        InitModel noCode = VtcHost.order(1, 150000);
        noCode.setOrderCode("");
        InitModel noSecret = VtcHost.order(1, 150000);
        noSecret.setSecretKey(null);
        InitModel noApp = VtcHost.order(1, 150000);
        noApp.setAppID(0);
        InitModel noReceiver = VtcHost.order(1, 150000);
        noReceiver.setReceiverAccount("");
        for (InitModel model : Arrays.asList(noAmount, noCode, noSecret, noApp, noReceiver)) {
            assertNull(host.pay(model));
        }
        // A refused order opens no screen and reports nothing.
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void theOrderScreenShowsTheOrderAndHidesTheWaysItsFlagsName() throws Exception {
        InitModel model = VtcHost.order(1, 150000);
        // This flag hides btnPaymentPay, and the merchant logo shows because a drawable was given.
        model.setHiddenPayVTC(true);
        model.setDrawableLogoMerchant(R.drawable.ic_vtcpay);
        VTCPayActivity activity = host.pay(model);
        assertEquals("ORD-1001", text(activity, R.id.tvCode));
        assertEquals("150,000 VND", text(activity, R.id.tvAmount));
        assertEquals(View.GONE, activity.findViewById(R.id.btnPaymentPay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPaymentNoiDia).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLogoMerchant).getVisibility());

        // a USD order keeps its VND amount from the server's exchange
        final InitModel usd = VtcHost.order(2, 2);
        activity = host.pay(usd);
        assertEquals("2 USD", text(activity, R.id.tvAmount));
        final InitModel shown = (InitModel) activity.getIntent().getSerializableExtra("KEY_DATA");
        // The test polls the model that the screen received in its intent until its VND amount
        // equals 2 times the server's rate.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getAmountVND() == 2 * VtcPayServer.USD_RATE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.loading_vtc).getVisibility());
        // The rate came from the sandbox exchange path, and the loading view is gone once it has
        // arrived.
        assertTrue(server.calls().contains("sandbox/exchangeAmount"));
    }

    @Test
    public void closingTheOrderScreenCancelsThePayment() {
        VTCPayActivity activity = host.pay(VtcHost.order(1, 150000));
        // The close button asks first. confirm accepts the dialog whose text is that string
        // resource.
        activity.findViewById(R.id.imgClose).performClick();
        confirm(activity.getString(R.string.ban_co_muon_huy_giao_dich));
        assertTrue(activity.isFinishing());
        // Exactly one outcome is reported, and it is a cancel.
        assertEquals(Arrays.asList("cancel"), host.results);
    }

    @Test
    public void theLanguageButtonsRestartTheScreenInThatLanguage() {
        VTCPayActivity activity = host.pay(VtcHost.order(1, 150000));
        // Switching the language finishes this screen and starts a new one. The test builds that
        // started intent to check the restarted screen.
        activity.findViewById(R.id.btnVietNam).performClick();
        confirm("Bạn có muốn đổi ngôn ngữ sang tiếng Việt?");
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        VTCPayActivity vietnamese = Robolectric.buildActivity(VTCPayActivity.class, restart).setup().get();
        idle();
        assertEquals("vi", vietnamese.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The order carries over to the restarted screen, and the wallet button's label is now in
        // Vietnamese.
        assertEquals("ORD-1001", text(vietnamese, R.id.tvCode));
        assertEquals("Ví điện tử", ((TextView) ((ViewGroup) vietnamese.findViewById(R.id.btnPaymentPay)).getChildAt(0)).getText().toString());

        vietnamese.findViewById(R.id.btnEnglish).performClick();
        confirm("Do you want to switch the language to English?");
        // Switching back gives an English screen with the English label.
        VTCPayActivity english = Robolectric.buildActivity(VTCPayActivity.class, shadowOf(vietnamese).getNextStartedActivity()).setup().get();
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("E-wallet", ((TextView) ((ViewGroup) english.findViewById(R.id.btnPaymentPay)).getChildAt(0)).getText().toString());
    }

    /** Opens the bank list of the card type and answers it once the banks are in. */
    static RecyclerView banks(VTCPayActivity activity, int button) throws Exception {
        // The list arrives in the background, so the helper waits until an adapter is set and at
        // least one row is laid out.
        activity.findViewById(button).performClick();
        idle();
        final RecyclerView banks = (RecyclerView) activity.findViewById(R.id.recycleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banks.getAdapter() != null && banks.getChildCount() > 0;
            }
        });
        return banks;
    }

    static String sha256(String text) throws Exception {
        // BigInteger(1, ...) reads the digest as a positive number, and %064x pads it to 64 hex
        // digits, so leading zero bytes keep their place.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
    }

    @Test
    public void aDomesticCardPaysThroughTheGatewayPage() throws Exception {
        VTCPayActivity activity = host.pay(VtcHost.order(1, 150000));
        RecyclerView banks = banks(activity, R.id.btnPaymentNoiDia);
        // This list has three banks. The third row's fee is formatted with grouping and the
        // currency.
        assertEquals(3, banks.getAdapter().getItemCount());
        assertEquals("Fee 2,200 VND", ((TextView) banks.getChildAt(2).findViewById(R.id.tvFee)).getText().toString());

        ((EditText) activity.findViewById(R.id.edKeySearch)).setText("dong a");
        // The search box filters the adapter: "dong a" and "bidv" each leave one bank, and an
        // empty search restores all three.
        assertEquals(1, banks.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.edKeySearch)).setText("bidv");
        assertEquals(1, banks.getAdapter().getItemCount());
        // the row that showed a fee shows none for a bank without one
        idle();
        // The one remaining row reuses a view that once showed a fee. Its fee text must be cleared
        // for a bank that has none.
        assertEquals("", ((TextView) banks.getChildAt(0).findViewById(R.id.tvFee)).getText().toString());
        ((EditText) activity.findViewById(R.id.edKeySearch)).setText("");
        assertEquals(3, banks.getAdapter().getItemCount());
        idle();
        banks.getChildAt(2).performClick();
        idle();

        WebView page = (WebView) activity.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The signature hashes amount, currency, language, payment type, receiver, order code and
        // website id, joined by "|", followed by the order's secret.
        String signature = sha256("150000.0|VND|en|DAB|0963000111|ORD-1001|20991|s3cret");
        // The gateway URL lists its parameters alphabetically, with the description
        // percent-encoded ("100%20gems"), and ends with the signature.
        assertEquals(Environment.SANDBOX_PAYMENT_URL + "amount=150000.0&currency=VND&description=100%20gems&language=en"
                + "&payment_type=DAB&receiver_account=0963000111&reference_number=ORD-1001&website_id=20991&signature=" + signature, url);

        // the gateway's page returns to its return address
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://merchant.example/return?status=1&trans_ref_no=77001");
        // A finished page with status=1 closes the screen and reports success with the
        // trans_ref_no value.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("success 77001"), host.results);
    }

    @Test
    public void eachGatewayStatusEndsInItsMessage() throws Exception {
        // Each gateway status paired with the message expected for it; every status here is
        // something other than success.
        String[][] outcomes = {{"7", "The transaction is waiting for approval"}, {"-1", "The transaction failed"},
                {"-5", "The balance is not enough"}, {"-9", "The transaction was cancelled"},
                {"-21", "The order code was already used"}, {"-22", "The amount is too small"},
                {"-28", "A parameter is missing"}, {"-29", "A parameter is not valid"},
                {"-49", "The account is not activated"}, {"-99", "The transaction is under review"}};
        for (String[] outcome : outcomes) {
            // A new screen is opened for each status. The first row of this list loads a gateway
            // URL with payment_type=VISA.
            VTCPayActivity activity = host.pay(VtcHost.order(1, 150000));
            banks(activity, R.id.btnPaymentQuocTe).getChildAt(0).performClick();
            idle();
            WebView page = (WebView) activity.findViewById(R.id.webView);
            assertTrue(shadowOf(page).getLastLoadedUrl().contains("&payment_type=VISA&"));
            shadowOf(page).getWebViewClient().onPageFinished(page, "https://merchant.example/return?status=" + outcome[0]);
            assertTrue(activity.isFinishing());
            // Only the newest result is checked, since results keep collecting across the loop.
            assertEquals("error " + outcome[1], host.results.get(host.results.size() - 1));
        }
    }

    @Test
    public void withoutNetworkTheBankListIsNotAsked() {
        VTCPayActivity activity = host.pay(VtcHost.order(1, 150000));
        // The network is removed only after the screen is open, so the check happens at the click.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnPaymentNoiDia).performClick();
        idle();
        confirm(activity.getString(R.string.error_network_connect));
        // No calls at all: opening a VND order asked the server nothing, and the bank list was
        // never requested.
        assertTrue(server.calls().isEmpty());
    }
}
