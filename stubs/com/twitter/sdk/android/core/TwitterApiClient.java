/*
 * Stand-in for com.twitter.sdk.android.core.TwitterApiClient of Twitter Kit: the API services for
 * one session, answered by the local Twitter replacement (LocalTwitter).
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session);
    }

    public MediaService getMediaService() {
        return new MediaService(session);
    }

    public StatusesService getStatusesService() {
        return new StatusesService(session);
    }
}
