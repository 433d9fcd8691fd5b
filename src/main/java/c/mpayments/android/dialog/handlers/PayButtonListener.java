/*
 * Handles the Pay button: closes the main dialog, clears the shown flag so resume and recreate
 * leave it alone, and reports success to the operation's listener.
 */
package c.mpayments.android.dialog.handlers;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

/**
 * Class handling onClick for AppDialog.
 * 
 */
class PayButtonListener implements View.OnClickListener{

	final ShowIntervalsOperation owner;
	final AppDialog dialog;

	PayButtonListener(ShowIntervalsOperation owner, AppDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("User pressed 'Pay' button.");
		dialog.dismiss();
		owner.dialogShown = false;
		owner.getListener().onSuccess();
	}
	
}
