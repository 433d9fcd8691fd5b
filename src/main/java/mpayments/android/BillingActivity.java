/*
 * Hosts every billing flow. onCreate reads the flow number and the PurchaseRequest from the
 * intent, builds the matching handler, makes itself that handler's listener and starts it. After a
 * configuration change it instead reuses the handler it returned from
 * onRetainNonConfigurationInstance. Pause, resume and destroy are forwarded to the handler. Every
 * result callback except pending cancels the handler, finishes the activity and relays the result
 * to an app listener. Flows 1, 2 and 4 report to PurchaseFlow's listener and all other flows
 * report to PurchaseState's. Unsubscribe results always go to PurchaseState's unsubscribe
 * listener. Every flow except 2 refreshes localized texts through loadResources first.
 */
package mpayments.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;

import c.mpayments.android.offline.OfflinePaymentHandler;
import c.mpayments.android.offline.OneTimePaymentHandler;
import c.mpayments.android.offline.PurchaseHandler;
import c.mpayments.android.offline.SubscriptionHandler;
import c.mpayments.android.offline.UnsubscribeHandler;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.LocaleResolver;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.util.Date;

public class BillingActivity extends Activity implements PurchaseListener, UnsubscribeListener {
	/**
	 * Set by loadResources to the locale it resolved; it is static, so it outlives this activity
	 * instance.
	 */
	public static String lastLocale = null;
	public static String lastCountry = null;
	/**
	 * ResourceUpdateTask places this between the host and "getall/" when it builds the download
	 * URL.
	 */
	String localizationPath = "/localization/";

	/**
	 * Null until onCreate assigns it; it survives rotation through
	 * onRetainNonConfigurationInstance.
	 */
	private PurchaseHandler handler = null;

	/**
	 * Resolves the locale in three steps: ResourceUtils.locale as set through
	 * PurchaseRequest.setLocale, then the country for the SIM's MCC, then the device
	 * configuration's country. It then decides whether the cached texts for that locale need
	 * refreshing.
	 */
	private void loadResources() {
		// Let's perform device info collection first
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.collect(this);
		String locale = ResourceUtils.locale;
		// Without an MCC (no SIM) the device's country is taken; the handler then reports the SIM.
		if (TextUtils.isEmpty(locale) && !TextUtils.isEmpty(DeviceInfo.getMcc())) {
			// parseInt throws NumberFormatException if the MCC string is not numeric.
			int mcc = Integer.parseInt(DeviceInfo.getMcc());
			locale = LocaleResolver.getCountryForMcc(mcc);
		}
		if (TextUtils.isEmpty(locale))
			locale = getResources().getConfiguration().locale.getCountry();
		// ResourceUtils serves this locale's texts.
		lastLocale = locale;
		SharedPreferences prefs = getSharedPreferences(
				"c.mpayments.android.updated_resources", MODE_PRIVATE);
		// Keys are per locale; e.g. locale "DE" uses "resources-DE" and "resources-timestamp-DE".
		String localeKey = "resources-" + locale;
		String timestampKey = "resources-timestamp-" + locale;

		// A missing timestamp reads as 0, so the difference is the whole epoch time and the first
		// run for a locale always downloads.
		long lastResUpdate = prefs.getLong(timestampKey, 0);
		long millisNow = System.currentTimeMillis();
		long millisDiff = millisNow - lastResUpdate;

		// resources are refreshed at most once a day
		if (millisDiff < DateUtils.DAY_IN_MILLIS) {
			// E.g. a last update 23 hours ago is skipped and one 25 hours ago is refreshed; a
			// negative difference after a clock change also counts as skip.
			Logger.log("Resources for locale: '" + locale + "' " +
					"don't need to be updated. Last update performed on: " +
					new Date(lastResUpdate).toString(), "BillingActivity");
		} else {
			// Runs on its own thread so onCreate does not wait on the network; the task writes the
			// response and the timestamp under the two keys.
			new Thread(new ResourceUpdateTask(
					this, locale, prefs, localeKey, timestampKey)).start();
		}
	}

