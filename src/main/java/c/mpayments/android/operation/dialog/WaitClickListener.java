package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class WaitClickListener implements View.OnClickListener {
    final PinUpdateTransactionOperation operation;
	final AppDialog dialog;

	WaitClickListener(PinUpdateTransactionOperation operation, AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User clicked 'Wait' button.", "PinUpdateTransactionOperation");

		dialog.dismiss();

		if (operation.waitDialogRef != null && operation.waitDialogRef.get() != null) {
			operation.waitDialogRef.clear();
			operation.waitDialogRef = null;
		}

		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
