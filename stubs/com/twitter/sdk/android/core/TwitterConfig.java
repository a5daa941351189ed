/*
 * Stand-in for com.twitter.sdk.android.core.TwitterConfig of Twitter Kit: what Twitter.initialize
 * sets up (the app's keys and the logger).
 */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class TwitterConfig {

    final DefaultLogger logger;
    final TwitterAuthConfig auth_config;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        this.logger = builder.logger == null ? new DefaultLogger(Log.INFO) : builder.logger;
        this.auth_config = builder.auth_config;
        this.debug = builder.debug;
    }

    public static class Builder {

        private DefaultLogger logger;
        private TwitterAuthConfig auth_config;
        private boolean debug;

        /**
         * The context is only checked for null and then dropped, whereas the kit's builder keeps
         * its application context.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.auth_config = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
