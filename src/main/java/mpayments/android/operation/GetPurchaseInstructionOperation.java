/*
 * Runs a PurchaseInstructionRunnable on its own thread and owns the optional wait dialog offered
 * while that work continues. The listener classes read and write the package-private fields
 * directly. waitThread is interrupted by stop() and by the Cancel button, waitDialogRef holds the
 * dialog weakly, and waitDialogShown tells recreate() whether to build and show a fresh dialog.
 * Results from the worker thread are routed through a PurchaseInstructionHandler that is created
 * in the constructor.
 */
package mpayments.android.operation;

import android.os.Handler;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class GetPurchaseInstructionOperation extends AbstractOperation {

    Thread waitThread = null;

    // set when stop() interrupts the running thread
    private boolean stopped = false;

    /**
     * Held weakly, so every user checks both the reference and get() for null before touching the
     * dialog.
     */
    WeakReference<AppDialog> waitDialogRef = null;

    boolean waitDialogShown = false;

    /**
     * Set only by the back-key listener, to the wall-clock time of the dismissal.
     */
    long dismissedAt;

    // handler is used to set received messages from thread, to main UI thread
    Handler handler;

    public GetPurchaseInstructionOperation(OperationListener responseListener, PurchaseSession context) {
        super(responseListener, context);

        this.handler = new PurchaseInstructionHandler(GetPurchaseInstructionOperation.this);

    }

    /**
     * Builds the dialog but does not show it. The Wait button, the Cancel button and the back key
     * each get a listener bound to this operation, and all texts come from string resources of the
     * data's context.
     */
    final AppDialog createWaitDialog() {

        Logger.debug("Construction wait dialog.", "GetPurchaseInstructionOperation");

        AppDialog awaitPaymentDialog = new AppDialog(getData().getContext());
        awaitPaymentDialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"),
                new WaitButtonClickListener(GetPurchaseInstructionOperation.this, awaitPaymentDialog));
        awaitPaymentDialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"),
                new GetPurchaseInstructionCancelListener(GetPurchaseInstructionOperation.this, awaitPaymentDialog));

        awaitPaymentDialog.setOnCancelListener(new GetPurchaseInstructionBackListener(GetPurchaseInstructionOperation.this));

        awaitPaymentDialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
        awaitPaymentDialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));

        return awaitPaymentDialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stop() {

        Logger.debug("Stopping.", "GetPurchaseInstructionOperation");

        // stopped becomes true only when a live thread is actually interrupted; calling stop()
        // before run() or after the thread ends leaves it false.
        if (waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
            stopped = true;
        }

    }

    @Override
    public void destroy() {

        Logger.debug("Destroying.", "GetPurchaseInstructionOperation");

        // Dismisses the dialog only if it is still showing, then drops the reference.
        // waitDialogShown is left as is, so a later recreate() can show a new dialog.
        if (waitDialogRef != null && waitDialogRef.get() != null) {

            Logger.debug("Wait dialog is shown. Dismissing it...");

            if (waitDialogRef.get().isShowing()) {
                waitDialogRef.get().dismiss();
            }

            waitDialogRef.clear();
            waitDialogRef = null;
        }

    }

    @Override
    public void pause() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void recreate() {

        Logger.debug("Recreating.", "GetPurchaseInstructionOperation");

        if (waitDialogShown) {

            Logger.debug("Wait dialog was shown. Recreating...", "GetPurchaseInstructionOperation");

            // Replaces any previous reference with a fresh dialog from createWaitDialog, which is
            // shown at once.
            waitDialogRef = new WeakReference<>(createWaitDialog());

            waitDialogRef.get().show();
        }

    }

    @Override
    public void resume() {
    }

    public boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void run() {

        // Each call creates a new thread and overwrites waitThread, so stop() and Cancel act only
        // on the latest one.
        waitThread = new Thread(new PurchaseInstructionRunnable(GetPurchaseInstructionOperation.this));

        waitThread.start();

    }

}
