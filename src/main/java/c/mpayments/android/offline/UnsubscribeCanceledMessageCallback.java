/*
 * Ends an unsubscribe after its cancel message closes. Success, the dialog's only expected
 * outcome, tells the app's listener the unsubscribe was canceled. Failure and cancel only log.
 */
package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

class UnsubscribeCanceledMessageCallback implements OperationListener {
    final UnsubscribeHandler service;

    UnsubscribeCanceledMessageCallback(UnsubscribeHandler service) {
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
        // listenerRef itself may be null, so both it and its referent are checked.
        if (service.listenerRef != null && service.listenerRef.get() != null) {
            service.listenerRef.get().onUnsubscribeCanceled();
        }
    }
}
