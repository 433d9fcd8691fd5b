package c.mpayments.android.offline;


import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.SmsSendOperation;

/**
 * Listener for subscription instruction retrieval.
 */
class SubscriptionInstructionsCallback implements OperationListener
{
    
    /**
     * Reference the current flow.
     */
    final SubscriptionHandler flow;
    
    /**
     * Constructs this callback for a flow.
     * 
     * @param handler Flow that will use this listener.
     */
    SubscriptionInstructionsCallback(final SubscriptionHandler handler)
    {
        this.flow = handler;
    }
    
    /**
     * The transaction ID is stored first, so it is kept regardless of how the SMS and poll turn
     * out. getTransactionId() must not be null here.
     */
    @Override
    public void onSuccess()
    {
        AbstractOperation smsOperation;
        CheckTransactionStatusOperation pollOperation;

        // Store transaction ID
        String transactionId = flow.purchaseSession.getSessionResponse().getTransactionId().toString();
        // The value is read with toString(), so a null transaction id throws before anything is
        // stored or sent.
        flow.storeTransactionId(transactionId);
        // The status poll reads the transaction id from the session.
        flow.purchaseSession.setTransactionId(transactionId);

        // Warn when the flow is not premium
        if (!flow.purchaseSession.getSessionResponse().getAction().equals(ApiConstants.FLOW_PREMIUM))
        {
            // A non-premium flow is only logged. The SMS is still sent and the poll still started.
            Logger.debug("Flow is NOT PREMIUM!. Trying to sent SMS anyway");
        }
        // Both progress texts begin with processing_please_wait. Only the second line changes once
        // the SMS has started.
        String message = ResourceUtils.getString(flow.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(flow.activityRef.get(), "processing2");

        // Update the processing dialog
        flow.purchaseSession.getDialog().setOnCancelListener(flow.cancelListener);
        // The cancel listener is attached just above, before either operation starts, so a cancel
        // during the SMS or the poll reaches flow.cancelListener.
        flow.purchaseSession.setProgressMessage(message);

        // Send the SMS
        smsOperation = new SmsSendOperation(flow.smsCallback, flow.purchaseSession, true);
        // The SMS operation is started and then immediately replaced as the current operation by
        // the poll below. Anything that later acts on the current operation gets the poll.
        flow.setOperation(smsOperation, true);
        // The SMS outcome goes to smsCallback. The poll's outcome goes separately to
        // resultCallback.
        smsOperation.run();

        // Modify the processing dialog
        String newMessage = ResourceUtils.getString(flow.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(flow.activityRef.get(), "processing_subscription");
        // The text switches to the subscription message as soon as run() returns, which is before
        // the poll starts.
        flow.purchaseSession.setProgressMessage(newMessage);

        // Poll for completion
        message = ResourceUtils.getString(flow.activityRef.get(), "purchase_wait");
        // The poll reports to resultCallback. The wait message is passed to it separately from the
        // dialog's progress text.
        pollOperation = new CheckTransactionStatusOperation(flow.resultCallback, flow.purchaseSession, true, message);
        // The poll is registered before run(), like every step in this flow.
        flow.setCurrentOperation(pollOperation);
        pollOperation.run();
    }
    
    /**
     * A status of STATUS_ERROR replaces the init-failed text entirely. The nothing-charged note is
     * appended in every case, including a null session response.
     */
    @Override
    public void onFailure()
    {
        ShowMessageOperation messageDialog;
        String title;
        String text;
        
        // The title is always the subscribe-failed text. Only the body varies.
        Logger.debug("Get instructions operation FAILED.");
        
        
        title = ResourceUtils.getString(flow.activityRef.get(), "subscription_subscribe_failed");
        text = ResourceUtils.getString(flow.activityRef.get(), "subscription_init_failed");
        
        // A null response keeps the init-failed text. A non-null response must carry a non-null
        // status, because equals is called on it.
        if (flow.purchaseSession.getSessionResponse() != null)
        {
            if (flow.purchaseSession.getSessionResponse().getStatus().equals(ApiConstants.STATUS_ERROR))
            {
                // API error
                text = ResourceUtils.getString(flow.activityRef.get(), "purchase_init_error_status");
            }
        }
        text += "\n" + ResourceUtils.getString(flow.activityRef.get(), "nothing_charged_note");
        
        // The failure dialog reports to failureMessageCallback, which reports the purchase as
        // failed with the request info.
        messageDialog = new ShowMessageOperation(flow.failureMessageCallback, flow.purchaseSession);
        messageDialog.setTitle(title);
        messageDialog.setMessage(text);
        flow.setCurrentOperation(messageDialog);
        messageDialog.run();
    }
    
    /**
     * Same cancel dialog as the products step. Its result goes to canceledMessageCallback.
     */
    @Override
    public void onCancel()
    {
        ShowMessageOperation messageDialog;
        
        Logger.debug("Get instructions operation CANCELED.");
        // Only the first line varies between steps. The nothing-charged note always follows after
        // a newline.
        messageDialog = new ShowMessageOperation(flow.canceledMessageCallback, flow.purchaseSession);
        messageDialog.setTitle(ResourceUtils.getString(flow.activityRef.get(), "subscription_canceled"));
        messageDialog.setMessage(ResourceUtils.getString(flow.activityRef.get(), "subscription_canceled_details") + "\n" + ResourceUtils.getString(flow.activityRef.get(), "nothing_charged_note"));
        flow.setCurrentOperation(messageDialog);
        messageDialog.run();
    }
}
