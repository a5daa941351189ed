/*
 * Stands in for com.tumblr.loglr.Interfaces.LoginListener of the Loglr library: told when a Tumblr
 * sign-in completed.
 */
package com.tumblr.loglr.Interfaces;

import com.tumblr.loglr.LoginResult;

public interface LoginListener {

    void onLoginSuccessful(LoginResult loginResult);
}
