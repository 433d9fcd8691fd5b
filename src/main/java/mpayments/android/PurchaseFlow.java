/*
 * Static entry point for apps. startPurchase launches BillingActivity with the request and flow 1
 * or 2, depending on connectivity. setListener stores the listener that BillingActivity sends
 * results to for flows 1, 2 and 4. checkServiceAvailability runs the availability check on a new
 * thread and reports through a listener. getAvailabilityStatus is the blocking form: it logs a
 * readable name for the code and returns the code unchanged.
 */
package mpayments.android;

import android.content.Context;
import android.content.Intent;

import c.mpayments.android.fetchfailure.NoNetworkFetchError;
import c.mpayments.android.util.Logger;

public class PurchaseFlow {

    /**
     * One listener per process; each setListener call replaces the previous one.
     */
    private static PurchaseListener listener = null;
    private static boolean flowEnabled = true;

    public static PurchaseListener getListener() {
        return listener;
    }

    public static boolean isFlowEnabled() {
        return PurchaseFlow.flowEnabled;
    }

    /**
     * isLogEnabled reads PurchaseRequest's static flag, which starts as true, so without a
     * connection flow 2 is picked unless that flag is false.
     */
    public static void startPurchase(PurchaseRequest request, Context context) {
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra("c.mpayments.android.PURCHASE_REQUEST", request);
        // with a data connection use the online flow, otherwise the offline flow if the request permits it
        if (!new NoNetworkFetchError(context).isProblemPresent())
            intent.putExtra("c.mpayments.android.PURCHASE_FLOW", 1);
        else if (request.isLogEnabled())
            intent.putExtra("c.mpayments.android.PURCHASE_FLOW", 2);
        else
            intent.putExtra("c.mpayments.android.PURCHASE_FLOW", 1);
        // Needed because startActivity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setListener(PurchaseListener listener) {
        PurchaseFlow.listener = listener;
    }

    public static void checkServiceAvailability(String apiKey, Context context, AvailabilityListener listener) {
        // Returns at once; the listener is called later on the new thread.
        new Thread(new AvailabilityTask(apiKey, context, listener)).start();
    }

    public static int getAvailabilityStatus(String apiKey, Context context) {
        int availability = new AvailabilityChecker(apiKey, context).checkAvailability();

        String result;
        // The name is used only for the log line; code 9 has no case here and logs as "UNKNOWN".
        switch (availability) {
            case 0: result = "SERVICE_AVAILABLE"; break;
            case 1: result = "SIM_CARD_NOT_PRESENT"; break;
            case 2: result = "IS_IN_AIRPLANE_MODE"; break;
            case 3: result = "INTERNET_NOT_AVAILABLE"; break;
            case 4: result = "MCC_AND_MNC_NOT_AVAILABLE"; break;
            case 5: result = "SERVICE_DOES_NOT_EXIST"; break;
            case 6: result = "SERVICE_DISABLED"; break;
            case 7: result = "SERVICE_UNAVAILABLE"; break;
            case 8: result = "COUNTRY_NOT_SUPPORTED"; break;
            case 10: result = "NETWORK_ON_MAIN_THREAD"; break;
            default: result = "UNKNOWN";
        }
        Logger.log("Service availability status is: " + result);
        return availability;
    }
}
