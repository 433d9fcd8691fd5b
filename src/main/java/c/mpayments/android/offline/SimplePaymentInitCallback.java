package c.mpayments.android.offline;

import android.content.Context;

import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.GetPurchaseInstructionOperation;
import c.mpayments.android.util.ResourceUtils;

/**
 * Same outcomes as PaymentInitCallback, but without status-specific handling. Any failure shows a
 * generic retry message.
 */
class SimplePaymentInitCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    SimplePaymentInitCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    @Override
    public void onSuccess()
    {
        GetPurchaseInstructionOperation next = new GetPurchaseInstructionOperation(payment.confirmListener, payment.session);

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onFailure()
    {
        ShowMessageOperation next = new ShowMessageOperation(payment.unsuccessfulListener, payment.session);

        next.setTitle(ResourceUtils.getString((Context) payment.activityRef.get(), "purchase_unsuccessfull"));
        next.setMessage(ResourceUtils.getString((Context) payment.activityRef.get(), "please_try_again") + "\n"
               + ResourceUtils.getString((Context) payment.activityRef.get(), "nothing_charged_note"));

        payment.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onCancel()
    {
        // Cancel is routed to unsuccessfulListener, the same as failure.
        ShowMessageOperation next = new ShowMessageOperation(payment.unsuccessfulListener, payment.session);

        next.setTitle(ResourceUtils.getString((Context) payment.activityRef.get(), "purchase_canceled"));
        next.setMessage(ResourceUtils.getString((Context) payment.activityRef.get(), "nothing_charged_note"));

        payment.setCurrentOperation(next);
        next.run();
    }
}
