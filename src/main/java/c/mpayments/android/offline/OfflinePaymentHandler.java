/*
 * Drives a purchase as a chain of operations. startPurchase checks a list of payment conditions
 * and then either shows the first unmet one or parses the offline configuration. Each operation
 * reports to one of the callback objects held here, and those callbacks start the next step
 * through setCurrentOperation or setOperation. All callbacks share this handler's session, its two
 * operation slots, and its activity and listener references, so startPurchase must create the
 * session before any of them runs. Transaction ids are kept across runs in private shared
 * preferences as a single ';'-joined string.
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
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.fetchfailure.AirplaneModeFetchError;
import c.mpayments.android.fetchfailure.FetchFailure;
import c.mpayments.android.fetchfailure.NoMccMncFetchError;
import c.mpayments.android.fetchfailure.NoSimFetchError;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.ShowFailedPaymentConditionOperation;
import mpayments.android.operation.ParseOfflinePurchaseConfigurationOperation;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflinePaymentHandler implements PurchaseHandler {

    /**
     * Stays null until setListener is called, and the callbacks dereference it directly, so
     * setListener must come before any outcome is reported; get() may still return null later.
     */
    WeakReference<PurchaseListener> listenerRef = null;
    /**
     * findUnmetCondition checks these in insertion order, so when several problems are present the
     * one added first in the constructor is reported.
     */
    final private List<FetchFailure> conditions;
    PurchaseSession session = null;
    /**
     * Main slot for the step the flow is on; secondaryOperation holds steps started with
     * clean=true, such as the message dialog and MT parse that WaitSmsCallback starts.
     */
    AbstractOperation currentOperation = null;
    AbstractOperation secondaryOperation = null;
    /**
     * The callbacks are built once per handler and each keeps a back-reference to it, so they
     * always act on whichever session the latest startPurchase created.
     */
    private OperationListener failedConditionCallback = new OfflineFailedConditionCallback(this);
    private OperationListener configurationCallback = new OfflineConfigurationCallback(this);
    OperationListener productChosenCallback = new ProductChosenCallback(this);
    OperationListener waitSmsCallback = new WaitSmsCallback(this);
    ActivityListener outcomeCallback = new PurchaseOutcomeCallback(this);
    OperationListener smsSendCallback = new SmsStepListener(this);
    DialogInterface.OnCancelListener cancelListener = new ProgressCancelListener(this);
    OperationListener failureMessageCallback = new OfflineFailureMessageCallback(this);
    OperationListener canceledMessageCallback = new OfflineCanceledMessageCallback(this);
    /**
     * Weak, so the handler does not keep the activity alive; get() may return null once the
     * activity is gone, and startPurchase passes that value straight into the session.
     */
    WeakReference<Activity> activityRef;

    public OfflinePaymentHandler(Activity activity) {
        conditions = new ArrayList<FetchFailure>();
        activityRef = new WeakReference<Activity>(activity);
        conditions.add(new NoSimFetchError(activity));
        conditions.add(new AirplaneModeFetchError(activity));
        conditions.add(new NoMccMncFetchError(activity));
    }

    /**
     * clean=false replaces the main operation; clean=true fills only the secondary slot and leaves
     * the main one as it is.
     */
    final void setOperation(AbstractOperation operation, boolean clean) {
        if (!clean) {
            setCurrentOperation(operation);
        } else {
            secondaryOperation = operation;
        }
    }

    private void parseOfflineConfiguration() {
        ParseOfflinePurchaseConfigurationOperation operation = new ParseOfflinePurchaseConfigurationOperation(
                configurationCallback, session);
        // Recorded as current before run(), so the operation is already in place if its callback
        // fires during run().
        setCurrentOperation(operation);
        operation.run();
    }

    /**
     * Appends the id to the stored list. For example, a stored "A1" plus "B2" gives "A1;B2", and
     * with nothing stored the id becomes the whole value. Duplicates are not checked, so storing
     * an id twice keeps two entries.
     */
    void storeTransactionId(String transactionId) {
        Logger.log("Storing transaction id: " + transactionId);
        SharedPreferences prefs = session.getContext().getSharedPreferences("c.mpayments.android",
                Context.MODE_PRIVATE);
        String transactionIds = prefs.getString("centili.transaction.ids", null);
        if (!TextUtils.isEmpty(transactionIds)) {
            transactionIds += (";" + transactionId);
        } else {
            transactionIds = transactionId;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("centili.transaction.ids", transactionIds);
        // commit() writes synchronously, so the id is persisted before this method returns.
        editor.commit();
    }

    /**
     * Returns the first condition whose problem is present, or null when every condition passes;
     * only that first condition is logged.
     */
    private FetchFailure findUnmetCondition() {
        FetchFailure condition;
        Iterator<FetchFailure> iter = conditions.iterator();
        while (iter.hasNext()) {
            condition = iter.next();
            if (condition.isProblemPresent()) {
                Logger.log("Payment condition not met: " + condition.getMessage());
                return condition;
            }
        }
        return null;
    }

    final AbstractOperation getCurrentOperation() {
        return currentOperation;
    }

    final PurchaseResult buildPurchaseResult() {
        PurchaseResult result = new PurchaseResult();
        // Each part is guarded by a null check because the session fills in step by step, so a
        // result built early carries only the request fields.
        if (session.getPurchaseRequest() != null) {
            result.setToken(session.getPurchaseRequest().getDescription());
            result.setClientId(session.getPurchaseRequest().getClientId());
            result.setOrderId(session.getPurchaseRequest().getProductName());
        }
        if (session.getServiceInfo() != null) {
            // When service info exists, this replaces the order id taken from the request.
            result.setOrderId(session.getServiceInfo().getApiKey());
            if (session.getPackageInfo() != null) {
                AndroidPackageInfoDTO packageInfo = session.getPackageInfo();
                result.setCurrency(packageInfo.getDisplayCurrency());
                result.setAmount(packageInfo.getPrice());
                result.setResultCode(packageInfo.getAmount());
            }
        }
        if (session.getSessionResponse() != null) {
            // The receipt is the session's transaction id, but it is set only once a session
            // response exists.
            result.setReceipt(session.getTransactionId());
        }
        // getStatus() is called on the response without a null check, so any secondary response
        // must carry a status.
        if (session.getSecondaryResponse() != null
                && session.getSecondaryResponse().getStatus().equals(ApiConstants.STATUS_ERROR)) {
            result.setErrorMessage(session.getSecondaryResponse().getMessage());
        }
        return result;
    }

    /**
     * Drops every entry equal to transactionId and rejoins the rest with ';', e.g. "a;b;a;c" minus "a"
     * gives "b;c". Removing the only id stores an empty string.
     */
    void removeTransactionId(String transactionId) {
        Logger.log("Removing transaction id: " + transactionId);
        SharedPreferences prefs = session.getContext().getSharedPreferences("c.mpayments.android",
                Context.MODE_PRIVATE);
        String transactionIds = prefs.getString("centili.transaction.ids", null);
        // Nothing is written when the stored list or the id is empty, so a missing list stays
        // missing.
        if (TextUtils.isEmpty(transactionIds) || TextUtils.isEmpty(transactionId)) {
            Logger.log("Transaction id not found!");
        } else {
            // split() drops trailing empty strings, so a stored value ending in ';' produces no
            // empty entry.
            String[] ids = transactionIds.split(";");
            String newIds = "";
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals(transactionId)) {
                    newIds += (ids[i] + ";");
                }
            }
            // Removes the separator added after the last kept id; if no id was kept, the string
            // stays empty.
            if (newIds.length() > 0) {
                newIds = newIds.substring(0, newIds.length() - 1);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("centili.transaction.ids", (TextUtils.isEmpty(transactionIds) ? null : newIds));
            editor.commit();
        }
    }

    void setCurrentOperation(AbstractOperation operation) {
        currentOperation = operation;
    }

    /**
     * Reads the slot selected by the same clean flag that setOperation writes.
     */
    final AbstractOperation getOperation(boolean clean) {
        return (!clean ? getCurrentOperation() : secondaryOperation);
    }

    // returns 1 when a payment condition is not met, 0 otherwise
    @Override
    public long startPurchase(PurchaseRequest request) {
        FetchFailure failure = findUnmetCondition();
        // Each call replaces the session that every callback reads.
        session = new PurchaseSession(request, activityRef.get());
        session.setDismissable(true);
        long status = 1L;
        // With an unmet condition the status stays 1 and only the failure dialog runs, so the
        // configuration parse does not start in this call.
        if (failure != null) {
            ShowFailedPaymentConditionOperation operation = new ShowFailedPaymentConditionOperation(
                    failure, failedConditionCallback, session);
            setCurrentOperation(operation);
            operation.run();
        } else {
            parseOfflineConfiguration();
            status = 0L;
        }
        return status;
    }

    /**
     * cancel and the activity hooks have empty bodies, so cancelling or an activity change leaves
     * the running operations and activityRef unchanged.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener strongly for the whole
     * purchase.
     */
    public void setListener(PurchaseListener listener) {
        this.listenerRef = new WeakReference<PurchaseListener>(listener);
    }

}
