/*
 * Stand-in for com.twitter.sdk.android.core.Twitter of Twitter Kit: initialize keeps the app's
 * configuration (consumer key, logger), which the sign-in (TwitterAuthClient) needs.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        log(Log.DEBUG, "initialized" + (twitterConfig.debug ? " (debug)" : ""));
    }

    /** The app's keys, or null before initialize. */
    public static synchronized TwitterAuthConfig auth_config() {
        return config == null ? null : config.auth_config;
    }

    public static synchronized void log(int priority, String message) {
        if (config != null) {
            config.logger.log(priority, message);
        }
    }
}
