/*
 * Stands in for a host app of the payment SDK in Robolectric tests. It builds an order, puts it on
 * the SDK singleton and starts a payment with itself as the callback. It then builds the payment
 * activity from the intent the SDK started on a plain resumed Activity. Each callback appends one
 * line to results, so a test compares that list with the outcomes it expects. idle and waitFor run
 * work posted to the main looper, and confirm and snackbar read what the payment screens show
 * through resource ids.
 */
package com.lib.vtcpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lib.vtcpay.activity.VTCPayActivity;
import com.lib.vtcpay.sdk.ICallBackPayment;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.sdk.PaymentModel;
import com.lib.vtcpay.sdk.VTCPaySDK;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A host app of the payment library: it starts payments and records what its callback hears.
 */
public class VtcHost implements ICallBackPayment {
    public final List<String> results = new ArrayList<String>();
    /**
     * setup() drives the activity through create, start and resume, so the SDK gets a live
     * Activity to start its screen from.
     */
    public final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every field but currency and amount is fixed; WalletTest logs in with this receiver account
     * to check that paying to yourself is refused.
     */
    public static InitModel order(int currency, double amount) {
        InitModel model = new InitModel();
        model.setAppID(20991);
        model.setReceiverAccount("0963000111");
        model.setSecretKey("s3cret");
        model.setOrderCode("ORD-1001");
        model.setDescription("100 gems");
        model.setCurrency(currency);
        model.setAmount(amount);
        return model;
    }

    /** VTCPaySDK.payment as a host calls it; answers the payment screen, or null when none opened. */
    public VTCPayActivity pay(InitModel model) {
        VTCPaySDK.getInstance().setInitModel(model);
        VTCPaySDK.getInstance().payment(host, this);
        // getNextStartedActivity removes the intent it returns; it is null when the payment call
        // started no activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        VTCPayActivity activity = Robolectric.buildActivity(VTCPayActivity.class, intent).setup().get();
        // Runs what the new screen posted while it was set up, so callers see the loaded screen.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition has come out false, so a condition that
        // already holds returns at once. Each round sleeps 20 ms and then runs the main looper,
        // letting results posted from background threads reach the views.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Taps OK on the dialog on screen, after checking its message. */
    public static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is asserted before OK is tapped, so the test stops when an unexpected dialog
        // is on top.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbar(Activity activity) {
        View text = activity.findViewById(R.id.sb__text);
        // Returns null when no view with the snackbar text id is in the layout.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Override
    public void onPaymentSuccess(PaymentModel paymentModel) {
        // Lines are "success <transaction id>", "error <message>" or "cancel", the exact strings
        // the tests assert.
        results.add("success " + paymentModel.getTransactionID());
    }

    @Override
    public void onPaymentError(String message) {
        results.add("error " + message);
    }

    @Override
    public void onPaymentCancel() {
        results.add("cancel");
    }
}
