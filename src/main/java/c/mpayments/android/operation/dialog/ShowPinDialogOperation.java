/*
 * Shows a dialog that asks for a PIN during the purchase and reports the outcome through
 * PinDialogHandler. run builds and shows the dialog and marks it shown. NextButtonListener
 * validates the input, stores it in the session and posts code 1, while BackCancelListener posts 4
 * on cancel. The handler then calls destroy, which dismisses the dialog, and notifies the
 * listener. recreate rebuilds the dialog from scratch when it had been shown, so typed digits do
 * not survive a rebuild.
 */
package c.mpayments.android.operation.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.Utils;

import java.lang.ref.WeakReference;

public class ShowPinDialogOperation extends AbstractOperation {
    /**
     * Held weakly, so destroy checks both the reference and get() for null before dismissing.
     */
    private WeakReference<AppDialog> dialogRef = null;
    /**
     * Set by run; recreate rebuilds the dialog only when this is true.
     */
    private boolean shown = false;

    /**
     * Package-private so the two dialog listeners can post their result codes to it.
     */
    Handler handler = new PinDialogHandler(this);

    public ShowPinDialogOperation(OperationListener listener, PurchaseSession data) {
        super(listener, data);
    }

    private AppDialog createPinDialog() {
        Context context = getData().getContext();
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, Utils.dpToPx(context, 1.0F), 0, Utils.dpToPx(context, 1.0F));

        TextView label = new TextView(context);
        labelParams.setMargins(0, Utils.dpToPx(context, 10.0F), 0, 0);
        label.setLayoutParams(labelParams);
        label.setId(1);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        label.setTextColor(Color.BLACK);
        label.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);
        // String.format with no arguments still reads % sequences, so the enter_pin text must not
        // contain a specifier that needs an argument, or this throws.
        label.setText(String.format(ResourceUtils.getString(context, "enter_pin")));

        final EditText input = new EditText(context);
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The input goes under the label, which has id 1.
        inputParams.addRule(RelativeLayout.BELOW, 1);
        inputParams.setMargins(0, Utils.dpToPx(context, 10.0F), 0, 0);
        input.setLayoutParams(inputParams);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);
        input.setBackgroundDrawable(ResourceUtils.getDrawable(context, "dialog_input"));
        // Only the digit keyboard is offered.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The hint shows the same enter_pin text parsed as HTML, so markup in it is rendered and
        // entities are decoded.
        input.setHint(Html.fromHtml(String.format(ResourceUtils.getString(context, "enter_pin"))));
        input.setHintTextColor(Color.parseColor("#bababa"));
        // Show the received SMS text instead of the default prompt
        if (data.getSmsMessages() != null) {
            SmsMessage[] messages = data.getSmsMessages();
            // Message bodies are joined in array order with no separator; for example, parts "Your
            // PIN" and " is 1234" give "Your PIN is 1234". An empty array leaves the label blank.
            String text = "";
            for (int i = 0; i < messages.length; i++) {
                text = text + messages[i].getMessageBody();
            }
            label.setText(text);
        }
        final AppDialog dialog = new AppDialog(context);
        dialog.setTitle(ResourceUtils.getString(context, "enter_pin_title"));
        layout.addView(label);
        layout.addView(input);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(layout);
        dialog.setView(container);
        // The next listener gets this exact dialog so it can dismiss it after a valid PIN.
        dialog.setPositiveButton(String.format(ResourceUtils.getString(context, "next")), new NextButtonListener(this, input, context, dialog));
        dialog.setOnCancelListener(new BackCancelListener(this));
        return dialog;
    }

    @Override
    public void stop() {
        // Only logs; the dialog stays up until destroy.
        Logger.debug("Stopping.", "ShowPinDialogOperation");
    }

    @Override
    public void destroy() {
        Logger.debug("Destroying.", "ShowPinDialogOperation");
        if ((dialogRef != null) && (dialogRef.get() != null)) {
            if (dialogRef.get().isShowing()) {
                dialogRef.get().dismiss();
            }
            dialogRef.clear();
            dialogRef = null;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void recreate() {
        Logger.debug("Recreating.", "ShowPinDialogOperation");
        if (shown) {
            dialogRef = new WeakReference<>(createPinDialog());
            dialogRef.get().show();
        }
    }

    @Override
    public void run() {
        Logger.debug("Running ...", "ShowPinDialogOperation");
        // The dialog is built and shown directly, so this must run on a thread that can show
        // Android dialogs.
        dialogRef = new WeakReference<>(createPinDialog());
        this.dialogRef.get().show();
        shown = true;
    }
}
