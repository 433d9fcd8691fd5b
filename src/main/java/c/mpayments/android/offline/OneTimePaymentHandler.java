package c.mpayments.android.offline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import mpayments.android.PurchaseFlow;
import mpayments.android.PurchaseListener;
import mpayments.android.PurchaseRequest;
import mpayments.android.PurchaseResult;
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.util.ApiConstants;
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
import c.mpayments.android.operation.dialog.CheckTransactionStatusOperation;
import c.mpayments.android.operation.dialog.ShowFailedPaymentConditionOperation;
import c.mpayments.android.purchase.PurchaseSession;
import mpayments.android.operation.GetPurchaseProductsOperation;
import mpayments.android.operation.ShowPendingTransactionDialogOperation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Payment handler that runs the purchase as a sequence of operations.
 */
public class OneTimePaymentHandler implements PurchaseHandler {
    /**
     * Weak reference to the purchase listener.
     */
    WeakReference<PurchaseListener> listenerRef;
    /**
     * List of payment conditions. Every condition must be met to successfully start payment.
     */
    private List conditions;
    /**
     * Purchase operation session. This holds all the data that was present through the payment.
     */
    PurchaseSession session;
    /**
     * Current running operation.
     */
    AbstractOperation currentOperation;
    /**
     * Additional operation (running in the parallel).
     */
    AbstractOperation additionalOperation;
    /**
     * Listener of the failed payment condition operation.
     */
    private OperationListener callbackNotifier;
    /**
     * Listener of the pending transaction dialog.
     */
    private OperationListener pendingCheckListener;
    /**
     * Listener of the purchase products operation.
     */
    private OperationListener purchaseStepListener;
    /**
     * Field names do not describe the classes they hold. The constructor shows which listener
     * class sits in each field, and other classes reach them by field name.
     */
    OperationListener purchaseFinishListener;
    OperationListener smsSendListener;
    OperationListener smsFailureListener;
    OperationListener failedListener;
    OperationListener canceledListener;
    OperationListener confirmListener;
    OperationListener smsExpectListener;
    /**
     * Listener of the operation waiting for the incoming SMS.
     */
    OperationListener smsReceivedListener;
    /**
     * Listener of the finish operation.
     */
    OperationListener finishStepListener;
    OperationListener checkStatusListener;
    OperationListener retryListener;
    OperationListener confirmStepListener;
    OperationListener timeoutListener;
    OperationListener resumeListener;
    OperationListener closeListener;
    OperationListener errorListener;
    /**
     * Listener of the transaction status check.
     */
    ActivityListener progressListener;
    /**
     * Listener of the "unable to send SMS" message.
     */
    OperationListener unsuccessfulListener;
    /**
     * Listener of the "purchase canceled" message.
     */
    OperationListener cancelStepListener;
    OperationListener doneListener;
    /**
     * Cancel listener of the progress dialog.
     */
    DialogInterface.OnCancelListener dialogCancelListener;
    private DialogInterface.OnCancelListener privateCancelListener;
    WeakReference<Activity> activityRef;

    /**
     * Every listener is created once here and reused for every purchase this handler runs. The
     * Activity is held weakly so the handler does not keep it alive.
     */
    public OneTimePaymentHandler(Activity paramContext) {
        this.listenerRef = null;
        this.conditions = new ArrayList();
        this.session = null;
        this.currentOperation = null;
        this.additionalOperation = null;
        this.callbackNotifier = new CallbackNotifier(this);
        this.pendingCheckListener = new RetryCallback(this);
        this.purchaseStepListener = new ProductsFetchCallback(this);
        this.purchaseFinishListener = new ProductSelectionCallback(this);
        this.smsSendListener = new PaymentInitCallback(this);
        this.smsFailureListener = new PinCallback(this);
        this.failedListener = new SimplePaymentInitCallback(this);
        this.canceledListener = new ChooseProductCallback(this);
        this.confirmListener = new FlowInstructionsCallback(this);
        this.smsExpectListener = new SmsExpectListener(this);
        this.smsReceivedListener = new CancelStepListener(this);
        this.finishStepListener = new PendingStatusListener(this);
        this.checkStatusListener = new SmsSendCallback(this);
        this.retryListener = new ServiceOperationCallback(this);
        this.confirmStepListener = new ConfirmOperationCallback(this);
        this.timeoutListener = new ProcessingCallback(this);
        this.resumeListener = new MobileDataCallback(this);
        this.closeListener = new PostPurchaseCallback(this);
        this.errorListener = new ProcessingStateCallback(this);
        this.progressListener = new OperationCallback(this);
        this.unsuccessfulListener = new ImpossibleStateCallback(this);
        this.cancelStepListener = new AdditionalOperationCallback(this);
        this.doneListener = new ResultCallback(this);
        this.dialogCancelListener = new BackPressCancelListener(this);
        this.privateCancelListener = new ProgressDialogCancelListener(this);
        this.activityRef = new WeakReference(paramContext);
        // findUnmetCondition walks the conditions in this insertion order and stops at the first
        // match.
        this.conditions.add(new NoSimFetchError(paramContext));
        this.conditions.add(new AirplaneModeFetchError(paramContext));
        this.conditions.add(new NoNetworkFetchError(paramContext));
        this.conditions.add(new NoMccMncFetchError(paramContext));
    }

