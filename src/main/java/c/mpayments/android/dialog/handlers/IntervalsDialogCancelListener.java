package c.mpayments.android.dialog.handlers;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Used with the default layout. Cancelling the dialog calls stop(), and the interrupted worker
 * then reports cancellation.
 */
class IntervalsDialogCancelListener implements DialogInterface.OnCancelListener {

	final SubscriptionIntervalsOperation operation;

	IntervalsDialogCancelListener(SubscriptionIntervalsOperation op) {
		this.operation = op;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled progress dialog by pressing 'back' button", "GetPurchaseProductsOperation");
		operation.stop();
	}
}
