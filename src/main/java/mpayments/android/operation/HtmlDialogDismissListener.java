/*
 * Closes the HTML widget dialog it was given when clicked, then reports success to the operation's
 * listener.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;

class HtmlDialogDismissListener implements View.OnClickListener {
	final ShowHtmlWidgetOperation operation;
	final AppDialog dialog;
	
	HtmlDialogDismissListener(ShowHtmlWidgetOperation operation, AppDialog dialog) {
		this.operation = operation;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();

		operation.getListener().onSuccess();
	}
}
