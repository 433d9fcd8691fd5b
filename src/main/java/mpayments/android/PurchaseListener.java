/*
 * Outcomes that BillingActivity relays: pending leaves the billing activity open, while the other
 * three arrive after it finishes.
 */
package mpayments.android;

public interface PurchaseListener {
	void onPurchaseCanceled(PurchaseResult purchaseResult);
	void onPurchaseSuccess(PurchaseResult purchaseResult);
	void onPurchaseFailed(PurchaseResult purchaseResult);
	void onPurchasePending(PurchaseResult purchaseResult);

}
