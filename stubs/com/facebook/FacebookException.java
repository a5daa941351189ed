/*
 * Stand-in for com.facebook.FacebookException of the Facebook SDK: an error the Facebook
 * stand-ins report to the app (for example through FacebookCallback.onError).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
