package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

/**
 * Listener of the "purchase unsuccessful" messages. Closing one ends the purchase as failed.
 * Failure and cancel are not expected here and only log.
 */
class OfflineFailureMessageCallback implements OperationListener {
    final OfflinePaymentHandler owner;

    OfflineFailureMessageCallback(OfflinePaymentHandler handler) {
        this.owner = handler;
    }

    /**
     * Stops the running operations and notifies the listener that the purchase failed.
     */
    @Override
    public void onSuccess() {
        // The result is built before any operation is stopped and before the transaction id is
        // removed.
        PurchaseResult result = this.owner.buildPurchaseResult();
        if (this.owner.getCurrentOperation() != null) {
            this.owner.getCurrentOperation().stop();
        }
        // The current operation and the true-flagged one are both stopped, not destroyed, before
        // the listener is told.
        if (this.owner.getOperation(true) != null) {
            this.owner.getOperation(true).stop();
        }
        // Only the listener's target is checked here, so listenerRef itself must be non-null by
        // the time this dialog closes.
        if (this.owner.listenerRef.get() != null) {
            // Here the transaction id comes from the secondary response, not from the dialog
            // message used elsewhere. It is removed only while a listener is still alive.
            if (this.owner.session.getSecondaryResponse() != null) {
                String transactionId = this.owner.session.getSecondaryResponse().getTransactionId();
                if (transactionId != null)
                    this.owner.removeTransactionId(transactionId);
                else {
                    Logger.debug("Transaction id is null and cannot be removed.");
                }
            }
            // The listener gets the result built before teardown, not a fresh one.
            this.owner.listenerRef.get().onPurchaseFailed(result);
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
