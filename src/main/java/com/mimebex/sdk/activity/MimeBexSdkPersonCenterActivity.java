/*
 * Shows the logged-in account's name and uid, and opens the password-change screen from a button.
 */
package com.mimebex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * The user center: the logged-in account, and the way to change its password.
 */
public class MimeBexSdkPersonCenterActivity extends MimeBexSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_pcenter"));
        // The next statement formats mimebex_pcenter_notice_2 with the username then the uid, so
        // that string needs two placeholders in that order. RequestQueueHolder.userInfo must
        // already be set before this screen opens.
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_pcenter_notice_1")));
        ((TextView) findViewById(ResourceUtils.getResourceId("id", "mimebex_pcenter_account"))).setText(
                getString(ResourceUtils.getResourceId("string", "mimebex_pcenter_notice_2"),
                        RequestQueueHolder.userInfo.getUsername(), RequestQueueHolder.userInfo.getUid()));
        // Opens the modify screen on top of this one; this screen stays in the back stack.
        findViewById(ResourceUtils.getResourceId("id", "mimebex_pcenter_modify")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MimeBexSdkPersonCenterActivity.this, MimeBexSdkModifyActivity.class));
            }
        });
    }
}
