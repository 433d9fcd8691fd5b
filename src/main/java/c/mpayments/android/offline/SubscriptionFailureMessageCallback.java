package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;
import mpayments.android.PurchaseResult;

/**
 * Listener of the "subscription failed" messages, which end the subscription flow.
 */
class SubscriptionFailureMessageCallback implements OperationListener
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
    SubscriptionFailureMessageCallback(final SubscriptionHandler handler)
    {
        this.flow = handler;
    }
    
    /**
     * Success of this final step is reported to the listener as a failed purchase. This callback
     * closes the flow after an unsuccessful outcome.
     */
    @Override
    public void onSuccess()
    {
        // Send result
        PurchaseResult requestInfo = flow.createRequestInfo();
        // callbackRef may itself be null, so it is checked before its target.
        if (flow.callbackRef != null && flow.callbackRef.get() != null)
        {
            // The failure dialogs of both the intervals and the instructions steps end here, and
            // both report as failed with the request info.
            flow.callbackRef.get().onPurchaseFailed(requestInfo);
        }
    }
    
    /**
     * Only logged. No result is sent to the listener.
     */
    @Override
    public void onFailure()
    {
        // Not possible
        Logger.debug("Reached impossible state.");
    }
    
    /**
     * As with failure, cancel leaves the listener without a result.
     */
    @Override
    public void onCancel()
    {
        // Not possible
        Logger.debug("Reached impossible state.");
    }
}
