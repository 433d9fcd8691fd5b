/*
 * Handles the wait button: it dismisses the wait dialog, drops the owner's weak reference when its
 * dialog is still reachable, resets dismissedAt and clears waitDialogShown, so
 * PurchaseInstructionRunnable may offer the dialog again later.
 */
package mpayments.android.operation;

import android.view.View;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.Logger;

class WaitButtonClickListener implements View.OnClickListener {

    final GetPurchaseInstructionOperation owner;

    final AppDialog dialog;

    WaitButtonClickListener(GetPurchaseInstructionOperation owner, AppDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        Logger.log("User clicked 'Wait' button.",
                "GetPurchaseInstructionOperation");
        dialog.dismiss();
        if ((owner.waitDialogRef != null) && (owner.waitDialogRef.get() != null)) {
            owner.waitDialogRef.clear();
            owner.waitDialogRef = null;
        }
        // Resetting the clock here restarts the full 60 s count from this tap.
        owner.dismissedAt = System.currentTimeMillis();
        owner.waitDialogShown = false;
    }

}
