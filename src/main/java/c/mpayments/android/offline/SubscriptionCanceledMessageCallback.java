package c.mpayments.android.offline;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.OperationListener;
import mpayments.android.PurchaseResult;

/**
 * Listener of the "subscription canceled" messages. It ends the flow as a cancellation:
 * onSuccess calls onPurchaseCanceled, and the other outcomes only log.
 */
class SubscriptionCanceledMessageCallback implements OperationListener
{

	/**
	 * Reference the current flow.
	 */
	final SubscriptionHandler flow;

	/**
	 * Constructs this callback for a flow.
	 * 
	 * @param handler
	 *            Flow that will use this listener.
	 */
	SubscriptionCanceledMessageCallback(final SubscriptionHandler handler)
	{
		this.flow = handler;
	}

	@Override
	public void onSuccess()
	{
		// Send cancel message and exit
		PurchaseResult requestInfo = this.flow.createRequestInfo();

		// The listener is weakly held. A collected listener means no result is delivered.
		if (this.flow.callbackRef != null && this.flow.callbackRef.get() != null)
		{

			// callbackRef may itself be null, so it is checked before its target. The request info
			// is built even when no one receives it.
			this.flow.callbackRef.get().onPurchaseCanceled(requestInfo);
		}
	}

	/**
	 * Failure and cancel send nothing, so if either ever fires, the flow ends without a result.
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
