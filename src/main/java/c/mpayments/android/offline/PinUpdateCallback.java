/*
 * Continues the one-time purchase after the PIN update. Success fetches purchase instructions
 * through instructionsListener. Failure and cancel both show a dialog whose close goes to
 * failureMessageListener. The failure text asks for a retry, and the cancel text only says nothing
 * was charged.
 */
package c.mpayments.android.offline;


import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.GetPurchaseInstructionOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Listener for the PIN's update of the transaction. Same outcomes as PaymentInitCallback, but
 * without status-specific handling. Any failure shows a generic retry message.
 */
class PinUpdateCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    PinUpdateCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    @Override
    public void onSuccess()
    {
        // The next step reuses the handler's session, the same one the PIN update ran on.
        GetPurchaseInstructionOperation next = new GetPurchaseInstructionOperation(payment.instructionsListener, payment.session);

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onFailure()
    {
        ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

        // Title and message are set before run. The message joins the retry line and the
        // nothing-charged line with a newline.
        next.setTitle(ResourceUtils.getString(payment.activityRef.get(), "purchase_unsuccessfull"));
        next.setMessage(ResourceUtils.getString(payment.activityRef.get(), "please_try_again") + "\n"
               + ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note"));

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onCancel()
    {
        // Cancel is routed to failureMessageListener, the same as failure.
        ShowMessageOperation next = new ShowMessageOperation(payment.failureMessageListener, payment.session);

        next.setTitle(ResourceUtils.getString(payment.activityRef.get(), "purchase_canceled"));
        next.setMessage(ResourceUtils.getString(payment.activityRef.get(), "nothing_charged_note"));

        // Each branch registers its dialog as the current operation before running it, so the
        // dialog replaces the PIN step as the handler's current operation.
        payment.setCurrentOperation(next);
        next.run();
    }
}
