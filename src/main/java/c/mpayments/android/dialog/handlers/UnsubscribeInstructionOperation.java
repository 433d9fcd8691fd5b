/*
 * Holds the state of an unsubscribe request: run() starts UnsubscribeRequestTask on a new thread,
 * results arrive through UnsubscribeInstructionHandler, and createWaitDialog() builds a wait
 * dialog with Wait and Cancel buttons. Its package-private fields are shared with those classes.
 * pause() does nothing here and only destroy() dismisses the dialog, while recreate() shows a new
 * one when waitDialogShown is set.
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

public class UnsubscribeInstructionOperation extends AbstractOperation {


	Thread workerThread = null;
	private boolean cancelled = false;
	WeakReference<AppDialog> waitDialogRef = null;
	boolean waitDialogShown = false;
	long lastStartTime;
	/**
	 * The default Handler constructor requires creation on a thread that has a Looper.
	 */
	Handler handler = new UnsubscribeInstructionHandler(this);

	public UnsubscribeInstructionOperation(OperationListener listener, PurchaseSession purchaseSession) {
		super(listener, purchaseSession);
	}

	final AppDialog createWaitDialog() {
		Logger.debug("Construction wait dialog.", "UnsubscribeInstructionOperation");

		AppDialog waitDialog = new AppDialog(getData().getContext());
		waitDialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"),
				new UnsubscribeWaitButtonListener(this, waitDialog));
		waitDialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"),
				new UnsubscribeCancelButtonListener(this, waitDialog));
		waitDialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
		waitDialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));

		return waitDialog;

	}

	@Override
	public void stop() {

		Logger.debug("Stopping.", "UnsubscribeInstructionOperation");

		if (workerThread != null && workerThread.isAlive()) {
			workerThread.interrupt();
			// Set before onCancel, so isCancelled() already reports true while the listener runs
			// and afterwards.
			cancelled = true;
			getListener().onCancel();
		}

	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "UnsubscribeInstructionOperation");

		// The dialog is dismissed only when it is showing, but the reference is dropped whenever
		// it still points to a dialog; waitDialogShown stays set for recreate().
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
		Logger.debug("Recreating.", "UnsubscribeInstructionOperation");

		if (waitDialogShown) {
			Logger.debug("Wait dialog was shown. Recreating...", "UnsubscribeInstructionOperation");
			// A new dialog is built on each call, and the old weak reference is simply replaced.
			waitDialogRef = new WeakReference<>(createWaitDialog());
			waitDialogRef.get().show();
		}

	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		workerThread = new Thread(new UnsubscribeRequestTask(this));
		workerThread.start();
	}


}
