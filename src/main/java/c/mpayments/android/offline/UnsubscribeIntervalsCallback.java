package c.mpayments.android.offline;


import c.mpayments.android.dialog.handlers.UnsubscribeInstructionOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.RemoteStateOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;

/**
 * Listener for unsubscribe intervals retrieval.
 */
class UnsubscribeIntervalsCallback implements OperationListener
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
	UnsubscribeIntervalsCallback(final UnsubscribeHandler s)
	{
		this.service = s;
	}

	/**
	 * Sandbox mode skips instruction retrieval and the SMS, and polls the remote state straight
	 * into resultCallback.
	 */
	@Override
	public void onSuccess()
	{
		// Sandbox mode skips instruction retrieval
		if (service.session.getPurchaseRequest().isSandboxMode())
		{
			RemoteStateOperation pollOperation;

			// Sandbox polling uses RemoteStateOperation rather than
			// CheckTransactionStatusOperation. No transaction id is copied into the session before
			// it.
			pollOperation = new RemoteStateOperation(service.resultCallback, service.session, false);
			service.setOperation(pollOperation);
			pollOperation.run();
		}
		else
		{
			UnsubscribeInstructionOperation operation;

			// Retrieve unsubscribe instructions
			operation = new UnsubscribeInstructionOperation(service.instructionsCallback, service.session);
			// Tracked before run, so the handler's pause and stop reach the instruction request.
			service.setOperation(operation);
			operation.run();
		}
	}

	/**
	 * Unlike the subscribe flow, a known status is appended to the generic text after a space
	 * rather than replacing it. Closing the dialog goes to failureMessageCallback.
	 */
	@Override
	public void onFailure()
	{
		ShowMessageOperation messageDialog;
		String title;
		String text;

		Logger.debug("Get intervals operation FAILED.");

		title = ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe_failed");
		// Example: an operator-not-supported status yields the generic text, a space, and the
		// unsupported-operator text. Then come a new line and the auto-unsubscribe note.
		text = ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe_failed_generic");
		// Null subscription info leaves just the generic text plus the auto-unsubscribe note. A
		// non-null info must carry a non-null status.
		if (service.session.getSubscriptionInfo() != null)
		{
			// Only the first matching status adds text, and an unknown status adds nothing. For a
			// missing or disabled service, the unsubscribe word is formatted into the status text.
			if (service.session.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_OPERATOR_NOT_SUPPORTED))
			{
				// MNO not supported
				text += " " + ResourceUtils.getString(service.activityRef.get(), "subscription_unsupported_mno");
			}
			else if (service.session.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED))
			{
				// Country not supported
				text += " " + ResourceUtils.getString(service.activityRef.get(), "subscription_unsupported_country");
			}
			else if (service.session.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_NOT_FOUND))
			{
				// Unexisting service
				text += " " + String.format(ResourceUtils.getString(service.activityRef.get(), "subscription_unexisting_service"), ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe"));
			}
			else if (service.session.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_DISABLED))
			{
				// Disabled service
				text += " " + String.format(ResourceUtils.getString(service.activityRef.get(), "subscription_disabled_service"), ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe"));
			}
		}
		// Added in every case, including when no status matched.
		text += "\n" + ResourceUtils.getString(service.activityRef.get(), "subscription_auto_unsubscribe_note");

		messageDialog = new ShowMessageOperation(service.failureMessageCallback, service.session);
		messageDialog.setTitle(title);
		messageDialog.setMessage(text);
		// Replaces the intervals operation as the tracked one before the dialog runs.
		service.setOperation(messageDialog);
		messageDialog.run();
	}

	@Override
	public void onCancel()
	{
		ShowMessageOperation messageDialog;

		Logger.debug("Get products operation CANCELED.");
		// Cancelling here reports that the subscription state is unchanged. Closing the dialog
		// goes to canceledMessageCallback.
		messageDialog = new ShowMessageOperation(service.canceledMessageCallback, service.session);
		// The title and text are the same as for a cancel at the instruction step.
		messageDialog.setTitle(ResourceUtils.getString(service.activityRef.get(), "subscription_unsubscribe_canceled"));
		messageDialog.setMessage(ResourceUtils.getString(service.activityRef.get(), "subscription_state_unchanged"));
		service.setOperation(messageDialog);
		messageDialog.run();
	}
}
