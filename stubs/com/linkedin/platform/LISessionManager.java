/*
 * Stands in for com.linkedin.platform.LISessionManager of the LinkedIn Mobile SDK. Sign-in works as
 * the SDK's does: init(activity, ...) starts the sign-in screen for a result (here
 * networks.LinkedInSignInActivity, which signs the one local member in at once), and the host must
 * hand the result to onActivityResult, which stores the token and calls the AuthListener.
 * init(AccessToken) reuses a stored token.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import networks.LinkedInSignInActivity;

public class LISessionManager {

    /** Request code of the sign-in screen's result. */
    public static final int LI_SDK_AUTH_REQUEST_CODE = 201;

    private static LISessionManager sessionManager;

    private final LISession session = new LISession();
    private AuthListener authListener;

    public static synchronized LISessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new LISessionManager();
        }
        return sessionManager;
    }

    public LISession getSession() {
        return session;
    }

    /** Uses a token kept from an earlier sign-in. */
    public void init(AccessToken accessToken) {
        session.setAccessToken(accessToken);
    }

    /** Opens the sign-in screen; the result must come back through onActivityResult. */
    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        this.authListener = callback;
        Intent intent = new Intent(activity, LinkedInSignInActivity.class);
        intent.putExtra(LinkedInSignInActivity.EXTRA_SCOPE, scope.createScope());
        activity.startActivityForResult(intent, LI_SDK_AUTH_REQUEST_CODE);
    }

    /** Takes the sign-in screen's result; results for other request codes are not ours. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != LI_SDK_AUTH_REQUEST_CODE || authListener == null) {
            return;
        }
        AuthListener listener = authListener;
        authListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(LinkedInSignInActivity.EXTRA_TOKEN)) {
            session.setAccessToken(new AccessToken(data.getStringExtra(LinkedInSignInActivity.EXTRA_TOKEN),
                    data.getLongExtra(LinkedInSignInActivity.EXTRA_EXPIRES_ON, 0)));
            listener.onAuthSuccess();
        } else {
            listener.onAuthError(new LIAuthError("USER_CANCELLED", "user canceled"));
        }
    }
}
