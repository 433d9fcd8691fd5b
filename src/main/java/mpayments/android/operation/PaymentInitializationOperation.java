/*
 * Starts a worker thread that requests a payment transaction and polls its status, while a Handler
 * built in the field initializer carries the worker's results back to the thread that constructed
 * the operation. The worker, the handler and the three wait-dialog listeners share the fields
 * here: startTime drives when the wait dialog appears, waitDialogRef holds that dialog while it is
 * up, and waitDialogShown remembers it across recreate(). run() must be called before stop() has a
 * thread to interrupt.
 */
package mpayments.android.operation;

import android.os.Handler;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.dto.AndroidInstructionDTO;
import c.mpayments.android.util.HttpClient;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class PaymentInitializationOperation extends AbstractOperation {
	// message codes sent from the worker thread to the handler
	static final int OPERATION_COMPLETED = 1;
	static final int OPERATION_FAILED = 2;
	static final int OPERATION_CANCELED = 4;
	static final int OPERATION_SHOW_WAIT_DIALOG = 5;

	Thread thread = null;

	private boolean stopRequested = false;
	WeakReference<AppDialog> waitDialogRef = null;
	boolean waitDialogShown = false;
	HttpClient httpClient;

	AndroidInstructionDTO paymentInitialization;

	long startTime;

	/**
	 * Handler's no-argument constructor binds to the current thread's Looper, so this object must
	 * be created on a thread that has one, normally the main thread.
	 */
	Handler handler = new PaymentInitializationHandler(this);

	public PaymentInitializationOperation(OperationListener listener, PurchaseSession data) {
		super(listener, data);
	}

	final AppDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "PaymentInitializationOperation");
		AppDialog waitDialog = new AppDialog(getData().getContext());
		waitDialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"), new WaitDialogClickListener(this, waitDialog));
		waitDialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"), new WaitDialogCancelListener(this, waitDialog));
		waitDialog.setOnCancelListener(new WaitDialogBackListener(this));
		waitDialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
		waitDialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));
		return waitDialog;
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "PaymentInitializationOperation");
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			// stopRequested is set only when a live thread was interrupted; the handler reads it
			// through isStopped() to skip the cancel callback.
			stopRequested = true;
		}
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "PaymentInitializationOperation");
		// Only the wait dialog is released here; a running worker thread is left alone.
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

	@Override
	public void resume() {
	}

	@Override
	public void recreate() {
		Logger.debug("Recreating.", "PaymentInitializationOperation");
		// Each of the dialog's three listeners clears waitDialogShown, so only a dialog still on
		// screen is rebuilt.
		if (waitDialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "PaymentInitializationOperation");
			waitDialogRef = new WeakReference<>(createWaitDialog());
			waitDialogRef.get().show();
		}
	}
	
	public boolean isStopped() {
		return stopRequested;
	}
	
	@Override
	public void run() {
		thread = new Thread(new PaymentInitializationTask(this));
		thread.start();
	}
}
