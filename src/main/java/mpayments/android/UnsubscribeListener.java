/*
 * Unsubscribe outcomes; BillingActivity cancels its handler and finishes before each call.
 */
package mpayments.android;

public interface UnsubscribeListener {

    void onUnsubscribeSuccess();
	void onUnsubscribeCanceled();
	void onUnsubscribeFailed(int resultCode);

}
