package c.mpayments.android.offline;

import mpayments.android.PurchaseListener;
import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

/**
 * Success of this step is reported to the listener as a canceled purchase, not as a success.
 */
class FinishStepListener implements OperationListener {
    final OfflinePaymentHandler owner;

    FinishStepListener(OfflinePaymentHandler paramOfflinePaymentService) {
        this.owner = paramOfflinePaymentService;
    }

    @Override
    public void onSuccess() {
        // Teardown runs only when an operation is held. Both are stopped, neither slot is cleared,
        // and stored transaction ids are left as they are.
        if ((this.owner.currentOperation != null) || (this.owner.secondaryOperation != null)) {
            this.owner.session.dismissDialog();
            if (this.owner.currentOperation != null) {
                Logger.debug("Destroying current operation...");
                this.owner.currentOperation.stop();
            }
            if (this.owner.secondaryOperation != null) {
                Logger.debug("Destroying additional operation...");
                this.owner.secondaryOperation.stop();
            }
        }
        PurchaseResult localTransactionInfo = this.owner.buildPurchaseResult();
        if (this.owner.listenerRef.get() != null) {
            ((PurchaseListener) this.owner.listenerRef.get()).onPurchaseCanceled(localTransactionInfo);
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
