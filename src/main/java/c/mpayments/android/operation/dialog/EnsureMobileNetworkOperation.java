/*
 * Runs EnsureMobileNetworkTask on a new thread to get the device onto a connected mobile data
 * network, and the task posts its result to handler. Packages of type wallet skip the check
 * entirely.
 */
package c.mpayments.android.operation.dialog;

import android.os.Handler;

import c.mpayments.android.util.Logger;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

public class EnsureMobileNetworkOperation extends AbstractOperation {
    private Thread thread = null;
    Handler handler = new EnsureMobileNetworkHandler(this);

    public EnsureMobileNetworkOperation(OperationListener listener, PurchaseSession data) {
        super(listener, data);
    }

    @Override
    public void stop() {
        Logger.debug("Stopping.", "EnsureMobileNetworkConnectivityOperation");
        // This only interrupts the thread, with no stopped flag and no listener call. The task
        // posts cancel (4) when the interrupt lands during one of its one-second pauses.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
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
    }

    @Override
    public void destroy() {
    }

    @Override
    public void run() {
        thread = new Thread(new EnsureMobileNetworkTask(this));

        // The comparison ignores case, so "Wallet" also skips. The thread is created in both
        // branches but started only here in the else branch.
        if (getData().getPackageInfo().getType().equalsIgnoreCase("wallet")) {
			/* it's wallet so we skip this step */
            handler.sendEmptyMessage(1);
        } else {
            thread.start();
        }
    }
}
