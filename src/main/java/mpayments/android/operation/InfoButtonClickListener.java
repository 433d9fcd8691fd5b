/*
 * Builds a new info dialog on every tap of the info button, keeps it in the owner only through a
 * weak reference, marks it shown and displays it.
 */
package mpayments.android.operation;

import android.app.Dialog;
import android.view.View;

import c.mpayments.android.util.Logger;

import java.lang.ref.WeakReference;

class InfoButtonClickListener implements View.OnClickListener {

    final ShowProductsOperation owner;

    InfoButtonClickListener(ShowProductsOperation owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        Logger.log("User pressed 'Info' button.");
        owner.infoDialogRef = new WeakReference<Dialog>(owner.buildInfoDialog());
        // Set before show(); CloseButtonClickListener and DialogCancelListener are the ones that
        // set it back to false.
        owner.infoDialogShown = true;
        owner.infoDialogRef.get().show();
    }

}
