/*
 * Runs off the UI thread to send the unsubscribe request and poll the server until the answer
 * settles. It gathers the key, network codes, subscription id, language, client id and the first
 * interval's id, then tries up to 50 times, two seconds apart, storing each parsed response on the
 * session. It signals the operation's handler with 1 on done, 2 on failed or after the last try, 4
 * when interrupted, and 5 to ask for the wait dialog once 10 seconds pass without one.
 */
package c.mpayments.android.dialog.handlers;

import android.text.TextUtils;

import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;
import c.mpayments.android.purchase.ResponseParser;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * Class holding communication with the server.
 */
class UnsubscribeRequestTask implements Runnable {

	/**
	 * Container for all data required for unsubscribe instruction.
	 */
	final UnsubscribeInstructionOperation operation;

	/**
	 * Create instance of this class.
	 * @param operation The container for all data required for unsubscribe instruction.
	 */
	UnsubscribeRequestTask(UnsubscribeInstructionOperation operation) {
		this.operation = operation;
	}

	/**
	 * Run method.
	 */
	@Override
	public void run() {
		String apikey;
		String mcc;
		String mnc;
		String uuid;
		String language;
		String clientid;
		String packageId;

		// Start time for the 10-second wait-dialog check; the Wait button resets it.
		operation.lastStartTime = System.currentTimeMillis();
		Locale locale = operation.getData().getContext().getResources().getConfiguration().locale;

		// Only logs; the fallback value itself is chosen below.
		if (TextUtils.isEmpty(locale.getLanguage())) {
			Logger.log("Language string is empty. Falling back to default: 'EN'", "UnsubscribeInstructionOperation");
		}

		apikey = operation.getData().getPurchaseRequest().getApiKey();
		mcc = DeviceInfo.getMcc();
		mnc = DeviceInfo.getMnc();
		uuid = operation.getData().getSubscriptionInfo().getUuid();

		if (!TextUtils.isEmpty(locale.getLanguage())) {
			// Uppercased with the English locale so the result does not depend on the device's
			// default case rules, e.g. "en" becomes "EN".
			language = locale.getLanguage().toUpperCase(Locale.ENGLISH);
		} else {
			language = "EN";
		}

		clientid = operation.getData().getPurchaseRequest().getClientId();
		// The package parameter is the first interval's id; the interval list must be non-empty.
		packageId = operation.getData().getSubscriptionInfo().getIntervals().get(0).getId().toString();

		HttpClient request;
		// A pending SMS in the session selects the plain HTTP endpoint; otherwise the HTTPS one is
		// used.
		if(operation.data.getSmsPending()) {
			request = new ApiRequest(operation.getData().getContext(), "http://api.examplepay.example/1/api/android/unsubscribe");
		}
		else {
			request = new ApiRequest(operation.getData().getContext(), "https://api.examplepay.example/1/api/android/unsubscribe");
		}
		request.addParameter("apikey", apikey);
		request.addParameter("mcc", mcc);
		request.addParameter("mnc", mnc);
		request.addParameter("uuid", uuid);
		request.addParameter("language", language);
		request.addParameter("clientid", clientid);
		request.addParameter("package", packageId);

		// the api key is masked so that it does not end up in the log
		Logger.log(String.format("Sending parameters '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s',%s=%s.", "apikey", "***", "mcc", mcc,
						"mnc", mnc, "package", packageId, "language", language, "clientid", clientid, "uuid", uuid),
				"UnsubscribeInstructionOperation");

		// Each pass sends one request; with 50 passes and 2000 ms sleeps the loop can run about
		// 100 seconds plus request time before reporting failure.
		for(int i = 0; i < 50; i++) {

			try {
				request.execute(2);
				String response = request.getResponse();
				if (!TextUtils.isEmpty(response)) {
					Logger.verbose(response);

					final AndroidTransactionInfoDTO sessionResponse = ResponseParser.parseSessionResponse(response);

					if(sessionResponse != null) {
						Logger.log("Received instruction with status '" + sessionResponse.getStatus() + "'", "UnsubscribeInstructionOperation");

						operation.getData().setSessionResponse(sessionResponse);
						// Checked after the response is stored; Thread.interrupted also clears the
						// flag, and an interrupt seen here reports cancel instead of acting on the
						// status.
						if (Thread.interrupted()) {
							Logger.log("Thread interrupted.", "UnsubscribeInstructionOperation");
							Logger.log("Sending 'OPERATION_CANCELED' message.", "UnsubscribeInstructionOperation");

							operation.handler.sendEmptyMessage(4);

							return;
						}

						// Only done and failed end the loop; dismissed, verified and any other
						// status fall through to the sleep and another try.
						if (sessionResponse.getStatus().equals(ApiConstants.STATUS_DONE)) {
							Logger.log("Sending 'OPERATION_COMPLETED' message.", "UnsubscribeInstructionOperation");

							operation.handler.sendEmptyMessage(1);

							return;
						}
						else if (sessionResponse.getStatus().equals(ApiConstants.STATUS_DISMISSED));
						else if (sessionResponse.getStatus().equals(ApiConstants.STATUS_FAILED)) {
							Logger.log("Sending 'OPERATION_FAILED' message.", "UnsubscribeInstructionOperation");

							operation.handler.sendEmptyMessage(2);

							return;
						}

						else if (sessionResponse.getStatus().equals(ApiConstants.STATUS_VERIFIED)) ;

					}

				}
			}
			catch(SSLException e) {
				// SSL, parse and other errors are logged and count as a failed try; the loop
				// continues.
				Logger.log("Error during executing SSL request.", "UnsubscribeInstructionOperation");
				e.printStackTrace();
			}
			catch (JSONException e) {
				Logger.log("Exception ocurred when parsing response.", "UnsubscribeInstructionOperation");
				e.printStackTrace();
			}
			catch(Exception e) {
				Logger.log("Exception occured when communicating with Examplepay server.", "UnsubscribeInstructionOperation");

				e.printStackTrace();
			}

			// Logged after every pass that did not return, including passes that got a dismissed
			// or verified status.
			Logger.log("Try #" + (i + 1) + " failed. Retrying after 2000ms...", "UnsubscribeInstructionOperation");
			try {
				// An interrupt during the sleep, such as from the wait dialog's Cancel button,
				// ends the task with a canceled message.
				Thread.sleep(2000L);
			} catch (InterruptedException ex) {
				Logger.log("Wait interrupted.", "UnsubscribeInstructionOperation");

				Logger.log("Sending 'OPERATION_CANCELED' message.", "UnsubscribeInstructionOperation");
				operation.handler.sendEmptyMessage(4);

				return;
			}

			// Asks for the wait dialog once 10000 ms have passed since lastStartTime and no dialog
			// reference is set; with instant requests the check first passes after the fifth
			// 2-second sleep. The Wait button resets the clock and clears the reference, so the
			// dialog can return 10 seconds later.
			if((System.currentTimeMillis() - operation.lastStartTime) >= 10000L && operation.waitDialogRef == null) {
				Logger.log("Wait time (10000ms) exceeded.", "UnsubscribeInstructionOperation");
				Logger.log("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "UnsubscribeInstructionOperation");
				operation.handler.sendEmptyMessage(5);
			}
		}

		// Reached only when all 50 tries end without done, failed or an interrupt.
		Logger.log("Reached MAX_RETRY_COUNT (50)", "UnsubscribeInstructionOperation");
		Logger.log("Sending 'OPERATION_FAILED' message.", "UnsubscribeInstructionOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
