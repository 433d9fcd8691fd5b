package c.mpayments.android.offline;

import mpayments.android.UnsubscribeListener;
import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

class CompleteNotifier implements OperationListener {
    final UnsubscribeHandler service;

    CompleteNotifier(UnsubscribeHandler service) {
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
     * Success of the preceding step is reported as a canceled unsubscribe. It is skipped if the
     * listener reference is null or cleared.
     */
    @Override
    public void onSuccess() {
        if (service.listener != null && service.listener.get() != null) {
            ((UnsubscribeListener) service.listener.get()).onUnsubscribeCanceled();
        }
    }
}
