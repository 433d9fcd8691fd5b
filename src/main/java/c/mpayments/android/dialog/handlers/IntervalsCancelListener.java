package c.mpayments.android.dialog.handlers;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

/**
 * Back on the intervals' progress dialog, in either layout. Cancelling the dialog calls stop(),
 * whose interrupt ends the worker with a cancel message.
 */
class IntervalsCancelListener implements DialogInterface.OnCancelListener {
	
	final SubscriptionIntervalsOperation operation;
	
	IntervalsCancelListener(SubscriptionIntervalsOperation op) {
		this.operation = op;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled progress dialog by pressing 'back' button", "GetPurchaseProductsOperation");
		operation.stop();
	}


}
