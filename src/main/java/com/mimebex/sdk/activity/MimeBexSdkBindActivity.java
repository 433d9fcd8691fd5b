/*
 * Binds the logged-in account to a Facebook identity in two steps. The first step is the Facebook
 * login that onCreate starts. The second is a bind request, run on a background thread with the
 * token that login returns. onActivityResult must pass the Facebook result on to facebookLogin, or
 * the listener is never called. Every outcome except a cancel ends in done, which shows a message
 * and closes the screen; a cancel closes it with no message.
 */
package com.mimebex.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.mimebex.sdk.activity.platform.FacebookLogin;
import com.mimebex.sdk.base.Exception.MimeBexSdkDataErrorException;
import com.mimebex.sdk.base.Exception.MimeBexSdkException;
import com.mimebex.sdk.base.request.AccountRequest;
import com.mimebex.sdk.base.utils.ResourceUtils;

/**
 * Binds the logged-in account to a Facebook identity: the Facebook login, then the account
 * server. The outcome is a message; the screen closes either way.
 */
public class MimeBexSdkBindActivity extends MimeBexSdkBaseActivity {
    FacebookLogin facebookLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookLogin = new FacebookLogin(this);
        facebookLogin.setLoginListener(new FacebookLogin.LoginListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                done("mimebex_facebook_error", "");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the token string goes on to bind; the rest of the login result is not kept.
                bind(loginResult.getAccessToken().getToken());
            }
        });
        facebookLogin.loginWithReadPermissions(this);
    }

    private void bind(final String accessToken) {
        setWaitScreen(true);
        new Thread(new Runnable() {
            public void run() {
                // suffix stays empty unless the server answers that the bind failed.
                String message, suffix = "";
                try {
                    Object[] result = AccountRequest.getInstance().bindFacebook(accessToken);
                    // result[0] is the success flag. On failure, result[1] follows the generic
                    // error text after two spaces, so a code of -5 shows as the text followed by "
                    // -5".
                    message = (boolean) result[0] ? "mimebex_bind_success" : "mimebex_common_errorcode_negative_999";
                    suffix = (boolean) result[0] ? "" : "  " + result[1];
                } catch (MimeBexSdkException e) {
                    message = "mimebex_login_notice_autologin_exception";
                } catch (MimeBexSdkDataErrorException e) {
                    message = "mimebex_error_exception";
                }
                // The results are copied into final locals so the UI-thread runnable can capture
                // them.
                final String name = message, end = suffix;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // done shows a toast and finishes the activity, so it has to run on the UI
                        // thread.
                        done(name, end);
                    }
                });
            }
        }).start();
    }

    void done(String message, String suffix) {
        // message names a string resource, which is looked up by name; suffix is appended as it
        // is.
        ResourceUtils.showToast(this, getString(ResourceUtils.getResourceId("string", message)) + suffix);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookLogin.onActivityResult(requestCode, resultCode, data);
    }
}
