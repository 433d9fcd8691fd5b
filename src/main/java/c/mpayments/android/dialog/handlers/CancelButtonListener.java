/*
 * Handles the wait dialog's Cancel button: it closes the dialog, drops the operation's reference
 * to it and interrupts the worker, which then posts the cancel code that InstructionHandler turns
 * into onCancel.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class CancelButtonListener implements View.OnClickListener {
	
	final SubscriptionInstructionOperation operation;
	final AppDialog waitDialog;
	
	CancelButtonListener(SubscriptionInstructionOperation op, AppDialog dialog) {
		this.operation = op;
		this.waitDialog = dialog;
	}
	
	
	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "GetSubscriptionInstructionOperation");
		waitDialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// The cancelled flag stays false here, so the handler's cancel branch does call onCancel
		// once the worker reports the interrupt.
		if (operation.workerThread != null && operation.workerThread.isAlive())
			operation.workerThread.interrupt();

		operation.waitDialogShown = false;
	}
}
