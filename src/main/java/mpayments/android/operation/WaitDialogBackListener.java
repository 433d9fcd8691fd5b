/*
 * Handles the back key on the wait dialog: it closes and forgets the dialog and restarts the wait
 * timer, so polling goes on and the dialog can come back after another 10000 ms.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class WaitDialogBackListener implements DialogInterface.OnCancelListener {
	final PaymentInitializationOperation operation;
	
	WaitDialogBackListener(PaymentInitializationOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.",
				"PaymentInitializationOperation");
		dialog.dismiss();
		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}
		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
