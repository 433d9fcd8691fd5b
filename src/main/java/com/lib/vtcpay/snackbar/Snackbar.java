package com.lib.vtcpay.snackbar;

import android.content.Context;
import android.graphics.Color;

import com.lib.vtcpay.R;
import com.lib.vtcpay.snackbar.enums.SnackbarType;

/**
 * A message bar over an activity's content for a while (layout vtc_sb__template): its text, the
 * text colour, a background by the message's type, a margin, where and how long. SnackbarManager
 * shows it.
 */
public class Snackbar {

    /**
     * Used only to pick the background in messageType.
     */
    public enum TypeMessage {
        ERROR, SUCCESS, WARNING, OTHER
    }

    public enum SnackbarPosition {
        /**
         * The only position. SnackbarManager always places the bar at the top.
         */
        TOP
    }

    /**
     * Package-private so SnackbarManager reads them directly.
     */
    final Context context;
    CharSequence text;
    /**
     * Defaults until set: multi-line, top, 3000 ms, no margin.
     */
    SnackbarType type = SnackbarType.MULTI_LINE;
    int textColor = Color.WHITE;
    int background = R.drawable.vtc_bg_layout_conner_white;
    int marginDp;
    SnackbarPosition position = SnackbarPosition.TOP;
    long duration = 3000L;

    /**
     * Made only through with(). Each setter returns this for chaining.
     */
    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        this.text = text;
        return this;
    }

    public Snackbar type(SnackbarType type) {
        this.type = type;
        return this;
    }

    /** The text colour. */
    public Snackbar textColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** The background: red for an error, green for success, yellow for a warning, else white. */
    public Snackbar messageType(TypeMessage typeMessage) {
        // A null type throws here, as a switch on an enum does.
        switch (typeMessage) {
            case ERROR:
                background = R.drawable.vtc_bg_layout_conner_red;
                break;
            case SUCCESS:
                background = R.drawable.vtc_bg_layout_conner_green;
                break;
            case WARNING:
                background = R.drawable.vtc_bg_layout_conner_yellow;
                break;
            default:
                background = R.drawable.vtc_bg_layout_conner_white;
        }
        return this;
    }

    /** The margin around the bar, in dp. */
    public Snackbar margin(int marginDp) {
        this.marginDp = marginDp;
        return this;
    }

    public Snackbar position(SnackbarPosition position) {
        this.position = position;
        return this;
    }

    /** How long it shows, in ms. */
    public Snackbar duration(long duration) {
        this.duration = duration;
        return this;
    }
}
