/*
 * Turns the integer codes that ConfirmMtTask posts from its worker thread into listener callbacks
 * for a ConfirmMtOperation. The callbacks run on the thread whose Looper the handler was bound to
 * when it was created.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

class ConfirmMtHandler extends Handler {
	final ConfirmMtOperation operation;

	ConfirmMtHandler(ConfirmMtOperation operation) {
		this.operation = operation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		// A stopped operation reports nothing.
		if (operation.isStopped()) {
			Logger.debug("Operation is already stopped.", "ConfirmMTMessageOperation");
			return;
		}
		// Codes 1, 2 and 4 are the values ConfirmMtTask sends for completion, failure and
		// cancellation. Any other code reaches default and is ignored.
		switch (msg.what) {
		case 1:
			Logger.debug("Received message 'OPERATION_COMPLETE'.", "ConfirmMTMessageOperation");
			operation.getListener().onSuccess();
			break;
		case 2:
			Logger.debug("Received message 'OPERATION_FAILED'.", "ConfirmMTMessageOperation");
			operation.getListener().onFailure();
			break;
		case 4:
			Logger.debug("Received message 'OPERATION_CANCELED'.", "ConfirmMTMessageOperation");
			if (operation.getListener() != null) {
				operation.getListener().onCancel();
			}
			break;

		default:
			break;
		}
	}
}
