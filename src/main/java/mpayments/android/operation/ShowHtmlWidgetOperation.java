/*
 * Shows the session's redirect page in a WebView inside an AppDialog and reports the user's result
 * through the listener. run() only builds the dialog and starts the page load;
 * HtmlWidgetWebViewClient shows the dialog when a page finishes unless hideRequested is set.
 * stop() and destroy() do the same teardown: they dismiss a showing dialog, save the WebView's
 * state into a Bundle, detach it from its container and set finished, which silences the WebView
 * callbacks. recreate() builds a new dialog around the same WebView, shows it at once and restores
 * the saved state.
 */
package mpayments.android.operation;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class ShowHtmlWidgetOperation extends AbstractOperation {
	WebView webView = null;
	private Bundle savedState = null;
	WeakReference<AppDialog> dialogRef;
	/**
	 * HtmlWidgetWebViewClient reads finished to ignore callbacks after teardown; recreate() clears
	 * it again.
	 */
	boolean finished = false;

	private FrameLayout container;
	private Timer timer = null;
	private boolean widgetPrepared = false;
	boolean hideRequested = false;

	public ShowHtmlWidgetOperation(OperationListener listener, PurchaseSession data) {
		super(listener, data);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private AppDialog createHtmlDialog() {
		// A new container is made on every call while the WebView is kept, so the loaded page
		// survives dialog rebuilds.
		container = new FrameLayout(getData().getContext());

		if (webView == null) {
			webView = new WebView(getData().getContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			webView.getSettings().setLoadsImagesAutomatically(true);

			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			webView.setWebViewClient(new HtmlWidgetWebViewClient(this));

			webView.getSettings().setJavaScriptEnabled(true);

			String url = getData().getSessionResponse()
					.getUrlRedirect();

			// a "hide" action marker is stripped from the URL and keeps the dialog hidden
			if (url.contains("&_centili_action=hide")) {
				url = url.replace("&_centili_action=hide", "");
				hideRequested = true;
			} else if (url.contains("?_centili_action=hide")) {
				if (url.contains("?_centili_action=hide&")) {
					url = url.replace("_centili_action=hide&", "");
				} else {
					url = url.replace("?_centili_action=hide", "");
				}

				hideRequested = true;
			}

			webView.loadUrl(url);

		}

		// addView requires the WebView to have no parent, which is why stop() and destroy() remove
		// it from the old container before a rebuild.
		container.addView(webView);

		AppDialog dialog = new AppDialog(getData().getContext());
		dialog.setView(container);
		new HtmlDialogDismissListener(this, dialog);
		dialog.setNegativeButton(null, null);
		dialog.setOnCancelListener(new HtmlDialogCancelListener(this));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			webView.setOnTouchListener(new HtmlWidgetTouchListener(this));
		}

		return dialog;
	}

	@Override
	public void stop() {
		Logger.debug("Stopping.", "ShowHtmlWidgetOperation");
		if (!finished) {
			if (dialogRef != null && dialogRef.get() != null
					&& dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
				dialogRef.clear();
				dialogRef = null;
			}

			if (webView != null) {
				// The saved state lets recreate() restore the WebView's page and history.
				savedState = new Bundle();
				webView.saveState(savedState);
				container.removeView(webView);
			}

			finished = true;

		} else {
			Logger.debug("Already stoped.", "ShowHtmlWidgetOperation");
		}
	}

	@Override
	public void destroy() {
		Logger.debug("Destroying.", "ShowHtmlWidgetOperation");
		if (!finished) {
			if (dialogRef != null && dialogRef.get() != null
					&& dialogRef.get().isShowing()) {
				dialogRef.get().dismiss();
				dialogRef.clear();
				dialogRef = null;
			}

			if (webView != null) {
				savedState = new Bundle();
				webView.saveState(savedState);
				container.removeView(webView);
			}

			finished = true;

		} else {
			Logger.debug("Already destroyed.", "ShowHtmlWidgetOperation");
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
		Logger.debug("Recreating.", "ShowHtmlWidgetOperation");
		finished = false;
		dialogRef = new WeakReference<>(createHtmlDialog());
		// Unlike run(), the rebuilt dialog is shown at once instead of waiting for onPageFinished.
		dialogRef.get().show();
		if (savedState != null) {
			Logger.debug("Loading previous state...");
			webView.restoreState(savedState);
		}
	}

	@Override
	public void run() {
		Logger.debug("Opertaion is running ...", "ShowHtmlWidgetOperation");
		dialogRef = new WeakReference<>(createHtmlDialog());
	}
}
