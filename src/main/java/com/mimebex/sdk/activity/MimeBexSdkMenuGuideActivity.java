/*
 * Builds a vertical list of text rows, one for each true entry in the boolean array extra
 * "showFlag", each showing the menu icon and guide string at that entry's index. When the activity
 * is destroyed it makes the shared platform menu view visible again.
 */
package com.mimebex.sdk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimebex.sdk.MimeBexPlatfromMenu;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * A guide to the menu's enabled items (extra "showFlag": one flag per item). The menu, hidden
 * while the guide is open, shows again when it closes.
 */
public class MimeBexSdkMenuGuideActivity extends MimeBexSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_menu_guide"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_menu_guide_title")));
        LinearLayout list = (LinearLayout) findViewById(ResourceUtils.getResourceId("id", "mimebex_menu_guide_list"));
        boolean[] showFlag = getIntent().getBooleanArrayExtra("showFlag");
        // Index i ties together the flag, MimeBexPlatfromMenu.menuIconIds[i] and the string
        // mimebex_menu_guide_i, so the flag array must be no longer than the icon array and the
        // extra must be present. For example, flags {true, false, true} add two rows, using icons
        // 0 and 2 and strings mimebex_menu_guide_0 and mimebex_menu_guide_2.
        for (int i = 0; i < showFlag.length; i++) {
            if (showFlag[i]) {
                TextView item = new TextView(this);
                item.setCompoundDrawablesWithIntrinsicBounds(MimeBexPlatfromMenu.menuIconIds[i], 0, 0, 0);
                // These padding values are raw pixels, not dp, so rows look tighter on denser
                // screens.
                item.setCompoundDrawablePadding(24);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setTextColor(Color.parseColor("#333333"));
                item.setPadding(32, 16, 32, 16);
                item.setText(ResourceUtils.getResourceId("string", "mimebex_menu_guide_" + i));
                list.addView(item);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // platformMenu is a static shared through RequestQueueHolder and may be null, in which
        // case nothing is restored.
        if (RequestQueueHolder.platformMenu != null) {
            RequestQueueHolder.platformMenu.setVisibility(android.view.View.VISIBLE);
        }
        super.onDestroy();
    }
}
