/*
 * Reacts to the user's answer in the confirmation dialog. Acceptance starts sending the
 * confirmation, whose outcome goes to the handler's sendConfirmationListener, and cancel reports a
 * canceled purchase to the host listener.
 */
package c.mpayments.android.offline;

import mpayments.android.PurchaseResult;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.SendConfirmationOperation;

class ConfirmationDialogCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	ConfirmationDialogCallback(OneTimePaymentHandler purchase){
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		AbstractOperation next = new SendConfirmationOperation(purchase.sendConfirmationListener, purchase.session, true);
		// It is stored as the handler's current operation before it runs, so later callbacks can
		// find it there.
		purchase.setCurrentOperation(next);
		next.run();
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onCancel() {
		PurchaseResult transactionInfo = purchase.createTransactionInfo();
		if(purchase.listenerRef.get() != null)
			purchase.listenerRef.get().onPurchaseCanceled(transactionInfo);
	}

}
