/*
 * Stand-in for com.facebook.FacebookCallback of the Facebook SDK: how LoginManager reports the
 * outcome of a sign-in to the app.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
