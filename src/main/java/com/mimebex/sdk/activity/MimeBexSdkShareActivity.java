/*
 * Opens the Facebook share dialog as soon as the activity is created, with no layout of its own.
 * Results come back through the CallbackManager, which must receive onActivityResult, and each
 * outcome finishes the activity and reports to the game.
 */
package com.mimebex.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.mimebex.sdk.MimeBexPlatform;

/**
 * Hosts a Facebook share of the link in the extras (link, picture, name, description), or of
 * the app's store page when there is none, and reports it to the game's fbRequestCallback with
 * requestAction 0: resultCode -1 shared, 0 cancelled, 1 failed.
 */
public class MimeBexSdkShareActivity extends MimeBexSdkBaseActivity {
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before registerCallback and kept as a field, because onActivityResult must feed
        // the same instance for the callbacks to fire.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // RESULT_OK is -1; the post id may be null when Facebook does not return one.
                done(RESULT_OK, result.getPostId());
            }

            @Override
            public void onCancel() {
                done(RESULT_CANCELED, null);
            }

            @Override
            public void onError(FacebookException error) {
                // RESULT_FIRST_USER is 1, used here for a failed share.
                done(RESULT_FIRST_USER, null);
            }
        });
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        if (link == null) {
            link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        }
        ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentTitle(intent.getStringExtra("name"))
                .setContentDescription(intent.getStringExtra("description"));
        // The picture is optional; the image URL is set only when the extra exists.
        if (intent.getStringExtra("picture") != null) {
            content.setImageUrl(Uri.parse(intent.getStringExtra("picture")));
        }
        shareDialog.show(content.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the share callbacks would run and the activity would
        // never finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    void done(int resultCode, String postId) {
        // Finishes first, then reports, so the game's callback runs with this screen already
        // closing.
        finish();
        MimeBexPlatform.getMimeBexPlatformInterfaceImpl().fbRequestCallback(0, resultCode, postId);
    }
}
