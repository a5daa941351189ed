/*
 * Stand-in for com.facebook.login.LoginResult of the Facebook SDK: what a successful sign-in hands
 * to the app's FacebookCallback.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken access_token;

    public LoginResult(AccessToken accessToken) {
        this.access_token = accessToken;
    }

    public AccessToken getAccessToken() {
        return access_token;
    }
}
