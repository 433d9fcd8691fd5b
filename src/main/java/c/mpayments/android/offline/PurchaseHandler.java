package c.mpayments.android.offline;

import android.app.Activity;

import mpayments.android.PurchaseRequest;

/**
 * Entry point for a purchase flow, plus hooks for activity lifecycle events.
 */
public interface PurchaseHandler {

    long startPurchase(PurchaseRequest request);

    void cancel();

    /** Binds the flow to a new activity after a configuration change, and rebuilds its screens. */
    void attach(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);
}