    /**
     * Set current operation.
     */
    void setCurrentOperation(AbstractOperation paramAbstractOperation) {
        this.currentOperation = paramAbstractOperation;
    }

    /**
     * Set operation. This is the current operation, or the additional operation if the boolean parameter is true.
     */
    final void setOperation(AbstractOperation paramAbstractOperation, boolean paramBoolean) {
        // False selects the current slot and true the additional slot. getOperation uses the same
        // flag.
        if (!paramBoolean)
            setCurrentOperation(paramAbstractOperation);
        else
            this.additionalOperation = paramAbstractOperation;
    }

    /**
     * Store transactions id to a shared information.
     */
    void storeTransactionId(String paramString) {
        // All transaction ids live in one preference string, separated by ';', with the newest
        // last.
        SharedPreferences localSharedPreferences = this.session.getContext().getSharedPreferences("c.mpayments.android", 0);
        String str = localSharedPreferences.getString("centili.transaction.ids", null);
        if (!TextUtils.isEmpty(str)) {
            String[] arrayOfString = str.split(";");
            // Only the last entry is compared. An id repeated right after itself is skipped, but
            // an id seen earlier is appended again. Example: "a;b" plus "b" stays "a;b", while
            // "a;b" plus "a" gives "a;b;a".
            if (arrayOfString[(arrayOfString.length - 1)].equals(paramString))
                Logger.debug("Transaction id is already stored. Continue.");
            else {
                Logger.debug("Storing transaction id: " + paramString);
                str = str + ";" + paramString;
            }
        } else {
            Logger.debug("Storing transaction id: " + paramString);
            // With nothing stored, the id alone becomes the stored string.
            str = paramString;
        }
        Logger.debug("Current transaction ids: " + str);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("centili.transaction.ids", str);
        // commit writes synchronously on the calling thread.
        localEditor.commit();
    }

    /**
     * Builds the purchase result from the session data.
     */
    final PurchaseResult createTransactionInfo() {
        // Later setters win: when service info is present, its API key replaces the one from the
        // request.
        PurchaseResult localTransactionInfo = new PurchaseResult();
        if (this.session.getPurchaseRequest() != null) {
            localTransactionInfo.setToken(this.session.getPurchaseRequest().getDescription());
            localTransactionInfo.setClientId(this.session.getPurchaseRequest().getClientId());
            localTransactionInfo.setOrderId(this.session.getPurchaseRequest().getProductName());
        }
        if (this.session.getServiceInfo() != null) {
            localTransactionInfo.setOrderId(this.session.getServiceInfo().getApiKey());
            // Currency, price and amount are filled only when both service info and package info
            // exist.
            if (this.session.getPackageInfo() != null) {
                AndroidPackageInfoDTO localAndroidPackageInfoDTO = this.session.getPackageInfo();
                localTransactionInfo.setCurrency(localAndroidPackageInfoDTO.getDisplayCurrency());
                localTransactionInfo.setAmount(localAndroidPackageInfoDTO.getPrice());
                localTransactionInfo.setResultCode(localAndroidPackageInfoDTO.getAmount());
            }
        }
        // The transaction id is the session's dialog message, and it is set only once a session
        // response has arrived.
        if (this.session.getSessionResponse() != null) {
            localTransactionInfo.setReceipt(this.session.getDialogMessage());
        }
        // Status detail is copied only when the secondary status equals
        // ApiConstants.STATUS_ERROR.
        if ((this.session.getSecondaryResponse() != null) && (this.session.getSecondaryResponse().getStatus().equals(ApiConstants.STATUS_ERROR))) {
            localTransactionInfo.setErrorMessage(this.session.getSecondaryResponse().getMessage());
        }
        return localTransactionInfo;
    }

    /**
     * Find the first payment condition that is not met.
     *
     * @return The unmet condition, or null if payment is possible.
     */
    private FetchFailure findUnmetCondition() {
        Iterator iterator = this.conditions.iterator();
        FetchFailure localFetchFailure;
        do {
            if (!iterator.hasNext())
                return null;
            localFetchFailure = (FetchFailure) iterator.next();
        }
        while (!localFetchFailure.isProblemPresent());
        Logger.debug("Payment condition not met: " + localFetchFailure.getMessage());
        return localFetchFailure;
    }

