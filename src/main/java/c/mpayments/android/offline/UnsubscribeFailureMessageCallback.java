package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

/**
 * Listener for the unsubscribe failure dialog. Closing it reports failureCode; failure and cancel
 * only log.
 */
class UnsubscribeFailureMessageCallback implements OperationListener {
    final UnsubscribeHandler service;

    UnsubscribeFailureMessageCallback(UnsubscribeHandler service) {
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
     * Reports the failure code set beforehand in failureCode (1000 or 1001 in the paths above), if
     * the listener still exists.
     */
    @Override
    public void onSuccess() {
        // When the listener is gone, nothing is reported, not even a default code.
        if (service.listenerRef != null && service.listenerRef.get() != null) {
            service.listenerRef.get().onUnsubscribeFailed(service.failureCode);
        }
    }
}
