/*
 * Stand-in for com.facebook.login.LoginBehavior of the Facebook SDK: which sign-in screen
 * LoginManager would show. The local sign-in has no screen, so both behave alike.
 */
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_VIEW_ONLY
}
