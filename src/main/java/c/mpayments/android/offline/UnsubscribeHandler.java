package c.mpayments.android.offline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import c.mpayments.android.dialog.handlers.SubscriptionIntervalsOperation;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.fetchfailure.AirplaneModeFetchError;
import c.mpayments.android.fetchfailure.FetchFailure;
import c.mpayments.android.fetchfailure.NoMccMncFetchError;
import c.mpayments.android.fetchfailure.NoNetworkFetchError;
import c.mpayments.android.fetchfailure.NoSimFetchError;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowFailedPaymentConditionOperation;
import c.mpayments.android.purchase.PurchaseSession;
import mpayments.android.PurchaseRequest;
import mpayments.android.UnsubscribeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service used for unsubscribing from services by initiating any dialogs and
 * popups as required.
 */
public class UnsubscribeHandler implements PurchaseHandler
{

	/**
	 * The unsubscribe's session, which holds its dialog.
	 */
	PurchaseSession session = null;

	/**
	 * Activity using this service.
	 */
	WeakReference<Activity> activityRef = null;

	/**
	 * List of payment conditions to be checked.
	 */
	private List<FetchFailure> conditions = new ArrayList<FetchFailure>();

	/**
	 * The result notifier.
	 */
	WeakReference<UnsubscribeListener> listenerRef = null;

	/**
	 * The code given to the listener's onUnsubscribeFailed.
	 */
	int failureCode = -1;

	/**
	 * Current operation.
	 */
	private AbstractOperation operation = null;

	/**
	 * Callback used to notify unsubscribe failure.
	 */
	private OperationListener failedConditionCallback = new UnsubscribeFailedConditionCallback(this);

	/**
	 * Callback used to get unsubscribe intervals.
	 */
	private OperationListener intervalsCallback = new UnsubscribeIntervalsCallback(this);

	/**
	 * Callback used for getting unsubscribe instructions.
	 */
	OperationListener instructionsCallback = new UnsubscribeInstructionsCallback(this);

	/**
	 * Callback used for offline SMS sending.
	 */
	OperationListener smsCallback = new UnsubscribeSmsCallback(this);

	/**
	 * Callback receiving the result of the unsubscription.
	 */
	ActivityListener resultCallback = new UnsubscribeResultCallback(this);

	/**
	 * Callback used to when the unsubscribe flow cannot be continued.
	 */
	OperationListener failureMessageCallback = new UnsubscribeFailureMessageCallback(this);

	/**
	 * Callback used for notification of flow ending.
	 */
	OperationListener canceledMessageCallback = new UnsubscribeCanceledMessageCallback(this);

	/**
	 * Used to cancel the current unsubscription operation.
	 */
	private DialogInterface.OnCancelListener cancelListener = new UnsubscribeCancelListener(this);

	/**
	 * Constructs the service with an activity.
	 * 
	 * @param context
	 *            Context used for this instance.
	 */
	public UnsubscribeHandler(Activity context)
	{
		// Store context
		this.activityRef = new WeakReference<Activity>(context);

		// Set conditions
		this.conditions.add(new NoSimFetchError(context));
		// List order sets priority. findUnmetCondition returns the first match, and that condition
		// decides the dialog and failureCode.
		this.conditions.add(new AirplaneModeFetchError(context));
		this.conditions.add(new NoNetworkFetchError(context));
		this.conditions.add(new NoMccMncFetchError(context));
	}

	/**
	 * Sets up the current operation.
	 * 
	 * @param operation
	 *            Operation to be set.
	 */
	void setOperation(AbstractOperation operation)
	{
		// Only the latest operation is tracked. onActivityDestroy, onActivityResume and attach act on
		// this one alone, not on earlier ones that may still be running.
		this.operation = operation;
	}

	/**
	 * Returns the current operation.
	 * 
	 * @return Current operation or null if not set.
	 */
	final AbstractOperation getOperation()
	{
		return this.operation;
	}

	/**
	 * Checks payment conditions.
	 * 
	 * @return A fetch failure that occurred or null if all conditions are met.
	 */
	private FetchFailure findUnmetCondition()
	{
		// Stops at the first condition whose isProblemPresent() returns true. Returns null when
		// every condition returns false or the list is empty.
		FetchFailure error = null;
		Iterator<FetchFailure> it = conditions.iterator();

		// Iterate over each error
		while (it.hasNext())
		{
			error = it.next();

			// Check if any error occurred
			if (error.isProblemPresent())
			{
				Logger.debug("Payment condition not met: " + error.getMessage());
				return error;
			}
		}

		return null;
	}

