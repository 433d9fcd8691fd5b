/*
 * Handles the wait dialog's Wait button. It dismisses the dialog, drops the operation's weak
 * reference and restarts the wait clock so the polling thread keeps going.
 */
package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class WaitDialogClickListener implements View.OnClickListener {
	final ContinueTransactionOperation operation;
	final AppDialog dialog;
	
	WaitDialogClickListener(ContinueTransactionOperation operation, AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "ContinueTransactionOperation");

		/*
		 * Proceed waiting for the user. Make sure
		 * we clean up the resources that we used.
		 */
		dialog.dismiss();
		
		if (operation.waitDialogRef != null
				&& operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// With a fresh startTime, another 20000 ms must pass, with waitDialogRef null, before the
		// task asks for the dialog again. waitDialogShown set to false keeps recreate() from
		// rebuilding it.
		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
