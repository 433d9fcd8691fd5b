/*
 * Stand-in for Google Play billing, a billing service that is not rebuilt here: the purchase
 * call the SDK makes. It answers unpaid (billing unavailable); only a test's own call to
 * setPaidForTests makes its purchases paid.
 */
package com.android.vending.billing;

import android.app.Activity;

import java.util.UUID;

public class PlayBilling {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    public interface PurchaseListener {
        /** purchaseToken is set when result is RESULT_OK. */
        void onPurchaseFinished(int result, String purchaseToken);
    }

    private static boolean paidForTests;

    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static void purchase(Activity activity, int requestCode, String productId, int quantity,
                                String developerPayload, PurchaseListener listener) {
        if (paidForTests) {
            listener.onPurchaseFinished(RESULT_OK, "play-" + productId + "-" + UUID.randomUUID());
        } else {
            listener.onPurchaseFinished(RESULT_BILLING_UNAVAILABLE, null);
        }
    }
}
