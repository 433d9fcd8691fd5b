/*
 * Fetches the list of purchasable packages on a background thread while a progress dialog is
 * shown, then reports the result through a handler to the listener. The constructor builds both
 * the handler and the dialog. run() shows the dialog and starts a GetPurchaseProductsTask, which
 * calls filterByCarrier and posts one result code. stop() interrupts that thread, and the back key
 * on the dialog calls stop(). destroy() and recreate() drop and rebuild the dialog across
 * lifecycle changes.
 */
package mpayments.android.operation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.widget.TextView;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.dto.AndroidServiceInfoDTO;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.TextFormatter;

import java.lang.ref.WeakReference;

public class GetPurchaseProductsOperation extends AbstractOperation {

    Thread thread = null;

    Handler handler;

    /**
     * Held weakly; both the handler and destroy() check the reference and get() for null before
     * use.
     */
    WeakReference<Dialog> dialogRef;

    public GetPurchaseProductsOperation(OperationListener responseListener, PurchaseSession context) {

        super(responseListener, context);

        this.handler = new GetPurchaseProductsHandler(GetPurchaseProductsOperation.this);

        this.dialogRef = new WeakReference<>(createProgressDialog());
    }

    /**
     * Filters the package list in place, and acts only when MCC is "452" and there is at least one
     * package. MNC 01, 02 or 04 picks an operator code, and any other MNC gives an empty code.
     * Every package whose operator code differs from that code is then removed. Example: MNC "02"
     * with one VN_VTC_VIETTEL and one VN_VTC_VINAPHONE package keeps only the VINAPHONE one.
     */
    void filterByCarrier(AndroidServiceInfoDTO service) {

        String mcc = DeviceInfo.getMcc();
        String mnc = DeviceInfo.getMnc();

        if (service.getPackages() != null && service.getPackages().size() > 0) {
            if ("452".equals(mcc)) {

                // only Vietnam. put filter by carrier
                String operator;
                if ("01".equals(mnc)) {
                    operator = "VN_VTC_MOBIFONE";
                } else if ("02".equals(mnc)) {
                    operator = "VN_VTC_VINAPHONE";
                } else if ("04".equals(mnc)) {
                    operator = "VN_VTC_VIETTEL";
                } else {
                    operator = "";
                }

                // Walks backwards so that remove(i) does not shift the elements still to be
                // visited.
                for (int i = service.getPackages().size() - 1; i >= 0; i--) {
                    if (!operator.equals(service.getPackages().get(i).getOperatorCode()))
                        service.getPackages().remove(i);
                }
            }
        }

    }

    /**
     * ProgressDialog.show builds and displays the dialog at once, so the constructor already puts
     * it on screen.
     */
    private Dialog createProgressDialog() {

        Dialog dialog;

        final int version = Build.VERSION.SDK_INT;

        String rtl = ResourceUtils.getString(getData().getContext(), "right_to_left");

        boolean isRTL = "true".equalsIgnoreCase(rtl);

        // The RTL branch applies only below Honeycomb and when the "right_to_left" resource equals
        // "true" in any case. In that branch the message goes through TextFormatter and is shown
        // in a loaded Arabic font, which is also passed to TextFormatter.setTypeface.
        if (version < Build.VERSION_CODES.HONEYCOMB && isRTL) {

            dialog = ProgressDialog.show(data.getContext(), "",
                            TextFormatter.format(ResourceUtils.getString(this.getData().getContext(), "processing_please_wait")),
                    true, false);

            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new GetPurchaseProductsBackListener(GetPurchaseProductsOperation.this));

            Typeface typeface = FontLoader.loadFont(this.getData().getContext(), "DroidSansArabic.ttf");

            TextFormatter.setTypeface(typeface);

            TextView dialogBox = dialog.findViewById(android.R.id.message);
            dialogBox.setTypeface(typeface);
        } else {
            dialog = ProgressDialog.show(data.getContext(), "", ResourceUtils.getString(this.getData().getContext(), "processing_please_wait"), true, false);

            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new GetPurchaseProductsBackListener(GetPurchaseProductsOperation.this));
        }

        return dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stop() {

        Logger.debug("Stopping.", "GetPurchaseProductsOperation");

        // Only interrupts the thread; the task decides how to react, and the handler closes the
        // dialog when a code arrives.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }

    }

    @Override
    public void destroy() {

        Logger.debug("Destroying.", "GetPurchaseProductsOperation");

        // The dialog is dismissed and the reference dropped only when it is showing; a dialog that
        // is not showing keeps its reference.
        if (dialogRef != null && dialogRef.get() != null) {
            if (dialogRef.get().isShowing()) {

                dialogRef.get().dismiss();

                dialogRef.clear();

                dialogRef = null;
            }
        }
    }

    @Override
    public void pause() {

        Logger.debug("Pausing.", "GetPurchaseProductsOperation");

    }

    @Override
    public void resume() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void recreate() {

        Logger.debug("Resuming.", "GetPurchaseProductsOperation");

        // Replaces the reference with a newly built dialog, then calls show() on it.
        this.dialogRef = new WeakReference<>(createProgressDialog());

        dialogRef.get().show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {

        // Each call replaces thread, so stop() reaches only the most recent task.
        thread = new Thread(new GetPurchaseProductsTask(GetPurchaseProductsOperation.this));

        dialogRef.get().show();

        thread.start();
    }

}
