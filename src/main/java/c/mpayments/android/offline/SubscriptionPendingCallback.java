/*
 * Handles the answer to the subscription's pending-transaction prompt. Success re-checks the
 * previous transaction, cancel starts the purchase flow afresh, and failure shows a not-charged
 * dialog.
 */
package c.mpayments.android.offline;


import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

class SubscriptionPendingCallback implements OperationListener
{
    final SubscriptionHandler service;

    SubscriptionPendingCallback(SubscriptionHandler paymentService)
    {
        service = paymentService;
    }

    @Override
    public void onSuccess()
    {
        service.checkPreviousTransaction();
    }

    @Override
    public void onFailure()
    {
        // Failure shows a not-charged message routed to failureMessageCallback.
        ShowMessageOperation next = new ShowMessageOperation(service.failureMessageCallback, service.purchaseSession);

        next.setTitle(ResourceUtils.getString(service.activityRef.get(), "purchase_canceled"));
        next.setMessage(ResourceUtils.getString(service.activityRef.get(), "nothing_charged_note"));

        // The dialog is registered as the current operation before it runs, like the other steps
        // of the flow.
        service.setCurrentOperation(next);
        next.run();
    }

    @Override
    public void onCancel()
    {
        Logger.log("Continuing with normal purchase flow.");

        // Cancel shows no dialog; control passes straight to startPurchaseFlow.
        service.startPurchaseFlow();
    }
}
