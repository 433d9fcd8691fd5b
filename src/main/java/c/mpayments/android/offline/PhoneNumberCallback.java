/*
 * Moves the one-time purchase on from the phone-number step. Success starts payment
 * initialization, which reports to paymentInitListener. Cancel shows a canceled dialog whose close
 * goes to canceledMessageListener. Each new operation is registered with setCurrentOperation
 * before it runs, and failure only logs.
 */
package c.mpayments.android.offline;


import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.PaymentInitializationOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the phone-number step. Success goes directly to payment initialization.
 */
class PhoneNumberCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    PhoneNumberCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    @Override
    public void onSuccess()
    {
        PaymentInitializationOperation next = new PaymentInitializationOperation(payment.paymentInitListener, payment.session);

        // Registering before run keeps the handler's current operation pointing at the step in
        // progress while it runs.
        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onFailure()
    {
        Logger.log("Reached impossible state.");
    }

    @Override
    public void onCancel()
    {
        // Cancel is routed to canceledMessageListener with both the canceled and not-charged lines.
        ShowMessageOperation next = new ShowMessageOperation(payment.canceledMessageListener, payment.session);

        next.setTitle(ResourceUtils.getString(payment.activityRef.get(), "purchase_canceled"));
        // The two strings are joined with a newline, so the dialog shows the cancel line above the
        // nothing-charged note.
        next.setMessage(ResourceUtils.getString(payment.activityRef.get(), "purchase_has_been_canceled") + "\n"
               + ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note"));

        payment.setCurrentOperation(next);
        next.run();
    }
}
