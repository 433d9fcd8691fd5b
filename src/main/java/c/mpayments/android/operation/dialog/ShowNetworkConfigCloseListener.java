package c.mpayments.android.operation.dialog;

import android.view.View;

import c.mpayments.android.util.Logger;

class ShowNetworkConfigCloseListener implements View.OnClickListener {

    final ShowNetworkConfigOperation operation;

    ShowNetworkConfigCloseListener(ShowNetworkConfigOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onClick(View v) {
        // Neither dismisses the dialog nor clears the pending flag; it only sends onComplete.
        Logger.log("User clicked 'Close' button", "ShowNetworkConfigOperation");
        operation.getListener().onComplete();
    }
}
