/*
 * Turns the status messages posted by PurchaseInstructionRunnable into calls on the owner's
 * listener, or into a wait dialog, on the thread whose looper this handler was created with.
 * Completion destroys the owner before reporting success, failure is reported at once, and a
 * cancel is reported only while the owner is not stopped.
 */
package mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class PurchaseInstructionHandler extends Handler {

    final GetPurchaseInstructionOperation owner;

    PurchaseInstructionHandler(GetPurchaseInstructionOperation owner) {
        this.owner = owner;
    }

    // 1: completed, 2: failed, 4: canceled, 5: show the wait dialog.
    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case PaymentInitializationOperation.OPERATION_COMPLETED:
                Logger.log("Received message 'OPERATION_COMPLETE'.",
                        "GetPurchaseInstructionOperation");
                // destroy() is called before onSuccess, so it has already run when the listener
                // reacts.
                owner.destroy();
                owner.getListener().onSuccess();
                break;
            case PaymentInitializationOperation.OPERATION_FAILED:
                Logger.log("Received message 'OPERATION_FAILED'.",
                        "GetPurchaseInstructionOperation");
                owner.getListener().onFailure();
                break;
            case PaymentInitializationOperation.OPERATION_CANCELED:
                // A cancel that arrives after the owner stopped is only logged; this branch alone
                // checks the listener for null.
                if (!owner.isStopped()) {
                    Logger.log("Received message 'OPERATION_CANCELED'.",
                            "GetPurchaseInstructionOperation");
                    if (owner.getListener() != null) {
                        owner.getListener().onCancel();
                    }
                } else {
                    Logger.log("Operation is already stopped.",
                            "GetPurchaseInstructionOperation");
                }
                break;
            case PaymentInitializationOperation.OPERATION_SHOW_WAIT_DIALOG:
                Logger.log("Received message 'OPERATION_SHOW_WAIT_DIALOG'.",
                        "GetPurchaseInstructionOperation");
                // Once this reference is set, the runnable's null check stops it from asking again
                // until WaitButtonClickListener clears it.
                owner.waitDialogRef = new WeakReference<AppDialog>(owner.createWaitDialog());
                owner.waitDialogShown = true;
                owner.waitDialogRef.get().show();
                break;
            default:
                break;
        }
    }

}
