package c.mpayments.android.offline;

import android.content.Context;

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
class IntervalsCallback implements OperationListener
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
	IntervalsCallback(final UnsubscribeHandler s)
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
		if (service.controller.getPurchaseRequest().isSandboxMode())
		{
			RemoteStateOperation pollOperation;

			pollOperation = new RemoteStateOperation(service.resultCallback, service.controller, false);
			service.setOperation(pollOperation);
			pollOperation.run();
		}
		else
		{
			UnsubscribeInstructionOperation operation;

			// Retrieve unsubscribe instructions
			operation = new UnsubscribeInstructionOperation(service.subscribeCallback, service.controller);
			service.setOperation(operation);
			operation.run();
		}
	}

	/**
	 * Unlike the subscribe flow, a known status is appended to the generic text after a space
	 * rather than replacing it. Closing the dialog goes to failureCallback.
	 */
	@Override
	public void onFailure()
	{
		ShowMessageOperation messageDialog;
		String title;
		String text;

		Logger.debug("Get intervals operation FAILED.");

		title = ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe_failed");
		text = ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe_failed_generic");
		// Null subscription info leaves just the generic text plus the auto-unsubscribe note. A
		// non-null info must carry a non-null status.
		if (service.controller.getSubscriptionInfo() != null)
		{
			if (service.controller.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_OPERATOR_NOT_SUPPORTED))
			{
				// MNO not supported
				text += " " + ResourceUtils.getString((Context) service.activity.get(), "subscription_unsupported_mno");
			}
			else if (service.controller.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED))
			{
				// Country not supported
				text += " " + ResourceUtils.getString((Context) service.activity.get(), "subscription_unsupported_country");
			}
			else if (service.controller.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_NOT_FOUND))
			{
				// Unexisting service
				text += " " + String.format(ResourceUtils.getString((Context) service.activity.get(), "subscription_unexisting_service"), ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe"));
			}
			else if (service.controller.getSubscriptionInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_DISABLED))
			{
				// Disabled service
				text += " " + String.format(ResourceUtils.getString((Context) service.activity.get(), "subscription_disabled_service"), ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe"));
			}
		}
		// Added in every case, including when no status matched.
		text += "\n" + ResourceUtils.getString((Context) service.activity.get(), "subscription_auto_unsubscribe_note");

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

		Logger.debug("Get products operation CANCELED.");
		// Cancelling here reports that the subscription state is unchanged. Closing the dialog
		// goes to cancelCallback.
		messageDialog = new ShowMessageOperation(service.cancelCallback, service.controller);
		messageDialog.setTitle(ResourceUtils.getString((Context) service.activity.get(), "subscription_unsubscribe_canceled"));
		messageDialog.setMessage(ResourceUtils.getString((Context) service.activity.get(), "subscription_state_unchanged"));
		service.setOperation(messageDialog);
		messageDialog.run();
	}
}
