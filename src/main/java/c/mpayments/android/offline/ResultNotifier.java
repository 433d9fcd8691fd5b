package c.mpayments.android.offline;

import mpayments.android.UnsubscribeListener;
import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

class ResultNotifier implements OperationListener {
    final UnsubscribeHandler service;

    ResultNotifier(UnsubscribeHandler service) {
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

    /**
     * Reports the failure code set beforehand in paymentType (1000 or 1001 in the paths above), if
     * the listener still exists.
     */
    @Override
    public void onSuccess() {
        if (service.listener != null && service.listener.get() != null) {
            ((UnsubscribeListener) service.listener.get()).onUnsubscribeFailed(service.paymentType);
        }
    }
}
