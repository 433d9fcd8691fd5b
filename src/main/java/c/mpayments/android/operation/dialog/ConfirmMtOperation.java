package c.mpayments.android.operation.dialog;

import android.os.Handler;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

/**
 * Confirms a purchase with the confirming SMS (MT) the session received: the address it holds is
 * called, and the address that one redirects to answers 200 (ConfirmMtTask).
 */
public class ConfirmMtOperation extends AbstractOperation {
    final Handler handler = new ConfirmMtHandler(this);
    private Thread worker;
    private boolean stopped;

    public ConfirmMtOperation(OperationListener listener, PurchaseSession data) {
        super(listener, data);
    }

    boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        worker = new Thread(new ConfirmMtTask(this));
        worker.start();
    }

    @Override
    public void stop() {
        // stopped is set first and never cleared here, so isStopped() stays true for this instance
        // after any stop.
        stopped = true;
        // Only a started worker that is still running is interrupted; a stop before run only sets
        // the flag.
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
    }

    @Override
    public void destroy() {
        stop();
    }

    /**
     * Pause, resume and recreate do nothing, so the worker keeps running across them.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void recreate() {
    }
}
