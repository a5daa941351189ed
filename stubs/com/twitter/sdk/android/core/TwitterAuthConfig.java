/*
 * Stand-in for com.twitter.sdk.android.core.TwitterAuthConfig of Twitter Kit: the app's consumer
 * key and secret, which name the app when the local Twitter replacement signs a user in.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumer_key;
    private final String consumer_secret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumer_key = consumerKey;
        this.consumer_secret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumer_key;
    }
}
