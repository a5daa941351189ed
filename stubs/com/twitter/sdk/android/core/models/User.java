/*
 * Stand-in for com.twitter.sdk.android.core.models.User of Twitter Kit: the signed-in user as
 * account/verify_credentials answers it (email is null unless asked for).
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;
    public final String profileImageUrl;
    public final String email;

    public User(String name, String profileImageUrl, String email) {
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.email = email;
    }
}
