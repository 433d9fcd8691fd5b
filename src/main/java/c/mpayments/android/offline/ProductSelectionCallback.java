/*
 * Continues a one-time payment after the user picks a product and confirms. Success shows the
 * progress dialog and then starts one of two steps: a remote-state check in sandbox mode, or
 * payment initialization otherwise. Cancel builds a result and hands it to the purchase listener
 * if one is still referenced.
 */
package c.mpayments.android.offline;


import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.RemoteStateOperation;
import mpayments.android.operation.PaymentInitializationOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class ProductSelectionCallback implements OperationListener
{
    final OneTimePaymentHandler payment;

    ProductSelectionCallback(OneTimePaymentHandler paymentService)
    {
        payment = paymentService;
    }

    @Override
    public void onSuccess()
    {
        Logger.log("Product chosen and payment confirmed.");

        String message = ResourceUtils.getString(payment.activityRef.get(), "processing_please_wait") + "\n"
                + ResourceUtils.getString(payment.activityRef.get(), "processing1");

        // The cancel listener is attached before show(), so a back press reaches
        // dialogCancelListener from the dialog's first moment.
        payment.session.getDialog().setOnCancelListener(payment.dialogCancelListener);
        payment.session.setProgressMessage(message);
        payment.session.setProgressShown(true);
        payment.session.getDialog().show();

        // Sandbox requests report to transactionStatusListener; real requests report to
        // paymentInitListener.
        if (payment.session.getPurchaseRequest().isSandboxMode())
        {
            RemoteStateOperation next = new RemoteStateOperation(payment.transactionStatusListener,
                                                                 payment.session);

            payment.setCurrentOperation(next);
            next.run();
        }
        else
        {
            PaymentInitializationOperation next = new PaymentInitializationOperation(payment.paymentInitListener,
                                                                                     payment.session);

            payment.setCurrentOperation(next);
            next.run();
        }
    }

    @Override
    public void onFailure()
    {
        // Only logs. No next operation is started and no message is shown, so the flow goes no
        // further from here.
        Logger.log("Impossible state.");
    }

    @Override
    public void onCancel()
    {
        Logger.log("Product choosing operation CANCELED.");

        PurchaseResult info = payment.createTransactionInfo();

        // When listenerRef yields null, the canceled result is built but never delivered.
        if (payment.listenerRef.get() != null)
        {
            payment.listenerRef.get().onPurchaseCanceled(info);
        }
    }
}
