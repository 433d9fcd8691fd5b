/*
 * Runs a subscription purchase as a chain of operations over one PurchaseSession. startPurchase
 * first checks a list of four fetch-failure conditions, then checks whether stored transaction ids
 * are pending, and only then starts the intervals flow. Callback objects created with this handler
 * continue the chain. The operation held as current is the one the activity lifecycle methods
 * pause, resume, destroy and recreate. A second, additional operation is only paused, resumed and
 * stopped on dialog cancel. Pending subscription transaction ids persist in private shared
 * preferences as one semicolon-joined string, which the store, read and remove helpers edit.
 */
package c.mpayments.android.offline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import mpayments.android.PurchaseListener;
import mpayments.android.PurchaseRequest;
import mpayments.android.PurchaseResult;
import mpayments.android.PurchaseState;
import c.mpayments.android.fetchfailure.AirplaneModeFetchError;
import c.mpayments.android.fetchfailure.FetchFailure;
import c.mpayments.android.fetchfailure.NoMccMncFetchError;
import c.mpayments.android.fetchfailure.NoNetworkFetchError;
import c.mpayments.android.fetchfailure.NoSimFetchError;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowFailedPaymentConditionOperation;
import mpayments.android.operation.ShowPendingTransactionDialogOperation;
import c.mpayments.android.dialog.handlers.SubscriptionIntervalsOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscriptionHandler implements PurchaseHandler
{
    /**
     * Copied into the result's attempt count by createRequestInfo, but only when interval info is
     * present.
     */
    int retryCount;

    /**
     * Held weakly so the handler does not keep a destroyed activity alive. attach swaps in the new
     * one, and get() may return null once the old one is collected.
     */
    WeakReference<Activity> activityRef;
    /**
     * Set through setListener. It is weak, so the listener can be collected if nothing else holds
     * it.
     */
    WeakReference<PurchaseListener> callbackRef = null;
    /**
     * Checked in order by findUnmetCondition, so the first failing entry decides which condition
     * is reported.
     */
    private List<FetchFailure> paymentConditions = new ArrayList<FetchFailure>();
    /**
     * Null until startPurchase or checkPreviousTransaction creates it. The transaction-id helpers,
     * createRequestInfo and attach dereference it without a check, so one of those two must run
     * first.
     */
    PurchaseSession purchaseSession = null;

    /**
     * The main step of the flow. Pause, resume, destroy and recreate all act on it.
     */
    private AbstractOperation currentOperation = null;
    /**
     * A second step run beside the current one, set through setOperation(next, true). It is
     * paused, resumed and stopped on dialog cancel, but never destroyed or recreated here.
     */
    private AbstractOperation additionalOperation = null;


    private OperationListener failedConditionCallback = new SubscriptionFailedConditionCallback(this);
    private OperationListener pendingTransactionCallback = new SubscriptionPendingCallback(this);
    private OperationListener intervalsCallback = new SubscriptionIntervalsCallback(this);

    OperationListener intervalChoiceCallback = new IntervalChoiceCallback(this);
    OperationListener instructionsCallback = new SubscriptionInstructionsCallback(this);
    OperationListener smsCallback = new SubscriptionSmsCallback(this);

    ActivityListener resultCallback = new SubscribeResultCallback(this);
    OperationListener failureMessageCallback = new SubscriptionFailureMessageCallback(this);
    OperationListener canceledMessageCallback = new SubscriptionCanceledMessageCallback(this);

    /**
     * Attached to the progress dialog in checkPreviousTransaction and again in attach, so a back
     * press stops both operations.
     */
    DialogInterface.OnCancelListener cancelListener = new CancelDialogListener(this);

    /**
     * The four conditions are added in a fixed order, which is the priority in which startPurchase
     * reports them.
     */
    public SubscriptionHandler(Activity activity)
    {
        activityRef = new WeakReference<Activity>(activity);

        paymentConditions.add(new NoSimFetchError(activity));
        paymentConditions.add(new AirplaneModeFetchError(activity));
        paymentConditions.add(new NoNetworkFetchError(activity));
        paymentConditions.add(new NoMccMncFetchError(activity));
    }

    
    void setCurrentOperation(AbstractOperation operation)
    {
        currentOperation = operation;
    }

    /**
     * additional=false replaces the current operation through setCurrentOperation. additional=true
     * replaces only the additional one and leaves the current operation untouched.
     */
    final void setOperation(AbstractOperation next,
                            boolean additional)
    {
        if (!additional)
        {
            setCurrentOperation(next);
        }
        else
        {
            additionalOperation = next;
        }
    }

    // Transaction ids are kept as one semicolon-separated preference value
    void storeTransactionId(String id)
    {
        // Appends without checking for duplicates. With "a;b" stored, storing c gives "a;b;c";
        // with nothing or an empty value stored, the id alone is written. commit() writes
        // synchronously, and its result is ignored.
        Logger.log("Storing transaction id: " + id);

        SharedPreferences prefs = purchaseSession.getContext().getSharedPreferences("c.mpayments.android",
                                                                                    Context.MODE_PRIVATE);

        String existingIds = prefs.getString("centili.subscription.ids", null);

        if (!TextUtils.isEmpty(existingIds))
        {
            existingIds = existingIds + ";" + id;
        }
        else
        {
            existingIds = id;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("centili.subscription.ids", existingIds);
        editor.commit();
    }

    /**
     * Fills the result in layers. The request gives the token (from its description), the client
     * id and an order id (its product name). Subscription info then adds the currency and
     * overrides the order id with its uuid. Price, result code 1 and retry count are added only
     * when interval info also exists. A session response adds the transaction id as the receipt.
     * An error message is copied only when the secondary response status equals STATUS_ERROR.
     */
    final PurchaseResult createRequestInfo()
    {
        PurchaseResult info = new PurchaseResult();

        if (purchaseSession.getPurchaseRequest() != null)
        {
            info.setToken(purchaseSession.getPurchaseRequest().getDescription());
            info.setClientId(purchaseSession.getPurchaseRequest().getClientId());
            info.setOrderId(purchaseSession.getPurchaseRequest().getProductName());
        }

        if (purchaseSession.getSubscriptionInfo() != null)
        {
            info.setCurrency(purchaseSession.getSubscriptionInfo().getCurrency());
            info.setOrderId(purchaseSession.getSubscriptionInfo().getUuid());

            if (purchaseSession.getIntervalInfo() != null)
            {
                info.setAmount(purchaseSession.getIntervalInfo().getPrice());
                info.setResultCode(1);
                info.setAttempts(retryCount);
            }
        }

        if (purchaseSession.getSessionResponse() != null)
        {
            info.setReceipt(purchaseSession.getTransactionId());
        }

        if (purchaseSession.getSecondaryResponse() != null)
        {
            if (purchaseSession.getSecondaryResponse().getStatus().equals(ApiConstants.STATUS_ERROR))
            {
                info.setErrorMessage(purchaseSession.getSecondaryResponse().getMessage());
            }
        }

        return info;
    }

    /**
     * Returns the first condition, in list order, whose isProblemPresent() is true. Returns null
     * when every condition reports false or the list is empty.
     */
    private FetchFailure findUnmetCondition()
    {
        Iterator<FetchFailure> iterator = paymentConditions.iterator();

        FetchFailure condition;

        // The loop stops at the first condition reporting a problem, so later conditions are never
        // evaluated.
        do
        {
            if (!iterator.hasNext())
            {
                return null;
            }

            condition = iterator.next();
        }
        while (!condition.isProblemPresent());

        Logger.log("Payment condition not met: " + condition.getMessage());

        return condition;
    }

    final AbstractOperation getCurrentOperation()
    {
        return currentOperation;
    }

    void removeTransactionId(String id)
    {
        // Drops every occurrence of id and rejoins the rest: removing a from "a;b;a" leaves "b".
        // Removing an absent id rewrites the list unchanged. With nothing stored, it only logs and
        // returns without writing.
        Logger.log("Removing transaction id: " + id);

        SharedPreferences prefs = purchaseSession.getContext().getSharedPreferences("c.mpayments.android",
                                                                                    Context.MODE_PRIVATE);

        String existingIds = prefs.getString("centili.subscription.ids", null);
        String remainingIds;

        if (!TextUtils.isEmpty(existingIds))
        {
            String[] split = existingIds.split(";");

            remainingIds = "";

            for (String current : split)
            {
                if (!current.equals(id))
                {
                    remainingIds = remainingIds + current + ";";
                }
            }

            // Each kept id was written with a trailing separator, so the last character is cut:
            // "b;" becomes "b". When no id remains, the string stays empty.
            if (remainingIds.length() > 0)
            {
                remainingIds = remainingIds.substring(0, remainingIds.length() - 1);
            }
        }
        else
        {
            Logger.log("Transaction id not found!");
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The empty case returned earlier, so this stores remainingIds. After the last id is
        // removed, that value is the empty string, which hasPendingTransactions treats as nothing
        // pending.
        editor.putString("centili.subscription.ids", TextUtils.isEmpty(existingIds) ? null : remainingIds);
        editor.commit();
    }

    final void startPurchaseFlow()
    {
        SubscriptionIntervalsOperation next = new SubscriptionIntervalsOperation(intervalsCallback, purchaseSession);

        setCurrentOperation(next);
        next.run();
    }

    private String readTransactionId()
    {
        // Returns the first stored id, which is the earliest still stored because
        // storeTransactionId appends. Returns null when the value is missing or empty.
        Logger.log("Reading transaction id...");

        SharedPreferences prefs = purchaseSession.getContext().getSharedPreferences("c.mpayments.android",
                                                                                    Context.MODE_PRIVATE);

        String existingIds = prefs.getString("centili.subscription.ids", null);

        if (!TextUtils.isEmpty(existingIds))
        {
            String[] split = existingIds.split(";");
            Logger.log("Found id: " + split[0]);
            return split[0];
        }

        Logger.log("Found no ids!");

        return null;
    }

    final AbstractOperation getOperation(boolean additional)
    {
        // false returns the current operation; true returns the additional one.
        return !additional ? getCurrentOperation() : additionalOperation;
    }

    @Override
    public long startPurchase(PurchaseRequest request)
    {
        // Returns 1 only when a condition is unmet, and 0 otherwise. The pending-transaction
        // dialog appears only when PurchaseState reports the flow enabled and at least one id is
        // stored; otherwise the normal flow starts. The session is created for every branch so
        // that the chosen operation can use it.
        FetchFailure unmetCondition = findUnmetCondition();

        purchaseSession = new PurchaseSession(request, activityRef.get());

        if (unmetCondition != null)
        {
            ShowFailedPaymentConditionOperation next = new ShowFailedPaymentConditionOperation(unmetCondition,
                                                                                               failedConditionCallback,
                                                                                               purchaseSession);

            setCurrentOperation(next);
            next.run();
        }
        else if ((PurchaseState.isFlowEnabled()) && (hasPendingTransactions(activityRef.get())))
        {
            Logger.log("There are PENDING transactions!");

            ShowPendingTransactionDialogOperation next = new ShowPendingTransactionDialogOperation(pendingTransactionCallback,
                                                                                                   purchaseSession);

            setCurrentOperation(next);
            next.run();
            return 0L;
        }
        else
        {
            startPurchaseFlow();
            return 0L;
        }

        return 1L;
    }

    @Override
    public void cancel()
    {
        // Only dismisses the dialog and tolerates a null session. Operations are left as they are.
        Logger.log("Cleanup", "CentiliSubscriptionService");

        if (purchaseSession != null)
        {
            purchaseSession.dismissDialog();
        }
    }

    public boolean hasPendingTransactions(Context context)
    {
        // Reads the same preference key the id helpers write. A missing or empty value means
        // nothing is pending.
        SharedPreferences prefs = context.getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);

        String transactionIds = prefs.getString("centili.subscription.ids", null);

        if (!TextUtils.isEmpty(transactionIds))
        {
            Logger.log("Transactions: " + transactionIds);
            return true;
        }

        return false;
    }

    public void checkPreviousTransaction()
    {
        Logger.log("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");

        // This session has no purchase request, so createRequestInfo skips the request fields. The
        // transaction id set next is null when no id is stored.
        purchaseSession = new PurchaseSession(null, activityRef.get());

        purchaseSession.setTransactionId(readTransactionId());
        purchaseSession.getDialog().setOnCancelListener(cancelListener);
        purchaseSession.getDialog().show();
        // The flag is set after the dialog is shown, so attach shows the dialog again for the
        // new activity.
        purchaseSession.setProgressShown(true);

        String message = ResourceUtils.getString(activityRef.get(), "processing_please_wait") + "\n"
                         + ResourceUtils.getString(activityRef.get(), "processing_subscription");
        purchaseSession.setProgressMessage(message);

        String wait = ResourceUtils.getString(activityRef.get(), "purchase_wait");
        CheckTransactionStatusOperation next = new CheckTransactionStatusOperation(resultCallback,
                                                                                   purchaseSession,
                                                                                   true,
                                                                                   wait);

        setCurrentOperation(next);
        next.run();
    }

    @Override
    public void attach(Activity activity)
    {
        Logger.log("Centili payment service notified of configuration CHANGE.");

        // Both the handler and the session get the new activity, so later string lookups and the
        // dialog use it. purchaseSession must already exist here.
        activityRef = new WeakReference<Activity>(activity);
        purchaseSession.setContext(activity);

        if (purchaseSession.getProgressShown())
        {
            purchaseSession.getDialog().setOnCancelListener(cancelListener);
            purchaseSession.getDialog().show();
        }

        if (currentOperation != null)
        {
            Logger.log("Resuming current operation...");
            // Only the current operation is recreated; the additional one is untouched here.
            currentOperation.recreate();
        }
    }

    public void setListener(PurchaseListener listener)
    {
        callbackRef = new WeakReference<PurchaseListener>(listener);
    }

    @Override
    public void onActivityDestroy(Activity activity)
    {
        if (currentOperation != null)
        {
            Logger.log("Pausing current operation...");

            // The dialog is dismissed and the current operation destroyed; attach recreates it.
            // The additional operation is not touched here.
            purchaseSession.dismissDialog();

            currentOperation.destroy();
        }
    }

    @Override
    public void onActivityPause(Activity activity)
    {
        // Pauses the current operation first, then the additional one, each only if set.
        // onActivityResume resumes them in the same order.
        if ((currentOperation != null) || (additionalOperation != null))
        {
            if (currentOperation != null)
            {
                Logger.log("Pausing current operation...");
                currentOperation.pause();
            }

            if (additionalOperation != null)
            {
                Logger.log("Pausing additional operation...");
                additionalOperation.pause();
            }
        }
    }

    @Override
    public void onActivityResume(Activity activity)
    {
        Logger.log("CentiliSubscriptionService.notifyOnResume() called.");

        if ((currentOperation != null) || (additionalOperation != null))
        {
            if (currentOperation != null)
            {
                Logger.log("Resuming current operation...");
                currentOperation.resume();
            }

            if (additionalOperation != null)
            {
                Logger.log("Resuming additional operation...");
                additionalOperation.resume();
            }
        }
    }

}
