/*
 * Runs a CheckTransactionStatusOperation's messages on the thread whose Looper created this
 * handler. Success and failure first clean up the operation, then call its listener. Pending goes
 * to the separate status listener without cleanup, so the poll goes on. A cancel is dropped once
 * the operation is interrupted. The wait-dialog message creates the dialog and records it in the
 * operation's fields.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Hands the status poll's messages to the operation's listener on the main thread: 1 success,
 * 2 failure, 3 pending (the poll goes on), 4 canceled, 5 the wait dialog.
 */
class CheckStatusHandler extends Handler {
    final CheckTransactionStatusOperation operation;

    CheckStatusHandler(CheckTransactionStatusOperation operation) {
        this.operation = operation;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Logger.debug("Received message 'OPERATION_COMPLETE'.", "CheckTransactionStatusOperation");
                // Cleanup comes before the listener. A listener detached with setListener(null),
                // as UnsubscribeSmsCallback does, makes the result fall silently.
                operation.cleanup();
                if (operation.getListener() != null) {
                    operation.getListener().onSuccess();
                }
                break;
            case 2:
                Logger.debug("Received message 'OPERATION_FAILED'.", "CheckTransactionStatusOperation");
                operation.cleanup();
                if (operation.getListener() != null) {
                    operation.getListener().onFailure();
                }
                break;
            case 3:
                Logger.debug("Received message 'OPERATION_PENDING'.", "CheckTransactionStatusOperation");
                // Pending uses getStatusListener, not getListener, and does no cleanup, so it can
                // arrive more than once.
                if (operation.getStatusListener() != null) {
                    operation.getStatusListener().onPending();
                }
                break;
            case 4:
                // A cancel that arrives after the operation was stopped is only logged, so a
                // stopped poll never reports a cancel.
                if (!operation.isInterrupted()) {
                    Logger.debug("Received message 'OPERATION_CANCELED'.", "CheckTransactionStatusOperation");
                    if (operation.getListener() != null) {
                        operation.getListener().onCancel();
                    }
                } else {
                    Logger.debug("Operation is already stopped.", "CheckTransactionStatusOperation");
                }
                break;
            case 5:
                Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "CheckTransactionStatusOperation");
                // The operation keeps only a weak reference to the dialog, and waitDialogShown
                // records that it is up.
                operation.waitDialogRef = new WeakReference<AppDialog>(operation.createWaitDialog());
                operation.waitDialogShown = true;
                operation.waitDialogRef.get().show();
                break;
            default:
                break;
        }
    }
}
