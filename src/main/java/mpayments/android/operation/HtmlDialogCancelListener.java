/*
 * Handles a cancel of the HTML widget dialog, such as a back press: the WebView steps back one
 * page when it has history, otherwise the operation is destroyed and its listener gets onCancel.
 */
package mpayments.android.operation;

import android.content.DialogInterface;

import c.mpayments.android.util.Logger;

class HtmlDialogCancelListener implements DialogInterface.OnCancelListener {
	final ShowHtmlWidgetOperation operation;
	
	HtmlDialogCancelListener(ShowHtmlWidgetOperation operation) {
		this.operation = operation;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("User canceled dialog by clicking 'back' button.",
				"ShowHtmlWidgetOperation");
		if (operation.webView.canGoBack()) {
			operation.webView.goBack();

		} else {
			// destroy() runs before the callback, so the dialog and WebView are already released
			// when the listener reacts.
			operation.destroy();
			operation.getListener().onCancel();
		}
	}
}
