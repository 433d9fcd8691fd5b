/*
 * Handles Cancel on the wait dialog: dismisses it, drops the operation's weak reference,
 * interrupts the worker thread if it is still running and clears the shown flag. The interrupt is
 * what lets the request task stop early and send its canceled message to the handler.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

/**
 * Class handling press on 'Wait' dialog 'Cancel' button.
 * 
 */
class UnsubscribeCancelButtonListener implements View.OnClickListener{

	final UnsubscribeInstructionOperation operation;
	final AppDialog dialog;

	UnsubscribeCancelButtonListener(UnsubscribeInstructionOperation operation, AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	/**
	 * onClick method.
	 */
	@Override
	public void onClick(View v) {
		Logger.log("User clicked 'Cancel' button.", "UnsubscribeInstructionOperation");
		dialog.dismiss();

		if(operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// Only a live worker is interrupted; a finished one has already sent its result.
		if(operation.workerThread != null && operation.workerThread.isAlive())
			operation.workerThread.interrupt();

		operation.waitDialogShown = false;
	}

}
