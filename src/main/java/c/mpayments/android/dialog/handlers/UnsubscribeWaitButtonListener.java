/*
 * Handles Wait on the wait dialog: dismisses it, drops the operation's reference and restarts the
 * 10-second clock. The request task keeps polling and asks for the dialog again only after another
 * 10 seconds.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

/**
 * Class handling press on 'Wait' button on 'Wait' dialog.
 * 
 */
class UnsubscribeWaitButtonListener implements View.OnClickListener {

	final UnsubscribeInstructionOperation operation;
	final AppDialog dialog;
	
	UnsubscribeWaitButtonListener(UnsubscribeInstructionOperation operation, AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	/**
	 * onClick method.
	 */
	@Override
	public void onClick(View v) {
		Logger.log("User clicked 'Wait' button.", "UnsubscribeInstructionOperation");

		dialog.dismiss();

		// Nulling the reference is what lets the request task send the show-wait-dialog message
		// again.
		if(operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		// Restarting the clock from now sets the next wait dialog 10 seconds after this click.
		operation.lastStartTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
	
}
