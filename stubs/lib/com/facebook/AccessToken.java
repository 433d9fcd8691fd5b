/*
 * Stand-in for the Facebook SDK (com.facebook: sign-in, app events, sharing), a sign-in and
 * sharing service that is not rebuilt here: the members the SDK calls. It signs nobody in and
 * shares nothing: login and share end in the callbacks' error path.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {
    private final String token;
    private final Set<String> permissions;

    AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    /** Nobody is signed in: always null. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    /**
     * Always false; Facebook's compares its expiry date.
     */
    public boolean isExpired() {
        return false;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
