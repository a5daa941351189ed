/*
 * Stand-in for com.twitter.sdk.android.core.DefaultLogger of Twitter Kit: writes the kit's
 * messages at or above its level to the Android log.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int log_level;

    public DefaultLogger(int logLevel) {
        this.log_level = logLevel;
    }

    void log(int priority, String message) {
        if (priority >= log_level) {
            Log.println(priority, "Twitter", message);
        }
    }
}
