/*
 * Handles the end of waiting for the reply SMS. On success it joins the message bodies for logging
 * and passes the raw messages to a ParseMtMessageOperation that reports to outcomeCallback. On
 * cancel it closes the progress dialog, clears the main operation and shows a canceled message
 * that may mention a charge. On failure it closes the dialog and reports a failed result to the
 * listener. Follow-up operations are stored in the handler's secondary slot, not the main one.
 */
package c.mpayments.android.offline;

import android.telephony.SmsMessage;

import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ParseMtMessageOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

class WaitSmsCallback implements OperationListener {
    final OfflinePaymentHandler service;

    WaitSmsCallback(OfflinePaymentHandler service) {
        this.service = service;
    }

    @Override
    public void onCancel() {
        Logger.log("Waiting SMS canceled.");

        // close progress dialog
        service.session.dismissDialog();
        // With the main slot cleared, the message operation held in the secondary slot is the only
        // operation still recorded.
        service.setCurrentOperation(null);
        String title = ResourceUtils.getString(service.activityRef.get(), "purchase_canceled");
        String message = ResourceUtils.getString(service.activityRef.get(),
                "purchase_has_been_canceled")
                + "\n"
                + ResourceUtils.getString(service.activityRef.get(), "phone_bill_maybe_charged");

        ShowMessageOperation showMessageOperation = new ShowMessageOperation(service.canceledMessageCallback,
                service.session);
        showMessageOperation.setTitle(title);
        showMessageOperation.setMessage(message);
        service.setOperation(showMessageOperation, true);
        showMessageOperation.run();
    }

    @Override
    public void onFailure() {
        Logger.log("Waiting SMS failed.");
        service.session.getDialog().dismiss();
        PurchaseResult result = service.buildPurchaseResult();
        if (service.listenerRef.get() != null) {
            service.listenerRef.get().onPurchaseFailed(result);
        }
    }

    @Override
    public void onSuccess() {
        Logger.log("Waiting SMS operation COMPLETED.");
        // The messages must be non-null here. Each part's body is appended in array order, so a
        // reply in two parts such as "PAY" and "OK1" is logged as "PAYOK1".
        SmsMessage[] messages = service.session.getSmsMessages();
        SmsMessage smsMessage;
        String msgBody = "";
        for (int i = 0; i < messages.length; i++) {
            smsMessage = messages[i];
            msgBody += smsMessage.getMessageBody().toString();
        }
        Logger.log("Received SMS from expected number with text: " + msgBody);

        // The parse step gets the raw message array, not the joined text.
        ParseMtMessageOperation operation = new ParseMtMessageOperation(service.outcomeCallback,
                service.session, messages);
        service.setOperation(operation, true);
        operation.run();
    }

}
