/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient of Twitter Kit. authorize
 * signs in at once as the one local user of the local Twitter replacement (LocalTwitter). As with
 * the kit, the outcome comes back later as an activity result to the activity
 * that asked; the app hands it to onActivityResult, which makes the session the active one and
 * calls the app's callback.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.LocalTwitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.reflect.InvocationTargetException;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 203;
    private static final String EXTRA_TOKEN = "tk";
    private static final String EXTRA_SECRET = "ts";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_SCREEN_NAME = "screen_name";

    /** The sign-in in progress; shared by every client, as in the kit. */
    private static Callback<TwitterSession> pending;

    private final TwitterAuthConfig auth_config;

    public TwitterAuthClient() {
        auth_config = Twitter.auth_config();
        if (auth_config == null) {
            throw new IllegalStateException("Twitter.initialize has not run");
        }
    }

    public void authorize(final Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("No activity to sign in from");
        }
        if (callback == null) {
            throw new IllegalArgumentException("No callback for the sign-in");
        }
        if (activity.isFinishing()) {
            Twitter.log(Log.ERROR, "Cannot authorize, activity is finishing.");
            return;
        }
        // A second authorize made before the result comes back just replaces the waiting callback
        // here, whereas the kit refuses the new sign-in and calls that callback's failure.
        synchronized (TwitterAuthClient.class) {
            pending = callback;
        }
        TwitterSession session = LocalTwitter.get().authorize(auth_config.getConsumerKey());
        final Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, session.getAuthToken().token);
        data.putExtra(EXTRA_SECRET, session.getAuthToken().secret);
        data.putExtra(EXTRA_USER_ID, session.getUserId());
        data.putExtra(EXTRA_SCREEN_NAME, session.getUserName());
        Twitter.log(Log.DEBUG, "local sign-in as @" + session.getUserName());
        // No sign-in screen opens: the local user is signed in at once and the result is posted to
        // the main thread, so it reaches the activity only after authorize has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(activity, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            if (requestCode != REQUEST_CODE || pending == null) {
                Twitter.log(Log.DEBUG, "Authorize not in progress");
                return;
            }
            callback = pending;
            pending = null;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_SECRET)), data.getLongExtra(EXTRA_USER_ID, 0),
                    data.getStringExtra(EXTRA_SCREEN_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session, null));
        } else {
            callback.failure(new TwitterException("The local sign-in did not complete"));
        }
    }

    private static void deliver(Activity activity, Intent data) {
        try {
            networks.SignInResult.deliver(activity, REQUEST_CODE, data);
        } catch (InvocationTargetException e) {
            throw new TwitterException("The sign-in result could not be delivered", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new TwitterException("The sign-in result could not be delivered", e);
        }
    }
}
