package c.mpayments.android.offline;


import c.mpayments.android.dialog.handlers.ShowIntervalsOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

/**
 * Listener for fetching the subscription's intervals.
 */
class SubscriptionIntervalsCallback implements OperationListener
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
    SubscriptionIntervalsCallback(final SubscriptionHandler handler)
    {
        // Every callback in this flow keeps the handler to reach its shared session, activity and
        // sibling callbacks.
        this.flow = handler;
    }
    
    /**
     * Products are loaded, so the interval choice runs next. It is registered as the current
     * operation before it runs, so the flow already tracks it when it starts.
     */
    @Override
    public void onSuccess()
    {
        // Move on to product choice
        ShowIntervalsOperation productsOperation = new ShowIntervalsOperation(this.flow.intervalChoiceCallback, this.flow.purchaseSession);
        this.flow.setCurrentOperation(productsOperation);
        productsOperation.run();
    }
    
    /**
     * Shows a failure dialog whose result goes to failureMessageCallback. The generic text is replaced only
     * when the status matches one of four known values. Any other status keeps the generic text.
     */
    @Override
    public void onFailure()
    {
        String title;
        String text;
        
        Logger.debug("Get products operation FAILED.");
        
        // The title is fixed. Only the body text depends on the status.
        title = ResourceUtils.getString(flow.activityRef.get(), "subscription_subscribe_failed");
        text = ResourceUtils.getString(flow.activityRef.get(), "subscription_fail_generic");
        // Null subscription info keeps the generic message. A non-null info must carry a non-null
        // status, because equals is called on it.
        if (flow.purchaseSession.getSubscriptionInfo() != null)
        {
            // The first matching status wins. The not-found and disabled texts are format strings
            // that take the subscription_subscribe string as their argument.
            if (flow.purchaseSession.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_OPERATOR_NOT_SUPPORTED))
            {
                // MNO not supported
                text = ResourceUtils.getString(this.flow.activityRef.get(), "subscription_unsupported_mno");
            }
            else if (flow.purchaseSession.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED))
            {
                // Country not supported
                text = ResourceUtils.getString(this.flow.activityRef.get(), "subscription_unsupported_country");
            }
            else if (flow.purchaseSession.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_NOT_FOUND))
            {
                // Unexisting service
                text = String.format(ResourceUtils.getString(this.flow.activityRef.get(), "subscription_unexisting_service"), ResourceUtils.getString(this.flow.activityRef.get(), "subscription_subscribe"));
            }
            else if (flow.purchaseSession.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_DISABLED))
            {
                // Disabled service
                text = String.format(ResourceUtils.getString(this.flow.activityRef.get(), "subscription_disabled_service"), ResourceUtils.getString(this.flow.activityRef.get(), "subscription_subscribe"));
            }
        }
        // The dialog reports to failureMessageCallback whichever text was chosen, the generic one
        // included.
        ShowMessageOperation errorDialog = new ShowMessageOperation(this.flow.failureMessageCallback, this.flow.purchaseSession);
        errorDialog.setTitle(title);
        errorDialog.setMessage(text);
        // The error dialog takes the current slot before run(), replacing the interval fetch
        // there.
        this.flow.setCurrentOperation(errorDialog);
        errorDialog.run();
    }
    
    /**
     * A cancel here tells the user nothing was charged. Closing this dialog hands control to
     * canceledMessageCallback.
     */
    @Override
    public void onCancel()
    {
        ShowMessageOperation dialog;
        
        Logger.debug("Get products operation CANCELED.");
        
        dialog = new ShowMessageOperation(this.flow.canceledMessageCallback, this.flow.purchaseSession);
        dialog.setTitle(ResourceUtils.getString(this.flow.activityRef.get(), "subscription_canceled"));
        // The title and text match the instructions step's cancel dialog word for word.
        dialog.setMessage(ResourceUtils.getString(this.flow.activityRef.get(), "subscription_canceled_details") + "\n" + ResourceUtils.getString(this.flow.activityRef.get(), "nothing_charged_note"));
        this.flow.setCurrentOperation(dialog);
        dialog.run();
    }
}
