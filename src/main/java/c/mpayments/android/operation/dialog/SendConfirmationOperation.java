package c.mpayments.android.operation.dialog;

import android.os.Handler;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;

/**
 * Same structure as ContinueTransactionOperation, with SendConfirmationRunnable as the worker and
 * the SendConfirmation* classes as dialog listeners.
 */
public class SendConfirmationOperation extends AbstractOperation {
    long startTime;
    boolean dialogShown = false;
    Thread thread = null;
    /* This flag is used to identify the state of the operation. */
    private boolean stopped = false;
    /* Reference to "wait" dialog window. */
    WeakReference<AppDialog> waitDialogRef = null;
    /*
	 * This flag signals if "wait" dialog is shown on the screen. We need this
	 * information so that in the event of screen rotation we know if we need to
	 * recreate the dialog.
	 */
    boolean waitDialogShown = false;
    /**
     * Bound to the looper of the thread that constructs the operation. That thread must have one,
     * and it must be allowed to show dialogs.
     */
    Handler handler = new SendConfirmationHandler(this);

    /**
     * Constructs new SendConfirmationOperation object.
     *
     * @param listener the operation listener
     */
    public SendConfirmationOperation(OperationListener listener,
                                     PurchaseSession data, boolean dialogShown) {
        super(listener, data);
        this.dialogShown = dialogShown;
    }

    /**
     * Builds a new dialog on each call. Wait goes to SendConfirmationWaitListener, Cancel to
     * SendConfirmationCancelListener.
     */
    final AppDialog buildWaitDialog() {
        Logger.debug("Construction wait dialog.", "SendConfirmationOperation");
        AppDialog dialog = new AppDialog(getData().getContext());

		/* Set dialog components */
        dialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"),
                new SendConfirmationWaitListener(this, dialog));
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"),
                new SendConfirmationCancelListener(this, dialog));

		/* Set dismiss listener */
        dialog.setOnCancelListener(new SendConfirmationBackListener(this));

		/* Set dialog title and message */
        dialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
        dialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));

        return dialog;
    }

    @Override
    public void stop() {
        Logger.debug("Stopping.", "SendConfirmationOperation");
        // Does nothing once the worker has ended. stopped is set before onCancel() so the
        // operation reads as stopped when the listener is called.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            stopped = true;

			/*
			 * Inform the listener that the operation has been stopped.
			 */
            getListener().onCancel();
        }
    }

    @Override
    public void pause() {
		/* Nothing to do here */
    }

    @Override
    public void resume() {
		/* Nothing to do here */
    }

    @Override
    public void recreate() {
        Logger.debug("Recreating.", "SendConfirmationOperation");
        // Only the flag decides whether to show the dialog. A new dialog is always built.
        if (waitDialogShown) {
            Logger.debug("Wait dialog was shown. Recreating...", "SendConfirmationOperation");
            waitDialogRef = new WeakReference<AppDialog>(buildWaitDialog());
            waitDialogRef.get().show();
        }
    }

    @Override
    public void destroy() {
        Logger.debug("Destroying.", "SendConfirmationOperation");
        // waitDialogShown is left as it is, so a later recreate() shows the dialog again.
        if (waitDialogRef != null && waitDialogRef.get() != null) {
            Logger.debug("Wait dialog is shown. Dismissing it...");
            if (waitDialogRef.get().isShowing()) {
                waitDialogRef.get().dismiss();
            }

            waitDialogRef.clear();
            waitDialogRef = null;
        }
    }

    /**
     * This flag is used to identify the state of the operation.
     * 
     * @return the stopped flag
     */
    public boolean isStopped() {
        return stopped;
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
    @Override
    public void run() {
		/*
		 * Execute operation by creating a new thread and putting the
		 * Runnable implementation to be executed on the thread.
		 */
        thread = new Thread(new SendConfirmationRunnable(this));
        // Each run() replaces thread, so stop() only reaches the latest worker.
        thread.start();
    }

}
