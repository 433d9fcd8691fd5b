/*
 * Shows an untitled white dialog with a spinning progress bar and a line of text beside it;
 * setMessageText replaces that text, whether or not the dialog is showing.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.mpayments.android.util.Utils;

/**
 * The purchase's progress: a spinner and the text of the current step.
 */
public class ProgressDialog extends Dialog {
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = Utils.dpToPx(context, 15);
        LinearLayout layout = new LinearLayout(context);
        // The layout keeps LinearLayout's default horizontal orientation, so the spinner and the
        // text sit side by side, centred vertically.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        // Only the left side is padded, which spaces the text away from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }
}
