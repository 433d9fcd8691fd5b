/*
 * Process-wide static holder for three values. The first is the purchase listener BillingActivity
 * uses for flows other than 1, 2 and 4. The second is the unsubscribe listener that receives every
 * unsubscribe result, and the third is an info string. Each setter replaces the previous value. A
 * null listener makes BillingActivity skip the callback.
 */
package mpayments.android;

public class PurchaseState {

	private static PurchaseListener listener = null;
	private static UnsubscribeListener unsubscribeListener = null;
	private static boolean flowEnabled = true;
	private static String info = null;

	public static PurchaseListener getListener() {
		return listener;
	}

	public static boolean isFlowEnabled() {
		return PurchaseState.flowEnabled;
	}

	public static UnsubscribeListener getUnsubscribeListener() {
		return unsubscribeListener;
	}

	public static String getInfo() { return info; }

	public static void setListener(PurchaseListener listener) {
		PurchaseState.listener = listener;
	}

	public static void setUnsubscribeListener(UnsubscribeListener unsubscribeListener) {
		PurchaseState.unsubscribeListener = unsubscribeListener;
	}

	public static void setInfo(String info) {
		PurchaseState.info = info;
	}
}
