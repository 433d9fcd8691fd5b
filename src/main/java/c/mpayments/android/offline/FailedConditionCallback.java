/*
 * Ends a purchase whose precondition was not met: when the message it listens to closes, the host
 * listener is told of a failure, and the other outcomes only log.
 */
package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

class FailedConditionCallback implements OperationListener {
    final OneTimePaymentHandler owner;

    /**
     * Notifies the listener that a payment condition was not met.
     */
    FailedConditionCallback(OneTimePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onSuccess() {
        // Both the reference and its target are checked before use.
        if ((this.owner.listenerRef != null) && (this.owner.listenerRef.get() != null))
        {
            // Null is passed in place of a purchase result, so on this path listeners get no
            // result object.
            this.owner.listenerRef.get().onPurchaseFailed(null);
        }
    }

    @Override
    public void onFailure() {
        Logger.debug("Reached impossible state.");
    }

    @Override
    public void onCancel() {
        Logger.debug("Reached impossible state.");
    }
}
