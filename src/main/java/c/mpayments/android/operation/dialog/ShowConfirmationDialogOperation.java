package c.mpayments.android.operation.dialog;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;

/**
 * Shows a yes/no confirmation message to the user.
 * Upon receiving a 'no' response, notifies its handler object with an 'onCancel' message.
 * Upon receiving a 'yes' response, notifies its handler object with an 'onComplete' message.
 */
public class ShowConfirmationDialogOperation extends AbstractOperation {
    /**
     * Held weakly, so get() can return null once the dialog is released; destroy() checks both the
     * reference and its target.
     */
    private WeakReference<AppDialog> dialogRef = null;
    /**
     * True only between run() and the user's answer. The listeners reset it, so recreate()
     * re-shows the dialog only while a reply is still pending.
     */
    boolean confirmed = false;

    /**
     * Main Constructor.
     * @param purchaseSession Data object.
     */
    public ShowConfirmationDialogOperation(final OperationListener listener, final PurchaseSession purchaseSession) {
        super(listener, purchaseSession);
    }

    /**
     * Creates and returns a new {@link AppDialog} object.
     * @return A {@link AppDialog} object.
     */
    private AppDialog createDialog() {
        final AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setTitle(ResourceUtils.getString(getData().getContext(), "purchase_confirmation_title"));
        // The message resource takes four format arguments in this order: service name,
        // description, price, currency.
        dialog.setMessage(String.format(
                ResourceUtils.getString(getData().getContext(),
                "purchase_confirmation_message"),
                getData().getServiceInfo().getName(),
                getData().getServiceInfo().getDescription(),
                getData().getPackageInfo().getPrice(),
                getData().getPackageInfo().getDisplayCurrency()
        ));
        dialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "yes"), new YesClickListener(this, dialog));
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "no"), new NoClickListener(this, dialog));
        // The back-button cancel ends in onCanceled, the same signal as 'No'.
        dialog.setOnCancelListener(new DialogCancelListener(this, dialog));

        return dialog;
    }

    @Override
    public void stop() {
        Logger.log("Stopping.", "ShowConfirmationDialogOperation");
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "ShowConfirmationDialogOperation");

        if (dialogRef != null) {
            if (dialogRef.get() != null) {
                // Dismisses only if the dialog is still on screen, but drops the reference
                // whenever its target exists.
                if (dialogRef.get().isShowing())
                    dialogRef.get().dismiss();
                dialogRef.clear();
                dialogRef = null;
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
        Logger.log("Recreating.", "ShowConfirmationDialogOperation");

        if (confirmed) {
            dialogRef = new WeakReference<>(createDialog());
            dialogRef.get().show();
        }
    }

    @Override
    public void run() {
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
        // Set after show() so recreate() knows a reply is outstanding.
        confirmed = true;
    }
}
