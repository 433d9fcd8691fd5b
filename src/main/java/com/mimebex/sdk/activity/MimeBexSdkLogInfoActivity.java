/*
 * Shows the lines collected in ResourceUtils.logLines, one per line, as they were when the screen
 * opened.
 */
package com.mimebex.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * The SDK's log, kept in log info mode (ResourceUtils.logLines).
 */
public class MimeBexSdkLogInfoActivity extends MimeBexSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_loginfo"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_loginfo_title")));
        // Locks on the list itself while joining, so another thread cannot add a line during the
        // join; the text does not update afterwards.
        synchronized (ResourceUtils.logLines) {
            ((TextView) findViewById(ResourceUtils.getResourceId("id", "mimebex_loginfo_text")))
                    .setText(TextUtils.join("\n", ResourceUtils.logLines));
        }
    }
}
