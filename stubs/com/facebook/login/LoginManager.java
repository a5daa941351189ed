/*
 * Stand-in for com.facebook.login.LoginManager of the Facebook SDK. A sign-in signs in at once as
 * the one local user of the local Facebook replacement (com.facebook.LocalGraph), which grants the
 * permissions asked. As with the SDK, the outcome comes back later as an activity result to the
 * activity or fragment that asked; the app hands it to its CallbackManager,
 * which calls the FacebookCallback registered here.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalGraph;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Each sign-in packs the local token, user id, expiry and permissions into an Intent, which
 * deliver later hands to the asking host under request code 204; the callback registered for that
 * code rebuilds the AccessToken from it.
 */
public class LoginManager {

    private static final int REQUEST_CODE = 204;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    private static final String EXTRA_EXPIRES = "com.facebook.login.expires";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static LoginManager instance;

    private LoginBehavior login_behavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.login_behavior = loginBehavior;
        return this;
    }

    public void logOut() {
        // Only the token is cleared here; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        log_in(activity, permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        log_in(fragment, permissions);
    }

    /**
     * Publish permissions are not checked here, unlike the SDK, which throws FacebookException
     * when a read permission is passed.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        log_in(activity, permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), null,
                            data.getStringExtra(EXTRA_USER_ID), data.getStringArrayListExtra(EXTRA_PERMISSIONS),
                            null, null, new Date(data.getLongExtra(EXTRA_EXPIRES, 0)), new Date());
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onError(new FacebookException("Login failed"));
                }
                return true;
            }
        });
    }

    /** Signs in now; the result reaches the host after the caller's code has run, as it would. */
    private void log_in(final Object host, Collection<String> permissions) {
        Log.i("LoginManager", "local sign-in (" + login_behavior + "), permissions " + permissions);
        AccessToken token = LocalGraph.get().log_in(permissions);
        final Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, token.getToken());
        data.putExtra(EXTRA_USER_ID, LocalGraph.get().user_id());
        data.putExtra(EXTRA_EXPIRES, token.getExpires().getTime());
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(host, data);
            }
        });
    }

    private static void deliver(Object host, Intent data) {
        if (host instanceof Fragment) {
            Fragment fragment = (Fragment) host;
            if (fragment.isAdded()) {
                fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
            }
            return;
        }
        try {
            networks.SignInResult.deliver((Activity) host, REQUEST_CODE, data);
        } catch (InvocationTargetException e) {
            throw new FacebookException("The sign-in result could not be delivered: " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new FacebookException("The sign-in result could not be delivered: " + e);
        }
    }
}
