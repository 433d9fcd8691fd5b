/*
 * Winds up an offline purchase after its canceled message is closed: it stops whatever the handler
 * still runs, then reports the cancel to the host listener.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

/**
 * Listener of the "purchase canceled" messages. Closing one is reported to the listener as a
 * canceled purchase.
 */
class OfflineCanceledMessageCallback implements OperationListener {
    final OfflinePaymentHandler owner;

    OfflineCanceledMessageCallback(OfflinePaymentHandler handler) {
        this.owner = handler;
    }

    @Override
    public void onSuccess() {
        // The dialog is dismissed only if either slot holds an operation, and then each non-null
        // operation is stopped.
        if ((this.owner.currentOperation != null) || (this.owner.secondaryOperation != null)) {
            this.owner.session.dismissDialog();
            // Both slots are stopped, but unlike CanceledMessageCallback this keeps the fields'
            // references instead of setting them to null.
            if (this.owner.currentOperation != null) {
                Logger.debug("Destroying current operation...");
                this.owner.currentOperation.stop();
            }
            if (this.owner.secondaryOperation != null) {
                Logger.debug("Destroying additional operation...");
                this.owner.secondaryOperation.stop();
            }
        }
        // The result is built after the teardown and is sent only if the listener reference still
        // yields a listener.
        PurchaseResult result = this.owner.buildPurchaseResult();
        if (this.owner.listenerRef.get() != null) {
            this.owner.listenerRef.get().onPurchaseCanceled(result);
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
