package c.mpayments.android.operation.dialog;

import android.text.TextUtils;

import c.mpayments.android.dto.AndroidInstructionDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;
import c.mpayments.android.purchase.ResponseParser;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * Polls up to 50 times, 2000 ms apart: at most about 100 s plus request time. The first response
 * that parses to a transaction ends the task.
 */
class ContinueTransactionTask implements Runnable {
    final ContinueTransactionOperation operation;

    ContinueTransactionTask(ContinueTransactionOperation operation) {
        this.operation = operation;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        HttpClient client;
        String response = null;
        AndroidInstructionDTO transaction = null;

        // Start of the 20 s wait-dialog threshold. WaitDialogClickListener resets it.
        operation.startTime = System.currentTimeMillis();

        /* Prepare URL and parameter. */
        String parameter = operation.getData().getSessionResponse().getTransactionId().toString();
        String url = operation.data.getSmsPending() ? "http://api.paygate.example/api/payment/1_2/transaction/continue"
                : "https://api.paygate.example/api/payment/1_2/transaction/continue";

        /* setup HTTP client instance */
        client = new ApiRequest(operation.getData().getContext(), url);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The same client is reused for every try, so the parameter is added once.
        client.addParameter("transactionid", parameter);
        Logger.debug(String.format("Sending parameters '%s=%s'", "transactionid", parameter), "ContinueTransactionOperation");

        /* Execute HTTP request, at most 50 times */
        for (int pos = 0; pos < 50; pos++) {
            try {
                client.execute(2);
                // An empty response, or one that parses to null, is not an error. It falls through
                // to the sleep and the next try.
                if (!TextUtils.isEmpty(response = client.getResponse())) {
                    Logger.debug(response);
                    /* parse transaction status from response */
                    transaction = ResponseParser.parseTransaction(response);

                    if (null != transaction) {
                        /*
                         * We got a definitive response. We get the status and
						 * execute the user requested action.
						 */
                        Logger.debug("Received confirmation with status '" + transaction.getStatus() + "'", "ContinueTransactionOperation");

                        // Interruption is seen only after a definitive answer or during the sleep.
                        // Thread.interrupted() clears the flag.
                        if (Thread.interrupted()) {
                            /*
							 * Thread is interrupted. Inform the handler
							 * operation has been canceled and stop the
							 * operation - leave run().
							 */
                            Logger.debug("Thread interrupted.", "ContinueTransactionOperation");
                            Logger.debug("Sending 'OPERATION_CANCELED' message.", "ContinueTransactionOperation");
                            operation.handler.sendEmptyMessage(4);
                            return;
                        } else if (transaction.getStatus().equals(ApiConstants.STATUS_SUCCESS)) {
							/* transaction successfully confirmed */
                            Logger.debug("Sending 'OPERATION_COMPLETED' message.", "ContinueTransactionOperation");
                            operation.handler.sendEmptyMessage(1);
                        } else {
							/*
							 * Send FAILED message to the handler so that proper
							 * message can be displayed to the user.
							 */
                            Logger.debug("Sending 'OPERATION_FAILED' message.", "ContinueTransactionOperation");
                            operation.handler.sendEmptyMessage(2);
                        }

						/* return from run() method and finish the thread */
                        return;
                    }
                }
            } catch (SSLException e) {
				/*
				 * We want to catch SSL exceptions separately so that they
				 * are reported as such; the request is retried over the
				 * same secure connection.
				 */
                Logger.debug("Error during executing SSL request.", "ContinueTransactionOperation");
                e.printStackTrace();
            } catch (JSONException e) {
                Logger.debug("Exception ocurred when parsing response.", "ContinueTransactionOperation");
                e.printStackTrace();
            } catch (Exception e) {
                Logger.debug("Exception occured when communicating with Paygate server.", "ContinueTransactionOperation");
                e.printStackTrace();
            }
            // Every try without a definitive answer waits 2000 ms, whether or not it threw.
            Logger.debug("Try #" + (pos + 1) + " failed. Retrying after 2000ms...",
                    "ContinueTransactionOperation");

            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                Logger.debug("Wait interrupted.", "ContinueTransactionOperation");
                Logger.debug("Sending 'OPERATION_CANCELED' message.", "ContinueTransactionOperation");
                operation.handler.sendEmptyMessage(4);
                return; // leave run()
            }

            // Checked after each sleep. With fast requests, roughly the 10th try reaches 20000 ms
            // and sends code 5. waitDialogRef stays null until the handler runs, or again after
            // Wait or Cancel clears it, so code 5 can be sent more than once.
            if (System.currentTimeMillis() - operation.startTime >= 20000L) {
                if (operation.waitDialogRef == null) {
                    Logger.debug("Wait time (20000ms) exceeded.", "ContinueTransactionOperation");

                    Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "ContinueTransactionOperation");
                    operation.handler.sendEmptyMessage(5);
                }
            }
        }
        // All 50 tries passed without a definitive answer.
        Logger.debug("Reached MAX_RETRY_COUNT (50)", "ContinueTransactionOperation");
        Logger.debug("Sending 'OPERATION_FAILED' message.", "ContinueTransactionOperation");
        operation.handler.sendEmptyMessage(2);
    }
}