	/**
	 * Starts the unsubscribe process of the current service configuration.
	 */
	private void startUnsubscribe()
	{
		// Show processing dialog
		String message = ResourceUtils.getString(activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(activityRef.get(), "processing_unsubscribing");
		// The cancel listener is set before showing, so cancelling the dialog reaches this handler
		// from the start.
		session.getDialog().setOnCancelListener(cancelListener);
		session.setProgressMessage(message);
		// attach reads this flag to re-show the dialog on the new activity.
		session.setProgressShown(true);
		session.getDialog().show();

		// Get the subscription intervals
		SubscriptionIntervalsOperation operation = new SubscriptionIntervalsOperation(false, intervalsCallback, session);
		setOperation(operation);
		operation.run();
	}

	@Override
	public long startPurchase(final PurchaseRequest purchaseRequest)
	{
		// Returns 1 when a condition dialog is shown instead of unsubscribing, and 0 when
		// unsubscribing has started.
		FetchFailure problem = null;
		ShowFailedPaymentConditionOperation dialog = null;

		// Check conditions
		problem = findUnmetCondition();

		// Setup session
		session = new PurchaseSession(purchaseRequest, activityRef.get());

		// Only if a problem is detected show a dialog
		if (problem != null)
		{
			// Get type of problem
			if (problem instanceof NoSimFetchError)
			{
				// failureCode is the value later passed to onUnsubscribeFailed: 1 no SIM, 2
				// airplane mode, 3 no network, 4 no MCC/MNC. It stays -1 when no condition
				// matched.
				failureCode = 1;
			}
			else if (problem instanceof AirplaneModeFetchError)
			{
				failureCode = 2;
			}
			else if (problem instanceof NoNetworkFetchError)
			{
				failureCode = 3;
			}
			else if (problem instanceof NoMccMncFetchError)
			{
				failureCode = 4;
			}

			// Create operation
			dialog = new ShowFailedPaymentConditionOperation(problem, failedConditionCallback, session);
			setOperation(dialog);
			dialog.run();

			return 1;
		}

		startUnsubscribe();

		return 0;
	}

	// This method is used to clean-up potential waste due to payment process
	// interruption
	@Override
	public void cancel()
	{
		// Cleanup dialog
		Logger.debug("Cleanup", "CentiliSubscriptionService");
		// Does nothing if startPurchase never ran, because no session exists yet.
		if (session != null)
		{
			session.dismissDialog();
		}
	}

	// Stores the listener notified of the unsubscribe result
	public void setListener(final UnsubscribeListener l)
	{
		// Store listener weak reference
		this.listenerRef = new WeakReference<UnsubscribeListener>(l);
	}

	@Override
	public void onActivityDestroy(final Activity context)
	{
		// A non-null operation implies a session exists. The operation reference is kept after
		// destroy() so onActivityResume can resume it.
		if (operation != null)
		{
			Logger.debug("Pausing current operation...");
			session.dismissDialog();
			operation.destroy();
		}
	}

	@Override
	public void onActivityPause(final Activity context)
	{
	}

	@Override
	public void onActivityResume(final Activity context)
	{
		Logger.debug("CentiliUnsubscribeService.notifyOnResume() called.");
		if (operation != null)
		{
			// The repeated check is always true inside the outer one.
			if (operation != null)
			{
				Logger.debug("Resuming current operation...");
				operation.resume();
			}
		}
	}

	@Override
	public void attach(final Activity context)
	{
		Logger.debug("Centili unsubscribe service notified of configuration CHANGE.");
		// Assumes startPurchase has already created the session, which is dereferenced without
		// a null check. The new activity replaces the weak reference used for resources.
		this.activityRef = new WeakReference<Activity>(context);
		session.setContext(context);

		// Check if currently cancelled
		if (session.getProgressShown())
		{
			// The cancel listener is set again before showing, so cancelling from the new activity
			// still reaches this handler.
			session.getDialog().setOnCancelListener(cancelListener);
			session.getDialog().show();
		}

		// Resume operation
		if (operation != null)
		{
			Logger.debug("Resuming current operation...");
			// recreate() is used here, not resume(), so the operation can rebuild itself for the
			// new activity.
			operation.recreate();
		}
	}
}
