package c.mpayments.android.offline;

import mpayments.android.PurchaseListener;
import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

/**
 * Its success callback ends the purchase as failed. Failure and cancel are not expected here and
 * only log.
 */
class ConfirmationListener implements OperationListener {
    final OfflinePaymentHandler owner;

    ConfirmationListener(OfflinePaymentHandler paramOfflinePaymentService) {
        this.owner = paramOfflinePaymentService;
    }

    /**
     * Stops the running operations and notifies the listener that the purchase failed.
     */
    @Override
    public void onSuccess() {
        PurchaseResult localTransactionInfo = this.owner.buildPurchaseResult();
        if (this.owner.getCurrentOperation() != null) {
            this.owner.getCurrentOperation().stop();
        }
        if (this.owner.getOperation(true) != null) {
            this.owner.getOperation(true).stop();
        }
        if (this.owner.listenerRef.get() != null) {
            // Here the transaction id comes from the secondary response, not from the dialog
            // message used elsewhere. It is removed only while a listener is still alive.
            if (this.owner.session.getSecondaryResponse() != null) {
                String str = this.owner.session.getSecondaryResponse().getTransactionId();
                if (str != null)
                    this.owner.removeTransactionId(str);
                else {
                    Logger.debug("Transaction id is null and cannot be removed.");
                }
            }
            ((PurchaseListener) this.owner.listenerRef.get()).onPurchaseFailed(localTransactionInfo);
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
