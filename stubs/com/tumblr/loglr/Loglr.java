/*
 * Stands in for com.tumblr.loglr.Loglr of the Loglr library (Tumblr OAuth sign-in, written in Kotlin,
 * hence Loglr.Companion.getInstance()). initiateInActivity signs the one local user in at once with
 * the local Tumblr replacement (networks.TumblrNetwork) and hands the token pair to the LoginListener;
 * a missing consumer key, secret or callback URL goes to the ExceptionHandler, as in Loglr.
 */
package com.tumblr.loglr;

import android.content.Context;

import com.tumblr.loglr.Interfaces.ExceptionHandler;
import com.tumblr.loglr.Interfaces.LoginListener;

import networks.TumblrNetwork;

public class Loglr {

    public static final Companion Companion = new Companion();

    private static Loglr instance;

    private String consumerKey;
    private String consumerSecretKey;
    private String urlCallBack;
    private LoginListener loginListener;
    private ExceptionHandler exceptionHandler;
    private boolean is2FAEnabled;

    public static final class Companion {
        public Loglr getInstance() {
            synchronized (Loglr.class) {
                if (instance == null) {
                    instance = new Loglr();
                }
                return instance;
            }
        }
    }

    public Loglr setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
        return this;
    }

    public Loglr setConsumerSecretKey(String consumerSecretKey) {
        this.consumerSecretKey = consumerSecretKey;
        return this;
    }

    public Loglr setUrlCallBack(String urlCallBack) {
        this.urlCallBack = urlCallBack;
        return this;
    }

    public Loglr setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public Loglr setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /** Whether the sign-in asks for a second factor; the local user has none to give. */
    public Loglr enable2FA(boolean enable) {
        this.is2FAEnabled = enable;
        return this;
    }

    public void initiateInActivity(Context context) {
        if (isEmpty(consumerKey) || isEmpty(consumerSecretKey) || isEmpty(urlCallBack)) {
            if (exceptionHandler != null) {
                exceptionHandler.onLoginFailed(new IllegalArgumentException("Consumer key, secret and callback URL are required"));
            }
            return;
        }
        String[] pair = TumblrNetwork.get().sign_in(consumerKey);
        loginListener.onLoginSuccessful(new LoginResult(pair[0], pair[1]));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
