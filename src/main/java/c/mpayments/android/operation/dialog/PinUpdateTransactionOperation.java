package c.mpayments.android.operation.dialog;

import android.os.Handler;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;

public class PinUpdateTransactionOperation extends AbstractOperation {

    Thread thread = null;
    long startTime;
    private boolean stopped = false;

    WeakReference<AppDialog> waitDialogRef = null;
    boolean waitDialogShown = false;

    Handler handler = new PinUpdateHandler(this);

    public PinUpdateTransactionOperation(OperationListener listener, PurchaseSession data) {
        super(listener, data);
    }

    final AppDialog createWaitDialog() {
        Logger.debug("Construction wait dialog.", "PinUpdateTransactionOperation");

        AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setPositiveButton(ResourceUtils.getString(getData().getContext(), "wait"), new WaitClickListener(this, dialog));
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"), new CancelClickListener(this, dialog));
        dialog.setOnCancelListener(new PinUpdateBackListener(this));
        dialog.setTitle(ResourceUtils.getString(getData().getContext(), "continue_waiting"));
        dialog.setMessage(ResourceUtils.getString(getData().getContext(), "purchase_wait"));

        return dialog;
    }

    @Override
    public void stop() {
        Logger.debug("Stopping.", "PinUpdateTransactionOperation");

        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            stopped = true;

            getListener().onCancel();
        }
    }

    @Override
    public void destroy() {
        Logger.debug("Destroying.", "PinUpdateTransactionOperation");

        if (waitDialogRef != null && waitDialogRef.get() != null) {
            Logger.debug("Wait dialog is shown. Dismissing it...");

            if (waitDialogRef.get().isShowing())
                waitDialogRef.get().dismiss();

            waitDialogRef.clear();
            waitDialogRef = null;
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
        Logger.debug("Recreating.", "PinUpdateTransactionOperation");

        if (waitDialogShown) {
            Logger.debug("Wait dialog was shown. Recreating...", "PinUpdateTransactionOperation");

            waitDialogRef = new WeakReference<>(createWaitDialog());
            waitDialogRef.get().show();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        thread = new Thread(new PinUpdateRequestRunnable(this));
        thread.start();
    }
}
