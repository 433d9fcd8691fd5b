/*
 * Sends the purchase SMS and reports the outcome to its listener. The number and text come from
 * the session's instructions when they carry a short code. Otherwise they come from the package
 * info. With awaitSent, a receiver is registered for a sent broadcast and the result code decides
 * success or failure. Without it, success is reported once SmsManager accepts the message. The
 * receiver is unregistered by stop, which runs on each outcome: broadcast, exception, or an
 * outside stop or destroy.
 */
package c.mpayments.android.operation.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;

/**
 * Sends the purchase's SMS (MO): the server's text to its short code when the session has
 * instructions, else the package's keyword (and the session's transaction id) to the package's
 * short code. With awaitSent it reports once the system has sent it, else once it is handed on.
 */
public class SmsSendOperation extends AbstractOperation {
    /**
     * The same action is used for the receiver's filter and the PendingIntent, and setPackage
     * keeps the broadcast inside this app.
     */
    static final String ACTION_SENT = "c.mpayments.android.SMS_SENT";

    private final boolean awaitSent;
    private BroadcastReceiver sentReceiver;

    public SmsSendOperation(OperationListener listener, PurchaseSession data, boolean awaitSent) {
        super(listener, data);
        this.awaitSent = awaitSent;
    }

    @Override
    public void run() {
        String number, text;
        // Instructions whose short code is null fall back to the package info.
        AndroidTransactionInfoDTO instructions = getData().getSessionResponse();
        if (instructions != null && instructions.getShortCode() != null) {
            number = instructions.getShortCode();
            text = instructions.getSmsBody();
        } else {
            number = getData().getPackageInfo().getShortCode();
            // For example, keyword "KEY" with transaction id "42" gives "KEY 42". With a null id
            // the text is just "KEY".
            text = getData().getPackageInfo().getKeyword()
                    + (getData().getTransactionId() == null ? "" : " " + getData().getTransactionId());
        }
        Logger.debug("Sending '" + text + "' to " + number, "SmsSendOperation");
        Context context = getData().getContext();
        PendingIntent sent = null;
        if (awaitSent) {
            sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only RESULT_OK in the system's sent broadcast counts as sent. Any other
                    // result code is reported as failure.
                    boolean done = getResultCode() == Activity.RESULT_OK;
                    // The receiver is unregistered before the listener is called, so one send
                    // reports exactly once.
                    stop();
                    if (getListener() != null) {
                        if (done) {
                            getListener().onSuccess();
                        } else {
                            getListener().onFailure();
                        }
                    }
                }
            };
            // From TIRAMISU on, the receiver is registered as not exported, so broadcasts from
            // other apps don't reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SENT), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(sentReceiver, new IntentFilter(ACTION_SENT));
            }
            // Request code 0 and a fixed action mean each send uses the same immutable
            // PendingIntent.
            sent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SENT).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE);
        }
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
        } catch (RuntimeException e) {
            Logger.logException(e);
            stop();
            getListener().onFailure();
            return;
        }
        // Without awaitSent, success means only that the message was handed to SmsManager, not
        // that it was sent.
        if (!awaitSent) {
            getListener().onSuccess();
        }
    }

    @Override
    public void stop() {
        if (sentReceiver != null) {
            getData().getContext().unregisterReceiver(sentReceiver);
            // Clearing the field makes a second stop do nothing.
            sentReceiver = null;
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
