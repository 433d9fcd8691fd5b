/*
 * Polls a transaction's status on a background thread for the CheckTransactionStatusOperation it
 * is given, and reports each outcome to that operation's handler as an empty message. Each pass
 * sends a request through the operation's shared requestSender, parses the reply, stores it on the
 * operation's data and maps the session status to a message code. Final statuses end the loop,
 * while pending or waiting statuses keep it going. Between passes it sleeps two seconds, and once
 * 45 seconds have passed since it started it asks for a wait dialog. An interrupt ends polling
 * with the cancel code.
 */
package c.mpayments.android.operation.dialog;

import android.text.TextUtils;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;

import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class CheckStatusRunnable implements Runnable {

    /**
     * Shared with the operation: this runnable writes lastUpdateTime and statusUrl on it, and
     * reads data, requestSender, handler, waitDialogRef and awaitingResult.
     */
    final CheckTransactionStatusOperation operation;

    @Override
    public void run() {

        // seconds between two status checks
        int delay = 2;

        // This is the start point for the 45000 ms wait-dialog check below and is set only here,
        // so once 45 s have passed, every later pass meets the time condition.
        operation.lastUpdateTime = System.currentTimeMillis();

        String transactionId = operation.getData().getTransactionId();

        Logger.debug("Transaction id: " + transactionId, "CheckTransactionStatusOperation");

        // The scheme depends on the SMS-pending flag: http when pending, https otherwise, with the
        // transaction id appended to the same path either way.
        if (operation.data.getSmsPending()) {
            operation.statusUrl = "http://api.payments.example/api/payment/1_2/transaction/" + transactionId;
        } else {
            operation.statusUrl = "https://api.payments.example/api/payment/1_2/transaction/" + transactionId;
        }

        // Set once before the loop, so every pass queries the same URL.
        operation.requestSender.setUrl(operation.statusUrl);

        int retryCount = 0;
        // Thread.interrupted() clears the flag as it reads it. An interrupt seen here leaves the
        // loop and falls through to the cancel message (code 4) at the end.
        while (!Thread.interrupted()) {
            try {
                operation.requestSender.setMethod(1);

                String responseString = operation.requestSender.execute();

                // An empty response or a null parser result sends no message. The pass still
                // counts as a try, and the loop sleeps and repeats.
                if (!TextUtils.isEmpty(responseString)) {

                    Logger.verbose(responseString);

                    AndroidTransactionInfoDTO transactionInfo = ResponseParser.parseSessionResponse(responseString);

                    if (transactionInfo != null) {

                        operation.getData().setSecondaryResponse(transactionInfo);

                        Logger.debug("Transaction status is '" + transactionInfo.getSessionStatus() + "'.", "CheckTransactionStatusOperation");

                        // Statuses are compared ignoring case. Success sends code 1, and failed or
                        // error sends code 2; both return and end polling. Pending and waiting
                        // both send code 3 and keep polling, and any other status is treated as a
                        // failure.
                        if (transactionInfo.getSessionStatus().equalsIgnoreCase(ApiConstants.TRANSACTION_STATUS_SUCCESS)) {

                            Logger.debug("Sending 'OPERATION_COMPLETE' message.", "CheckTransactionStatusOperation");

                            operation.handler.sendEmptyMessage(1);

                            return;
                        } else if (transactionInfo.getSessionStatus().equalsIgnoreCase(ApiConstants.TRANSACTION_STATUS_FAILED) || transactionInfo.getSessionStatus().equalsIgnoreCase(ApiConstants.TRANSACTION_STATUS_ERROR)) {

                            Logger.debug("Sending 'OPERATION_FAILED' message.", "CheckTransactionStatusOperation");

                            operation.handler.sendEmptyMessage(2);

                            return;
                        } else if (transactionInfo.getSessionStatus().equalsIgnoreCase(ApiConstants.TRANSACTION_STATUS_PENDING)) {

                            Logger.debug("Sending 'OPERATION_PENDING' message.", "CheckTransactionStatusOperation");

                            // keep checking after notifying the handler
                            operation.handler.sendEmptyMessage(3);

                        } else if (transactionInfo.getSessionStatus().equalsIgnoreCase(ApiConstants.TRANSACTION_STATUS_WAITING)) {
                            Logger.debug("Sending 'OPERATION_PENDING' message.", "CheckTransactionStatusOperation");

                            operation.handler.sendEmptyMessage(3);

                        } else {

                            Logger.debug("Sending 'OPERATION_FAILED' message.", "CheckTransactionStatusOperation");

                            operation.handler.sendEmptyMessage(2);

                            return;
                        }

                    }

                }
            } catch (SSLException e) {

                // Exceptions are logged and swallowed, so a network or parse error just counts as
                // another try and never stops polling by itself.
                Logger.debug("Error during executing SSL request.", "CheckTransactionStatusOperation");

                Logger.logException(e);
            } catch (JSONException e) {

                Logger.debug("Error parsing server response.", "CheckTransactionStatusOperation");

                Logger.logException(e);

            } catch (Exception e) {

                Logger.debug("Unexpected exception.", "CheckTransactionStatusOperation");

                Logger.logException(e);
            }

            // retryCount only feeds the log line, and there is no upper bound. After the third
            // pass the log reads 'Try #3 completed. Waiting 2 seconds for next try...'.
            retryCount++;
            Logger.debug(String.format(Locale.ENGLISH, "Try #%d completed. Waiting %d seconds for next try...", retryCount, delay), "CheckTransactionStatusOperation");

            try {
                // An interrupt during sleep throws here instead of reaching the loop condition, so
                // this path needs its own cancel message and return.
                Thread.sleep(delay * 1000L);
            } catch (InterruptedException e) {

                Logger.debug("Thread interrupted. Sending 'OPERATION_CANCELED' message.", "CheckTransactionStatusOperation");

                operation.handler.sendEmptyMessage(4);
                return;
            }

            long diffMs = System.currentTimeMillis() - operation.lastUpdateTime;

            // Example: polling starts at t0 and passes run about 2 s apart plus request time. Once
            // now minus t0 reaches 45000 ms, code 5 is sent on this pass and on every later pass,
            // as long as waitDialogRef is null and awaitingResult is true.
            if (diffMs >= 45000 && operation.waitDialogRef == null && operation.awaitingResult) {
                Logger.debug("Wait time (45000ms) exceeded.", "CheckTransactionStatusOperation");
                Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "CheckTransactionStatusOperation");

                operation.handler.sendEmptyMessage(5);
            }

        }

        Logger.debug("Thread interrupted. Sending 'OPERATION_CANCELED' message.", "CheckTransactionStatusOperation");

        operation.handler.sendEmptyMessage(4);

    }

    CheckStatusRunnable(CheckTransactionStatusOperation operation) {
        this.operation = operation;
    }
}
