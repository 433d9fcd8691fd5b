/*
 * Shows a dialog saying mobile data is required, with buttons to open the wireless settings or to
 * close. Both button listeners finish through dismissDialog, which also clears the confirmed flag
 * set by run, so recreate shows the dialog again only while it is still pending. The dialog is
 * held only through a weak reference. stop clears the pending flag as well, while destroy
 * dismisses the dialog but leaves the flag as it is.
 */
package c.mpayments.android.operation.dialog;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;

/**
 * Shows a network configuration dialog offering to open the 'network settings' menu,
 * and notifies the handler upon user's response.
 */
public class ShowNetworkConfigOperation extends AbstractOperation {
    private WeakReference<AppDialog> dialogRef = null;
    /**
     * True from run until dismissDialog reaches a live dialog; recreate depends on it.
     */
    private boolean confirmed = false;

    /**
     * Main operation constructor.
     * @param purchaseSession AppState object.
     */
    public ShowNetworkConfigOperation(final OperationListener listener, final PurchaseSession purchaseSession) {
        super(listener, purchaseSession);
    }

    /**
     * Creates a new Dialog object.
     *
     * @return AppDialog instance representing the UI.
     */
    private AppDialog createDialog() {
        AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setTitle(ResourceUtils.getString(getData().getContext(), "mobile_data_required"));
        dialog.setMessage(ResourceUtils.getString(getData().getContext(), "mobile_data_auto_set_failed"));
        dialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "network_settings"), new NetworkSettingsClickListener(this));
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "close"), new ShowNetworkConfigCloseListener(this));

        return dialog;
    }

    /**
     * Package-private so the button listeners can close the dialog. If the weak referent has
     * already been collected, nothing is dismissed and confirmed stays as it was, but dialogRef is
     * still set to null.
     */
    final void dismissDialog() {
        if (dialogRef != null) {
            if (dialogRef.get() !=  null) {
                dialogRef.get().dismiss();
                confirmed = false;
                dialogRef.clear();
            }
        }

        dialogRef = null;
    }

    @Override
    public void stop() {
        Logger.log("Stopping.", "ShowNetworkConfigOperation");
        dismissDialog();
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "ShowNetworkConfigOperation");

        // Unlike dismissDialog, this leaves confirmed set, so a recreate after destroy shows the
        // dialog again.
        if (dialogRef != null) {
            if (dialogRef.get() !=  null) {
                dialogRef.get().dismiss();
                dialogRef.clear();
            }
        }

        dialogRef = null;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void recreate() {
        Logger.log("Recreating.", "ShowNetworkConfigOperation");
        if (confirmed) {
            dialogRef = new WeakReference<>(createDialog());
            dialogRef.get().show();
        }
    }

    @Override
    public void run() {
        Logger.log("Showing dialog.", "ShowNetworkConfigOperation");
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
        confirmed = true;
    }
}
