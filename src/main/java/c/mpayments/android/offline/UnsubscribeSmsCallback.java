/*
 * Listens to the unsubscribe SMS that UnsubscribeInstructionsCallback sends with awaitSent set.
 * Success only logs, because the status poll started right after the send carries the flow
 * forward. Failure stops whatever operation is current, records code 1001 and shows a failure
 * dialog. Closing that dialog reports the code through failureMessageCallback.
 */
package c.mpayments.android.offline;


import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

class UnsubscribeSmsCallback implements OperationListener {
    final UnsubscribeHandler service;

    UnsubscribeSmsCallback(UnsubscribeHandler service) {
        this.service = service;
    }

    @Override
    public void onCancel() {
        Logger.log("Impossible state. SMS sending cannot be canceled.");
    }

    @Override
    public void onFailure() {
        Logger.log("SMS sending failed.");
        if (service.getOperation() != null) {
            Logger.log("Stopping current operation...");
            // The listener is detached before stop, so the stopped operation, such as a status
            // poll, can no longer report its own outcome. The handler drops results when its
            // listener is null.
            service.getOperation().setListener(null);
            service.getOperation().stop();
        }
        // Code 1001 marks a failed SMS send. UnsubscribeFailureMessageCallback passes failureCode to
        // onUnsubscribeFailed.
        service.failureCode = 1001;

        ShowMessageOperation operation = new ShowMessageOperation(service.failureMessageCallback,
                service.session);
        operation.setTitle(ResourceUtils.getString(service.activityRef.get(),
                "subscription_unsubscribe_failed"));
        operation.setMessage(ResourceUtils.getString(service.activityRef.get(), "unable_to_send_sms"));
        // The dialog becomes the current operation, so a later failure or stop acts on it and not
        // on the stopped one.
        service.setOperation(operation);
        operation.run();

    }

    @Override
    public void onSuccess() {
        // getShortCode matches the number SmsSendOperation chooses when the instructions carry a
        // short code.
        Logger.log("Message sent to the number '" + service.session.getSessionResponse().getShortCode()
                + "' with following contents: '"
                + service.session.getSessionResponse().getSmsBody() + "'.");
    }
}
