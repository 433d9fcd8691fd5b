package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class SendConfirmationWaitListener implements View.OnClickListener {
    final SendConfirmationOperation operation;
	final AppDialog dialog;

	SendConfirmationWaitListener(SendConfirmationOperation operation,
			AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "SendConfirmationOperation");

		dialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
