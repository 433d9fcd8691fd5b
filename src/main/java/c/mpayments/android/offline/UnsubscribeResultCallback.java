/*
 * Receives the last step of an unsubscribe, either the status poll or the sandbox
 * RemoteStateOperation. Success tells the app's listener directly. Failure records code 1000 and
 * shows a dialog, and closing it reports that code through failureMessageCallback. Cancel replaces
 * the progress dialog with a message saying the user may still be subscribed.
 */
package c.mpayments.android.offline;


import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

class UnsubscribeResultCallback implements ActivityListener {
    final UnsubscribeHandler service;

    UnsubscribeResultCallback(UnsubscribeHandler service) {
        this.service = service;
    }

    /**
     * The progress dialog is dismissed before the cancel message is shown. canceledMessageCallback then
     * handles the user closing it.
     */
    @Override
    public void onCancel() {
        service.session.getDialog().dismiss();
        ShowMessageOperation operation = new ShowMessageOperation(service.canceledMessageCallback,
                service.session);
        operation.setTitle(ResourceUtils.getString(service.activityRef.get(),
                "subscription_unsubscribe_canceled"));
        operation.setMessage(ResourceUtils.getString(service.activityRef.get(),
                "subscription_unsubscribe_maybe_subscribed"));
        service.setOperation(operation);
        operation.run();
    }

    @Override
    public void onFailure() {
        // This must be set before the dialog runs, because UnsubscribeFailureMessageCallback reads
        // failureCode when the dialog closes. It is 1000 here and 1001 for a failed SMS.
        service.failureCode = 1000;
        ShowMessageOperation operation = new ShowMessageOperation(service.failureMessageCallback,
                service.session);
        operation.setTitle(ResourceUtils.getString(service.activityRef.get(),
                "subscription_unsubscribe_failed"));
        operation.setMessage(ResourceUtils.getString(service.activityRef.get(),
                "subscription_already_unsubscribed"));
        service.setOperation(operation);
        operation.run();
    }

    /**
     * Pending results are ignored. Only success, failure or cancel moves the unsubscribe on.
     */
    @Override
    public void onPending() {
    }

    @Override
    public void onSuccess() {
        if (service.listenerRef != null && service.listenerRef.get() != null) {
            service.listenerRef.get().onUnsubscribeSuccess();
        }
    }
}
