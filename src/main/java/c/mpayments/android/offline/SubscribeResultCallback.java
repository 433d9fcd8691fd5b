package c.mpayments.android.offline;


import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.PurchaseResult;

/**
 * Flow subscription result listener.
 */
class SubscribeResultCallback implements ActivityListener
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
    SubscribeResultCallback(final SubscriptionHandler handler)
    {
        this.flow = handler;
    }
    
    /**
     * The completed transaction ID is stored before the listener hears of success. The sandbox
     * path skips it because there is no secondary response ID to read.
     */
    @Override
    public void onSuccess()
    {
        // Store transaction ID
        // A pending check (flow 8) runs without a request.
        if (flow.purchaseSession.getPurchaseRequest() == null || !flow.purchaseSession.getPurchaseRequest().isSandboxMode())
        {
            // Does not exist in sandbox mode
            flow.removeTransactionId(flow.purchaseSession.getSecondaryResponse().getTransactionId().toString());
        }

        // Send result
        PurchaseResult requestInfo = flow.createRequestInfo();
        // The listener is held weakly. If it has been collected, the success result is silently
        // dropped.
        if (flow.callbackRef != null && flow.callbackRef.get() != null)
        {
            // Send result
            flow.callbackRef.get().onPurchaseSuccess(requestInfo);
        }
    }
    
    /**
     * The failure dialog's result goes to failureMessageCallback. Nothing is reported to the purchase
     * listener from this method.
     */
    @Override
    public void onFailure()
    {
        ShowMessageOperation messageDialog;
        String title;
        String text;
        
        title = ResourceUtils.getString(flow.activityRef.get(), "subscription_subscribe_failed");
        text = ResourceUtils.getString(flow.activityRef.get(), "subscription_unsubscribe_failed_generic");
        
        messageDialog = new ShowMessageOperation(flow.failureMessageCallback, flow.purchaseSession);
        messageDialog.setTitle(title);
        messageDialog.setMessage(text);
        flow.setCurrentOperation(messageDialog);
        messageDialog.run();
    }
    
    @Override
    public void onCancel()
    {
        ShowMessageOperation messageDialog;
        
        // The processing dialog is dismissed before the message is shown. The text warns that the
        // subscription may already be active, since cancelling here does not undo a sent SMS.
        flow.purchaseSession.getDialog().dismiss();
        messageDialog = new ShowMessageOperation(flow.canceledMessageCallback, flow.purchaseSession);
        messageDialog.setTitle(ResourceUtils.getString(flow.activityRef.get(), "subscription_canceled"));
        messageDialog.setMessage(ResourceUtils.getString(flow.activityRef.get(), "subscription_maybe_subscribed"));
        flow.setCurrentOperation(messageDialog);
        messageDialog.run();
    }
    
    /**
     * Pending is reported to the listener with no dialog, and it is dropped if the listener has
     * been collected.
     */
    @Override
    public void onPending()
    {
        PurchaseResult requestInfo;
        
        requestInfo = flow.createRequestInfo();
        if (flow.callbackRef != null && flow.callbackRef.get() != null)
        {
            flow.callbackRef.get().onPurchasePending(requestInfo);
        }
    }
}
