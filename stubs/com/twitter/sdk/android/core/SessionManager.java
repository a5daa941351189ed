/*
 * Stand-in for com.twitter.sdk.android.core.SessionManager of Twitter Kit: holds the active
 * session, which a sign-in sets and TwitterCore.getApiClient() uses.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T active_session;

    public synchronized T getActiveSession() {
        return active_session;
    }

    public synchronized void setActiveSession(T session) {
        this.active_session = session;
    }

    public synchronized void clearActiveSession() {
        this.active_session = null;
    }
}
