/*
 * Runs a Play purchase in three steps: it gets the game's extend value asynchronously, runs
 * PlayBilling.purchase, and on success asks the SDK server on a worker thread to credit the
 * purchase token. Every outcome ends in finish, which maps the code to a message and calls
 * paymentCallback.
 */
package com.mimebex.sdk.activity.platform;

import android.app.Activity;

import com.android.vending.billing.PlayBilling;
import com.mimebex.sdk.MimeBexCallback;
import com.mimebex.sdk.MimeBexPlatform;
import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.request.PayRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * A payment through Google Play billing: the game's extend value (getExtendValue), the
 * purchase, then the SDK server credits it. The
 * result goes to the game's paymentCallback: -1 paid; 0 the server refused it, 1 cancelled,
 * 2 billing unavailable, 11 the server could not be reached (messages mimebex_pay_notice_N).
 */
public class GooglePayment {
    /**
     * Sent as the first argument of every paymentCallback from here.
     */
    public static final String PAY_WAY = "googleplay";

    public static void pay(final Activity activity, final int requestCode, final String productId, final String currency,
                           final double amount, final int count) {
        // The purchase starts only inside success; no other path of this callback starts it.
        MimeBexPlatform.getMimeBexPlatformInterfaceImpl().getExtendValue(new MimeBexCallback() {
            @Override
            public void success(String extendValue) {
                purchase(activity, requestCode, productId, currency, amount, count, extendValue);
            }
        });
    }

    static void purchase(final Activity activity, int requestCode, final String productId, final String currency,
                         final double amount, final int count, final String extendValue) {
        PlayBilling.purchase(activity, requestCode, productId, count, extendValue, new PlayBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(int result, final String purchaseToken) {
                if (result != PlayBilling.RESULT_OK) {
                    // The user's cancellation maps to 1; any other non-OK billing result maps to
                    // 2.
                    finish(activity, result == PlayBilling.RESULT_USER_CANCELED ? 1 : 2);
                    return;
                }
                // The server call blocks, so it runs off the thread that delivered the billing
                // result.
                new Thread(new Runnable() {
                    public void run() {
                        int code;
                        try {
                            // A server reply of 0 becomes -1 (paid); any other reply becomes 0,
                            // for example a return of -3 gives code 0.
                            code = PayRequest.getInstance().googlePay(productId, currency, amount, count, extendValue, purchaseToken) == 0 ? -1 : 0;
                        } catch (MimeBexSdkException e) {
                            // Both request exceptions are reported the same way, as 11.
                            code = 11;
                        } catch (MimeBexSdkDataErrorException e) {
                            code = 11;
                        }
                        final int paymentCode = code;
                        // The callback is posted back to the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                finish(activity, paymentCode);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    static void finish(Activity activity, int code) {
        // Code -1 sends an empty message; other codes read mimebex_pay_notice_<code>, for example
        // 2 reads mimebex_pay_notice_2.
        String message = code == -1 ? "" : activity.getString(ResourceUtils.getResourceId("string", "mimebex_pay_notice_" + code));
        MimeBexPlatform.getMimeBexPlatformInterfaceImpl().paymentCallback(PAY_WAY, code, message);
    }
}
