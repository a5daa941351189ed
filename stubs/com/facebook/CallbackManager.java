/*
 * Stand-in for com.facebook.CallbackManager of the Facebook SDK: the app hands it the activity
 * results it receives, and it passes those of a Facebook sign-in to the callback registered for
 * them (LoginManager.registerCallback).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Answers whether the result belonged to a Facebook request and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
