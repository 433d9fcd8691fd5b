/*
 * Reports a failed purchase once a failed-condition step succeeds: onSuccess passes a null result
 * to the host listener's onPurchaseFailed, while failure and cancel only log.
 */
package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

class OfflineFailedConditionCallback implements OperationListener {
    final OfflinePaymentHandler service;

    OfflineFailedConditionCallback(OfflinePaymentHandler service) {
        this.service = service;
    }

    @Override
    public void onCancel() {
        // impossible
        Logger.log("Reached impossible state.");
    }

    @Override
    public void onFailure() {
        // impossible
        Logger.log("Reached impossible state.");

    }

    @Override
    public void onSuccess() {
        // Both the reference and its referent are checked, so an unset or cleared listener means
        // the failure is not reported.
        if (service.listenerRef != null && service.listenerRef.get() != null) {
            service.listenerRef.get().onPurchaseFailed(null);
        }

    }
}
