/*
 * Stand-in for the Facebook SDK (com.facebook: sign-in, app events, sharing), a sign-in and
 * sharing service that is not rebuilt here: the members the SDK calls. It signs nobody in and
 * shares nothing: login and share end in the callbacks' error path.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
