package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;

/**
 * Listener for the failed-condition dialog of an unsubscribe.
 */
class UnsubscribeFailedConditionCallback implements OperationListener
{

	/**
	 * Service used for unsubscription from offline services.
	 */
	final UnsubscribeHandler service;

	/**
	 * Constructs this callback for a service.
	 * 
	 * @param s
	 *            Service that will use this listener.
	 */
	UnsubscribeFailedConditionCallback(final UnsubscribeHandler s)
	{
		this.service = s;
	}

	/**
	 * Runs when the condition dialog is closed. It reports the failureCode chosen in startPurchase
	 * (1–4).
	 */
	@Override
	public void onSuccess()
	{
		// Notify listener
		if (service.listenerRef != null)
		{
			// The listener stays null until setListener is called, and its referent may already
			// have been collected. Either way nothing is reported.
			if (service.listenerRef.get() != null)
			{
				// failureCode is read when the dialog closes, not when it opened, so any later
				// write to it changes what is reported.
				service.listenerRef.get().onUnsubscribeFailed(service.failureCode);
			}
		}
	}

	/**
	 * Failure and cancel are logged only, so the host listener is never told about them.
	 */
	@Override
	public void onFailure()
	{
		// Not possible
		Logger.debug("Reached impossible state.");
	}

	@Override
	public void onCancel()
	{
		// Not possible
		Logger.debug("Reached impossible state.");
	}
}
