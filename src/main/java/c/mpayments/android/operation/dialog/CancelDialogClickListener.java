package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

/**
 * Negative button of the wait dialog built by ContinueTransactionOperation. It ends the wait by
 * interrupting the worker thread.
 */
class CancelDialogClickListener implements View.OnClickListener {
	final ContinueTransactionOperation operation;
	final AppDialog dialog;

	CancelDialogClickListener(ContinueTransactionOperation operation, AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "ContinueTransactionOperation");

		/*
		 * Cancel waiting. Make sure we clean up the
		 * resources that we used.
		 */
		dialog.dismiss();
		if (operation.waitDialogRef != null
				&& operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		/*
		 * Stop thread that is performing the
		 * verification.
		 */
		if (operation.thread != null && operation.thread.isAlive()) {
			operation.thread.interrupt();
		}
		
		// Cleared so that recreate() after a rotation does not bring the dialog back.
		operation.waitDialogShown = false;
	}
}
