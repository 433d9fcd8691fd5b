/*
 * Downloads the localized texts for one locale; BillingActivity.loadResources starts it when the
 * cached copy is a day old or missing. A non-empty response that parses as a JSON object is stored
 * together with the current time, so the next check skips downloading for a day. Status 204 stops
 * with nothing stored. Failures retry up to five times, 2 seconds apart.
 */
package mpayments.android;

import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

class ResourceUpdateTask implements Runnable {
	/**
	 * Held strongly for the life of the thread; it supplies the request context and
	 * localizationPath.
	 */
	final BillingActivity activity;
	final String locale;
	final SharedPreferences preferences;
	final String resourcesKey;
	final String timestampKey;

	ResourceUpdateTask(
			BillingActivity activity, String locale,
			SharedPreferences preferences,
			String resourcesKey, String timestampKey) {
		this.activity = activity;
		this.locale = locale;
		this.preferences = preferences;
		this.resourcesKey = resourcesKey;
		this.timestampKey = timestampKey;
	}

	@Override
	public void run() {
		HttpClient request = new ApiRequest(activity,
				"https://api.billing.example" + activity.localizationPath + "getall/" + locale + "/ANDROID");
		Logger.log("Updating resources for locale: " + locale, "BillingActivity");
		int tryCount = 0;
		while(tryCount < 5) {
			try {
				request.execute(1);
				String response = request.getResponse();
				// Checked before the body: no retry and no timestamp, so the next activity start
				// asks again.
				if (request.getStatusCode() == 204) {
					Logger.log("No resources for locale: " + locale, "BillingActivity");
					return;
				}

				if (!TextUtils.isEmpty(response)) {
					Logger.verbose(response);

					// validates the response before storing it
					new JSONObject(response);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(resourcesKey, response);
					editor.putLong(timestampKey, System.currentTimeMillis());
					// commit writes synchronously, which this background thread can afford.
					editor.commit();
					Logger.log("Finished updating resources.", "BillingActivity");
					return;
				}
			} catch (SSLException e) {
				Logger.log("Error during executing SSL request.",
						"GetPurchaseInstructionOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.log("Error during response parsing.", "BillingActivity");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.log("Unexpected exception.", "BillingActivity");
				e.printStackTrace();
			}
			Logger.log("Try #" + (tryCount + 1) + " failed. " +
					"Retrying after 2000ms...", "BillingActivity");
			try {
				Thread.sleep(2000L);
				// The count advances only after a full wait; an interrupt ends the task. An empty
				// body also counts as a failed try.
				tryCount++;
			}
			catch(InterruptedException e) {
				Logger.log("Wait interrupted.", "BillingActivity");
				return;
			}
		}
		// After five failures nothing is stored and the old timestamp stays, so the next start
		// retries.
		Logger.log("Reached MAX_RETRY_COUNT (5)", "BillingActivity");
	}
}
