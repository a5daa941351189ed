/*
 * Stands in for com.tumblr.loglr.LoginResult of the Loglr library: the OAuth token pair of a
 * completed Tumblr sign-in.
 */
package com.tumblr.loglr;

public class LoginResult {

    private final String oAuthToken;
    private final String oAuthTokenSecret;

    public LoginResult(String oAuthToken, String oAuthTokenSecret) {
        this.oAuthToken = oAuthToken;
        this.oAuthTokenSecret = oAuthTokenSecret;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public String getOAuthTokenSecret() {
        return oAuthTokenSecret;
    }
}
