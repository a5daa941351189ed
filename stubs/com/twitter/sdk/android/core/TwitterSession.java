/*
 * Stand-in for com.twitter.sdk.android.core.TwitterSession of Twitter Kit: a signed-in user (its
 * token and secret, id and screen name), with which the API clients call the local Twitter.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken auth_token;
    private final long user_id;
    private final String user_name;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.auth_token = authToken;
        this.user_id = userId;
        this.user_name = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return auth_token;
    }

    public long getUserId() {
        return user_id;
    }

    public String getUserName() {
        return user_name;
    }
}
