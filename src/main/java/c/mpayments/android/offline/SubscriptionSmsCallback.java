package c.mpayments.android.offline;


import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

/**
 * Listener of the SMS that subscribes.
 */
class SubscriptionSmsCallback implements OperationListener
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
    SubscriptionSmsCallback(final SubscriptionHandler handler)
    {
        this.flow = handler;
    }
    
    /**
     * Success only logs. Nothing in this method advances the flow.
     */
    @Override
    public void onSuccess()
    {
        // Requires a session response, or building this log line throws. The number logged is
        // getAction(), not a short code as in the unsubscribe flow.
        Logger.debug("Message sent to the number '" + flow.purchaseSession.getSessionResponse().getAction() + "' with following contents: '" + flow.purchaseSession.getSessionResponse().getSmsBody() + "'.");
    }
    
    @Override
    public void onFailure()
    {
        Logger.debug("SMS sending failed.");
        // Stops whatever operation is current when the SMS fails. Its listener is cleared first,
        // so the stopped operation reports nothing further into the flow.
        if (flow.getCurrentOperation() != null)
        {
            Logger.debug("Stopping current operation...");
            flow.getCurrentOperation().setListener(null);
            flow.getCurrentOperation().stop();
        }
        // The failure dialog replaces the stopped operation as current, and its result goes to
        // failureMessageCallback.
        ShowMessageOperation messageDialog = new ShowMessageOperation(flow.failureMessageCallback, flow.purchaseSession);
        messageDialog.setTitle(ResourceUtils.getString(flow.activityRef.get(), "subscription_subscribe_failed"));
        // The SMS failure text and the nothing-charged note are joined with a new line, so they
        // show as two lines.
        messageDialog.setMessage(ResourceUtils.getString(flow.activityRef.get(), "unable_to_send_sms") + "\n" + ResourceUtils.getString(flow.activityRef.get(), "nothing_charged_note"));
        flow.setCurrentOperation(messageDialog);
        // Made current before it runs, so the flow tracks this dialog rather than the stopped
        // operation.
        messageDialog.run();
    }
    
    @Override
    public void onCancel()
    {
        // Only logged. The flow state is left untouched.
        Logger.debug("Impossible state. SMS sending cannot be canceled.");
    }
}
