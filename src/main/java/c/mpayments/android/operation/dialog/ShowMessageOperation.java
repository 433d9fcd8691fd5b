package c.mpayments.android.operation.dialog;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * Operation class for displaying a message to the user
 */
public class ShowMessageOperation extends AbstractOperation {
    /**
     * Held weakly; destroy() checks both the reference and its target.
     */
    private WeakReference<AppDialog> dialogRef; // Weak reference to a dialog box.
    /**
     * Title and message are read when the dialog is built, so they must be set before run() or
     * recreate().
     */
    private String title = null;
    private String message = null;

    /**
     * Main Constructor for the class.
     * @param purchaseSession AppState object set by the caller.
     */
    public ShowMessageOperation(final OperationListener listener, final PurchaseSession purchaseSession) {
        super(listener, purchaseSession);
    }

    /**
     * Creates and returns a new {@link AppDialog} object.
     * @return A {@link AppDialog} object.
     */
    private AppDialog createDialog() {
        AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setOnCancelListener(new MessageCancelListener(this));
        // The single 'close' button and the back button both report onComplete.
        dialog.setNeutralButton(
                ResourceUtils.getString(getData().getContext(), "close"), new MessageCloseClickListener(this)
        );
        return dialog;
    }

    @Override
    public void stop() {
        // Stopping dismisses the dialog; a later recreate() shows it again.
        destroy();
    }

    /**
     * Defines a custom title for the dialog box.
     * @param message A string with the custom title.
     */
    public void setTitle(String message) {
        title = message;
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "ShowMessageOperation");

        if (dialogRef != null) {
            if (dialogRef.get() != null) {
                // The reference is cleared only when the dialog was still showing.
                if (dialogRef.get().isShowing()) {
                    dialogRef.get().dismiss();
                    dialogRef.clear();
                    dialogRef = null;
                }
            }
        }
    }

    /**
     * Defines the message which will be displayed.
     * @param message A string with the message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void recreate() {
        Logger.log("Recreating.", "ShowMessageOperation");
        // There is no pending flag, so every recreate() rebuilds the dialog, even after the user
        // closed it.
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
    }

    @Override
    public void run() {
        Logger.log("Running ...", "ShowMessageOperation");
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
    }
}
