/*
 * Opens the system wireless settings screen when the user picks the network settings button, then
 * closes the dialog and reports success.
 */
package c.mpayments.android.operation.dialog;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import c.mpayments.android.util.Logger;

class NetworkSettingsClickListener implements View.OnClickListener {

    final ShowNetworkConfigOperation operation;

    NetworkSettingsClickListener(ShowNetworkConfigOperation operation) {
        this.operation = operation;
    }

    @Override
    public void onClick(View v) {
        Logger.log("User choose 'Network settings' button.", "ShowNetworkConfigOperation");
        final Intent wirelessSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        operation.getData().getContext().startActivity(wirelessSettingsIntent);
        // dismissDialog also resets the operation's confirmed flag, so a later recreate does not
        // bring the dialog back after the user has left for settings.
        operation.dismissDialog();

        // Notify handler.
        operation.getListener().onSuccess();
    }
}
