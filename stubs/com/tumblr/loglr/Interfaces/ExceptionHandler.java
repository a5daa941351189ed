/*
 * Stands in for com.tumblr.loglr.Interfaces.ExceptionHandler of the Loglr library: told when a Tumblr
 * sign-in could not be done.
 */
package com.tumblr.loglr.Interfaces;

public interface ExceptionHandler {

    void onLoginFailed(RuntimeException exception);
}
