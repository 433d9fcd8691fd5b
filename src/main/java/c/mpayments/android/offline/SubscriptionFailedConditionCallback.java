/*
 * Ends the subscription flow as failed once the failed-condition step succeeds: onSuccess passes a
 * null result to onPurchaseFailed, and the other outcomes only log.
 */
package c.mpayments.android.offline;

import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.util.Logger;

class SubscriptionFailedConditionCallback implements OperationListener
{
    final SubscriptionHandler service;

    SubscriptionFailedConditionCallback(SubscriptionHandler paymentService)
    {
        service = paymentService;
    }

    @Override
    public void onSuccess()
    {
        // The nested checks skip the report when the callback reference is unset or its referent
        // has been cleared.
        if (service.callbackRef != null)
        {
            if (service.callbackRef.get() != null)
            {
                service.callbackRef.get().onPurchaseFailed(null);
            }
        }
    }

    @Override
    public void onFailure()
    {
        Logger.log("Reached impossible state.");
    }

    @Override
    public void onCancel()
    {
        Logger.log("Reached impossible state.");
    }
}
