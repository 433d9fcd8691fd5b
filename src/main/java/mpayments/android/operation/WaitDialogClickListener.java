/*
 * Handles the wait dialog's wait button: it closes and forgets the dialog and restarts the wait
 * timer, so polling continues and the dialog may appear again after another 10000 ms.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class WaitDialogClickListener implements View.OnClickListener {
	final PaymentInitializationOperation operation;
	final AppDialog dialog;
	
	WaitDialogClickListener(PaymentInitializationOperation operation, final AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.",
				"PaymentInitializationOperation");
		dialog.dismiss();
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}
		// Clearing waitDialogRef above matters as well, since the worker asks for the dialog only
		// while that reference is null.
		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
