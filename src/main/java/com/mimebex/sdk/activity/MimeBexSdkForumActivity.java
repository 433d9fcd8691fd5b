/*
 * Loads the forum page in an in-app WebView with JavaScript turned on.
 */
package com.mimebex.sdk.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * The game's forum, at the address in the server's menu config; opening it clears the menu's
 * forum news mark.
 */
public class MimeBexSdkForumActivity extends MimeBexSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_forum"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_forum_title")));
        // Cleared as soon as the screen opens, whether or not the page then loads.
        RequestQueueHolder.forumNotice = null;
        WebView webView = (WebView) findViewById(ResourceUtils.getResourceId("id", "mimebex_forum_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // menuConfig must already be loaded when this screen opens.
        webView.loadUrl(RequestQueueHolder.menuConfig.forum_url);
    }
}
