package c.mpayments.android.operation.dialog;

import android.text.TextUtils;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidInstructionDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class PinUpdateRequestRunnable implements Runnable {
	final PinUpdateTransactionOperation operation;

    PinUpdateRequestRunnable(PinUpdateTransactionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		operation.startTime = System.currentTimeMillis();
		String tid = operation.getData().getSessionResponse().getTransactionId().toString();
		String pin = operation.getData().getPin();
		
		if (pin == null) {
			Logger.debug("PIN is null. Sending 'OPERATION_FAILED' message.", "PinUpdateTransactionOperation");

			operation.handler.sendEmptyMessage(2);
		} else {
			String url = "https://api.payprovider.example/api/payment/1_2/transaction/" + tid;
			
			HttpClient request = new ApiRequest(operation.getData().getContext(), url);
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			
			request.addParameter("pin", pin);

			Logger.debug(String.format("Sending parameters '%s=%s', '%s=%s'", "transactionid", tid, "pin", "****"),
					"PinUpdateTransactionOperation");

			for (int i = 0; i < 50; i++) {
				try {
					request.execute(2);
					String responseBody = request.getResponse();

					if (!TextUtils.isEmpty(responseBody)) {
						Logger.debug(responseBody);

						AndroidInstructionDTO response = ResponseParser.parseTransaction(responseBody);

						if (response != null) {
							Logger.debug("Received confirmation with status '" + response.getStatus() + "'",
									"PinUpdateTransactionOperation");

							if (Thread.interrupted()) {
								Logger.debug("Thread interrupted.", "PinUpdateTransactionOperation");
								Logger.debug("Sending 'OPERATION_CANCELED' message.", "PinUpdateTransactionOperation");

								operation.handler.sendEmptyMessage(4);
								return;
							}

							if (response.getStatus().equals(ApiConstants.STATUS_SUCCESS)) {
								Logger.debug("Sending 'OPERATION_COMPLETED' message.", "PinUpdateTransactionOperation");

								operation.handler.sendEmptyMessage(1);
								return;

							} else {
								Logger.debug("Sending 'OPERATION_FAILED' message.", "PinUpdateTransactionOperation");

								operation.handler.sendEmptyMessage(2);
								return;
							}
						}
					}
				} catch (SSLException e) {
					Logger.debug("Error during executing SSL request.",
							"PinUpdateTransactionOperation");

					e.printStackTrace();
					operation.data.setSmsPending(true);
				} catch (JSONException e) {
					Logger.debug("Exception ocurred when parsing response.", "PinUpdateTransactionOperation");

					e.printStackTrace();
				} catch (Exception e) {
					Logger.debug("Exception occured when communicating with PayProvider server.",
							"PinUpdateTransactionOperation");

					e.printStackTrace();
				}

				Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...", "PinUpdateTransactionOperation");

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					Logger.debug("Wait interrupted.", "PinUpdateTransactionOperation");
					Logger.debug("Sending 'OPERATION_CANCELED' message.", "PinUpdateTransactionOperation");

					operation.handler.sendEmptyMessage(4);
					return;
				}

				if (System.currentTimeMillis() - operation.startTime >= 20000L) {
					if (operation.waitDialogRef == null) {
						Logger.debug("Wait time (20000ms) exceeded.",
								"PinUpdateTransactionOperation");
						Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "PinUpdateTransactionOperation");

						operation.handler.sendEmptyMessage(5);
					}
				}
			}

			Logger.debug("Reached MAX_RETRY_COUNT (50)",
					"PinUpdateTransactionOperation");
			Logger.debug("Sending 'OPERATION_FAILED' message.", "PinUpdateTransactionOperation");

			operation.handler.sendEmptyMessage(2);
		}
	}
}
