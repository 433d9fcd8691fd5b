/*
 * Continues the purchase once a product is chosen and the payment confirmed. It shows the
 * session's progress dialog, checks the package's billing type, and then either runs a
 * RemoteStateOperation in sandbox mode or sends the payment SMS through SmsSendOperation. Each
 * step started here goes into the handler's main slot; the remote-state step and an unsupported
 * billing type report to outcomeCallback, while the SMS step reports to smsSendCallback. A cancel
 * reports a built result to the purchase listener when one is still referenced.
 */
package c.mpayments.android.offline;


import mpayments.android.PurchaseResult;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.RemoteStateOperation;
import c.mpayments.android.operation.dialog.SmsSendOperation;

import java.util.Locale;

class ProductChosenCallback implements OperationListener {
    final OfflinePaymentHandler service;

    ProductChosenCallback(OfflinePaymentHandler service) {
        this.service = service;
    }

    @Override
    public void onCancel() {
        Logger.log("Product choosing operation CANCELED.");
        PurchaseResult result = service.buildPurchaseResult();
        if (service.listenerRef.get() != null) {
            service.listenerRef.get().onPurchaseCanceled(result);
        }
    }

    @Override
    public void onFailure() {
        Logger.log("Impossible state.");

    }

    @Override
    public void onSuccess() {
        Logger.log("Product chosen and payment confirmed.", "CentiliOfflinePaymentService");

        String progress = ResourceUtils.getString(service.activityRef.get(),
                "processing_please_wait")
                + "\n"
                + ResourceUtils.getString(service.activityRef.get(), "processing1");
        // While the payment steps run, a back-key cancel of the progress dialog goes to the
        // handler's cancelListener.
        service.session.getDialog().setOnCancelListener(service.cancelListener);
        service.session.setProgressMessage(progress);
        service.session.setProgressShown(true);
        service.session.getDialog().show();

        // The billing type is read without a null check, so package info and its billing type must
        // be set before this callback fires.
        String billingType = service.session.getPackageInfo().getBillingType();
        // The case is ignored, so "mo" and "Mt" both pass; any other value goes straight to
        // outcomeCallback.onFailure() while the progress dialog is still showing.
        if (!billingType.equalsIgnoreCase("MO") && !billingType.equalsIgnoreCase("MT")) {
            Logger.log("Billing type: " + billingType + " is NOT supported.");

            service.outcomeCallback.onFailure();
        } else {
            Logger.log("Billing type: " + billingType);
            // Sandbox mode sends no SMS and sets no transaction id.
            if (service.session.getPurchaseRequest().isSandboxMode()) {
                RemoteStateOperation operation = new RemoteStateOperation(service.outcomeCallback,
                        service.session);
                service.setCurrentOperation(operation);
                operation.run();
            } else {
                progress = ResourceUtils.getString(service.activityRef.get(),
                        "processing_please_wait")
                        + "\n"
                        + ResourceUtils.getString(service.activityRef.get(), "processing2");
                service.session.setProgressMessage(progress);
                // The SMS carries this purchase's id, which the operator's MT answer must repeat.
                service.session.setTransactionId(Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.US));

                // The id set just above is the epoch milliseconds written in base 36 and
                // upper-cased; for example, 1000 ms gives "RS". Two purchases in the same
                // millisecond would get the same id.
                SmsSendOperation operation = new SmsSendOperation(service.smsSendCallback,
                        service.session, service.session.getEnabled());
                service.setCurrentOperation(operation);
                operation.run();

                // These updates follow run(), so the third progress text and the non-cancellable
                // state take effect only after run() returns.
                progress = ResourceUtils.getString(service.activityRef.get(),
                        "processing_please_wait")
                        + "\n"
                        + ResourceUtils.getString(service.activityRef.get(), "processing3");
                service.session.setProgressMessage(progress);
                // From here the back key can no longer cancel the progress dialog, so
                // cancelListener stops firing for it.
                service.session.getDialog().setCancelable(false);
            }
        }

    }
}
