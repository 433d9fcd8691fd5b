/*
 * Runs the purchase status check on a background Thread built from CheckStatusRunnable and manages
 * an optional wait dialog with wait and cancel buttons. State shared with the package sits in
 * package-private fields: the worker, the weak dialog reference, waitDialogShown, awaitingResult,
 * statusUrl, the handler and lastUpdateTime. run starts the worker. stop, destroy and cleanup
 * interrupt the worker and dismiss the dialog. recreate rebuilds the dialog after a UI rebuild
 * when waitDialogShown is set.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.ApiRequest;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class CheckTransactionStatusOperation extends AbstractOperation {

    /**
     * Kept as an ActivityListener next to the base listener, so the typed value can be handed back
     * without a cast.
     */
    private ActivityListener statusListener = null;
    Thread worker = null;
    WeakReference<AppDialog> waitDialogRef = null;
    boolean waitDialogShown = false;
    boolean awaitingResult = true;
    private String message = null;
    /**
     * Set to true only when cleanup or stop interrupts a live worker, and nothing in this class
     * resets it, so after the first interrupt isInterrupted stays true.
     */
    private boolean interrupted = false;
    String statusUrl = null;
    Handler handler = new CheckStatusHandler(this);
    long lastUpdateTime;
    HttpClient requestSender;

    public CheckTransactionStatusOperation(ActivityListener statusListener, PurchaseSession data, boolean awaitingResult, String message) {
        super(statusListener, data);
        this.statusListener = statusListener;
        this.awaitingResult = awaitingResult;
        this.message = message;
        // statusUrl is still null at this point because the field is only assigned later, so
        // the request is built with a null URL.
        requestSender = new ApiRequest(getData().getContext(), statusUrl);
    }

    /**
     * Each call builds a new AppDialog whose wait, cancel and cancel-listener hooks are bound to
     * this operation and to that new dialog. The dialog is not shown here, so callers must call
     * show.
     */
    final AppDialog createWaitDialog() {
        Logger.debug("Construction wait dialog.", "CheckTransactionStatusOperation");
        AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"), new WaitDialogPositiveListener(this, dialog));
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"), new WaitDialogCancelListener(this, dialog));
        dialog.setOnCancelListener(new WaitDialogDismissListener(this));
        dialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
        dialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));
        dialog.setMessage(this.message);
        return dialog;
    }

    /**
     * Can be called more than once. The worker is interrupted only while it is alive, and the
     * dialog is dismissed only if it is still referenced and showing. The reference is then
     * dropped, so a second call does nothing.
     */
    final void cleanup() {
        Logger.debug("Cleanup.", "CheckTransactionStatusOperation");
        if ((this.worker != null) && (this.worker.isAlive())) {
            this.worker.interrupt();
            this.interrupted = true;
        }
        if ((this.waitDialogRef != null) && (this.waitDialogRef.get() != null)) {
            Logger.debug("Wait dialog is shown. Dismissing it...");
            if (this.waitDialogRef.get().isShowing()) {
                this.waitDialogRef.get().dismiss();
            }
            this.waitDialogRef.clear();
            this.waitDialogRef = null;
        }
    }

    @Override
    public void stop() {
        Logger.debug("Stopping.", "CheckTransactionStatusOperation");
        cleanup();
        // Clearing this flag after cleanup stops a later recreate from showing the wait dialog
        // again.
        this.waitDialogShown = false;
        if ((this.worker != null) && (this.worker.isAlive())) {
            this.worker.interrupt();
            this.interrupted = true;
        }
    }

    @Override
    public void setListener(OperationListener listener) {
        // Only an ActivityListener updates statusListener. A listener of any other type leaves the
        // previous statusListener in place while the base listener changes.
        if (listener == null) {
            this.statusListener = null;
        } else if (listener instanceof ActivityListener) {
            this.statusListener = (ActivityListener) listener;
        }
        super.setListener(listener);
    }

    /**
     * Also stamps lastUpdateTime with the current wall-clock time in milliseconds, so a reader can
     * tell how long ago the flag last changed.
     */
    public void setAwaitingResult(boolean awaitingResult) {
        this.awaitingResult = awaitingResult;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public OperationListener getListener() {
        // Returns the statusListener field, not the base listener, so this can be null while
        // super.listener is set.
        return getStatusListener();
    }

    public ActivityListener getStatusListener() {
        return this.statusListener;
    }

    @Override
    public void destroy() {
        Logger.debug("Destroying.", "CheckTransactionStatusOperation");
        cleanup();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void recreate() {
        Logger.debug("Recreating.", "CheckTransactionStatusOperation");
        // The old dialog is not reused; a fresh one is built from the session context and shown,
        // and the new instance replaces waitDialogRef.
        if (this.waitDialogShown) {
            Logger.debug("Wait dialog was shown. Recreating...", "CheckTransactionStatusOperation");
            this.waitDialogRef = new WeakReference<>(createWaitDialog());
            this.waitDialogRef.get().show();
        }
    }

    /**
     * Reports this class's own flag, not the worker thread's interrupt status.
     */
    public boolean isInterrupted() {
        return this.interrupted;
    }

    @Override
    public void run() {
        // A new Thread is created on each call, and an earlier worker is not stopped here; only
        // the newest thread is kept in worker for later interrupts.
        this.worker = new Thread(new CheckStatusRunnable(this));
        this.worker.start();
    }
}
