/*
 * Stand-in for com.twitter.sdk.android.core.TwitterException of Twitter Kit: a failed sign-in or
 * API call, as Callback.failure reports it.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
