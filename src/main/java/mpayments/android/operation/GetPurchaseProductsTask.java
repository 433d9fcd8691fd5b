/*
 * Requests the package list for the current device and carrier, retrying up to five times two
 * seconds apart, and posts one result code to the operation's handler. The request carries the API
 * key, either country=jp (for MCC 440) or mccmnc, and accesschannel=android. A non-empty response
 * is parsed, filtered by carrier and stored on the operation's data, and its status then decides
 * between completed and failed. An interrupt is acted on after a parse and during the pause, and
 * produces the cancel code.
 */
package mpayments.android.operation;

import android.text.TextUtils;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidServiceInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;

import javax.net.ssl.SSLException;

import org.json.JSONException;

class GetPurchaseProductsTask implements Runnable {

    final GetPurchaseProductsOperation operation;

    @Override
    public void run() {

        // This URL is only logged; the request itself is built below with a scheme chosen by the
        // SMS-pending flag, http when pending and https otherwise.
        String url = "https://api.payments.example/api/payment/1_2/packages/";

        Logger.verbose(url, "GetPurchaseProductsOperation");

        HttpClient apiRequest;

        if (operation.data.getSmsPending()) {
            apiRequest = new ApiRequest(operation.getData().getContext(), "http://api.payments.example/api/payment/1_2/packages/");
        } else {
            apiRequest = new ApiRequest(operation.getData().getContext(), "https://api.payments.example/api/payment/1_2/packages/");
        }

        String countryCode = DeviceInfo.getMcc();
        String telOperatorCode = DeviceInfo.getMnc();

        apiRequest.addParameter("apikey", operation.getData().getPurchaseRequest().getApiKey());

        // The MCC comparison ignores case. With 440 no MNC is sent; otherwise MCC and MNC are
        // concatenated, so MCC 310 and MNC 260 give mccmnc=310260.
        if (countryCode.equalsIgnoreCase("440")) {

            Logger.debug("Sending parameters COUNTRY=\"jp\"", "GetPurchaseProductsOperation");
            apiRequest.addParameter("country", "jp");

        } else {

            Logger.debug("Sending parameters MCC=" + countryCode + ", MNC=" + telOperatorCode, "GetPurchaseProductsOperation");

            apiRequest.addParameter("mccmnc", countryCode + telOperatorCode);

        }
        apiRequest.addParameter("accesschannel", "android");

        int retryCount = 0;
        int MAX_RETRY_COUNT = 5;
        // At most five tries, with retryCount going from 0 to 4. A try fails when the response is
        // empty, cannot be parsed or throws, and a null parser result also leads to another try.
        // After the fifth failure the loop exits and sends OPERATION_FAILED.
        while (retryCount < MAX_RETRY_COUNT) {
            try {

                apiRequest.setMethod(1);

                // if we have response and can parse responses, we receive list
                // of packages to the parser, and parser fills the
                // serviceResponse object
                String responseString = apiRequest.execute();

                if (!TextUtils.isEmpty(responseString)) {

                    Logger.debug(responseString);

                    AndroidServiceInfoDTO serviceResponse = ResponseParser.parsePackages(responseString);

                    // remove packages based on the carrier; we use MNC to find it
                    operation.filterByCarrier(serviceResponse);

                    if (serviceResponse != null) {

                        // The service info is stored before the interrupt check, so even a
                        // cancelled run leaves the fetched data on the operation.
                        operation.data.setServiceInfo(serviceResponse);

                        // The interrupt flag is checked (and cleared) only after a successful
                        // parse. If a try fails instead, the flag is still set and makes the sleep
                        // below throw.
                        if (Thread.interrupted()) {

                            Logger.debug("Operation interrupted.", "GetPurchaseProductsOperation");

                            Logger.debug("Sending 'OPERATION_CANCELED' message", "GetPurchaseProductsOperation");

                            operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_CANCELED);

                            return;
                        }

                        // Any status other than STATUS_OK ends with OPERATION_FAILED right away,
                        // without retrying.
                        if (ApiConstants.STATUS_OK.equals(serviceResponse.getStatus())) {

                            Logger.debug("Sending 'OPERATION_COMPLETED' message.", "GetPurchaseProductsOperation");

                            operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_COMPLETED);

                            return;
                        } else {
                            Logger.debug("Status is '" + serviceResponse.getStatus() + "'.", "GetPurchaseProductsOperation");

                            Logger.debug("Sending 'OPERATION_FAILED' message.", "GetPurchaseProductsOperation");

                            operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);

                            return;
                        }

                    }
                }

            } catch (SSLException e) {

                // Errors are logged and printed, and then the try is counted and retried after the
                // pause.
                Logger.debug("Error during executing SSL request.", "GetPurchaseProductsOperation");

                e.printStackTrace();
            } catch (JSONException e) {

                Logger.debug("Error during response parsing.", "GetPurchaseProductsOperation");
                e.printStackTrace();

            } catch (Exception e) {

                Logger.debug("Unexpected exception.", "GetPurchaseProductsOperation");
                e.printStackTrace();
            }

            Logger.debug("Try #" + (retryCount + 1) + " failed. Retrying after 2000ms...", "GetPurchaseProductsOperation");

            try {
                // An interrupt during the 2000 ms pause cancels the whole fetch instead of
                // retrying.
                Thread.sleep(2000);
            } catch (InterruptedException e) {

                Logger.debug("Wait interrupted.", "GetPurchaseProductsOperation");

                Logger.debug("Sending 'OPERATION_CANCELED' message", "GetPurchaseProductsOperation");

                operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_CANCELED);

                return;
            }

            retryCount++;
        }

        Logger.debug("Reached MAX_RETRY_COUNT (" + MAX_RETRY_COUNT + ")", "GetPurchaseProductsOperation");

        Logger.debug("Sending 'OPERATION_FAILED' message.", "GetPurchaseProductsOperation");

        operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);

    }

    GetPurchaseProductsTask(GetPurchaseProductsOperation operation) {
        this.operation = operation;
    }
}
