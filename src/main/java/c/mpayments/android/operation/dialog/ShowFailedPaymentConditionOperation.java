/*
 * Shows a dialog describing a payment fetch failure, with a close button and, when the failure
 * supplies a settings intent, a button that opens it. FixProblemClickListener reads the
 * package-private paymentInfo field to launch that intent. Close, back and fix all report success
 * to the listener. The dialog is held through a weak reference, and there is no pending flag, so
 * recreate builds and shows a fresh dialog on every call.
 */
package c.mpayments.android.operation.dialog;

import android.app.Dialog;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.fetchfailure.FetchFailure;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;

/**
 * Operation class for displaying a message to the user
 */
public class ShowFailedPaymentConditionOperation extends AbstractOperation {
    /**
     * Set once by the constructor; the title, the message, the fix label and the settings intent
     * all come from it.
     */
    FetchFailure paymentInfo = null;
    private WeakReference<Dialog> dialogRef = null; // Weak reference to a dialog box.

    public ShowFailedPaymentConditionOperation(final FetchFailure failedPayment,
                                               final OperationListener listener, final PurchaseSession purchaseSession) {
        super(listener, purchaseSession);
        this.paymentInfo = failedPayment;
    }

    /**
     * Creates and returns a new {@link Dialog} object.
     * @return A {@link Dialog} object.
     */
    private Dialog createDialog() {
        AppDialog dialog = new AppDialog(getData().getContext());
        // The failure's message becomes the title, and its description becomes the body.
        dialog.setTitle(paymentInfo.getMessage());
        dialog.setMessage(paymentInfo.getDescription());
        dialog.setNegativeButton(
                ResourceUtils.getString(getData().getContext(), "close"), new FailedCloseClickListener(this, dialog)
        );
        dialog.setOnCancelListener(new FailedCancelListener(this));

        // Without a settings intent there is nothing to open, so only the close button is shown.
        if (paymentInfo.getSettingsIntent() != null) {
            dialog.setNeutralButton(paymentInfo.getFixButtonLabel(), new FixProblemClickListener(this, dialog));
        }

        return dialog;
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "ShowFailedPaymentConditionOperation");

        if (dialogRef != null) {
            if (dialogRef.get() != null) {
                // The reference is cleared only while the dialog is still showing; for a dialog
                // that has already been dismissed, dialogRef keeps its value.
                if (dialogRef.get().isShowing()) {
                    dialogRef.get().dismiss();
                    dialogRef.clear();
                    dialogRef = null;
                }
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void recreate() {
        Logger.log("Recreating.", "ShowFailedPaymentConditionOperation");
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
    }

    @Override
    public void run() {
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
    }
}
