package c.mpayments.android.operation.dialog;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class BackCancelListener2 implements DialogInterface.OnCancelListener {
	final PinUpdateTransactionOperation operation;

	BackCancelListener2(PinUpdateTransactionOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User clicked 'Back' button.", "PinUpdateTransactionOperation");

		dialog.dismiss();

		if (operation.waitDialog != null && operation.waitDialog.get() != null) {
			operation.waitDialog.clear();
			operation.waitDialog = null;
		}

		operation.startTime = System.currentTimeMillis();
		operation.waitDialogShown = false;
	}
}
