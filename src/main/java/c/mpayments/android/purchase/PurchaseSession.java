/*
 * Holds the changing state of one purchase: the request, parsed server responses, SMS messages,
 * PIN, phone number, retry count and flags, plus a progress dialog tied to the current Context.
 * The Context and the dialog are both held through WeakReferences, so either may be collected.
 * getDialog rebuilds the dialog on demand from the last stored progress message, and setContext
 * drops the cached dialog when a different Context arrives, so the next getDialog builds one for
 * the new Context. Most other members are plain getters and setters with no checks.
 */
package c.mpayments.android.purchase;

import android.content.Context;
import android.telephony.SmsMessage;

import mpayments.android.PurchaseRequest;
import c.mpayments.android.dialog.ProgressDialog;
import c.mpayments.android.dto.AndroidIntervalInfoDTO;
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.dto.AndroidInstructionDTO;
import c.mpayments.android.dto.AndroidServiceInfoDTO;
import c.mpayments.android.dto.AndroidSubscriptionInfoDTO;
import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class PurchaseSession {
	/**
	 * Weak so the session alone does not keep the Context from being garbage collected; getContext
	 * returns null after that happens.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Null until getDialog first runs, and set back to null by setContext when the Context
	 * changes.
	 */
	private WeakReference<ProgressDialog> dialogRef = null;
	private String pin;
	private boolean progressShown = false;
	private PurchaseRequest purchaseRequest;
	private AndroidServiceInfoDTO serviceInfo;
	private AndroidSubscriptionInfoDTO subscriptionInfo;
	private AndroidPackageInfoDTO packageInfo;
	private AndroidIntervalInfoDTO intervalInfo;
	private AndroidInstructionDTO paymentStatus;
	private SmsMessage[] smsMessages = null;
	private AndroidTransactionInfoDTO sessionResponse;
	private AndroidTransactionInfoDTO secondaryResponse;
	/**
	 * Kept apart from the dialog so a dialog rebuilt by getDialog shows the latest text; it starts
	 * as the processing_please_wait resource when a Context is available at construction.
	 */
	private String progressMessage = null;
	private String transactionId = null;
	private boolean dismissable = false;
	private boolean enabled = true;
	private int retryCount = 0;
	private String phoneNumber = null;
	private boolean smsPending = false;
	private boolean silentBilling = true;

	public PurchaseSession( PurchaseRequest purchaseRequest, Context context) {
		this.contextRef = new WeakReference<>(context);
		this.purchaseRequest = purchaseRequest;
		// With a null Context the initial progress message stays null.
		if ( this.contextRef.get() != null ) {
			this.progressMessage =
				ResourceUtils.getString(this.contextRef.get(), "processing_please_wait");
		}
	}

	public Context getContext() {
		return this.contextRef.get();
	}

	public PurchaseRequest getPurchaseRequest() {
		return this.purchaseRequest;
	}

	public AndroidServiceInfoDTO getServiceInfo() {
		return this.serviceInfo;
	}

	public AndroidSubscriptionInfoDTO getSubscriptionInfo() {
		return this.subscriptionInfo;
	}

	public AndroidPackageInfoDTO getPackageInfo() {
		return this.packageInfo;
	}

	public void setContext( Context context ) {
		// Only a different Context drops the dialog; passing the same Context keeps it. The old
		// dialog is only dereferenced here, not dismissed.
		if ( this.contextRef != null && context != this.contextRef.get() ) {
			if ( this.dialogRef != null ) {
				this.dialogRef.clear();
				this.dialogRef = null;
			}
		}
		this.contextRef = new WeakReference<Context>(context);
	}

	public void setIntervalInfo( AndroidIntervalInfoDTO intervalInfo ) {
		this.intervalInfo = intervalInfo;
	}

	public void setPackageInfo( AndroidPackageInfoDTO packageInfo ) {
		this.packageInfo = packageInfo;
	}

	public void setPaymentStatus( AndroidInstructionDTO paymentStatus ) {
		this.paymentStatus = paymentStatus;
	}

	public void setServiceInfo( AndroidServiceInfoDTO serviceInfo ) {
		this.serviceInfo = serviceInfo;
	}

	public void setSubscriptionInfo( AndroidSubscriptionInfoDTO subscriptionInfo ) {
		this.subscriptionInfo = subscriptionInfo;
	}

	public void setSessionResponse( AndroidTransactionInfoDTO sessionResponse ) {
		this.sessionResponse = sessionResponse;
	}

	public void setProgressMessage( String msg ) {
		// A dialog that is still alive is updated right away; the stored text covers dialogs
		// created later by getDialog.
		if ( this.dialogRef != null && this.dialogRef.get() != null ) {
			ProgressDialog dialog = this.dialogRef.get();
			dialog.setMessageText(msg);
		}
		this.progressMessage = msg;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public void setSmsMessages( SmsMessage[] smsMessages ) {
		this.smsMessages = smsMessages;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public AndroidIntervalInfoDTO getIntervalInfo() {
		return this.intervalInfo;
	}

	public ProgressDialog getDialog() {
		// A new dialog is built when none exists yet or the weak reference was cleared, using the
		// current Context and the stored message; it is returned but not shown here.
		ProgressDialog dialog = this.dialogRef == null ? null : this.dialogRef.get();
		if ( dialog == null ) {
			dialog = new ProgressDialog(this.contextRef.get());
			this.dialogRef = new WeakReference<ProgressDialog>(dialog);
			dialog.setMessageText(this.progressMessage);
		}

		return dialog;
	}

	public AndroidTransactionInfoDTO getSessionResponse() {
		return this.sessionResponse;
	}

	public AndroidTransactionInfoDTO getSecondaryResponse() {
		return this.secondaryResponse;
	}

	public SmsMessage[] getSmsMessages() {
		return this.smsMessages;
	}

	public AndroidInstructionDTO getPaymentStatus() {
		return this.paymentStatus;
	}

	public String getPin() {
		return this.pin;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	public void setSecondaryResponse( AndroidTransactionInfoDTO secondaryResponse ) {
		this.secondaryResponse = secondaryResponse;
	}

	public void setTransactionId( String transactionId ) {
		this.transactionId = transactionId;
	}

	/**
	 * False where the operator's country asks for a confirmation before charging.
	 */
	public void setSilentBilling( boolean silentBilling ) {
		this.silentBilling = silentBilling;
	}

	public void setSmsPending( boolean smsPending ) {
		this.smsPending = smsPending;
	}

	public boolean getSmsPending() {
		return this.smsPending;
	}

	public void setPhoneNumber( String phoneNumber ) {
		this.phoneNumber = phoneNumber;
	}

	public void setProgressShown( boolean progressShown ) {
		this.progressShown = progressShown;
	}

	public void setPin( String pin ) {
		this.pin = pin;
	}

	public void setDismissable( boolean dismissable ) {
		this.dismissable = dismissable;
	}

	public boolean getProgressShown() {
		return this.progressShown;
	}

	public void dismissDialog() {
		// Does nothing when no dialog was created, it was collected, or it is not showing; the
		// reference is kept, so getDialog can hand back the same dialog later.
		if ( dialogRef != null ) {
			ProgressDialog dialog = dialogRef.get();
			if ( dialog != null && dialog.isShowing() ) {
				dialog.dismiss();
			}
		}
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	public boolean getDismissable() {
		return this.dismissable;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void incrementRetryCount() {
		// The count only grows; nothing in this class resets it.
		this.retryCount += 1;
	}
}
