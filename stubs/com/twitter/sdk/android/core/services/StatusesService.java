/*
 * Stand-in for com.twitter.sdk.android.core.services.StatusesService of Twitter Kit
 * (statuses/update and statuses/show), answered by the local Twitter replacement.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.LocalCall;
import com.twitter.sdk.android.core.LocalTwitter;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit2.Call;

public class StatusesService {

    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    /** Tweets status with the comma-separated media ids; the other arguments do not change what is kept. */
    public Call<Tweet> update(final String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                              Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                              final String mediaIds) {
        return new LocalCall<Tweet>("POST", "statuses/update.json", new LocalCall.Work<Tweet>() {
            @Override
            public Tweet run() throws LocalTwitter.ApiError {
                return LocalTwitter.get().update(session, status, mediaIds);
            }
        });
    }

    public Call<Tweet> show(final Long id, Boolean trimUser, Boolean includeMyRetweet, Boolean includeEntities) {
        return new LocalCall<Tweet>("GET", "statuses/show.json?id=" + id, new LocalCall.Work<Tweet>() {
            @Override
            public Tweet run() throws LocalTwitter.ApiError {
                return LocalTwitter.get().show(session, id);
            }
        });
    }
}