	@Override
	public void onUnsubscribeSuccess() {
		Logger.log("BillingActivity.onUnsubscribeSuccess()");
		// Cancel and finish come before the app's callback, so the app is notified after the
		// activity has asked to close.
		handler.cancel();
		this.finish();
		if (PurchaseState.getUnsubscribeListener() != null)
			PurchaseState.getUnsubscribeListener().onUnsubscribeSuccess();
	}

	@Override
	public void onUnsubscribeCanceled() {
		Logger.log("BillingActivity.onUnsubscribeCanceled()");
		handler.cancel();
		this.finish();
		if (PurchaseState.getUnsubscribeListener() != null)
			PurchaseState.getUnsubscribeListener().onUnsubscribeCanceled();
	}

	@Override
	public void onPurchaseCanceled(PurchaseResult purchaseResult) {
		Logger.log("BillingActivity.onPurchaseCanceled()");
		handler.cancel();
		this.finish();
		PurchaseListener listener;
		// A missing extra gives -1 and, like 15, 8 and 32, selects PurchaseState's listener.
		switch (getIntent().getIntExtra("c.mpayments.android.PURCHASE_FLOW", -1)) {
			case 1:
			case 4:
			case 2:
				listener = PurchaseFlow.getListener();
				break;
			default:
				listener = PurchaseState.getListener();
		}
		if (listener != null)
			listener.onPurchaseCanceled(purchaseResult);
	}

	@Override
	public void onPurchaseSuccess(PurchaseResult purchaseResult) {
		Logger.log("BillingActivity.onPurchaseSuccess()");
		handler.cancel();
		this.finish();
		PurchaseListener listener;
		switch (getIntent().getIntExtra("c.mpayments.android.PURCHASE_FLOW", -1)) {
			case 1:
			case 4:
			case 2:
				listener = PurchaseFlow.getListener();
				break;
			default:
				listener = PurchaseState.getListener();
		}
		if (listener != null)
			listener.onPurchaseSuccess(purchaseResult);
	}

	@Override
	public void onPurchaseFailed(PurchaseResult purchaseResult) {
		Logger.log("BillingActivity.onPurchaseFailed()");
		handler.cancel();
		this.finish();
		PurchaseListener listener;
		switch (getIntent().getIntExtra("c.mpayments.android.PURCHASE_FLOW", -1)) {
			case 1:
			case 4:
			case 2:
				listener = PurchaseFlow.getListener();
				break;
			default:
				listener = PurchaseState.getListener();
		}
		if (listener != null)
			listener.onPurchaseFailed(purchaseResult);
	}

	@Override
	public void onPurchasePending(PurchaseResult purchaseResult) {
		// Unlike the other results, the handler is not cancelled and the activity stays open.
		Logger.log("BillingActivity.onPurchasePending()");
		PurchaseListener listener;
		switch (getIntent().getIntExtra("c.mpayments.android.PURCHASE_FLOW", -1)) {
			case 1:
			case 4:
			case 2:
				listener = PurchaseFlow.getListener();
				break;
			default:
				listener = PurchaseState.getListener();
		}
		if (listener != null)
			listener.onPurchasePending(purchaseResult);
	}

