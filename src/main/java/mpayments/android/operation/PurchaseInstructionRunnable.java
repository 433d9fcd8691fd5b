/*
 * Polls the server for one transaction's status on a background thread and ends by posting one
 * completed, failed or canceled message to the owner's handler. Each try parses the reply and
 * returns on a success or failure state; otherwise it sleeps 2000 ms and retries, up to 50 tries,
 * then reports failure. An interrupt is reported as a cancel, and once 60000 ms pass since
 * dismissedAt with no wait dialog it asks the handler to show one.
 */
package mpayments.android.operation;

import android.text.TextUtils;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class PurchaseInstructionRunnable implements Runnable {

    final GetPurchaseInstructionOperation owner;

    PurchaseInstructionRunnable(GetPurchaseInstructionOperation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // dismissedAt starts the 60 s count for the wait dialog; WaitButtonClickListener resets it
        // when the user chooses to keep waiting.
        owner.dismissedAt = System.currentTimeMillis();
        String transactionId = owner.getData().getTransactionId();
        HttpClient httpClient;
        // The data's getSmsPending flag picks which of two endpoints is polled; both end with the
        // transaction id.
        if (this.owner.data.getSmsPending()) {
            httpClient = new ApiRequest(owner.getData().getContext(),
                    "http://api.acmepay.example/api/payment/1_2/transaction/" + transactionId);
        } else {
            httpClient = new ApiRequest(owner.getData().getContext(),
                    "https://api.acmepay.example/api/payment/1_2/transaction/" + transactionId);
        }
        // Poll the transaction status until it is resolved or the retries run out.
        for (int i = 0; i < 50; i++) {
            try {
                httpClient.setMethod(1);
                final String response = httpClient.execute();
                // An empty reply, a null parse result or an action equal to the text "null" skips
                // every check below and counts as a failed try.
                if (!TextUtils.isEmpty(response)) {
                    Logger.log(response);
                    final AndroidTransactionInfoDTO androidTransactionInfo
                            = ResponseParser.parseSessionResponse(response);
                    if (androidTransactionInfo != null
                            && !androidTransactionInfo.getAction().equalsIgnoreCase("null")) {
                        Logger.log("Received paymentInitialization with status '"
                                + androidTransactionInfo.getStatus() + "'",
                                "GetPurchaseInstructionOperation");
                        // Thread.interrupted() also clears the flag. It is tested only after a
                        // usable reply; an interrupt during a failing try is caught by the sleep
                        // below, which then throws at once.
                        if (Thread.interrupted()) {
                            Logger.log("Thread interrupted.",
                                    "GetPurchaseInstructionOperation");
                            Logger.log("Sending 'OPERATION_CANCELED' message.",
                                    "GetPurchaseInstructionOperation");
                            owner.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_CANCELED);
                            return;
                        }
                        // Success needs a completed status, a non-empty action and a success
                        // session status together, ignoring case; the parsed info is stored in the
                        // data before the message is sent.
                        if (androidTransactionInfo.getStatus().equalsIgnoreCase(
                                ApiConstants.STATUS_COMPLETED) && !TextUtils.isEmpty(androidTransactionInfo.getAction())
                                && androidTransactionInfo.getSessionStatus().equalsIgnoreCase(
                                ApiConstants.RESULT_SUCCESS)) {
                            owner.getData().setSessionResponse(androidTransactionInfo);
                            Logger.log("Sending 'OPERATION_COMPLETED' message.",
                                    "GetPurchaseInstructionOperation");
                            owner.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_COMPLETED);
                            return;
                        }
                        // Failure is a status other than success that is failed or error, or a
                        // failed session status. For example, a completed status with a failed
                        // session status misses the success branch and ends here; any other mix
                        // keeps polling.
                        if (!androidTransactionInfo.getStatus().equalsIgnoreCase(
                                ApiConstants.RESULT_SUCCESS) &&
                                (androidTransactionInfo.getStatus().equalsIgnoreCase(ApiConstants.STATUS_FAILED)
                                        || androidTransactionInfo.getStatus().equalsIgnoreCase(
                                        ApiConstants.STATUS_ERROR) || androidTransactionInfo.getSessionStatus()
                                        .equalsIgnoreCase(ApiConstants.RESULT_FAILED))) {
                            Logger.log("Sending 'OPERATION_FAILED' message.",
                                    "GetPurchaseInstructionOperation");
                            owner.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
                            return;
                        }
                    }
                }
            } catch (SSLException e) {
                // Exceptions only end the current try; the loop still sleeps and then sends the
                // next request.
                Logger.log("Error during executing SSL request.",
                        "GetPurchaseInstructionOperation");
                e.printStackTrace();
            } catch (JSONException e) {
                Logger.log("Exception ocurred when parsing response.",
                        "GetPurchaseInstructionOperation");
                e.printStackTrace();
            } catch (Exception e) {
                Logger.log("Exception occured when communicating with Acmepay server.",
                        "GetPurchaseInstructionOperation");
                e.printStackTrace();
            }
            Logger.log("Try #" + (i + 1) + " failed. Retrying after 2000ms...",
                    "GetPurchaseInstructionOperation");
            try {
                // 50 tries with a 2000 ms sleep after each mean at least 100 s of waiting before
                // the final failure, plus request time.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                Logger.log("Wait interrupted.",
                        "GetPurchaseInstructionOperation");
                Logger.log("Sending 'OPERATION_CANCELED' message.",
                        "GetPurchaseInstructionOperation");
                // The handler logs and drops this cancel if the owner is already stopped.
                owner.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_CANCELED);
                return;
            }
            // The null test keeps this from being sent after every sleep while a dialog is up.
            // With dismissedAt at 0 and fast requests, the check first passes after about 30
            // sleeps of 2000 ms.
            if (System.currentTimeMillis() - owner.dismissedAt >= 60000L
                    && owner.waitDialogRef == null) {
                Logger.log("Wait time (60000ms) exceeded.",
                        "GetPurchaseInstructionOperation");
                Logger.log("Sending 'OPERATION_SHOW_WAIT_DIALOG' message",
                        "GetPurchaseInstructionOperation");
                owner.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_SHOW_WAIT_DIALOG);
            }
        }
        Logger.log("Reached MAX_RETRY_COUNT (50)",
                "GetPurchaseInstructionOperation");
        Logger.log("Sending 'OPERATION_FAILED' message.",
                "GetPurchaseInstructionOperation");
        // Running out of tries is reported with the same message as a server-side failure.
        owner.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);
    }

}
