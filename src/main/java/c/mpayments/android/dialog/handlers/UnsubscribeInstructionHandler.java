/*
 * Handles the request task's result codes on the thread that created this handler. Codes 1, 2 and
 * 4 report success, failure and cancellation to the operation's listener, and code 5 builds and
 * shows the wait dialog whose buttons then act on the fields set here.
 */
package c.mpayments.android.dialog.handlers;

import android.os.Handler;
import android.os.Message;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Class handling response messages from async task.
 * 
 */
class UnsubscribeInstructionHandler extends Handler {
	
	final UnsubscribeInstructionOperation operation;
	
	UnsubscribeInstructionHandler(UnsubscribeInstructionOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		
			// operation completed
			case 1:
				Logger.log("Received message 'OPERATION_COMPLETE'.", "UnsubscribeInstructionOperation");
				operation.getListener().onSuccess();
				break;
				
			// operation failed
			case 2:
				Logger.log("Received message 'OPERATION_FAILED'.", "UnsubscribeInstructionOperation");
				operation.getListener().onFailure();
				break;
				
			// operation canceled
			case 4:
				// A cancel that arrives after the operation was already stopped is only logged;
				// the listener is also null-checked before use.
				if(!operation.isCancelled()) {
					Logger.log("Received message 'OPERATION_CANCELED'.", "UnsubscribeInstructionOperation");
					if(operation.getListener() != null)
						operation.getListener().onCancel();
				}
				else {
					Logger.log("Operation is already stopped.", "UnsubscribeInstructionOperation");
				}
				break;
				
			// show wait dialog
			case 5:
				Logger.log("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", "UnsubscribeInstructionOperation");
				// The reference is set before show, so the request task's null check stops it
				// asking for another wait dialog until a button clears it.
				operation.waitDialogRef = new WeakReference<>(operation.createWaitDialog());
				operation.waitDialogShown = true;
				operation.waitDialogRef.get().show();
				break;
		}
	}
}
