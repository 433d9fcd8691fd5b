/*
 * Drives a one-time purchase as a chain of operations. Each operation reports to one of the
 * listener objects built in the constructor, and that listener starts the next operation through
 * this handler. startPurchase first checks device conditions, then may offer pending transactions,
 * and otherwise begins by fetching purchase products; checkPendingPurchase instead starts a status
 * check for a stored transaction. Two operations are tracked at once, a current one and an
 * additional one running alongside it, and the activity lifecycle methods pause, resume, destroy
 * or recreate both. Transaction ids awaiting an outcome persist across runs as one
 * semicolon-separated string in private shared preferences, appended by storeTransactionId and
 * read or removed by the other helpers.
 */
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
    private List<FetchFailure> conditions;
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
    private OperationListener failedConditionListener;
    /**
     * Listener of the pending transaction dialog.
     */
    private OperationListener pendingTransactionListener;
    /**
     * Listener of the purchase products operation.
     */
    private OperationListener productsFetchListener;
    /**
     * Listeners of the later steps, each named after the step it follows.
     */
    OperationListener productSelectionListener;
    OperationListener paymentInitListener;
    OperationListener pinListener;
    OperationListener pinUpdateListener;
    OperationListener phoneNumberListener;
    OperationListener instructionsListener;
    OperationListener smsExpectListener;
    /**
     * Listener of the operation waiting for the incoming SMS.
     */
    OperationListener smsReceivedListener;
    /**
     * Listener of the operator's confirming MT.
     */
    OperationListener confirmMtListener;
    OperationListener smsSendListener;
    OperationListener continueTransactionListener;
    OperationListener confirmationDialogListener;
    OperationListener processingListener;
    OperationListener mobileDataListener;
    OperationListener networkConfigListener;
    OperationListener htmlWidgetListener;
    /**
     * Listener of the transaction status check.
     */
    ActivityListener transactionStatusListener;
    /**
     * Listener of the "purchase unsuccessful" messages.
     */
    OperationListener failureMessageListener;
    /**
     * Listener of the "purchase canceled" message.
     */
    OperationListener canceledMessageListener;
    OperationListener sendConfirmationListener;
    /**
     * Cancel listener of the progress dialog.
     */
    DialogInterface.OnCancelListener dialogCancelListener;
    /**
     * Weakly held, so get() returns null once the activity has been collected; attach swaps in the
     * new instance after a configuration change.
     */
    WeakReference<Activity> activityRef;

    /**
     * Every callback receives this handler so it can read the session and swap operations. The
     * conditions are checked in the order added here, so a missing SIM is reported before airplane
     * mode, no network or no MCC/MNC.
     */
    public OneTimePaymentHandler(Activity activity) {
        this.listenerRef = null;
        this.conditions = new ArrayList<FetchFailure>();
        this.session = null;
        this.currentOperation = null;
        this.additionalOperation = null;
        this.failedConditionListener = new FailedConditionCallback(this);
        this.pendingTransactionListener = new PendingTransactionCallback(this);
        this.productsFetchListener = new ProductsFetchCallback(this);
        this.productSelectionListener = new ProductSelectionCallback(this);
        this.paymentInitListener = new PaymentInitCallback(this);
        this.pinListener = new PinCallback(this);
        this.pinUpdateListener = new PinUpdateCallback(this);
        this.phoneNumberListener = new PhoneNumberCallback(this);
        this.instructionsListener = new FlowInstructionsCallback(this);
        this.smsExpectListener = new SmsExpectListener(this);
        this.smsReceivedListener = new SmsReceivedCallback(this);
        this.confirmMtListener = new ConfirmMtCallback(this);
        this.smsSendListener = new SmsSendCallback(this);
        this.continueTransactionListener = new ContinueTransactionCallback(this);
        this.confirmationDialogListener = new ConfirmationDialogCallback(this);
        this.processingListener = new ProcessingCallback(this);
        this.mobileDataListener = new MobileDataCallback(this);
        this.networkConfigListener = new NetworkConfigCallback(this);
        this.htmlWidgetListener = new HtmlWidgetCallback(this);
        this.transactionStatusListener = new TransactionStatusCallback(this);
        this.failureMessageListener = new FailureMessageCallback(this);
        this.canceledMessageListener = new CanceledMessageCallback(this);
        this.sendConfirmationListener = new SendConfirmationCallback(this);
        this.dialogCancelListener = new BackPressCancelListener(this);
        this.activityRef = new WeakReference<Activity>(activity);
        this.conditions.add(new NoSimFetchError(activity));
        this.conditions.add(new AirplaneModeFetchError(activity));
        this.conditions.add(new NoNetworkFetchError(activity));
        this.conditions.add(new NoMccMncFetchError(activity));
    }

    /**
     * Set current operation.
     */
    void setCurrentOperation(AbstractOperation operation) {
        this.currentOperation = operation;
    }

    /**
     * Set operation. This is the current operation, or the additional operation if the boolean parameter is true.
     */
    final void setOperation(AbstractOperation operation, boolean additional) {
        // Routes the operation into one of the two slots; passing null with true clears the
        // additional slot, as cancel does.
        if (!additional)
            setCurrentOperation(operation);
        else
            this.additionalOperation = operation;
    }

    /**
     * Store transactions id to a shared information.
     */
    void storeTransactionId(String transactionId) {
        // Ids accumulate in one preference string in append order, so the oldest comes first. A
        // session with a context must already exist.
        SharedPreferences prefs = this.session.getContext().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
        String ids = prefs.getString("centili.transaction.ids", null);
        if (!TextUtils.isEmpty(ids)) {
            String[] storedIds = ids.split(";");
            // Only the last stored id is compared, so a repeat is skipped only when it is the most
            // recent: with "a;b" stored, storing "b" leaves it unchanged, while storing "a" gives
            // "a;b;a".
            if (storedIds[storedIds.length - 1].equals(transactionId))
                Logger.debug("Transaction id is already stored. Continue.");
            else {
                Logger.debug("Storing transaction id: " + transactionId);
                ids = ids + ";" + transactionId;
            }
        } else {
            Logger.debug("Storing transaction id: " + transactionId);
            ids = transactionId;
        }
        Logger.debug("Current transaction ids: " + ids);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("centili.transaction.ids", ids);
        // commit writes synchronously before returning, so a following read of the key sees the
        // new list.
        editor.commit();
    }

    /**
     * Builds the purchase result from the session data.
     */
    final PurchaseResult createTransactionInfo() {
        // Fields come from the request, service info, package info and responses in turn, each
        // skipped when absent, so a result built early in the flow carries only the request data.
        PurchaseResult result = new PurchaseResult();
        if (this.session.getPurchaseRequest() != null) {
            result.setToken(this.session.getPurchaseRequest().getDescription());
            result.setClientId(this.session.getPurchaseRequest().getClientId());
            result.setOrderId(this.session.getPurchaseRequest().getProductName());
        }
        if (this.session.getServiceInfo() != null) {
            // The order id first takes the request's product name and is then replaced by the
            // service info's API key whenever service info exists.
            result.setOrderId(this.session.getServiceInfo().getApiKey());
            if (this.session.getPackageInfo() != null) {
                AndroidPackageInfoDTO packageInfo = this.session.getPackageInfo();
                // The package's price goes into the amount field and the package's amount into the
                // result code.
                result.setCurrency(packageInfo.getDisplayCurrency());
                result.setAmount(packageInfo.getPrice());
                result.setResultCode(packageInfo.getAmount());
            }
        }
        // The transaction id is set only once a session response has arrived.
        if (this.session.getSessionResponse() != null) {
            result.setReceipt(this.session.getTransactionId());
        }
        // Status detail is copied only when the secondary status equals
        // ApiConstants.STATUS_ERROR.
        if (this.session.getSecondaryResponse() != null && this.session.getSecondaryResponse().getStatus().equals(ApiConstants.STATUS_ERROR)) {
            result.setErrorMessage(this.session.getSecondaryResponse().getMessage());
        }
        return result;
    }

    /**
     * Find the first payment condition that is not met.
     *
     * @return The unmet condition, or null if payment is possible.
     */
    private FetchFailure findUnmetCondition() {
        // Walks the conditions in constructor order and stops at the first one whose problem is
        // present; with none present, or an empty list, the hasNext check returns null.
        Iterator<FetchFailure> iterator = this.conditions.iterator();
        FetchFailure condition;
        do {
            if (!iterator.hasNext())
                return null;
            condition = iterator.next();
        }
        while (!condition.isProblemPresent());
        Logger.debug("Payment condition not met: " + condition.getMessage());
        return condition;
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
    void removeTransactionId(String transactionId) {
        Logger.debug("Removing transaction id: " + transactionId);
        SharedPreferences prefs = this.session.getContext().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
        String ids = prefs.getString("centili.transaction.ids", null);
        // Nothing is written only when both the stored list and the id are empty; an empty list
        // with a non-empty id still takes the else branch and writes null.
        if (TextUtils.isEmpty(ids) && TextUtils.isEmpty(transactionId)) {
            Logger.debug("Transaction id not found!");
        } else {
            String[] storedIds = TextUtils.isEmpty(ids) ? new String[0] : ids.split(";");
            String remainingIds = "";
            // Every entry equal to the id is dropped, so duplicates all go: "a;b;a" minus "a"
            // leaves "b".
            for (String storedId : storedIds) {
                if (!storedId.equals(transactionId))
                    remainingIds = remainingIds + storedId + ";";
            }
            // Each kept entry added a trailing semicolon, trimmed once here: "a;b;c" minus "b"
            // builds "a;c;" and stores "a;c".
            if (remainingIds.length() > 0) {
                remainingIds = remainingIds.substring(0, remainingIds.length() - 1);
                Logger.debug("Transaction ids: " + remainingIds);
            } else {
                Logger.debug("There is no pending transactions.");
            }
            SharedPreferences.Editor editor = prefs.edit();
            // When nothing was stored the key is written as null; otherwise the remainder is
            // written, an empty string once the last id is gone, and hasPendingTransactions treats
            // both as no pending transactions.
            editor.putString("centili.transaction.ids", TextUtils.isEmpty(ids) ? null : remainingIds);
            editor.commit();
        }
    }

    /**
     * Start purchase operation.
     */
    final void startNewPurchase() {
        // Fetching the products is the first step of a fresh purchase, and its listener continues
        // the chain. The operation is registered as current before run so cancel and the lifecycle
        // methods can reach it.
        AbstractOperation operation = new GetPurchaseProductsOperation(this.productsFetchListener, this.session);
        setCurrentOperation(operation);
        operation.run();
    }

    /**
     * Reads the oldest stored transaction id.
     */
    private String readTransactionId() {
        // Returns the first entry, the earliest stored since storeTransactionId appends: "a;b"
        // yields "a". Returns null when nothing is stored.
        String transactionId = null;
        Logger.debug("Reading transaction id...");
        SharedPreferences prefs = this.session.getContext().getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
        String ids = prefs.getString("centili.transaction.ids", null);
        if (!TextUtils.isEmpty(ids)) {
            String[] storedIds = ids.split(";");
            Logger.debug("Found id: " + storedIds[0]);
            transactionId = storedIds[0];
        } else {
            Logger.debug("Found no ids!");
        }
        return transactionId;
    }

    /**
     * Get the current operation, or the additional one if the parameter is true.
     */
    final AbstractOperation getOperation(boolean additional) {
        return !additional ? getCurrentOperation() : this.additionalOperation;
    }

    @Override
    public long startPurchase(PurchaseRequest purchaseRequest) {
        // Conditions are checked before the session is replaced. A session is created on every
        // path because each operation started below takes it. Returns 1 when a condition fails and
        // its dialog is shown, 0 otherwise.
        FetchFailure unmetCondition = findUnmetCondition();
        session = new PurchaseSession(purchaseRequest, this.activityRef.get());
        long status;
        if (unmetCondition != null) {
            status = 1L;
            ShowFailedPaymentConditionOperation operation = new ShowFailedPaymentConditionOperation(unmetCondition, this.failedConditionListener, this.session);
            setCurrentOperation(operation);
            operation.run();
        } else if (PurchaseFlow.isFlowEnabled() && hasPendingTransactions(this.activityRef.get())) {
            status = 0L;
            Logger.debug("There are PENDING transactions!");
            ShowPendingTransactionDialogOperation operation = new ShowPendingTransactionDialogOperation(this.pendingTransactionListener, this.session);
            setCurrentOperation(operation);
            operation.run();
        } else {
            status = 0L;
            startNewPurchase();
        }
        return status;
    }

    @Override
    public void cancel() {
        Logger.debug("Cleanup", "CentiliPaymentService");
        if (session != null) {
            session.dismissDialog();
        }
        // Each tracked operation is stopped and its slot cleared, so later pause, resume or attach
        // calls find nothing to act on.
        if (getCurrentOperation() != null || getOperation(true) != null) {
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
     * Reads the preferences of the given context rather than the session, so it works before any
     * purchase has started. It is true exactly when the stored id string is non-empty.
     */
    public boolean hasPendingTransactions(Context context) {
        boolean pending = true;
        SharedPreferences prefs = context.getSharedPreferences("c.mpayments.android", Context.MODE_PRIVATE);
        String ids = prefs.getString("centili.transaction.ids", null);
        if (TextUtils.isEmpty(ids)) {
            pending = false;
        } else {
            Logger.debug("Transactions: " + ids);
        }
        return pending;
    }

    public void checkPendingPurchase() {
        Logger.debug("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");
        // Builds a fresh session whose transaction id is the oldest stored one, or null if none is
        // stored. The progress dialog is shown with the back-press cancel listener before the
        // status check starts.
        session = new PurchaseSession(new PurchaseRequest("dummy"), this.activityRef.get());
        session.setTransactionId(readTransactionId());
        String progressMessage = ResourceUtils.getString(this.activityRef.get(), "processing_please_wait") + "\n" + ResourceUtils.getString(this.activityRef.get(), "processing3");
        this.session.getDialog().setOnCancelListener(this.dialogCancelListener);
        this.session.setProgressMessage(progressMessage);
        this.session.getDialog().show();
        // This flag makes attach show the dialog again, with the same cancel listener, after the
        // activity is recreated.
        this.session.setProgressShown(true);
        String waitMessage = ResourceUtils.getString(this.activityRef.get(), "purchase_wait");
        AbstractOperation operation = new CheckTransactionStatusOperation(this.transactionStatusListener, this.session, true, waitMessage);
        setCurrentOperation(operation);
        operation.run();
    }

    @Override
    public void attach(Activity activity) {
        Logger.debug("Centili payment service notified of configuration CHANGE.");
        // Requires a session, so it must follow startPurchase or checkPendingPurchase. The new
        // activity becomes the session context before the operations are recreated, and the dialog
        // is shown again only if progress was marked shown.
        this.activityRef = new WeakReference<Activity>(activity);
        this.session.setContext(activity);
        if (this.session.getProgressShown()) {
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

    /**
     * Must be called before any callback reports an outcome, since those read listenerRef.get()
     * and listenerRef starts null. Being weak, it does not keep the caller's listener reachable.
     */
    public void setListener(PurchaseListener listener) {
        this.listenerRef = new WeakReference<PurchaseListener>(listener);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Operations are destroyed but their references kept, so a later attach can recreate
        // them.
        if (this.currentOperation != null || this.additionalOperation != null) {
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
    public void onActivityPause(Activity activity) {
        // Pausing keeps both slots set, unlike cancel, so a later resume reaches the same
        // operations.
        if (this.currentOperation != null || this.additionalOperation != null) {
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
    public void onActivityResume(Activity activity) {
        Logger.debug("CentiliPaymentService.notifyOnResume() called.");
        // Resumes whichever slots are set, in the same order as pausing: current first, then
        // additional.
        if (this.currentOperation != null || this.additionalOperation != null) {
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
