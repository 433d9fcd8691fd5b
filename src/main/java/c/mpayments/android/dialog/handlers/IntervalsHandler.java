/*
 * Receives IntervalsRequestTask's result on the Looper of the thread that built the operation,
 * closes the progress dialog and maps codes 1, 2 and 4 to onSuccess, onFailure and onCancel.
 */
package c.mpayments.android.dialog.handlers;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class IntervalsHandler extends Handler {
	
	final SubscriptionIntervalsOperation operation;
	
	IntervalsHandler(SubscriptionIntervalsOperation op) {
		this.operation = op;
	}
	
	@Override
	public void handleMessage(Message msg) {

		// The dialog is dismissed before the switch, so it closes for every code, including ones
		// no case handles.
		if (operation.dialogRef != null && operation.dialogRef.get() != null) {
			if (operation.dialogRef.get().isShowing()) {
				operation.dialogRef.get().dismiss();
			}
		}

		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETED'.", "GetSubscriptionIntervalsOperation");
			operation.getListener().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "GetSubscriptionIntervalsOperation");
			operation.getListener().onFailure();
			break;
		case 4:
			Logger.debug("Received messge 'OPERATION_CANCELED'.", "GetSubscriptionIntervalsOperation");
			operation.getListener().onCancel();
			break;
		}
	}


}
