/*
 * Handles the outcome of the PIN dialog for a one-time payment. Success moves on to updating the
 * transaction; failure and cancel each show a message. Each next operation is set as the handler's
 * current operation before it runs.
 */
package c.mpayments.android.offline;


import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.PinUpdateTransactionOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the PIN step. Success updates the transaction with the PIN. Failure and cancel both
 * end in a message routed to failureMessageListener.
 */
class PinCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    PinCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    @Override
    public void onSuccess()
    {
        Logger.log("Succesfuly got the PIN: " + payment.session.getPin(), "CentiliPaymentService");

        // The entered PIN stays in the session passed to the update operation, and the update's
        // result goes to pinUpdateListener.
        PinUpdateTransactionOperation next = new PinUpdateTransactionOperation(payment.pinUpdateListener, payment.session);

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onFailure()
    {
        ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

        next.setTitle(ResourceUtils.getString(payment.activityRef.get(), "purchase_unsuccessfull"));
        // Failure asks the user to try again and adds the nothing-charged note on a new line.
        next.setMessage(ResourceUtils.getString(payment.activityRef.get(), "please_try_again") + "\n"
               + ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note"));

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onCancel()
    {
        ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

        next.setTitle(ResourceUtils.getString(payment.activityRef.get(), "purchase_canceled"));
        // Unlike onFailure, the canceled message has no try-again line, only the nothing-charged
        // note under the canceled title.
        next.setMessage(ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note"));

        payment.setCurrentOperation(next);
        next.run();
    }
}
