/*
 * Decides whether billing can go ahead on this device by running four device checks in a fixed
 * order and, only if all of them pass, asking the packages endpoint about the api key and the
 * carrier. checkAvailability returns an int code. Codes 1 to 4 name the first device check that
 * failed. Codes 0, 5, 6, 8 and 9 map server statuses, and 7 covers any other status or three
 * failed tries. Code 10 means the request ran on the main thread.
 * PurchaseFlow.getAvailabilityStatus is the caller that turns the code into a log name.
 */
package mpayments.android;

import android.content.Context;
import android.text.TextUtils;

import c.mpayments.android.fetchfailure.AirplaneModeFetchError;
import c.mpayments.android.fetchfailure.FetchFailure;
import c.mpayments.android.fetchfailure.NoMccMncFetchError;
import c.mpayments.android.fetchfailure.NoNetworkFetchError;
import c.mpayments.android.fetchfailure.NoSimFetchError;
import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidServiceInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;

class AvailabilityChecker {
	/**
	 * Read only when the request is built; the four checks were given the strong reference in the
	 * constructor.
	 */
	private WeakReference<Context> contextRef;
	private String apiKey;
	/**
	 * Each one answers through isProblemPresent whether its condition blocks billing; all four are
	 * built once, per checker.
	 */
	private FetchFailure simCheck, airplaneCheck, internetCheck, mccMncCheck;

	public AvailabilityChecker(String apiKey, Context context) {
		this.apiKey = apiKey;
		this.contextRef = new WeakReference<Context>(context);

		simCheck = new NoSimFetchError(context);
		airplaneCheck = new AirplaneModeFetchError(context);
		internetCheck = new NoNetworkFetchError(context);
		mccMncCheck = new NoMccMncFetchError(context);
	}

	public int checkAvailability() {
		int availability = 0;

		// flow: first require sim, then airplane mode off, then a data connection, then mcc/mnc and then get packages
		if (!simCheck.isProblemPresent()) {
			if (!airplaneCheck.isProblemPresent()) {
				if (!internetCheck.isProblemPresent()) {
					if (!mccMncCheck.isProblemPresent()) {
						// The checks are nested, so the request is built only when every device
						// check has passed.
						HttpClient request = new ApiRequest(contextRef.get(), "https://api.billing.example/api/payment/1_2/packages/");
						String mcc = DeviceInfo.getMcc();
						String mnc = DeviceInfo.getMnc();
						Logger.log("Sending parameters MCC=" + mcc + ", MNC=" + mnc, "PurchaseManager");

						request.addParameter("apikey", apiKey);
						// MCC and MNC are concatenated with no separator, e.g. "310" and "260" are
						// sent as "310260".
						request.addParameter("mccmnc", mcc + mnc);
						request.addParameter("accesschannel", "android");

						// Up to three attempts with no delay between them; an empty response or a
						// null DTO falls through to the next try without returning.
						for (int tryCount = 0; tryCount < 3; tryCount++) {
							try {
								request.execute(1);
								String response = request.getResponse();

								if (!TextUtils.isEmpty(response)) {
									Logger.verbose(response);
									AndroidServiceInfoDTO dto = ResponseParser.parsePackages(response);

									if (dto != null) {
										String status = dto.getStatus();
										Logger.log("Received info with status: " + status, "PurchaseManager");
										// Statuses are compared in order and the first match
										// returns; a null status makes equals throw
										// NullPointerException, which the generic catch logs as a
										// failed try.
										if (status.equals(ApiConstants.STATUS_OK)) {
											return 0;
										} else if (status.equals(ApiConstants.STATUS_SERVICE_NOT_FOUND)) {
											return 5;
										} else if (status.equals(ApiConstants.STATUS_SERVICE_DISABLED)) {
											return 6;
										} else if (status.equals(ApiConstants.STATUS_RESTRICTED)) {
											return 9;
										} else if (status.equals(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED)) {
											return 8;
										} else {
											return 7;
										}
									}
								}
							} catch (JSONException e) {
								Logger.log("Error during response parsing.", "PurchaseManager");
								Logger.logException(e);
							} catch (Exception e) {
								// network calls on the main thread throw android.os.NetworkOnMainThreadException
								if (e.getClass().getSimpleName().equals("NetworkOnMainThreadException"))
									return 10;
								// Any other exception, including a failed request, is logged and
								// the loop moves on to the next try.
								Logger.log("Unexpected exception.", "PurchaseManager");
								Logger.logException(e);
							}
							Logger.log("Try #" + (tryCount + 1) + " (of 3) failed.", "PurchaseManager");
						}
						// Reached only when all three tries fail; this gives the same code as an
						// unrecognised server status.
						availability = 7;
					} else {
						availability = 4;
					}
				} else {
					availability = 3;
				}
			} else {
				availability = 2;
			}
		} else {
			availability = 1;
		}
		return availability;
	}
}
