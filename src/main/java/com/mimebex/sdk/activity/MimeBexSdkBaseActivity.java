package com.mimebex.sdk.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * Base of the SDK's screens: the header that their layouts include (mimebex_common_head) and a
 * wait screen over the content while a request runs.
 */
public class MimeBexSdkBaseActivity extends Activity {
    /**
     * Created on the first show and reused after that; null until then.
     */
    private View waitScreen;

    /**
     * Back and close share this listener when the caller gives no back action.
     */
    private final View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Back runs backListener, or closes the screen when it is null; close always closes it.
     */
    protected void initHead(boolean showBack, View.OnClickListener backListener, boolean showClose, String title) {
        // The content view must already be set and include mimebex_common_head, or these lookups
        // return null.
        View back = findViewById(ResourceUtils.getResourceId("id", "mimebex_common_head_back"));
        // INVISIBLE, unlike GONE, keeps the button's space in the header.
        back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(backListener != null ? backListener : finishListener);
        View close = findViewById(ResourceUtils.getResourceId("id", "mimebex_common_head_close"));
        close.setVisibility(showClose ? View.VISIBLE : View.INVISIBLE);
        close.setOnClickListener(finishListener);
        ((TextView) findViewById(ResourceUtils.getResourceId("id", "mimebex_common_head_title"))).setText(title);
    }

    /**
     * Shows or hides a progress overlay that takes the touches meant for the content below it.
     */
    protected void setWaitScreen(boolean show) {
        if (waitScreen == null) {
            // Hiding before any show creates nothing.
            if (!show) {
                return;
            }
            FrameLayout overlay = new FrameLayout(this);
            // ARGB: black at alpha 0x66, about 40% opaque.
            overlay.setBackgroundColor(0x66000000);
            // A clickable view takes the touches, so the content under it cannot be tapped while
            // it shows.
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            waitScreen = overlay;
        }
        // GONE takes the overlay out of the layout without removing it.
        waitScreen.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
