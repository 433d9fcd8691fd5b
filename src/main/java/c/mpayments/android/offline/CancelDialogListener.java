/*
 * Stops running work when the user backs out of the progress dialog. onCancel calls stop() on the
 * handler's current operation and then on its additional operation, skipping either one that is
 * null.
 */
package c.mpayments.android.offline;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class CancelDialogListener
        implements DialogInterface.OnCancelListener
{
    final SubscriptionHandler service;

    CancelDialogListener(SubscriptionHandler paymentService)
    {
        service = paymentService;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        Logger.log("User canceled payment by pressing 'back' on the progress dialog.");

        if (service.getCurrentOperation() != null)
        {
            service.getCurrentOperation().stop();
        }

        if (service.getOperation(true) != null)
        {
            service.getOperation(true).stop();
        }
    }
}
