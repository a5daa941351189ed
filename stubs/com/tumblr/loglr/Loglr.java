/*
 * Stands in for com.tumblr.loglr.Loglr of the Loglr library (Tumblr OAuth sign-in, written in Kotlin,
 * hence Loglr.Companion.getInstance()). initiateInActivity signs the one local user in at once with
 * the local Tumblr replacement (networks.TumblrNetwork) and hands the token pair to the LoginListener.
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
    private LoginListener loginListener;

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
        return this;
    }

    public Loglr setUrlCallBack(String urlCallBack) {
        return this;
    }

    public Loglr setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public Loglr setExceptionHandler(ExceptionHandler exceptionHandler) {
        return this;
    }

    public Loglr enable2FA(boolean enable) {
        return this;
    }

    public void initiateInActivity(Context context) {
        String[] pair = TumblrNetwork.get().sign_in(consumerKey);
        loginListener.onLoginSuccessful(new LoginResult(pair[0], pair[1]));
    }
}
