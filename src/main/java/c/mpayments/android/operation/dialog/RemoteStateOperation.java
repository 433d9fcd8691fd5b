package c.mpayments.android.operation.dialog;

import android.os.Handler;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;

/**
 * Stands where a flow would charge when the request is in sandbox mode: nothing is sent and
 * nothing is charged, and the listener hears the sandbox transaction succeed; with
 * awaitingResult, as a status poll would, it first hears it pending.
 */
public class RemoteStateOperation extends AbstractOperation {
    private final ActivityListener statusListener;
    private final boolean awaitingResult;
    /**
     * Bound to the looper of the thread that builds the operation, which must have one; the result
     * is delivered on that thread.
     */
    private final Handler handler = new Handler();

    public RemoteStateOperation(ActivityListener listener, PurchaseSession data) {
        this(listener, data, true);
    }

    public RemoteStateOperation(ActivityListener listener, PurchaseSession data, boolean awaitingResult) {
        super(listener, data);
        this.statusListener = listener;
        this.awaitingResult = awaitingResult;
    }

    @Override
    public void run() {
        Logger.debug("Sandbox mode: nothing is charged.", "RemoteStateOperation");
        // Posted, so the listener never hears the result from inside run, only after it returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Pending and success come in the same post, so a stop before it runs drops both,
                // and neither comes alone.
                if (awaitingResult) {
                    statusListener.onPending();
                }
                statusListener.onSuccess();
            }
        });
    }

    @Override
    public void stop() {
        // A null token removes every pending post of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        stop();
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
}
