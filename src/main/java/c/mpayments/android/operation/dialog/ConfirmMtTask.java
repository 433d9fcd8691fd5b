package c.mpayments.android.operation.dialog;

import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.Utils;

class ConfirmMtTask implements Runnable {
	final ConfirmMtOperation operation;

	ConfirmMtTask(ConfirmMtOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		HttpClient client;
		String url = null, smsBody = "";

		try {
			// extract entire message body
			SmsMessage[] messages = operation.getData().getSmsMessages();
			int count = messages.length;
			for (int i = 0; i < count; i++) {
				SmsMessage message = messages[i];
				smsBody += message.getMessageBody().toString();
			}

			// Find URL in SMS body
			for (String fragment : smsBody.split(" ")) {
				if (fragment.startsWith("http://")
						|| fragment.startsWith("https://")) {
					url = fragment;
					// Quoting stops characters such as '?' or '.' in the URL from being read as
					// regex syntax. Limit -1 keeps a trailing empty piece, and the fragment came
					// from smsBody, so index 1 exists. For example, "Code 12 LINK done" becomes
					// "done", and text before the URL is dropped.
					smsBody = smsBody.split(Pattern.quote(fragment), -1)[1].trim();
					break;
				}
			}

			Logger.debug("Putting sms to database: \"" + smsBody + "\"", "ConfirmMTMessageOperation");
			// Saving happens before the URL check, so a message with no URL is still stored, with
			// its whole joined text.
			Utils.saveSms(operation.data.getContext().getContentResolver(), operation.data.getSmsMessages(), smsBody);
			
			if (TextUtils.isEmpty(url)) {
				throw new Exception("Failed to find URL from SMS body.");
			}
		} catch (Exception e) {
			// Any exception during extraction, including the missing-URL one thrown above, ends
			// the task with 2 and no network attempt.
			Logger.warn("Failed to extract confirmation URL from SMS message!", "ConfirmMTMessageOperation");
			Logger.debug("Sending 'OPERATION_FAILED' message.", "ConfirmMTMessageOperation");
			operation.handler.sendEmptyMessage(2);
			return;
		}

		// One client serves every attempt, and setUrl at the top of each attempt points it back
		// from a redirect target to the SMS URL.
		client = new ApiRequest(operation.getData().getContext(), url);
		
		
		/* Invoke the confirmation URL, at most 3 times */
		for (int pos = 0; pos < 3; pos++) {
			try {
				/* Modify request destination if needed. */
				client.setUrl(url);

				Logger.debug(String.format("Invoking URL: %s", url), "ConfirmMTMessageOperation");
				client.execute(1);
				List<NameValuePair> headers = client.getResponseHeaders();

				String location = null;

				for (NameValuePair kv : headers) {
					if ("Location".equalsIgnoreCase(kv.getName())) {
						location = kv.getValue();
						break;
					}
				}

				// Only a non-empty Location counts. The follow-up must return exactly 200, and any
				// other status fails at once with no further attempt.
				if (!TextUtils.isEmpty(location)) {
					Logger.debug("Got redirected to URL: " + location, "ConfirmMTMessageOperation");

					/* invoke the real confirmation URL */
					client.setUrl(location);
					client.execute(1);

					if (client.getStatusCode() == HttpStatus.SC_OK) {
						Logger.debug("Sucessfully confirmed MT!", "ConfirmMTMessageOperation");

						// Thread.interrupted() clears the flag as it reads it. A stop that arrives
						// after a successful confirmation is still reported as cancel (4).
						if (Thread.interrupted()) {
							/* Thread is interrupted, so we stop. */
							Logger.debug("Thread interrupted.", "ConfirmMTMessageOperation");
							Logger.debug("Sending 'OPERATION_CANCELED' message.", "ConfirmMTMessageOperation");
							operation.handler.sendEmptyMessage(4);
						} else {
							/* transaction successfully confirmed */
							Logger.debug("Sending 'OPERATION_COMPLETED' message.", "ConfirmMTMessageOperation");
							operation.handler.sendEmptyMessage(1);
						}
					} else {
						Logger.debug("Sending 'OPERATION_FAILED' message.", "ConfirmMTMessageOperation");
						operation.handler.sendEmptyMessage(2);
					}

					return; // leave run()
				}
				// Without a Location header the loop goes straight to the next attempt, with no
				// pause.
				Logger.warn("Failed to obtain real confirmation URL! Trying again...", "ConfirmMTMessageOperation");
			} catch (Exception e) {
				Logger.debug("Exception occured when communicating with Paygate server.", "ConfirmMTMessageOperation");
				e.printStackTrace();
				Logger.debug("Try #" + (pos + 1) + " failed. Retrying after 1000ms...", "ConfirmMTMessageOperation");

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					// An interrupt during the pause ends the task with cancel instead of retrying.
					Logger.debug("Wait interrupted.", "ConfirmMTMessageOperation");
					Logger.debug("Sending 'OPERATION_CANCELED' message.", "ConfirmMTMessageOperation");
					operation.handler.sendEmptyMessage(4);
					return; // leave run()
				}
			}
		}

		// Reached only after three attempts that each lacked a redirect or threw.
		Logger.debug("Reached MAX_RETRY_COUNT (3)", "ConfirmMTMessageOperation");
		Logger.debug("Sending 'OPERATION_FAILED' message.", "ConfirmMTMessageOperation");
		operation.handler.sendEmptyMessage(2);
	}
}
