/*
 * Builds a dialog's whole view tree in code and lets callers fill it in piece by piece. The
 * constructor stacks a title, a message, a content frame and a button row inside a padded white
 * vertical layout, with every text and button hidden at first. Each setter then writes its text or
 * listener and shows or hides its view by whether the text is null, so parts that are never set
 * take no space.
 */
package c.mpayments.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.mpayments.android.util.Utils;

/**
 * The billing screens' dialog, built in code: a title, a message, a content view and up to three
 * buttons (positive, neutral, negative), each shown once it is set.
 */
public class AppDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout content;
    private final Button positive, neutral, negative;

    public AppDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android accepts window features only
        // before content is added; it removes the window's own title bar so that only the layout's
        // title view shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = Utils.dpToPx(context, 15);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        // Children are added in order, so the title, message, content and buttons appear top to
        // bottom; the title text is 20 sp and the message 16 sp.
        titleView = text(layout, 20);
        messageView = text(layout, 16);
        content = new FrameLayout(context);
        layout.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons are added left to right as negative, neutral, positive. Each has width 0 and
        // weight 1, so the visible ones share the row equally: two set buttons take half the width
        // each, because GONE views take no space.
        negative = button(buttons);
        neutral = button(buttons);
        positive = button(buttons);
        layout.addView(buttons);
        setContentView(layout);
    }

    private TextView text(LinearLayout layout, int sp) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.BLACK);
        view.setTextSize(sp);
        view.setVisibility(View.GONE);
        layout.addView(view);
        return view;
    }

    private Button button(LinearLayout buttons) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Overloads Dialog's setTitle for String arguments, writing to the layout's title view;
     * passing null hides the title line again.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces any earlier content view, so the frame holds at most one child.
     */
    public void setView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        set(positive, text, listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        set(neutral, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        set(negative, text, listener);
    }

    /**
     * All three buttons share this helper: a null text hides the button, and the listener is
     * stored either way.
     */
    private static void set(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
