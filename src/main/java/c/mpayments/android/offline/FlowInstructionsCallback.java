/*
 * Continues a one-time payment once the purchase-instructions step ends. On success it reads the
 * action from the session response and starts the matching next step: SMS send, confirmation
 * dialog, status-check SMS, mobile-network check or PIN dialog. Any other action gets a failure
 * message. Failure and cancel each show a message built from string resources. Every branch
 * registers the new operation as the handler's current operation before running it. The listener
 * each step reports to comes from the handler's fields.
 */
package c.mpayments.android.offline;


import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.EnsureMobileNetworkOperation;
import c.mpayments.android.operation.dialog.ShowConfirmationDialogOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.ShowPinDialogOperation;
import c.mpayments.android.operation.dialog.SmsSendOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class FlowInstructionsCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    FlowInstructionsCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    /**
     * Needs a session response with a non-null action, since every branch calls getAction() on it.
     * The send-SMS, confirm and check actions must match exactly, while the network and PIN
     * actions are matched ignoring case. The first match wins, and any other action falls through
     * to the failure branch at the end.
     */
    @Override
    public void onSuccess()
    {
        // Continue with the operation matching the flow returned by the instructions
        if (payment.session.getSessionResponse().getAction().equals(ApiConstants.FLOW_SEND_SMS))
        {
            String message = ResourceUtils.getString(payment.activityRef.get(), "processing_please_wait") + "\n"
                    + ResourceUtils.getString(payment.activityRef.get(), "processing2");

            payment.session.setProgressMessage(message);

            message = ResourceUtils.getString(payment.activityRef.get(), "processing_please_wait") + "\n"
                    + ResourceUtils.getString(payment.activityRef.get(), "processing3");

            payment.session.setProgressMessage(message);
            // Once the dialog is not cancelable, a back press no longer cancels it, so its cancel
            // listener is not triggered while the SMS step runs.
            payment.session.getDialog().setCancelable(false);

            // The SMS result goes to smsExpectListener here. The CHECK flow below uses the same
            // operation with smsSendListener.
            SmsSendOperation next = new SmsSendOperation(payment.smsExpectListener, payment.session, payment.session.getEnabled());

            // The operation is registered as current before run(). If run() moves the flow on and
            // registers a successor, that successor is therefore not overwritten afterwards.
            payment.setCurrentOperation(next);
            next.run();
        }
        else if (payment.session.getSessionResponse().getAction().equals(ApiConstants.FLOW_CONFIRM))
        {
            ShowConfirmationDialogOperation next = new ShowConfirmationDialogOperation(payment.confirmationDialogListener, payment.session);

            payment.setCurrentOperation(next);
            next.run();
        }
        else if (payment.session.getSessionResponse().getAction().equals(ApiConstants.FLOW_CHECK))
        {
            String message = ResourceUtils.getString(payment.activityRef.get(), "processing_please_wait") + "\n"
                    + ResourceUtils.getString(payment.activityRef.get(), "processing3");

            payment.session.setProgressMessage(message);
            // As in the send-SMS branch, back presses stop cancelling the dialog for the rest of
            // this check step.
            payment.session.getDialog().setCancelable(false);
            payment.session.setProgressMessage(message);

            SmsSendOperation next = new SmsSendOperation(payment.smsSendListener, payment.session, payment.session.getEnabled());

            payment.setCurrentOperation(next);
            next.run();
        }
        else if (payment.session.getSessionResponse().getAction().equalsIgnoreCase(ApiConstants.FLOW_NETWORK))
        {
            // After the mobile-network step, mobileDataListener takes over the flow.
            AbstractOperation next = new EnsureMobileNetworkOperation(payment.mobileDataListener, payment.session);

            payment.setCurrentOperation(next);
            next.run();
        }
        else if (payment.session.getSessionResponse().getAction().equalsIgnoreCase(ApiConstants.FLOW_PIN))
        {
            // The PIN dialog reports to pinListener.
            AbstractOperation next = new ShowPinDialogOperation(payment.pinListener, payment.session);

            payment.setCurrentOperation(next);
            next.run();
        }
        else
        {
            // An unknown action is treated as a failure: the user is told nothing was charged, and
            // failureMessageListener receives the outcome.
            Logger.log("Received unhandled FLOW: " + payment.session.getSessionResponse().getAction() + ". Purchase FAILED.");

            String title = ResourceUtils.getString(payment.activityRef.get(), "purchase_unsuccessfull");
            String message = ResourceUtils.getString(payment.activityRef.get(), "purchase_init_error_status")
                    + "\n" + ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note");

            ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

            next.setTitle(title);
            next.setMessage(message);

            payment.setCurrentOperation(next);
            next.run();
        }
    }

    /**
     * The message starts as the generic init-fail text. It switches to the error-status text only
     * when a session response exists and its status equals STATUS_INSTRUCTIONS_ERROR exactly. In
     * both cases the nothing-charged note follows on a new line.
     */
    @Override
    public void onFailure()
    {
        Logger.log("Get instructions operation FAILED.");

        String title = ResourceUtils.getString(payment.activityRef.get(), "purchase_unsuccessfull");
        String message = ResourceUtils.getString(payment.activityRef.get(), "purchase_init_fail");

        if (payment.session.getSessionResponse() != null)
        {
            if (payment.session.getSessionResponse().getStatus().equals(ApiConstants.STATUS_INSTRUCTIONS_ERROR))
            {
                message = ResourceUtils.getString(payment.activityRef.get(), "purchase_init_error_status");
            }
        }

        String fullMessage = message + "\n"
                             + ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note");

        ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

        next.setTitle(title);
        next.setMessage(fullMessage);

        payment.setCurrentOperation(next);
        next.run();
    }

    /**
     * Builds the cancel text as the has-been-canceled line plus the nothing-charged note on a new
     * line, shown under the canceled title.
     */
    @Override
    public void onCancel()
    {
        Logger.log("Get instructions operation CANCELED.");

        String title = ResourceUtils.getString(payment.activityRef.get(), "purchase_canceled");
        String message = ResourceUtils.getString(payment.activityRef.get(),
                                         "purchase_has_been_canceled") + "\n"
                                                                                    + ResourceUtils.getString(
                                                                                                       payment.activityRef.get(),
                                                                                                       "nothing_charged_note");

        // Cancel is routed to canceledMessageListener, like the other cancel paths in this flow.
        ShowMessageOperation next = new ShowMessageOperation(payment.canceledMessageListener, payment.session);

        next.setTitle(title);
        next.setMessage(message);

        payment.setCurrentOperation(next);
        next.run();
    }
}
