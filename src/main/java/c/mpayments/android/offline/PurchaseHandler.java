package c.mpayments.android.offline;

import android.app.Activity;

import mpayments.android.PurchaseRequest;

/**
 * Entry point for a purchase flow, plus hooks for activity lifecycle events.
 */
public interface PurchaseHandler {

    long startPurchase(PurchaseRequest request);

    void cancel();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