    /**
     * Get current operation. This can be of all kinds.
     */
    final AbstractOperation getCurrentOperation() {
        return this.currentOperation;
    }

    /**
     * Remove transactions id from the shared information.
     */
    void removeTransactionId(String paramString) {
        Logger.debug("Removing transaction id: " + paramString);
        SharedPreferences localSharedPreferences = this.session.getContext().getSharedPreferences("c.mpayments.android", 0);
        String str = localSharedPreferences.getString("centili.transaction.ids", null);
        // Nothing is written only when both the stored string and the id are empty.
        if ((TextUtils.isEmpty(str)) && (TextUtils.isEmpty(paramString))) {
            Logger.debug("Transaction id not found!");
        } else {
            // Every entry equal to the id is dropped, not just the first. Example: "a;b;a" without
            // "a" becomes "b". "a" alone becomes an empty string, which hasPendingTransactions
            // reads as no pending ids.
            String[] arrayOfString = TextUtils.isEmpty(str) ? new String[0] : str.split(";");
            Object localObject = "";
            int i = arrayOfString.length;
            for (int j = 0; j < i; j++) {
                String localObject2 = arrayOfString[j];
                if (!localObject2.equals(paramString))
                    localObject = (String) localObject + (String) localObject2 + ";";
            }
            if (((String) localObject).length() > 0) {
                // Drops the trailing ';' added after the last kept entry.
                localObject = ((String) localObject).substring(0, ((String) localObject).length() - 1);
                Logger.debug("Transaction ids: " + (String) localObject);
            } else {
                Logger.debug("There is no pending transactions.");
            }
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            // With no stored string, the key is written as null instead of the rebuilt value.
            localEditor.putString("centili.transaction.ids", TextUtils.isEmpty(str) ? null : (String) localObject);
            localEditor.commit();
        }
    }

    /**
     * Start purchase operation.
     */
    final void startNewPurchase() {
        // The operation is made current before run(), so callbacks fired from run() already find
        // it in the current slot.
        AbstractOperation localUpdateOperation = new GetPurchaseProductsOperation(this.purchaseStepListener, this.session);
        setCurrentOperation(localUpdateOperation);
        localUpdateOperation.run();
    }

    /**
     * Reads the oldest stored transaction id.
     */
    private String readTransactionId() {
        // Returns the first entry, which is the oldest because storeTransactionId appends.
        // Example: "a;b" yields "a". Returns null when nothing is stored.
        String str = null;
        Logger.debug("Reading transaction id...");
        SharedPreferences localSharedPreferences = this.session.getContext().getSharedPreferences("c.mpayments.android", 0);
        String strId = localSharedPreferences.getString("centili.transaction.ids", null);
        if (!TextUtils.isEmpty(strId)) {
            String[] arrayOfStrId = strId.split(";");
            Logger.debug("Found id: " + arrayOfStrId[0]);
            str = arrayOfStrId[0];
        } else {
            Logger.debug("Found no ids!");
        }
        return str;
    }

    /**
     * Get the current operation, or the additional one if the parameter is true.
     */
    final AbstractOperation getOperation(boolean paramBoolean) {
        return !paramBoolean ? getCurrentOperation() : this.additionalOperation;
    }

    @Override
    public long startPurchase(PurchaseRequest purchaseRequest) {
        // Conditions are checked before the session is built, but every branch creates a new
        // session. Returns 1 only when a condition failed and its message is shown, otherwise 0.
        // The pending dialog appears only when PurchaseFlow has the flow enabled and ids are
        // stored.
        FetchFailure localFetchFailure = findUnmetCondition();
        session = new PurchaseSession(purchaseRequest, (Context) this.activityRef.get());
        long l;
        if (localFetchFailure != null) {
            l = 1L;
            ShowFailedPaymentConditionOperation localShowFailedPaymentConditionOperation = new ShowFailedPaymentConditionOperation(localFetchFailure, this.callbackNotifier, this.session);
            setCurrentOperation(localShowFailedPaymentConditionOperation);
            localShowFailedPaymentConditionOperation.run();
        } else if (PurchaseFlow.isFlowEnabled() && hasPendingTransactions((Context) this.activityRef.get())) {
            l = 0L;
            Logger.debug("There are PENDING transactions!");
            ShowPendingTransactionDialogOperation localShowPendingTransactionDialogOperation = new ShowPendingTransactionDialogOperation(this.pendingCheckListener, this.session);
            setCurrentOperation(localShowPendingTransactionDialogOperation);
            localShowPendingTransactionDialogOperation.run();
        } else {
            l = 0L;
            startNewPurchase();
        }
        return l;
    }

