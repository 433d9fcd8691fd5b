/*
 * Asks the user for a phone number in a dialog built in code: a label, an optional country prefix
 * line derived from the device's mobile country code, and a phone-type input. NextClickListener
 * validates the entry and stores it in the session. Both it and PhoneCancelListener report back by
 * posting codes to the handler field, which destroys the operation and calls the listener. The
 * dialog is held weakly; run shows it and sets confirmed, after which recreate rebuilds it.
 */
package c.mpayments.android.operation.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.LocaleResolver;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.Utils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;

/**
 * Operation class asking the user to enter a phone number
 */
public class ShowGetPhoneNumberOperation extends AbstractOperation {
    private WeakReference<AppDialog> dialogRef = null; // Weak reference to a dialog box.
    /**
     * Set by run and not reset anywhere in this class, so once run has happened, every recreate
     * shows a new dialog.
     */
    private boolean confirmed = false;
    /**
     * Created in the field initializer, so the handler's looper is that of the thread constructing
     * the operation. The dialog listeners post to it through this field.
     */
    Handler handler = new PhoneMessageHandler(this);

    /**
     * Main Constructor.
     * @param purchaseSession Data object.
     */
    public ShowGetPhoneNumberOperation(final OperationListener listener, final PurchaseSession purchaseSession) {
        super(listener, purchaseSession);
    }

    /**
     * Creates and returns a new {@link AppDialog}  object.
     * @return A {@link AppDialog}  object.
     */
    private AppDialog createDialog() {
        final Context context = getData().getContext();
        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams prefixParams;
        // First set the main container for the UI.
        final RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        mainLayout.setPadding(0, Utils.dpToPx(context, 1), 0, Utils.dpToPx(context, 1));

        final TextView entry = new TextView(context);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.dpToPx(context, 10), 0, 0);
        entry.setLayoutParams(params);
        // Id 1 is the anchor for the RelativeLayout.BELOW rules on the prefix line and the input
        // box, so it must stay unique within mainLayout.
        entry.setId(1);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        entry.setTextColor(Color.BLACK);
        entry.setShadowLayer(1, 0, 1, Color.WHITE);
        entry.setText(String.format(ResourceUtils.getString(context, "enter_phone_number")));
        final EditText enterNumber = new EditText(context);


        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed below the label by default; when a prefix line is added, this rule is replaced.
        params.addRule(RelativeLayout.BELOW, 1);
        params.setMargins(0, Utils.dpToPx(context, 10), 0, 0);
        enterNumber.setLayoutParams(params);

        enterNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

        Drawable roundRect = ResourceUtils.getDrawable(context, "dialog_input");

        enterNumber.setBackgroundDrawable(roundRect);
        enterNumber.setInputType(InputType.TYPE_CLASS_PHONE);

        String mcc = DeviceInfo.getMcc();
        // Integer.parseInt throws NumberFormatException if the reported code is not a plain
        // decimal number, and this method does not catch it.
        int mccNumber = Integer.parseInt(mcc);
        // A null prefix means no prefix is known for this country code, and the dialog then shows
        // only the label and the input.
        String prefix = LocaleResolver.getPhonePrefix(mccNumber);
        mainLayout.addView(entry);
        if (prefix != null) {
            // Render prefix available for selected country if supported.
            enterNumber.setHint(Html.fromHtml(String.format(ResourceUtils.getString(context, "enter_phone_number_example"), LocaleResolver.getPhonePrefix(mccNumber))));
            enterNumber.setHintTextColor(Color.parseColor("#bababa"));

            final TextView prefixContent = new TextView(context);
            prefixParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            prefixParams.addRule(RelativeLayout.BELOW, 1);
            prefixContent.setLayoutParams(prefixParams);
            prefixContent.setId(2);
            prefixContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            prefixContent.setTextColor(Color.BLACK);
            prefixContent.setShadowLayer(1, 0, 1, Color.WHITE);
            prefixContent.setText(String.format(ResourceUtils.getString(context, "enter_phone_number_example_1"), prefix));
            // Place the EditText box right below the prefix text.
            params.addRule(RelativeLayout.BELOW, 2);

            mainLayout.addView(prefixContent);
        }
        // Joined with the rest of the layout.
        final AppDialog dialog = new AppDialog(context);
        mainLayout.addView(enterNumber);
        // The dialog's own layout.

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(mainLayout);

        dialog.setView(rootLayout);
        // The listener receives the input box itself, so it can read and clear the typed text when
        // next is pressed.
        dialog.setPositiveButton(String.format(ResourceUtils.getString(context, "next")), new NextClickListener(this, enterNumber, context, dialog));
        dialog.setOnCancelListener(new PhoneCancelListener(this));
        return dialog;
    }

    @Override
    public void stop() {
        Logger.log("Stopping.", "ShowConfirmationDialogOperation");
    }

    @Override
    public void destroy() {
        Logger.log("Destroying.", "ShowConfirmationDialogOperation");

        if (dialogRef != null) {
            if (dialogRef.get() != null) {
                // Dismisses only a dialog still on screen, but drops the reference whenever the
                // dialog object is still reachable.
                if (dialogRef.get().isShowing())
                    dialogRef.get().dismiss();
                dialogRef.clear();
                dialogRef = null;
            }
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
        Logger.log("Recreating.", "ShowConfirmationDialogOperation");

        if (confirmed) {
            dialogRef = new WeakReference<>(createDialog());
            dialogRef.get().show();
        }
    }

    @Override
    public void run() {
        Logger.log("Running ...", "ShowGetPhoneNumberOperation");
        dialogRef = new WeakReference<>(createDialog());
        dialogRef.get().show();
        confirmed = true;
    }
}
