/*
 * Drives the wallet login and payment flow of the payment screen against the shared VtcPayServer.
 * setUp resets the server and adds wallet "payer01" with two linked cards. It then pays an order
 * of 150000 in currency 1 and taps the pay button on the payment screen. The helpers find views on
 * the topmost screen in the container, type into fields, and tap a view then wait until the
 * loading overlay is hidden. logIn goes through the security step and marks the device trusted.
 * The tests then cover login checks, ODP entry, the OTP app link, linked cards and an expired
 * session. They check snackbars, dialogs, server state and the callback lines recorded by VtcHost.
 */
package com.lib.vtcpay;

import static com.lib.vtcpay.VtcHost.confirm;
import static com.lib.vtcpay.VtcHost.idle;
import static com.lib.vtcpay.VtcHost.snackbar;
import static com.lib.vtcpay.VtcHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.vtcpay.activity.VTCPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.VtcPayServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    VtcPayServer server;
    VtcPayServer.Wallet wallet;
    VtcHost host;
    VTCPayActivity activity;

    @Before
    public void setUp() throws Exception {
        server = VtcPayServer.shared();
        // The server instance is shared, so it is reset before this test adds its own wallet.
        server.reset();
        wallet = server.addWallet("payer01", "pw123");
        // Cards are {bank, number} pairs, and their order matters: the card test taps row 0 (VCB),
        // which is refused, and row 1 (bidv), which pays.
        wallet.cards.add(new String[]{"VCB", "0011223344"});
        wallet.cards.add(new String[]{"bidv", "12345678901"});
        host = new VtcHost();
        activity = host.pay(VtcHost.order(1, 150000));
        activity.findViewById(R.id.btnPaymentPay).performClick();
        idle();
    }

    /** The view in the screen on top (the screens under it hold views with the same ids). */
    View find(int id) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // The last child of the container is the screen on top. Assumes at least one screen is
        // present, since getChildAt(-1) gives null.
        return container.getChildAt(container.getChildCount() - 1).findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** Taps the view and waits until the screen's loading overlay is gone again. */
    void tap(int id) throws Exception {
        find(id).performClick();
        // Runs the click's posted work first, so the overlay check below sees the state after the
        // click.
        idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View loading = find(R.id.loading_vtc);
                // A screen without an overlay counts as finished loading.
                return loading == null || loading.getVisibility() != View.VISIBLE;
            }
        });
        // The pause and second idle let work posted just as the overlay hides reach the views
        // before the test reads them.
        Thread.sleep(50);
        idle();
    }

    /** Logs in, through the security step with a trusted device; the wallet payment screen is up. */
    void logIn() throws Exception {
        type(R.id.edAccount, "payer01");
        type(R.id.edPass, "pw123");
        tap(R.id.btnLogin);
        // For an untrusted device a successful login leads to this security step, whose code field
        // shares the id edODP.
        type(R.id.edODP, VtcPayServer.SECURITY_CODE);
        // the trust label reads on the white screen
        assertTrue(Color.luminance(((TextView) find(R.id.swTinCay)).getCurrentTextColor()) < 0.2f);
        ((CompoundButton) find(R.id.swTinCay)).setChecked(true);
        // With the trust switch on, the server records the wallet as trusted, and later logins
        // skip this step.
        tap(R.id.btnTiepTuc);
        // The wallet payment screen is ready once its pay button is on the top screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(R.id.btnThanhToan) != null;
            }
        });
    }

    @Test
    public void theLoginChecksItsFieldsAndTheServerAndKeepsTheToken() throws Exception {
        // With both fields empty only the account message shows, so the account is checked before
        // the password.
        tap(R.id.btnLogin);
        assertEquals(activity.getString(R.string.ban_chua_nhap_tai_khoan), snackbar(activity));
        type(R.id.edAccount, "payer01");
        tap(R.id.btnLogin);
        assertEquals(activity.getString(R.string.ban_chua_nhap_mat_khau), snackbar(activity));
        // This is the order's receiver account, so the login is refused even with the right
        // password.
        type(R.id.edAccount, "0963000111");
        type(R.id.edPass, "pw123");
        tap(R.id.btnLogin);
        assertEquals(activity.getString(R.string.tk_thanh_toan_khong_duoc_trung_tk_nhan), snackbar(activity));
        type(R.id.edAccount, "payer01");
        type(R.id.edPass, "wrong");
        tap(R.id.btnLogin);
        // A wrong password shows the server's own message text.
        assertEquals("Sai tài khoản hoặc mật khẩu", snackbar(activity));

        logIn();
        assertTrue(wallet.trusted);
        assertEquals("payer01", text(R.id.tvDes));
        // The balance is shown with comma thousands separators, as in "500,000".
        assertEquals("Balance 500,000 VND", text(R.id.tvFee));
        // The login also keeps a 36-character token in the KEY_PREF preferences under KEY_TOKEN.
        assertEquals(36, activity.getSharedPreferences("KEY_PREF", 0).getString("KEY_TOKEN", "").length());

        // a trusted device logs in without the security step
        activity = host.pay(VtcHost.order(1, 150000));
        activity.findViewById(R.id.btnPaymentPay).performClick();
        idle();
        type(R.id.edAccount, "payer01");
        type(R.id.edPass, "pw123");
        tap(R.id.btnLogin);
        assertTrue(find(R.id.btnThanhToan) != null);
        assertTrue(find(R.id.swTinCay) == null);
    }

    @Test
    public void theBalancePaysAfterTheOdpWhenTheWalletPays() throws Exception {
        // odpType 4 leads to the matrix form of the code, whose position shows in tvODPMatix.
        wallet.odpType = 4;
        logIn();
        tap(R.id.btnThanhToan);
        assertEquals(View.VISIBLE, find(R.id.layoutODP).getVisibility());
        assertEquals(activity.getString(R.string.str_security_odp_matrix), text(R.id.tvDesODP));
        assertEquals("A3-C7", text(R.id.tvODPMatix));

        // The first tap opened the ODP field; this second tap with the field empty is refused.
        tap(R.id.btnThanhToan);
        assertEquals(activity.getString(R.string.ban_chua_nhap_odp), snackbar(activity));
        type(R.id.edODP, VtcPayServer.ODP);
        tap(R.id.btnThanhToan);
        // The code is right but wallet.pays is false, so the server answers that the payment was
        // not made and the screen stays up.
        assertEquals("Giao dịch chưa được thanh toán", snackbar(activity));

        // resending updates the matrix position
        tap(R.id.tvNhanLaiODP);
        assertEquals("Đã gửi lại mã", snackbar(activity));
        // A resend replaces the matrix position: "A3-C7" becomes "B2-D9".
        assertEquals("B2-D9", text(R.id.tvODPMatix));

        wallet.pays = true;
        tap(R.id.btnThanhToan);
        assertTrue(activity.isFinishing());
        // Once the wallet pays, the screen finishes and the host gets one success line with
        // transaction 9001.
        assertEquals(Arrays.asList("success 9001"), host.results);
    }

    @Test
    public void theOtpAppIsOpenedForAppCodes() throws Exception {
        // With odpType 3 the resend link turns into an open-app link that starts a market: intent
        // for the OTP app's package.
        wallet.odpType = 3;
        logIn();
        tap(R.id.btnThanhToan);
        assertEquals(activity.getString(R.string.mo_app), text(R.id.tvNhanLaiODP));
        find(R.id.tvNhanLaiODP).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.vtc.otppay", store.getDataString());
    }

    @Test
    public void aLinkedBidvCardPaysAfterTheBankOtpAndOtherBanksAreRefused() throws Exception {
        logIn();
        find(R.id.layoutPhuongThucTT).performClick();
        // Item 1 of the payment-method dialog selects the linked card, which brings up the card
        // row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(View.VISIBLE, find(R.id.layoutTheGanKet).getVisibility());
        tap(R.id.btnThanhToan);
        assertEquals(activity.getString(R.string.ban_chua_chon_the_gan_ket), snackbar(activity));

        // Opening the card list loads it in the background, so the test waits until both rows are
        // bound.
        tap(R.id.layoutTheGanKet);
        final RecyclerView cards = (RecyclerView) find(R.id.recycleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cards.getChildCount() == 2;
            }
        });
        // Row 0, the VCB card, is refused with a snackbar, so the list has to be opened again.
        cards.getChildAt(0).performClick();
        idle();
        assertEquals(activity.getString(R.string.chua_ho_tro_thanh_toan_qua_the_gan_ket_nay), snackbar(activity));

        tap(R.id.layoutTheGanKet);
        final RecyclerView again = (RecyclerView) find(R.id.recycleView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.getChildCount() == 2;
            }
        });
        again.getChildAt(1).performClick();
        idle();
        // The label is "<bank>-<number in groups of four>": "12345678901" becomes "1234 5678 901".
        assertEquals("bidv-1234 5678 901", text(R.id.tvTheGanKet));

        wallet.pays = true;
        tap(R.id.btnThanhToan);
        // A linked-card payment asks for a bank OTP first; the second tap sends it and confirms
        // through the bidv-specific path recorded in server.calls().
        assertEquals(View.VISIBLE, find(R.id.layoutODPBank).getVisibility());
        type(R.id.edODPBank, VtcPayServer.BANK_OTP);
        tap(R.id.btnThanhToan);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("success 9001"), host.results);
        assertTrue(server.calls().contains("sandbox/confirmPaymentLinkedBidv"));
    }

    @Test
    public void anExpiredSessionEndsThePayment() throws Exception {
        logIn();
        // Sessions end after login, so the next payment gets a session-expired dialog. Tapping OK
        // finishes the screen and reports the same message to the host as an error.
        server.expireSessions();
        tap(R.id.btnThanhToan);
        confirm(activity.getString(R.string.phien_lam_viec_cua_ban_da_het));
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("error " + activity.getString(R.string.phien_lam_viec_cua_ban_da_het)), host.results);
    }
}
