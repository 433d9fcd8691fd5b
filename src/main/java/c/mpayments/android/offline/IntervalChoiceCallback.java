package c.mpayments.android.offline;


import c.mpayments.android.dialog.handlers.SubscriptionInstructionOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.RemoteStateOperation;
import mpayments.android.PurchaseResult;

/**
 * Listener for the choice of the subscription's interval.
 */
class IntervalChoiceCallback implements OperationListener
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
    IntervalChoiceCallback(final SubscriptionHandler handler)
    {
        // Keeps the flow whose session, slots and listeners the callbacks use.
        this.flow = handler;
    }
    
    /**
     * Runs once the user has picked an interval and confirmed. It shows the processing dialog,
     * sets the retry count and then starts the next step.
     */
    @Override
    public void onSuccess()
    {
        String message;
        
        Logger.debug("Product chosen and payment confirmed.");
        
        // Two lines: the generic wait text, then the subscribing step.
        message = ResourceUtils.getString(flow.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(flow.activityRef.get(), "processing_subscribing");
        
        // Show the processing dialog
        flow.purchaseSession.getDialog().setOnCancelListener(flow.cancelListener);
        flow.purchaseSession.setProgressMessage(message);
        // UnsubscribeHandler reads this flag on a configuration change to decide whether to
        // re-show the processing dialog.
        flow.purchaseSession.setProgressShown(true);
        // The cancel listener set above is in place before show(), so back during processing
        // reaches flow.cancelListener.
        flow.purchaseSession.getDialog().show();

        // The retry count follows the interval unit: year 365, month 30, week 7. Any other unit,
        // including an unrecognised one, gets 1. The unit must not be null.
        String intervalUnit = flow.purchaseSession.getIntervalInfo().getInterval();
        // equals compares case-sensitively against the constants. For example, a monthly unit sets
        // retryCount to 30.
        if (intervalUnit.equals(ApiConstants.INTERVAL_ANNUALLY))
        {
            // Yearly
            flow.retryCount = 365;
        }
        else if (intervalUnit.equals(ApiConstants.INTERVAL_MONTHLY))
        {
            // Monthly
            flow.retryCount = 30;
        }
        else if (intervalUnit.equals(ApiConstants.INTERVAL_WEEKLY))
        {
            // Weekly
            flow.retryCount = 7;
        }
        else
        {
            // Daily
            flow.retryCount = 1;
        }

        // Sandbox mode skips instruction retrieval
        if (flow.purchaseSession.getPurchaseRequest().isSandboxMode())
        {
            // In sandbox mode no instructions or SMS are involved, so the remote state poll starts
            // directly and reports to resultCallback.
            RemoteStateOperation pollOperation;

            // The poll's outcome goes to resultCallback. The poll is made current before it runs.
            pollOperation = new RemoteStateOperation(this.flow.resultCallback, this.flow.purchaseSession);
            this.flow.setCurrentOperation(pollOperation);
            pollOperation.run();
        }
        else
        {
            SubscriptionInstructionOperation newDialog;

            // Retrieve subscription instructions
            newDialog = new SubscriptionInstructionOperation(this.flow.instructionsCallback, this.flow.purchaseSession);
            this.flow.setCurrentOperation(newDialog);
            newDialog.run();
        }
    }
    
    /**
     * Only logged. The flow does not advance or end from here.
     */
    @Override
    public void onFailure()
    {
        // Not possible
        Logger.debug("Impossible state.");
    }
    
    /**
     * Choosing can be cancelled. The result goes straight to the purchase listener with no dialog,
     * and it is dropped if the listener has been collected.
     */
    @Override
    public void onCancel()
    {
        PurchaseResult requestInfo;
        
        Logger.debug("Product choosing operation CANCELED.");
        
        // Can happen
        requestInfo = this.flow.createRequestInfo();
        // callbackRef is checked for null as well as its referent. No operation is stopped before
        // the cancel is reported.
        if (this.flow.callbackRef != null && this.flow.callbackRef.get() != null)
        {
            this.flow.callbackRef.get().onPurchaseCanceled(requestInfo);
        }
    }
}
