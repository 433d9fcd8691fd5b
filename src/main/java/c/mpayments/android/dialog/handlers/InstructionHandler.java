/*
 * Runs on the Looper of the thread that built the operation and turns worker codes 1, 2, 4 and 5
 * into listener calls or a shown wait dialog; any other code is ignored.
 */
package c.mpayments.android.dialog.handlers;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class InstructionHandler extends Handler {
	
	final SubscriptionInstructionOperation operation;
	
	InstructionHandler(SubscriptionInstructionOperation parent) {
		this.operation = parent;
	}
	
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 4:
			// When stop() has already set cancelled, it has called onCancel itself, so this check
			// keeps the listener from being told twice.
			if (!operation.isCancelled()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.",
						"GetSubscriptionInstructionOperation");
				if (operation.getListener() != null) {
					operation.getListener().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.", "GetSubscriptionInstructionOperation");
			}
			break;

		case 1:

			Logger.debug("Received message 'OPERATION_COMPLETE'.",
					"GetSubscriptionInstructionOperation");
			operation.getListener().onSuccess();
			break;

		case 2:

			Logger.debug("Received message 'OPERATION_FAILED'.",
					"GetSubscriptionInstructionOperation");
			operation.getListener().onFailure();
			break;

		case 5:

			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.",
					"GetSubscriptionInstructionOperation");

			operation.waitDialogRef = new WeakReference<>(operation.createWaitDialog());
			// Marks the dialog as up so recreate() rebuilds it after a configuration change; the
			// non-null reference also keeps the worker from asking for it again.
			operation.waitDialogShown = true;
			operation.waitDialogRef.get().show();
			break;
		}

	}
}
