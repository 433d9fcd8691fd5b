/*
 * Runnable that PurchaseFlow.checkServiceAvailability starts on a new thread; it runs the blocking
 * availability check and then calls the listener on that same thread, not the UI thread.
 */
package mpayments.android;

import android.content.Context;

final class AvailabilityTask implements Runnable {
	final String apiKey;
	final Context context;
	final AvailabilityListener listener;

	AvailabilityTask(String apiKey, Context context, AvailabilityListener listener) {
		this.apiKey = apiKey;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		int status = PurchaseFlow.getAvailabilityStatus(apiKey, context);
		listener.onAvailabilityChecked(status);
	}
}