	@Override
	public void onUnsubscribeFailed(int resultCode) {
		Logger.log("BillingActivity.onUnsubscribeFailed()");
		handler.cancel();
		this.finish();
		if (PurchaseState.getUnsubscribeListener() != null)
			PurchaseState.getUnsubscribeListener().onUnsubscribeFailed(resultCode);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		Logger.log("onConfigurationChanged called", "BillingActivity");
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log("BillingActivity.onCreate()");
		super.onCreate(savedInstanceState);
		// FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// We need to save/restore state if this activity is being destroyed because of
		// screen orientation change
		if (getLastNonConfigurationInstance() != null) {
			// The retained handler still points at the destroyed instance; each type check
			// re-targets the listener, and attach hands it this activity.
			handler = (PurchaseHandler) getLastNonConfigurationInstance();
			if (handler instanceof OneTimePaymentHandler)
				((OneTimePaymentHandler) handler).setListener(this);
			if (handler instanceof SubscriptionHandler)
				((SubscriptionHandler) handler).setListener(this);
			if (handler instanceof UnsubscribeHandler)
				((UnsubscribeHandler) handler).setListener(this);
			handler.attach(this);
		} else {
			// Null if the intent carries no request; it is passed to startPurchase as it is.
			PurchaseRequest request = getIntent().getParcelableExtra("c.mpayments.android.PURCHASE_REQUEST");
			// An unknown flow value leaves handler null, and handler.startPurchase below then
			// throws NullPointerException.
			switch (getIntent().getIntExtra("c.mpayments.android.PURCHASE_FLOW", -1)) {
				// Flow numbers, as the logs name them: 1 online one-time, 2 offline one-time, 15
				// subscribe, 4 and 8 check pending transactions, 32 unsubscribe.
				case 1:
					Logger.log("Flow - FLOW_ONE_TIME_PAYMENT", "BillingActivity");
					loadResources();
					OneTimePaymentHandler oneTimeHandler = new OneTimePaymentHandler(this);
					oneTimeHandler.setListener(this);
					handler = oneTimeHandler;
					break;

				case 2:
					Logger.log("Flow - FLOW_OFFLINE_ONE_TIME_PAYMENT", "BillingActivity");
					// The offline flow is the only one that does not call loadResources.
					OfflinePaymentHandler offlineHandler = new OfflinePaymentHandler(this);
					offlineHandler.setListener(this);
					handler = offlineHandler;
					break;

				case 15:
					Logger.log("Flow - FLOW_SUBSCRIBE", "BillingActivity");
					loadResources();
					SubscriptionHandler subscriptionHandler = new SubscriptionHandler(this);
					subscriptionHandler.setListener(this);
					handler = subscriptionHandler;
					break;

				case 4:
					Logger.log("Flow - FLOW_CHECK_PENDING_PURCHASE_TRANSACTION", "BillingActivity");
					loadResources();
					OneTimePaymentHandler oneTimePendingHandler = new OneTimePaymentHandler(this);
					oneTimePendingHandler.setListener(this);
					// The pending-check flows return here, so startPurchase below is not called
					// for them.
					oneTimePendingHandler.checkPendingPurchase();
					handler = oneTimePendingHandler;
					return;

				case 8:
					Logger.log("Flow - FLOW_CHECK_PENDING_SUBSCRIPTION_TRANSACTION", "BillingActivity");
					loadResources();
					SubscriptionHandler subscriptionPendingHandler = new SubscriptionHandler(this);
					subscriptionPendingHandler.setListener(this);
					subscriptionPendingHandler.checkPreviousTransaction();
					handler = subscriptionPendingHandler;
					return;

				case 32:
					Logger.log("Flow - FLOW_UNSUBSCRIBE", "BillingActivity");
					loadResources();
					UnsubscribeHandler unsubscribeHandler = new UnsubscribeHandler(this);
					unsubscribeHandler.setListener(this);
					handler = unsubscribeHandler;
					break;
			}
			// Starts the flow chosen above with the request from the intent.
			handler.startPurchase(request);
		}
	}

	@Override
	protected void onDestroy() {
		Logger.log("BillingActivity.onDestroy()");
		// Null only if onCreate never assigned a handler.
		if (handler != null)
			handler.onActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.log("BillingActivity.onPause()");
		if (handler != null)
			handler.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.log("BillingActivity.onResume()");
		if (handler != null)
			handler.onActivityResume(this);
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Logger.log("BillingActivity.onRetainNonConfigurationInstance()");
		return handler;
	}

}
