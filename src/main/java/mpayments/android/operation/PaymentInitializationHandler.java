/*
 * Runs on the thread whose Looper it was created on, and turns the message codes sent by
 * PaymentInitializationTask into dialog work and listener callbacks for
 * PaymentInitializationOperation. Completion, failure and cancel each call destroy(), which
 * dismisses any wait dialog. The wait-dialog message creates and shows that dialog and records it
 * as shown, so recreate() can show it again.
 */
package mpayments.android.operation;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class PaymentInitializationHandler extends Handler {
	final PaymentInitializationOperation operation;
	
	PaymentInitializationHandler(PaymentInitializationOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PaymentInitializationOperation.OPERATION_COMPLETED:
			Logger.debug("Received message 'OPERATION_COMPLETE'.",
					"PaymentInitializationOperation");
			operation.destroy();
			operation.getListener().onSuccess();
			break;
		case PaymentInitializationOperation.OPERATION_FAILED:
			Logger.debug("Received message 'OPERATION_FAILED'.",
					"PaymentInitializationOperation");
			operation.destroy();
			// Stores the last parsed server response as the payment status, so the listener can
			// read it in onFailure.
			operation.getData().setPaymentStatus(operation.paymentInitialization);
			operation.getListener().onFailure();
			break;
		case PaymentInitializationOperation.OPERATION_SHOW_WAIT_DIALOG:
			Logger.debug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.",
					"PaymentInitializationOperation");
			operation.waitDialogRef = new WeakReference<>(
					operation.createWaitDialog());
			operation.waitDialogShown = true;
			operation.waitDialogRef.get().show();
			break;
		case PaymentInitializationOperation.OPERATION_CANCELED:
			// After stop() the listener is not called, but destroy() still runs.
			if (!operation.isStopped()) {
				Logger.debug("Received message 'OPERATION_CANCELED'.",
						"PaymentInitializationOperation");
				if (operation.getListener() != null) {
					operation.getListener().onCancel();
				}
			} else {
				Logger.debug("Operation is already stopped.",
						"PaymentInitializationOperation");
			}
			operation.destroy();
			break;
		}
	}
}