    @Override
    public void cancel() {
        Logger.debug("Cleanup", "CentiliPaymentService");
        if (session != null) {
            session.dismissDialog();
        }
        // Both slots are stopped and cleared, so later lifecycle calls find nothing to resume or
        // recreate.
        if ((getCurrentOperation() != null) || (getOperation(true) != null)) {
            session.dismissDialog();
            if (getCurrentOperation() != null) {
                Logger.debug("Destroying current operation...");
                getCurrentOperation().stop();
                setCurrentOperation(null);
            }
            if (getOperation(true) != null) {
                Logger.debug("Destroying additional operation...");
                getOperation(true).stop();
                setOperation(null, true);
            }
        }
    }

    /**
     * Reads preferences from the given context, so it works before any session exists. Any
     * non-empty stored string counts as pending.
     */
    public boolean hasPendingTransactions(Context paramContext) {
        boolean bool = true;
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("c.mpayments.android", 0);
        String str = localSharedPreferences.getString("centili.transaction.ids", null);
        if (TextUtils.isEmpty(str)) {
            bool = false;
        } else {
            Logger.debug("Transactions: " + str);
        }
        return bool;
    }

    public void checkPendingPurchase() {
        String str2;
        Logger.debug("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");
        // A fresh session is built for the check. The oldest stored id goes into the dialog
        // message, the field the listeners read as the transaction id.
        session = new PurchaseSession(new PurchaseRequest("dummy"), (Context) this.activityRef.get());
        session.setDialogMessage(readTransactionId());
        String str1 = ResourceUtils.getString((Context) this.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString((Context) this.activityRef.get(), "processing3");
        // The cancel listener is attached before the dialog is shown, so back during the status
        // check is handled.
        this.session.getDialog().setOnCancelListener(this.dialogCancelListener);
        this.session.setProgressMessage(str1);
        this.session.getDialog().show();
        // This flag makes attach show the dialog again, with the same cancel listener, after the
        // activity is recreated.
        this.session.setCancelled(true);
        str2 = ResourceUtils.getString((Context) this.activityRef.get(), "purchase_wait");
        AbstractOperation localCheckTransactionStatusOperation = new CheckTransactionStatusOperation(this.progressListener, this.session, true, str2);
        setCurrentOperation(localCheckTransactionStatusOperation);
        localCheckTransactionStatusOperation.run();
    }

    @Override
    public void attach(Activity paramContext) {
        Logger.debug("Centili payment service notified of configuration CHANGE.");
        // A session must already exist, so startPurchase or checkPendingPurchase has to run first.
        // The new activity replaces the old reference and the session context before operations
        // are recreated.
        this.activityRef = new WeakReference(paramContext);
        this.session.setContext(paramContext);
        if (this.session.getCancelled()) {
            this.session.getDialog().setOnCancelListener(this.dialogCancelListener);
            this.session.getDialog().show();
        }
        if (this.currentOperation != null) {
            Logger.debug("Resuming current operation...");
            this.currentOperation.recreate();
        }
        if (this.additionalOperation != null) {
            Logger.debug("Resuming additional operation...");
            this.additionalOperation.recreate();
        }
    }

    public void setListener(PurchaseListener paramPurchaseListener) {
        this.listenerRef = new WeakReference(paramPurchaseListener);
    }

    @Override
    public void onActivityDestroy(Activity paramContext) {
        // Operations are destroyed but their references kept, so a later attach can recreate
        // them.
        if ((this.currentOperation != null) || (this.additionalOperation != null)) {
            session.dismissDialog();
            if (currentOperation != null) {
                Logger.debug("Destroying current operation...");
                currentOperation.destroy();
            }
            if (additionalOperation != null) {
                Logger.debug("Destroying additional operation...");
                additionalOperation.destroy();
            }
        }
    }

    @Override
    public void onActivityPause(Activity paramContext) {
        if ((this.currentOperation != null) || (this.additionalOperation != null)) {
            if (this.currentOperation != null) {
                Logger.debug("Pausing current operation...");
                this.currentOperation.pause();
            }
            if (this.additionalOperation != null) {
                Logger.debug("Pausing additional operation...");
                this.additionalOperation.pause();
            }
        }
    }

    @Override
    public void onActivityResume(Activity paramContext) {
        Logger.debug("CentiliPaymentService.notifyOnResume() called.");
        if ((this.currentOperation != null) || (this.additionalOperation != null)) {
            if (this.currentOperation != null) {
                Logger.debug("Resuming current operation...");
                this.currentOperation.resume();
            }
            if (this.additionalOperation != null) {
                Logger.debug("Resuming additional operation...");
                this.additionalOperation.resume();
            }
        }
    }
}
