/*
 * Stand-in for the Facebook SDK (com.facebook: sign-in, app events, sharing), a sign-in and
 * sharing service that is not rebuilt here: the members the SDK calls. It signs nobody in and
 * shares nothing: login and share end in the callbacks' error path.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        refuse();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        refuse();
    }

    /**
     * Fails at once; the SDK opens a sign-in screen first.
     */
    private void refuse() {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
    }

    public void logOut() {
    }
}
