package c.mpayments.android.offline;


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
class UnsubscribeInstructionsCallback implements OperationListener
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
	UnsubscribeInstructionsCallback(final UnsubscribeHandler s)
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

		// No null check on the session response here, so a successful instruction step requires
		// one to be set.
		Logger.debug("Flow is: " + service.session.getSessionResponse().getAction());
		String message = ResourceUtils.getString(service.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(service.activityRef.get(), "processing2");
		// This first progress text is set before the SMS operation runs. It is replaced below once
		// that operation has been started.
		service.session.setProgressMessage(message);
		// The status poll reads the transaction id from the session.
		service.session.setTransactionId(service.session.getSessionResponse().getTransactionId());
		// Send the SMS
		operation = new SmsSendOperation(service.smsCallback, service.session, true);
		// Tracked before run, so a failure reported while run is in progress finds this operation
		// to stop.
		service.setOperation(operation);
		operation.run();
		// From here the processing dialog cannot be cancelled by the user, so cancelListener is
		// not reachable through it while the poll runs.
		service.session.getDialog().setCancelable(false);

		// Modify the processing dialog
		String newMessage = ResourceUtils.getString(service.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(service.activityRef.get(), "processing_unsubscribing");
		// The second progress text replaces the first right after the SMS operation starts.
		service.session.setProgressMessage(newMessage);

		// Poll for completion
		message = ResourceUtils.getString(service.activityRef.get(), "purchase_wait");
		CheckTransactionStatusOperation pollOperation;
		// The poll replaces the SMS operation as the tracked one, so pause, resume and
		// configuration changes act on the poll.
		pollOperation = new CheckTransactionStatusOperation(service.resultCallback, service.session, true, message);
		service.setOperation(pollOperation);
		// resultCallback receives the poll's success, failure, cancel and pending outcomes.
		pollOperation.run();
	}

	@Override
	public void onFailure()
	{
		ShowMessageOperation messageDialog;
		String title;
		String text;

		Logger.debug("Get instructions operation FAILED.");

		title = ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe_failed");
		text = ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe_init_failed");

		// A STATUS_ERROR response replaces the init-failed text. The nothing-charged note is
		// appended whether or not a session response exists.
		if (service.session.getSessionResponse() != null)
		{
			// A session response present here must carry a non-null status, or this comparison
			// throws.
			if (service.session.getSessionResponse().getStatus().equals(ApiConstants.STATUS_ERROR))
			{
				// API error
				text = ResourceUtils.getString(service.activityRef.get(), "purchase_init_error_status");
			}
		}
		text += "\n" + ResourceUtils.getString(service.activityRef.get(), "nothing_charged_note");

		// Closing this failure dialog goes to failureMessageCallback, the same target as a failed
		// interval lookup.
		messageDialog = new ShowMessageOperation(service.failureMessageCallback, service.session);
		messageDialog.setTitle(title);
		messageDialog.setMessage(text);
		// Replaces the instruction operation as the tracked one before the dialog runs.
		service.setOperation(messageDialog);
		messageDialog.run();
	}

	@Override
	public void onCancel()
	{
		ShowMessageOperation messageDialog;

		Logger.debug("Get instructions operation CANCELED.");
		// Same cancel dialog as the intervals step. Its result goes to canceledMessageCallback.
		messageDialog = new ShowMessageOperation(service.canceledMessageCallback, service.session);
		messageDialog.setTitle(ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe_canceled"));
		messageDialog.setMessage(ResourceUtils.getString(service.activityRef.get(), "subscription_state_unchanged"));
		// Replaces the instruction operation as the tracked one, so later stops act on this
		// dialog.
		service.setOperation(messageDialog);
		messageDialog.run();
	}
}
