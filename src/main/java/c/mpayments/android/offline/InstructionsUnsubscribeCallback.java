package c.mpayments.android.offline;

import android.content.Context;

import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import c.mpayments.android.operation.dialog.SmsSendOperation;

/**
 * Listener for unsubscribe instruction retrieval.
 */
class InstructionsUnsubscribeCallback implements OperationListener
{

	/**
	 * Reference the current service.
	 */
	final UnsubscribeHandler service;

	/**
	 * Constructs this callback for a service.
	 * 
	 * @param s
	 *            Service that will use this listener.
	 */
	InstructionsUnsubscribeCallback(final UnsubscribeHandler s)
	{
		this.service = s;
	}

	/**
	 * Sends the unsubscribe SMS and then polls for the outcome. Unlike the subscribe flow, no
	 * transaction ID is stored here.
	 */
	@Override
	public void onSuccess()
	{
		AbstractOperation operation;

		Logger.debug("Flow is: " + service.controller.getSessionResponse().getAction());
		String message = ResourceUtils.getString((Context) service.activity.get(), "processing_please_wait") + "\n" + ResourceUtils.getString((Context) service.activity.get(), "processing2");
		service.controller.setProgressMessage(message);
		// The status poll reads the transaction id from the dialog message.
		service.controller.setDialogMessage(service.controller.getSessionResponse().getTransactionId());
		// Send the SMS
		operation = new SmsSendOperation(service.smsCallback, service.controller, true);
		service.setOperation(operation);
		operation.run();
		// From here the processing dialog cannot be cancelled by the user, so cancelListener is
		// not reachable through it while the poll runs.
		service.controller.getDialog().setCancelable(false);

		// Modify the processing dialog
		String newMessage = ResourceUtils.getString((Context) service.activity.get(), "processing_please_wait") + "\n" + ResourceUtils.getString((Context) service.activity.get(), "processing_unsubscribing");
		service.controller.setProgressMessage(newMessage);

		// Poll for completion
		message = ResourceUtils.getString((Context) service.activity.get(), "purchase_wait");
		CheckTransactionStatusOperation pollOperation;
		// The poll replaces the SMS operation as the tracked one, so pause, resume and
		// configuration changes act on the poll.
		pollOperation = new CheckTransactionStatusOperation(service.resultCallback, service.controller, true, message);
		service.setOperation(pollOperation);
		pollOperation.run();
	}

	@Override
	public void onFailure()
	{
		ShowMessageOperation messageDialog;
		String title;
		String text;

		Logger.debug("Get instructions operation FAILED.");

		title = ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe_failed");
		text = ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe_init_failed");

		// A STATUS_ERROR response replaces the init-failed text. The nothing-charged note is
		// appended whether or not a session response exists.
		if (service.controller.getSessionResponse() != null)
		{
			if (service.controller.getSessionResponse().getStatus().equals(ApiConstants.STATUS_ERROR))
			{
				// API error
				text = ResourceUtils.getString((Context) service.activity.get(), "purchase_init_error_status");
			}
		}
		text += "\n" + ResourceUtils.getString((Context) service.activity.get(), "nothing_charged_note");

		// Closing this failure dialog goes to failureCallback, the same target as a failed
		// interval lookup.
		messageDialog = new ShowMessageOperation(service.failureCallback, service.controller);
		messageDialog.setTitle(title);
		messageDialog.setMessage(text);
		service.setOperation(messageDialog);
		messageDialog.run();
	}

	@Override
	public void onCancel()
	{
		ShowMessageOperation messageDialog;

		Logger.debug("Get instructions operation CANCELED.");
		// Same cancel dialog as the intervals step. Its result goes to cancelCallback.
		messageDialog = new ShowMessageOperation(service.cancelCallback, service.controller);
		messageDialog.setTitle(ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe_canceled"));
		messageDialog.setMessage(ResourceUtils.getString((Context) service.activity.get(), "subscription_state_unchanged"));
		service.setOperation(messageDialog);
		messageDialog.run();
	}
}
