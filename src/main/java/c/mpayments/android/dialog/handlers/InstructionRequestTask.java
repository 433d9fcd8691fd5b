/*
 * Polls the server for the result of a subscription request on a worker thread and reports the
 * outcome through the operation's handler. It builds one request from the session's API key,
 * interval id, device MCC and MNC, UI language, subscription UUID and client id, then sends it up
 * to 50 times, 2000 ms apart. A completed or failed status ends the loop with code 1 or 2, an
 * interrupt yields code 4, and any other outcome retries. While polling, it asks the handler with
 * code 5 to show the wait dialog once 10000 ms pass without the user choosing to wait longer.
 */
package c.mpayments.android.dialog.handlers;

import android.text.TextUtils;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidIntervalInfoDTO;
import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class InstructionRequestTask implements Runnable {

	final SubscriptionInstructionOperation operation;
	
	InstructionRequestTask(SubscriptionInstructionOperation op) {
		this.operation = op;
	}
	
	@Override
	public void run() {
		// Start of the 10000 ms wait-dialog clock; WaitButtonListener resets it from the main
		// thread.
		operation.lastStartTime = System.currentTimeMillis();

		AndroidIntervalInfoDTO intervalInfoDTO = operation.getData().getIntervalInfo();

		Locale locale = operation.getData().getContext().getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (TextUtils.isEmpty(locale.getLanguage())) {
			Logger.debug("Language string is empty. Falling back to default: 'EN'",
					"GetSubscriptionInstructionOperation");
		}

		String apiKey = operation.getData().getPurchaseRequest().getApiKey();
		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();
		String subscriptionId = intervalInfoDTO.getId().toString();
		// An empty language falls back to "EN"; otherwise the code is upper-cased with the English
		// locale so the result does not follow device-specific case rules, e.g. "fr" becomes "FR".
		String languageCode = "EN";
		if (!TextUtils.isEmpty(language)) {
			languageCode = locale.getLanguage().toUpperCase(Locale.ENGLISH);
		} else {
			languageCode = "EN";
		}
		String uuid = operation.getData().getSubscriptionInfo().getUuid();
		
		String clientId = operation.getData().getPurchaseRequest().getClientId();

		HttpClient request = new ApiRequest(operation.getData().getContext(),
				"https://api.paynet.example/1/api/android/subscribe");

		request.addParameter("apikey", apiKey);
		request.addParameter("mcc", mcc);
		request.addParameter("mnc", mnc);

		request.addParameter("package", subscriptionId);
		request.addParameter("language", languageCode);
		request.addParameter("uuid", uuid);
		request.addParameter("clientid", clientId);

		Logger.debug(String.format(
				"Sending parameters '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s'.",
				"apikey", apiKey, "mcc", mcc, "mnc", mnc, "package", subscriptionId, "language", languageCode,
				"uuid", uuid, "clientid", clientId), "GetSubscriptionInstructionOperation");

		// Exceptions, empty responses, null parse results and pending, cancelled or unknown
		// statuses all fall through to the sleep below, so at most 50 requests and about 100 s of
		// sleep pass before code 2.
		for (int i = 0; i < 50; i++) {

			try {
				
				request.setMethod(2);
				String response = request.execute();
				if (!TextUtils.isEmpty(response)) {
					Logger.verbose(response);
					AndroidTransactionInfoDTO transactionInfoDTO = ResponseParser.parseSessionResponse(response);
					if (transactionInfoDTO != null) {
						Logger.debug("Received instruction with status '" + transactionInfoDTO.getStatus() + "'",
								"GetSubscriptionInstructionOperation");
						// Stored before the status checks so the listener can read the latest
						// instruction whichever message follows.
						operation.getData().setSessionResponse(transactionInfoDTO);

						// Thread.interrupted() also clears the flag; the interrupt is checked here
						// only after a parsed response, and otherwise in the sleep below.
						if (Thread.interrupted()) {
							Logger.debug("Thread interrupted.", "GetSubscriptionInstructionOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message.",
									"GetSubscriptionInstructionOperation");
							operation.handler.sendEmptyMessage(4);
							return;
						} else if (transactionInfoDTO.getStatus().equals(ApiConstants.STATUS_COMPLETED)) {
							Logger.debug("Sending 'OPERATION_COMPLETED' message.",
									"GetSubscriptionInstructionOperation");
							operation.handler.sendEmptyMessage(1);
							return;
						} else if (transactionInfoDTO.getStatus().equals(ApiConstants.STATUS_PENDING)) {
							/*
							 * wait and retry
							 */
						} else if (transactionInfoDTO.getStatus().equals(ApiConstants.STATUS_FAILED)) {
							Logger.debug("Sending 'OPERATION_FAILED' message.",
									"GetSubscriptionInstructionOperation");
							operation.handler.sendEmptyMessage(2);
							return;
						} else if (transactionInfoDTO.getStatus().equals(ApiConstants.STATUS_CANCELED)) {
							/*
							 * wait and retry
							 */
						
						}
					}
				}
			} catch (SSLException sslException) {
				Logger.debug("Error during executing SSL request.",
						"GetSubscriptionInstructionOperation");
				sslException.printStackTrace();
			} catch (JSONException jsonExeption) {
				Logger.debug("Exception ocurred when parsing response.",
						"GetSubscriptionInstructionOperation");
				jsonExeption.printStackTrace();
			} catch (Exception ex) {
				Logger.debug("Exception occured when communicating with Paynet server.",
						"GetSubscriptionInstructionOperation");
				ex.printStackTrace();
			}
			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...",
					"GetSubscriptionInstructionOperation");
			try {
				// An interrupt that arrives during this sleep ends the task with code 4.
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "GetSubscriptionInstructionOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message.",
						"GetSubscriptionInstructionOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}

			// Example: if each request takes 500 ms, four rounds of 2500 ms reach 10000 ms and
			// code 5 goes out; a non-null waitDialogRef suppresses repeats while the dialog is
			// referenced.
			if (System.currentTimeMillis() - operation.lastStartTime >= 10000L
					&& operation.waitDialogRef == null) {
				Logger.debug("Wait time (10000ms) exceeded.",
						"GetSubscriptionInstructionOperation");
				Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message",
						"GetSubscriptionInstructionOperation");
				operation.handler.sendEmptyMessage(5);
			}
		}

		Logger.debug("Reached MAX_RETRY_COUNT (50)",
				"GetSubscriptionInstructionOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionInstructionOperation");

		// Reached only when all 50 tries end without a completed or failed status.
		operation.handler.sendEmptyMessage(2);

	}
}
