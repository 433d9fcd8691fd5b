package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class SendConfirmationCancelListener implements View.OnClickListener {
    final SendConfirmationOperation operation;
	final AppDialog dialog;

	SendConfirmationCancelListener(SendConfirmationOperation operation,
			AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Cancel' button.", "SendConfirmationOperation");

		dialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		if (operation.thread != null && operation.thread.isAlive()) {
			operation.thread.interrupt();
		}

		operation.waitDialogShown = false;
	}
}
