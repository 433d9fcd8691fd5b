/*
 * Reacts to the end of payment initialization for a one-time payment. Success starts fetching
 * purchase instructions, whose result goes to the handler's instructionsListener. Failure either
 * asks the user for a phone number, when the payment status says one is required, or shows a
 * failure message. Cancel shows a cancel message. Each new operation is registered as current with
 * the handler before it runs.
 */
package c.mpayments.android.offline;


import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowGetPhoneNumberOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.GetPurchaseInstructionOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class PaymentInitCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    PaymentInitCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    @Override
    public void onSuccess()
    {
        Logger.log("Payment initialization operation COMPLETED.");

        GetPurchaseInstructionOperation next = new GetPurchaseInstructionOperation(payment.instructionsListener, payment.session);

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onFailure()
    {
        Logger.log("Payment initialization operation FAILED.");

        String title = ResourceUtils.getString(payment.activityRef.get(), "purchase_unsuccessfull");
        String message = ResourceUtils.getString(payment.activityRef.get(), "purchase_init_fail");

        // With no payment status, the generic init-fail text stays. The two phone-number statuses
        // are matched ignoring case, and STATUS_INIT_ERROR is matched exactly. Any other status
        // also keeps the generic text.
        if (payment.session.getPaymentStatus() != null)
        {
            // The operator needs the phone number before the payment can be initialized
            if (payment.session.getPaymentStatus().getStatus().equalsIgnoreCase(ApiConstants.STATUS_MSISDN_REQUIRED)
                    || payment.session.getPaymentStatus().getStatus().equalsIgnoreCase(ApiConstants.STATUS_PHONE_NUMBER_REQUIRED))
            {
                Logger.log("MSISDN is requered. Trying to get phone number from user.", "CentiliPaymentService");

                ShowGetPhoneNumberOperation next = new ShowGetPhoneNumberOperation(payment.phoneNumberListener, payment.session);
                
                payment.setCurrentOperation(next);
                next.run();
                // Returning skips the failure message entirely. The phone-number dialog takes over
                // and reports to phoneNumberListener, so the user sees no failure here.
                return;
            }
            else if (payment.session.getPaymentStatus().getStatus().equals(ApiConstants.STATUS_INIT_ERROR))
            {
                message = ResourceUtils.getString(payment.activityRef.get(), "purchase_init_error_status");
            }
        }

        // For STATUS_INIT_ERROR, for example, the text is the error-status line, a newline, then
        // the nothing-charged note.
        String fullMessage = message
                             + "\n" + ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note");

        ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

        next.setTitle(title);
        next.setMessage(fullMessage);

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onCancel()
    {
        Logger.log("Payment initialization operation CANCELED.");

        String title = ResourceUtils.getString(payment.activityRef.get(), "purchase_canceled");
        String message = ResourceUtils.getString(payment.activityRef.get(),
                                         "purchase_has_been_canceled") + "\n"
                                                                                    + ResourceUtils.getString(
                                                                                                       payment.activityRef.get(),
                                                                                                       "nothing_charged_note");

        // Cancel goes to canceledMessageListener, not failureMessageListener as a failure does.
        ShowMessageOperation next = new ShowMessageOperation(payment.canceledMessageListener, payment.session);

        next.setTitle(title);
        next.setMessage(message);

        payment.setCurrentOperation(next);
        next.run();
    }
}
