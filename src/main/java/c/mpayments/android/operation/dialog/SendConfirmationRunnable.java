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

class SendConfirmationRunnable implements Runnable {
    final SendConfirmationOperation operation;

    SendConfirmationRunnable(SendConfirmationOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        operation.startTime = System.currentTimeMillis();
        String tid = operation.getData().getSessionResponse().getTransactionId().toString();
        String url = "https://api.payprovider.example/1/api/dmb/transaction/" + tid;

        String apiKey = operation.getData().getPurchaseRequest().getApiKey();
        String confirmedMessage = "no";
        if (operation.dialogShown) {
            confirmedMessage = "yes";
        }

        HttpClient request = new ApiRequest(operation.getData().getContext(), url);

        request.addParameter("apikey", apiKey);
        request.addParameter("username", "username");
        request.addParameter("password", "password");
        request.addParameter("confirmed", confirmedMessage);
        request.addParameter("accesschannel", "android");

        Logger.debug(String.format("Sending parameters '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s'.", "apikey", apiKey,
                "username", "username", "password", "password", "confirmed", confirmedMessage, "accesschannel",
                "android"), "SendConfirmationOperation");

        for (int i = 0; i < 50; i++) {
            try {
                request.execute(2);
                String responseBody = request.getResponse();

                if (!TextUtils.isEmpty(responseBody)) {
                    Logger.debug(responseBody);

                    AndroidInstructionDTO response = ResponseParser.parseTransaction(responseBody);

                    if (response != null) {
                        Logger.debug("Received confirmation with status '" + response.getStatus() + "'",
                                "SendConfirmationOperation");

                        if (Thread.interrupted()) {
                            Logger.debug("Thread interrupted.", "SendConfirmationOperation");
                            Logger.debug("Sending 'OPERATION_CANCELED' message.", "SendConfirmationOperation");

                            operation.handler.sendEmptyMessage(4);
                            return;
                        }

                        // confirm
                        if (response.getStatus().equals(ApiConstants.STATUS_SUCCESS)) {
                            Logger.debug("Sending 'OPERATION_COMPLETED' message.", "SendConfirmationOperation");

                            operation.handler.sendEmptyMessage(1);
                            return;

                            // cannot confirm
                        } else if (!response.getStatus().equals(ApiConstants.STATUS_PENDING)) {
                            Logger.debug("Sending 'OPERATION_FAILED' message.", "SendConfirmationOperation");

                            operation.handler.sendEmptyMessage(2);
                            return;
                        }
                    }
                }
            } catch (SSLException e) {
                Logger.debug("Error during executing SSL request.", "SendConfirmationOperation");

                e.printStackTrace();

                request.setUrl("https://api.payprovider.example/1/api/dmb/transaction/" + tid);
                operation.data.setSmsPending(true);
            } catch (JSONException e) {
                Logger.debug("Exception ocurred when parsing response.", "SendConfirmationOperation");

                e.printStackTrace();
            } catch (Exception e) {
                Logger.debug("Exception occured when communicating with PayProvider server.", "SendConfirmationOperation");

                e.printStackTrace();
            }

            Logger.debug("Try #" + (i + 1) + " failed. Retrying after 2000ms...", "SendConfirmationOperation");

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Logger.debug("Wait interrupted.", "SendConfirmationOperation");
                Logger.debug("Sending 'OPERATION_CANCELED' message.", "SendConfirmationOperation");

                operation.handler.sendEmptyMessage(4);
                return;
            }

            if (System.currentTimeMillis() - operation.startTime >= 20000L) {
                if (operation.waitDialogRef == null) {
                    Logger.debug("Wait time (20000ms) exceeded.",
                            "SendConfirmationOperation");
                    Logger.debug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", "SendConfirmationOperation");

                    operation.handler.sendEmptyMessage(5);
                }
            }
        }

        Logger.debug("Reached MAX_RETRY_COUNT (50)", "SendConfirmationOperation");
        Logger.debug("Sending 'OPERATION_FAILED' message.", "SendConfirmationOperation");

        operation.handler.sendEmptyMessage(2);
    }
}
