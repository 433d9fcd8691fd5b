/*
 * Handles Back on the wait dialog. It dismisses the dialog, drops the operation's weak reference
 * to it and restarts the wait clock, so ContinueTransactionTask keeps polling.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class ContinueTransactionBackListener implements DialogInterface.OnCancelListener {
	final ContinueTransactionOperation operation;

	ContinueTransactionBackListener(ContinueTransactionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "ContinueTransactionOperation");

		/*
		 * Proceed waiting. Make sure we clean up the
		 * resources that we used.
		 */
		dialog.dismiss();
		if (operation.waitDialogRef != null
				&& operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// The new startTime means another 20000 ms must pass before the task posts 5 again. A null
		// waitDialogRef allows that post, and waitDialogShown set to false stops recreate() from
		// rebuilding the dialog.
		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
