/*
 * Stand-in for com.facebook.FacebookSdk of the Facebook SDK. The app only asks it for the
 * application's context. The real SDK is set up at the application's start by a content provider
 * of its own; this one finds the running application the same way the platform does.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new FacebookException("The SDK has not been initialized: no application is running.");
            }
            return (Context) application;
        } catch (ReflectiveOperationException e) {
            throw new FacebookException("The SDK has not been initialized: " + e);
        }
    }
}
