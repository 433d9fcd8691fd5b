/*
 * Builds the transaction request from the purchase session and the device, then polls the server
 * from a worker thread until a final status arrives, sending each outcome to the operation's
 * handler as a message code. At most one of OPERATION_COMPLETED, OPERATION_FAILED or
 * OPERATION_CANCELED is sent, and the run ends after it, while OPERATION_SHOW_WAIT_DIALOG may be
 * sent along the way. Each try issues one request; empty or unparsed responses, pending or
 * unrecognised statuses and thrown exceptions all count as failed tries followed by a 2000 ms
 * pause.
 */
package mpayments.android.operation;

import android.text.TextUtils;
import android.widget.Toast;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.purchase.dto.PaymentError;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.Utils;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class PaymentInitializationTask implements Runnable {


	final PaymentInitializationOperation operation;
	
	PaymentInitializationTask(PaymentInitializationOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public void run() {
		// startTime is the base for the 10000 ms wait-dialog check at the end of each try; the
		// wait dialog's back and wait listeners reset it.
		operation.startTime = System.currentTimeMillis();
		AndroidPackageInfoDTO selectedPackage = operation.getData()
				.getPackageInfo();
		Locale locale = operation.getData().getContext().getResources()
				.getConfiguration().locale;


		if (TextUtils.isEmpty(locale.getLanguage())) {
			Logger.debug(
					"Language string is empty. Falling back to default: 'EN'",
					"PaymentInitializationOperation");

		}

		String apikey = operation.getData().getPurchaseRequest()
				.getApiKey();


		String mccmnc = null;

		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();

		String priceid = selectedPackage.getId().toString();
		String country = selectedPackage.getCountry();
		String wallet = selectedPackage.getOperatorCode();
		String paymenttype = selectedPackage.getType();

		// Upper-casing with Locale.ENGLISH keeps the result free of the device locale's case
		// rules; for example "de" becomes "DE", and an empty language becomes "EN".
		String language = (!TextUtils.isEmpty(locale.getLanguage()) ? locale
				.getLanguage().toUpperCase(Locale.ENGLISH) : "EN");

		if (!TextUtils.isEmpty(ResourceUtils.forcedLanguage)) {
			language = ResourceUtils.forcedLanguage;
		}

		String clientid = operation.getData().getPurchaseRequest()
				.getClientId();

		String msisdn = operation.getData().getPhoneNumber();

		if (operation.data.getSmsPending())
			operation.httpClient = new ApiRequest(operation.getData().getContext(),
					"http://api.examplepay.example/api/payment/1_2/transaction/");
		else
			operation.httpClient = new ApiRequest(operation.getData().getContext(),
					"https://api.examplepay.example/api/payment/1_2/transaction/");

		operation.httpClient.addParameter("apikey",
				apikey);

		// Without a phone number the operator is identified by mcc followed by mnc, so mcc "123"
		// and mnc "45" send mccmnc "12345".
		if (msisdn == null) {
			mccmnc = mcc + mnc;
			operation.httpClient.addParameter(
					"mccmnc", mccmnc);
		} else {
			msisdn = Utils.normalizeMsisdn(msisdn);

			// A number that Utils.normalizeMsisdn cannot handle ends the run at once with
			// OPERATION_FAILED, and no request is sent.
			if (msisdn == null) {
				Logger.debug("There is no prefix for mcc: '" + mcc
						+ "'. Sending 'OPERATION_FAILED' message.",
						"PaymentInitializationOperation");
				operation.getData().getPaymentStatus().setStatus("");
				operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
				return;
			}

			operation.httpClient.addParameter(
					"msisdn", msisdn);
		}

		operation.httpClient.addParameter("priceid",
				priceid);
		operation.httpClient.addParameter(
				"language", language);
		operation.httpClient.addParameter(
				"clientid", clientid);
		operation.httpClient
				.addParameter("accesschannel",
						"ANDROID");
		operation.httpClient
				.addParameter("paymenttype",
						paymenttype);

		if ("wallet"
				.equals(selectedPackage.getType())) {
			operation.httpClient
					.addParameter("country",
							country);
			operation.httpClient.addParameter(
					"wallet", wallet);
		}

		try {
			// Each comma-separated MCC in the mcc_silent_billing string resource is trimmed and
			// compared case-insensitively with the device MCC; a match turns silent billing off,
			// and nothing here turns it on.
			for (String targetMcc : String.format(
					ResourceUtils.getString(operation.getData().getContext(),
							"mcc_silent_billing")).split(",")) {
				if (mcc.equalsIgnoreCase(targetMcc.trim())) {
					Logger.debug(
							"Confirmation dialog will be showed for MCC=\""
									+ targetMcc + "\"",
							"PaymentInitializationOperation");
					operation.getData().setSilentBilling(false);
				}
			}
		} catch (Exception e) {
			// Any exception while reading or matching the resource list falls back to a fixed list
			// of MCCs with the same effect.
			Logger.debug(
					"Cannot load mcc silent billing list from resource. It will be done from code",
					"PaymentInitializationOperation");
			if (mcc.equalsIgnoreCase("202") || mcc.equalsIgnoreCase("280")
					|| mcc.equalsIgnoreCase("208")
					|| mcc.equalsIgnoreCase("214")) {
				operation.getData().setSilentBilling(false);
			}
		}

		// the api key is masked so it never reaches the log
		Logger.debug(
				String.format(
						"Sending parameters '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s'.",
						"apikey", "***",
						"mccmnc", mcc + mnc,
						"priceid", priceid,
						"language", language,
						"clientid", clientid,
						"accesschannel",
						"ANDROID",
						"msisdn", msisdn),
				"PaymentInitializationOperation");

		// At most 50 tries, each ending in a 2000 ms sleep, so with instant responses the loop
		// gives up after about 100 seconds.
		for (int i = 0;; i++) {
			if (i >= 50) {
				Logger.debug("Reached MAX_RETRY_COUNT (50)",
						"PaymentInitializationOperation");
				Logger.debug("Sending 'OPERATION_FAILED' message.",
						"PaymentInitializationOperation");
				operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
				break;
			}

			try {
				operation.httpClient.execute(2);
				String response = operation.httpClient.getResponse();

				if (!TextUtils.isEmpty(response)) {
					Logger.debug(response);

					operation.paymentInitialization = ResponseParser.parsePaymentStatus(response);

					if (operation.paymentInitialization != null) {
						Logger.debug("Received paymentInitialization with status '"
								+ operation.paymentInitialization.getStatus()
								+ "'", "PaymentInitializationOperation");

						// Thread.interrupted() also clears the interrupt flag; it is checked only
						// after a parsed response, and an interrupt still flagged elsewhere makes
						// the sleep below throw and cancel instead.
						if (Thread.interrupted()) {
							Logger.debug("Thread interrupted.",
									"PaymentInitializationOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message.",
									"PaymentInitializationOperation");
							operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_CANCELED);
							break;
						}

						// An initialized transaction counts only with a non-empty transaction id,
						// which is copied into the session before OPERATION_COMPLETED.
						if (operation.paymentInitialization
								.getStatus()
								.equals(ApiConstants.STATUS_INITIALIZED)) {
							if (!TextUtils
									.isEmpty(operation.paymentInitialization.getTransactionId())) {
								operation.getData()
										.setTransactionId(
												operation.paymentInitialization
														.getTransactionId());
								Logger.debug("Sending 'OPERATION_COMPLETED' message.",
										"PaymentInitializationOperation");
								operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_COMPLETED);
								break;
							} else {
								Logger.debug("Sending 'OPERATION_FAILED' message.",
										"PaymentInitializationOperation");
								operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
								break;
							}
						} else if (operation.paymentInitialization
								.getStatus().equals(ApiConstants.STATUS_PENDING)) {
							// still pending, poll again
						} else if (operation.paymentInitialization
								.getStatus().equals(
										ApiConstants.STATUS_FAILED)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_ERROR)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_CANCELED)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_REJECTED)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_DENIED)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_EXPIRED)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_BLOCKED)
								|| operation.paymentInitialization
										.getStatus()
										.equals(
												ApiConstants.STATUS_LIMIT_EXCEEDED)
								|| operation.paymentInitialization
										.getStatus().equals(
												ApiConstants.STATUS_NOT_SUPPORTED)) {
							// Any of these final statuses ends polling; the handler then stores
							// this response as the payment status.
							Logger.debug("Sending 'OPERATION_FAILED' message.",
									"PaymentInitializationOperation");
							operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
							break;
						} else if (operation.paymentInitialization
								.getStatus()
								.equals(ApiConstants.STATUS_MSISDN_REQUIRED)) {
							Logger.debug(
									PaymentError.MSISDN_REQUERED.getMessage(),
									"PaymentInitializationOperation");
							operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
							break;
						} else if (operation.paymentInitialization
								.getStatus()
								.equals(ApiConstants.STATUS_INVALID_MSISDN)) {
							Logger.debug(PaymentError.INVALID_MSISDN.getMessage(),
									"PaymentInitializationOperation");
							// a toast needs the main thread
							operation.handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											operation.getData().getContext(),
											ResourceUtils.getString(
													operation.getData().getContext(),
													"invalid_phone_number"),
											Toast.LENGTH_LONG).show();
								}
							});
							// The handler runs posted work in order, so the toast runnable above
							// runs before this failure message is handled.
							operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
							break;
						}
					}
				}
			} catch (SSLException e) {
				// All caught exceptions fall through to the retry step below, so network and parse
				// errors are retried like a pending status.
				Logger.debug("Error during executing SSL request.",
						"PaymentInitializationOperation");
				e.printStackTrace();
			} catch (JSONException e) {
				Logger.debug("Exception ocurred when parsing response.",
						"PaymentInitializationOperation");
				e.printStackTrace();
			} catch (Exception e) {
				Logger.debug("Exception occured when communicating with Examplepay server.",
						"PaymentInitializationOperation");
				e.printStackTrace();
			}

			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...",
					"PaymentInitializationOperation");
			try {
				// An interrupt during the sleep, as sent by stop() or the wait dialog's cancel
				// button, ends the run with OPERATION_CANCELED.
				Thread.sleep(2000L);
			} catch (InterruptedException e1) {
				Logger.debug("Wait interrupted.",
						"PaymentInitializationOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message.",
						"PaymentInitializationOperation");
				operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_CANCELED);
				break;
			}

			// The check runs after each sleep, so with instant responses the first request comes
			// after the fifth try (5 × 2000 ms = 10000 ms); it is skipped while a wait dialog is
			// recorded.
			if (System.currentTimeMillis() - operation.startTime >= 10000L
					&& operation.waitDialogRef == null) {
				Logger.debug("Wait time (10000ms) exceeded.", "PaymentInitializationOperation");
				Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message",
						"PaymentInitializationOperation");
				operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_SHOW_WAIT_DIALOG);
			}
		}
	}
}
