/*
 * Handles the Back-key cancel of a PIN update dialog: it dismisses the dialog, drops the
 * operation's wait-dialog reference, and resets the operation's start time and shown flag.
 */
package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class PinUpdateBackListener implements DialogInterface.OnCancelListener {
	final PinUpdateTransactionOperation operation;

	PinUpdateBackListener(PinUpdateTransactionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "PinUpdateTransactionOperation");

		dialog.dismiss();

		// The reference is cleared and nulled only when both it and its referent still exist.
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
