/*
 * Fetches the subscription intervals for the session's API key on a worker thread, sending the
 * device MCC and MNC. Up to five requests are made, 5000 ms apart; a parsed response ends the task
 * with code 1 when its status equals STATUS_SUCCESS and with code 2 for any other status, while
 * empty or unparseable responses and exceptions lead to a retry.
 */
package c.mpayments.android.dialog.handlers;

import android.text.TextUtils;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidSubscriptionInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class IntervalsRequestTask implements Runnable {
	
	final SubscriptionIntervalsOperation operation;
	
	IntervalsRequestTask(SubscriptionIntervalsOperation op) {
		this.operation = op;
	}

	@Override
	public void run() {
		
		HttpClient request = new ApiRequest(operation.getData().getContext(),
				"https://api.paynet.example/1/api/android/subscription/" + operation.getData().getPurchaseRequest().getApiKey());

		String mcc = DeviceInfo.getMcc();
		String mnc = DeviceInfo.getMnc();

		Logger.debug("Sending parameters MCC=" + mcc + ", MNC=" + mnc, "GetSubscriptionIntervalsOperation");
		

		request.addParameter("mcc", mcc);
		request.addParameter("mnc", mnc);

		for (int i = 0; i < 5; i++) {

			try {
				request.setMethod(1);
				String response = request.execute();
				// An empty response or a null parse result is treated like an exception and leads
				// to a retry.
				if (!TextUtils.isEmpty(response)) {
					Logger.verbose(response);
					AndroidSubscriptionInfoDTO subscriptionInfoDTO = ResponseParser.parseSubscription(response);
					if (subscriptionInfoDTO != null) {
						// Stored whatever its status, so a failure listener can still read it.
						operation.getData().setSubscriptionInfo(subscriptionInfoDTO);
						if (ApiConstants.STATUS_SUCCESS.equals(subscriptionInfoDTO.getStatus())) {
							Logger.debug("Sending 'OPERATION_COMPLETED' message.", "GetSubscriptionIntervalsOperation");
							operation.handler.sendEmptyMessage(1);
							return;
						} else {
							Logger.debug("Status is '" + subscriptionInfoDTO.getStatus() + "'.", "GetSubscriptionIntervalsOperation");
							Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionIntervalsOperation");
							operation.handler.sendEmptyMessage(2);
							return;
						}
					}
				}
			} catch (SSLException sslException) {
				Logger.debug("Error during executing SSL request.", "GetSubscriptionIntervalsOperation");
				sslException.printStackTrace();
			} catch (JSONException jsonException) {
				Logger.debug("Error during response parsing.", "GetSubscriptionIntervalsOperation");
				jsonException.printStackTrace();
			} catch (Exception ex) {
				Logger.debug("Unexpected exception.", "GetSubscriptionIntervalsOperation");
				ex.printStackTrace();
			}

			// The sleep also follows the fifth failure, so the worst case is five requests plus 25
			// s of sleep before code 2.
			Logger.debug("Try #" + (i + 1) + " failed. Retrying after 5000ms...", "GetSubscriptionIntervalsOperation");
			try {
				// An interrupt from stop() is acted on here and ends the task with code 4; the
				// loop has no other interrupt check.
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				Logger.debug("Wait interrupted.", "GetSubscriptionIntervalsOperation");
				Logger.debug("Sending 'OPERATION_CANCELED' message", "GetSubscriptionIntervalsOperation");
				operation.handler.sendEmptyMessage(4);
				return;
			}
		}

		Logger.debug("Reached MAX_RETRY_COUNT (5)", "GetSubscriptionIntervalsOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "GetSubscriptionIntervalsOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
