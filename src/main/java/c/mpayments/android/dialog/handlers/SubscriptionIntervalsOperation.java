/*
 * Loads the subscription intervals behind a progress dialog: run() starts IntervalsRequestTask on
 * a new thread, and IntervalsHandler closes the dialog and informs the listener. The
 * three-argument constructor can turn the dialog off; with it on, recreate() rebuilds it, stop()
 * and destroy() close it, and cancelling it calls stop() through IntervalsCancelListener.
 */
package c.mpayments.android.dialog.handlers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.TextView;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;

public class SubscriptionIntervalsOperation extends AbstractOperation {

	WeakReference<Dialog> dialogRef;
	private Thread workerThread = null;
	private boolean showDialog = true;
	/**
	 * Bound to the Looper of the constructing thread, so the result callbacks run there.
	 */
	Handler handler = new IntervalsHandler(this);

	public SubscriptionIntervalsOperation(OperationListener listener, PurchaseSession purchaseSession) {
		super(listener, purchaseSession);
		// ProgressDialog.show() puts the dialog on screen as soon as it is built, so this
		// constructor shows it before run() is called.
		this.dialogRef = new WeakReference<>(createProgressDialog());
	}

	public SubscriptionIntervalsOperation(boolean showDialog, OperationListener trackingListener, PurchaseSession session) {
		super(trackingListener, session);

		this.showDialog = showDialog;
		if (showDialog) {
			this.dialogRef = new WeakReference<>(createProgressDialog());
		}
	}

	private Dialog createProgressDialog() {
		Dialog progressDialog = null;
		// The "right_to_left" resource string picks the layout; only a case-insensitive "true"
		// selects formatted text and the Arabic font, e.g. "TRUE" does and "yes" does not.
		if ("true".equalsIgnoreCase(ResourceUtils.getString(getData().getContext(), "right_to_left"))) {
			progressDialog = ProgressDialog.show(getData().getContext(), "", TextFormatter.format(ResourceUtils.getString(getData().getContext(),
					"processing_please_wait")), true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new IntervalsCancelListener(this));

			Typeface fontFace = FontLoader.loadFont(getData().getContext(), "DroidSansArabic.ttf");
			TextFormatter.setTypeface(fontFace);
			((TextView) progressDialog.findViewById(android.R.id.message)).setTypeface(fontFace);
		} else {
			progressDialog = ProgressDialog.show(getData().getContext(), "", ResourceUtils.getString(getData().getContext(),
					"processing_please_wait"), true, false);

			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new IntervalsCancelListener(this));
		}

		return progressDialog;
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "GetSubscriptionIntervalsOperation");

		if (dialogRef != null && dialogRef.get() != null) {
			// The reference is cleared only when the dialog was still showing; a hidden dialog
			// stays referenced.
			if (dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
				dialogRef.clear();
				dialogRef = null;
			}
		}

		// The worker reacts to this interrupt in its retry sleep and posts the cancel code.
		if (workerThread != null && workerThread.isAlive())
			workerThread.interrupt();
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "GetSubscriptionIntervalsOperation");

		if (dialogRef != null && dialogRef.get() != null) {
			if (dialogRef.get().isShowing()) {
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
		Logger.debug("Recreating.", "GetSubscriptionIntervalsOperation");
		if (showDialog) {
			dialogRef = new WeakReference<>(createProgressDialog());
			dialogRef.get().show();
		}
	}

	@Override
	public void run() {
		workerThread = new Thread(new IntervalsRequestTask(this));
		// With showDialog set, a constructor or recreate() has filled dialogRef before this point.
		if (showDialog)
			dialogRef.get().show();

		workerThread.start();

	}


}
