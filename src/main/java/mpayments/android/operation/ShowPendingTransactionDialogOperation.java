/*
 * Asks the user, in a yes/no dialog whose texts come from string resources, about a pending
 * purchase, and maps the answer onto the operation listener: Yes gives onSuccess(), No gives
 * onCancel() and Back gives onFailure(). run() builds and shows the dialog and sets dialogShown,
 * and each of the three handlers clears that flag. recreate() rebuilds and shows the dialog only
 * while the flag is still set. destroy() dismisses whatever dialog the weak reference still holds.
 */
package mpayments.android.operation;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class ShowPendingTransactionDialogOperation extends AbstractOperation {
    /**
     * Held weakly, so the dialog can be collected once nothing else refers to it; destroy() checks
     * both the reference and its target for null.
     */
    private WeakReference<AppDialog> dialogRef = null;

    boolean dialogShown = false;

    /**
     * Each call makes a new dialog and binds new Yes, No and Back listeners to that exact
     * instance, so each handler dismisses the dialog it belongs to.
     */
    private final AppDialog createDialog() {
        final AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setTitle(ResourceUtils.getString(getData().getContext(), "check_last_purchase"));
        dialog.setMessage(ResourceUtils.getString(getData().getContext(), "pending_purchase_message"));
        dialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "yes"), new YesClickListener(this,
                dialog));
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "no"), new NoClickListener(this,
                dialog));
        dialog.setOnCancelListener(new BackCancelListener(this, dialog));

        return dialog;
    }

    public ShowPendingTransactionDialogOperation(OperationListener handler, PurchaseSession data) {
        super(handler, data);
    }

    @Override
    public void stop() {
        Logger.debug("Stopping.", "ShowPendingTransactionDialogOperation");

    }

    @Override
    public void destroy() {
        Logger.debug("Destroying.", "ShowPendingTransactionDialogOperation");

        if (dialogRef != null && dialogRef.get() != null) {
            if (dialogRef.get().isShowing()) {
                dialogRef.get().dismiss();
            }

            dialogRef.clear();
            dialogRef = null;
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
        Logger.debug("Recreating.", "ShowPendingTransactionDialogOperation");
        if (dialogShown) {
            // A fresh dialog with fresh listeners replaces the reference; nothing from the earlier
            // instance is reused.
            dialogRef = new WeakReference<>(this.createDialog());
            dialogRef.get().show();
        }
    }

    @Override
    public void run() {
        dialogRef = new WeakReference<>(this.createDialog());
        dialogRef.get().show();
        dialogShown = true;
    }
}
