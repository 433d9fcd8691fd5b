/*
 * Listens for incoming SMS until one comes from the expected sender or a fixed delay passes,
 * whichever happens first. run registers a broadcast receiver and posts a timeout on a Handler.
 * Either outcome first calls stop, which cancels the other, and then tells the listener onSuccess
 * or onFailure.
 */
package c.mpayments.android.operation.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;

/**
 * Waits for the confirming SMS (MT) from the sender number: it goes to the session
 * (setSmsMessages) and the listener hears success; after TIMEOUT_MS without it, failure.
 */
public class WaitForSmsOperation extends AbstractOperation {
    /**
     * 300000 ms is five minutes.
     */
    static final long TIMEOUT_MS = 300000;

    private final String sender;
    /**
     * Created at construction, so it is bound to the constructing thread's Looper and the timeout
     * runs on that thread; that thread must have a Looper.
     */
    private final Handler timeout = new Handler();
    private BroadcastReceiver smsReceiver;

    public WaitForSmsOperation(OperationListener listener, PurchaseSession data, String sender) {
        super(listener, data);
        this.sender = sender;
    }

    @Override
    public void run() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // Only the first part's originating address is checked, but every part is passed
                // on to the session.
                if (messages == null || messages.length == 0 || !isFromSender(messages[0].getOriginatingAddress())) {
                    return;
                }
                Logger.debug("SMS received from " + sender, "WaitForSmsOperation");
                getData().setSmsMessages(messages);
                // Stopping before notifying removes the pending timeout, so it does not also
                // report a failure after this success.
                stop();
                if (getListener() != null) {
                    getListener().onSuccess();
                }
            }
        };
        getData().getContext().registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        timeout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("No SMS from " + sender, "WaitForSmsOperation");
                stop();
                if (getListener() != null) {
                    getListener().onFailure();
                }
            }
        }, TIMEOUT_MS);
    }

    boolean isFromSender(String address) {
        // A match is exact or a suffix, so sender "12345" accepts "+8412345". A null address or a
        // null sender never matches.
        return address != null && sender != null && (address.equals(sender) || address.endsWith(sender));
    }

    @Override
    public void stop() {
        timeout.removeCallbacksAndMessages(null);
        // Setting the field to null makes a second stop skip unregistering, which Android would
        // otherwise reject with an IllegalArgumentException.
        if (smsReceiver != null) {
            getData().getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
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
