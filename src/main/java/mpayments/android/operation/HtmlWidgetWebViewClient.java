/*
 * Watches navigation inside the HTML widget's WebView for ShowHtmlWidgetOperation. Action markers
 * in a URL's query either open the link in an outside app or set hideRequested, which
 * onPageFinished reads to decide whether to show the operation's dialog. Load errors go to the
 * listener's onFailure. Every callback does nothing once the operation's finished flag is set, so
 * a stopped or destroyed widget neither shows its dialog nor reports.
 */
package mpayments.android.operation;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c.mpayments.android.util.Logger;

class HtmlWidgetWebViewClient extends WebViewClient {
	final ShowHtmlWidgetOperation operation;

	HtmlWidgetWebViewClient(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (!operation.finished) {
			Logger.debug("Web page loading FINISHED", "ShowHtmlWidgetOperation");

			if (operation.hideRequested) {
				Logger.debug("Hide web page: \"" + url + "\"",
						"ShowHtmlWidgetOperation");
			} else {
				// run() builds the dialog without showing it, so a finished page load is what
				// first makes it visible.
				operation.dialogRef.get().show();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (!operation.finished) {
			Logger.debug("Receive an error code: " + errorCode + " - "
					+ description, "ShowHtmlWidgetOperation");

			if (operation.getListener() != null) {
				operation.getListener().onFailure();
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!operation.finished) {
			Logger.debug("URL: " + url, "ShowHtmlWidgetOperation");

			// "browser" opens the link externally; "hide" and "show" toggle the dialog
			if (url.contains("&_centili_action=browser")) {
				url = url.replace("&_centili_action=browser", "");
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				operation.getData().getContext().startActivity(intent);
				return true;
			} else if (url.contains("?_centili_action=browser")) {
				if (url.contains("?_centili_action=browser&")) {
					url = url
							.replace("_centili_action=browser",
									"&");
				} else {
					url = url.replace("?_centili_action=browser", "");
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				operation.getData().getContext().startActivity(intent);
				return true;
			} else if (url.contains("?_centili_action=hide")) {
				if (url.contains("?_centili_action=hide&")) {
					url = url.replace("_centili_action=hide", "&");
				} else {
					url = url.replace("?_centili_action=hide", "");
				}

				// Only the flag changes here; the page still loads, and onPageFinished then skips
				// showing the dialog.
				operation.hideRequested = true;
			} else if (url.contains("?_centili_action=show")) {
				if (url.contains("?_centili_action=show&")) {
					url = url.replace("_centili_action=show", "&");
				} else {
					url = url.replace("?_centili_action=show", "");
				}
				operation.hideRequested = false;
			}

			view.loadUrl(url);
		}

		return false;
	}
}
