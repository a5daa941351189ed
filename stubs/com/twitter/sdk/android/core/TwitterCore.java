/*
 * Stand-in for com.twitter.sdk.android.core.TwitterCore of Twitter Kit: the session manager and
 * the API clients, which call the local Twitter replacement (LocalTwitter).
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore instance;

    private final SessionManager<TwitterSession> session_manager = new SessionManager<TwitterSession>();

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return session_manager;
    }

    /** A client for the active session (calls fail as unauthorised when there is none). */
    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(session_manager.getActiveSession());
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
