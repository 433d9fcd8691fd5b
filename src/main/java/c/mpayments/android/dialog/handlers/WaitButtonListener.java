/*
 * Handles the wait dialog's Wait button: it closes the dialog and restarts the worker's 10000 ms
 * clock, so the dialog is offered again only after another full wait.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class WaitButtonListener implements View.OnClickListener {
	
	final SubscriptionInstructionOperation operation;
	final AppDialog waitDialog;
	
	WaitButtonListener(SubscriptionInstructionOperation op, AppDialog dialog) {
		this.operation = op;
		this.waitDialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "GetSubscriptionInstructionOperation");
		waitDialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}
		operation.lastStartTime = System.currentTimeMillis();

		// Cleared so recreate() does not bring the dialog back.
		operation.waitDialogShown = false;
	}
}
