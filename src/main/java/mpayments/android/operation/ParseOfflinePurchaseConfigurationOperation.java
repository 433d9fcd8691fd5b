/*
 * Reads a service configuration bundled as a classpath resource and matches it to the device's
 * carrier on a background thread, with a progress dialog shown meanwhile. The constructor builds
 * the handler and the dialog. run() shows the dialog and starts a
 * ParseOfflinePurchaseConfigurationTask, which calls readServiceConfig and posts a result code to
 * the handler. stop() and destroy() touch neither the thread nor the dialog.
 */
package mpayments.android.operation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class ParseOfflinePurchaseConfigurationOperation extends AbstractOperation {

    Thread thread = null;

    Handler handler;

    WeakReference<Dialog> dialogRef;

    public ParseOfflinePurchaseConfigurationOperation(OperationListener responseListener, PurchaseSession context) {
        super(responseListener, context);

        handler = new ParseOfflinePurchaseConfigurationHandler(ParseOfflinePurchaseConfigurationOperation.this);

        dialogRef = new WeakReference<>(createProgressDialog());
    }

    private Dialog createProgressDialog() {

        // ProgressDialog.show displays the dialog as soon as it is built.
        Dialog dialog = ProgressDialog.show(data.getContext(), "", ResourceUtils.getString(this.getData().getContext(), "processing_please_wait"), true, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new ParseOfflinePurchaseConfigurationCancelListener(ParseOfflinePurchaseConfigurationOperation.this));

        return dialog;
    }

    /**
     * Joins the lines without separators, so the returned text has no line breaks, which is
     * harmless for JSON. If the resource is absent, getResourceAsStream returns null and building
     * the reader throws; the task's catch-all turns that into OPERATION_FAILED.
     */
    final String readServiceConfig() throws IOException {

        StringBuilder contentBuilder = new StringBuilder();

        InputStream config = ResourceUtils.class.getResourceAsStream("/assets/service_configuration.json");

        // try-with-resources closes the reader, and the stream through it, even when a read fails.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(config))) {
            String line;

            while ((line = in.readLine()) != null) {
                contentBuilder.append(line);
            }
        }

        Logger.debug("Loading service config file COMPLETED", "ParseOfflinePurchaseConfigurationOperation");

        return contentBuilder.toString();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stop() {
        Logger.debug("Stopping.", "ParseOfflinePurchaseConfigurationOperation");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
        Logger.debug("Pausing.", "ParseOfflinePurchaseConfigurationOperation");
    }

    @Override
    public void resume() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void recreate() {

        Logger.debug("Recreating.", "ParseOfflinePurchaseConfigurationOperation");

        // Each recreate builds and shows a new dialog and keeps only a weak reference to it.
        dialogRef = new WeakReference<>(createProgressDialog());

        dialogRef.get().show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {

        // Each call replaces thread; no method of this class interrupts it.
        thread = new Thread(new ParseOfflinePurchaseConfigurationTask(ParseOfflinePurchaseConfigurationOperation.this));

        dialogRef.get().show();

        thread.start();
    }

}
