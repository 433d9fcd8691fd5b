/*
 * Reads the bundled configuration, asks ResponseParser for the entry matching the device's MCC and
 * MNC, stores the result on the operation's data and posts completed or failed to the handler. The
 * task runs once, with no retry.
 */
package mpayments.android.operation;

import c.mpayments.android.purchase.ResponseParser;
import c.mpayments.android.dto.AndroidServiceInfoDTO;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.Logger;

class ParseOfflinePurchaseConfigurationTask implements Runnable {

    final ParseOfflinePurchaseConfigurationOperation operation;

    @Override
    public void run() {

        String countryCode = DeviceInfo.getMcc();
        String telOperatorCode = DeviceInfo.getMnc();

        AndroidServiceInfoDTO serviceResponse = null;

        try {
            String json = operation.readServiceConfig();

            Logger.debug("Trying to find offline instruction for parameters MCC=" + countryCode + ", MNC=" + telOperatorCode, "ParseOfflinePurchaseConfigurationOperation");

            // if we have response and can parse responses, we receive list
            // of packages to the parser, and parser fills the serviceResponse
            // object
            serviceResponse = ResponseParser
                    .parseServiceInfo(json, countryCode, telOperatorCode);

            // Kept on failure too: its status names what did not match.
            operation.data.setServiceInfo(serviceResponse);

            // Success needs all four conditions: a parsed result, a non-null package list, an API
            // key equal to the request's key ignoring case, and at least one package. Example: a
            // match with two packages but a different key sends OPERATION_FAILED.
            if (serviceResponse == null || serviceResponse.getPackages() == null
                    || !operation.getData().getPurchaseRequest().getApiKey()
                    .equalsIgnoreCase(serviceResponse.getApiKey())
                    || serviceResponse.getPackages().size() <= 0) {

                operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);

            } else {
                Logger.debug(serviceResponse.toString(), "ParseOfflinePurchaseConfigurationOperation");

                operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_COMPLETED);
            }
        } catch (Exception e) {

            // Any exception from reading or parsing ends as OPERATION_FAILED, so every run posts
            // exactly one code.
            e.printStackTrace();

            operation.handler.sendEmptyMessage(PaymentInitializationOperation.OPERATION_FAILED);

        }

    }

    ParseOfflinePurchaseConfigurationTask(ParseOfflinePurchaseConfigurationOperation operation) {
        this.operation = operation;
    }
}
