/*
 * Stand-in for the Facebook SDK (com.facebook: sign-in, app events, sharing), a sign-in and
 * sharing service that is not rebuilt here: the members the SDK calls. It signs nobody in and
 * shares nothing: login and share end in the callbacks' error path.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No Facebook screen is ever started here, so no result is ever ours.
                    return false;
                }
            };
        }
    }
}
