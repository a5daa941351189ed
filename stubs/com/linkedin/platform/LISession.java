/*
 * Stands in for com.linkedin.platform.LISession of the LinkedIn Mobile SDK: holds the access token
 * that LISessionManager set, which APIHelper sends with each request.
 */
package com.linkedin.platform;

public class LISession {

    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
