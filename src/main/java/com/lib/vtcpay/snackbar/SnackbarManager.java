/*
 * Displays a Snackbar by inflating vtc_sb__template at the top of the activity's content view,
 * styled from the snackbar's fields, and removes it when its duration ends. One static view is
 * shared by all callers: show first dismisses whatever is there, and each timer dismisses only the
 * bar it was set for.
 */
package com.lib.vtcpay.snackbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lib.vtcpay.R;

/**
 * Shows one snackbar at a time over the activity's content; a new one takes the place of the one
 * on screen.
 */
public class SnackbarManager {
    /**
     * Static and unsynchronized, so show must run on the main thread.
     */
    private static View current;

    public static void show(Snackbar snackbar, Activity activity) {
        dismiss();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View bar = activity.getLayoutInflater().inflate(R.layout.vtc_sb__template, content, false);
        bar.setBackgroundResource(snackbar.background);
        TextView text = (TextView) bar.findViewById(R.id.sb__text);
        text.setText(snackbar.text);
        text.setTextColor(snackbar.textColor);
        text.setMaxLines(snackbar.type.getMaxLines());
        // Converts dp to pixels: 8 dp at density 2.0 gives 16 px on all four sides.
        int margin = Math.round(snackbar.marginDp * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.setMargins(margin, margin, margin, margin);
        content.addView(bar, params);
        bar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.sb__top_in));
        current = bar;
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a newer snackbar has replaced this one, the older timer must leave it alone.
                if (current == bar) {
                    dismiss();
                }
            }
        }, snackbar.duration);
    }

    private static void dismiss() {
        if (current != null && current.getParent() != null) {
            current.startAnimation(AnimationUtils.loadAnimation(current.getContext(), R.anim.sb__top_out));
            ((ViewGroup) current.getParent()).removeView(current);
        }
        // current is cleared even when the bar had already left its parent.
        current = null;
    }
}
