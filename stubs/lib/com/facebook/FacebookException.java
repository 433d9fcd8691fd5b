/*
 * Stand-in for the Facebook SDK (com.facebook: sign-in, app events, sharing), a sign-in and
 * sharing service that is not rebuilt here: the members the SDK calls. It signs nobody in and
 * shares nothing: login and share end in the callbacks' error path.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
