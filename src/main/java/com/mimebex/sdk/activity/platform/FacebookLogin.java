/*
 * Wraps the Facebook login flow for an activity. The static onCreate and onPause start the SDK and
 * switch app-event logging on and off with the activity lifecycle. Building an instance creates a
 * CallbackManager and registers a LoginManager callback that hands success, cancel and error to
 * the listener given through setLoginListener. The host must pass activity results to
 * onActivityResult, or that callback never fires. The manager and the listener are both static, so
 * the latest instance and listener replace any earlier ones.
 */
package com.mimebex.sdk.activity.platform;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLogin {
    private static CallbackManager callbackManager;
    /**
     * Must be set before a login result arrives, since every callback calls it directly.
     */
    static LoginListener loginListener;

    public static void onCreate(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity);
    }

    public static void onPause(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    public FacebookLogin(Activity activity) {
        // Covers the case where the static onCreate was not called first.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // Replaces any manager made by an earlier instance, which also changes what
        // getCallbackManager returns.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginListener.onSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        loginListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        loginListener.onError(e);
                    }
                });
    }

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }
    
    /**
     * Needs the constructor to have run, since that is where the manager is created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setLoginListener(LoginListener loginListener) {
        FacebookLogin.loginListener = loginListener;
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public void loginWithReadPermissions(Activity activity) {
        login(activity, 1);
    }

    /**
     * Returns true only for a current, unexpired token whose permissions include both
     * public_profile and user_friends; for example, a token holding only public_profile gives
     * false.
     */
    public boolean hasRequiredPermissions(Activity activity) {
        boolean hasPermission = true;
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
            hasPermission = false;
        } else if (AccessToken.getCurrentAccessToken().getPermissions() == null) {
            hasPermission = false;
        } else if (AccessToken.getCurrentAccessToken().getPermissions() != null) {
            if (!AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList(new String[]{"public_profile", "user_friends"}))) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * Type 1 asks for read permissions and type 2 for publish permissions; any other value does
     * nothing.
     */
    private void login(Activity activity, int type) {
        if (type == 1) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(new String[]{"public_profile", "user_friends"}));
        } else if (type == 2) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(new String[]{"publish_actions"}));
        }
    }

    public interface LoginListener {
        void onCancel();
        void onError(FacebookException exception);
        void onSuccess(LoginResult loginResult);
    }
}
