/*
 * Drives a subscription request: run() starts InstructionRequestTask on a new thread,
 * InstructionHandler relays its results, and a wait dialog with Wait and Cancel buttons lets the
 * user keep waiting or give up. The package-private fields are shared with those classes, which
 * read and write them directly. Pause and destroy dismiss the dialog, and recreate rebuilds it
 * while waitDialogShown is set.
 */
package c.mpayments.android.dialog.handlers;

import android.os.Handler;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class SubscriptionInstructionOperation extends AbstractOperation {

	Thread workerThread = null;
	private boolean cancelled = false;
	WeakReference<AppDialog> waitDialogRef = null;
	boolean waitDialogShown = false;
	long lastStartTime;
	/**
	 * Built with the default Handler constructor, so the operation must be created on a thread
	 * that has a Looper, usually the main thread.
	 */
	Handler handler = new InstructionHandler(this);

	public SubscriptionInstructionOperation(OperationListener listener, PurchaseSession purchaseSession) {
		super(listener, purchaseSession);
	}

	final AppDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "GetSubscriptionInstructionOperation");

		AppDialog waitDialog = new AppDialog(getData().getContext());
		waitDialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"),
				new WaitButtonListener(this, waitDialog));
		waitDialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"),
				new CancelButtonListener(this, waitDialog));
		waitDialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
		waitDialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));

		return waitDialog;

	}

	@Override
	public void stop() {

		Logger.debug("Stopping.", "GetSubscriptionInstructionOperation");

		if (workerThread != null && workerThread.isAlive()) {
			workerThread.interrupt();
			// Set before onCancel so the cancel code that the interrupted worker posts later is
			// ignored by the handler.
			cancelled = true;
			getListener().onCancel();
		}

	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "GetSubscriptionInstructionOperation");

		// Dismisses the wait dialog as pause() does; recreate() rebuilds it.
		pause();
	}

	@Override
	public void pause() {
		Logger.debug("Pausing.", "GetSubscriptionInstructionOperation");

		// waitDialogShown is left unchanged, so recreate() shows a new dialog after the pause.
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
	public void resume() {
	}

	@Override
	public void recreate() {
		if (waitDialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "GetSubscriptionInstructionOperation");
			AppDialog waitDialog = createWaitDialog();
			waitDialogRef = new WeakReference<>(waitDialog);
			waitDialog.show();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		// Each call creates a new thread; the task itself sets lastStartTime once it starts.
		workerThread = new Thread(new InstructionRequestTask(this));
		workerThread.start();
	}

}
