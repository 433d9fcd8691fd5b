/*
 * Acts on the codes ContinueTransactionTask posts from its polling thread, on the handler's own
 * thread. Code 5 builds and shows a new wait dialog, 1 and 2 report success or failure, and 4
 * reports cancellation unless the operation is already stopped.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class ContinueTransactionHandler extends Handler {
    final ContinueTransactionOperation operation;

    ContinueTransactionHandler(ContinueTransactionOperation operation) {
        this.operation = operation;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "ContinueTransactionOperation");
                // The dialog is held only weakly. Setting waitDialogShown lets recreate() rebuild
                // it, and the now non-null waitDialogRef keeps the task from posting 5 again.
                operation.waitDialogRef = new WeakReference<AppDialog>(operation.buildWaitDialog());
                operation.waitDialogShown = true;
                operation.waitDialogRef.get().show();
                break;
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETE'.", "ContinueTransactionOperation");
                operation.getListener().onSuccess();
                break;
            case 2:
                Logger.debug("Received message 'OPERATION_FAILED'.", "ContinueTransactionOperation");
                operation.getListener().onFailure();
                break;
            case 4:
                // stop() sets the stopped flag and calls onCancel itself before the interrupted
                // task posts 4. Skipping 4 here avoids a second cancel callback.
                if (!operation.isStopped()) {
                    Logger.debug("Received message 'OPERATION_CANCELED'.", "ContinueTransactionOperation");
                    if (operation.getListener() != null) {
                        operation.getListener().onCancel();
                    }
                } else {
                    Logger.debug("Operation is already stopped.", "ContinueTransactionOperation");
                }
                break;

            default:
                break;
        }
    }
}
