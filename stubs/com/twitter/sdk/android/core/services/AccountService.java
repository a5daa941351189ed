/*
 * Stand-in for com.twitter.sdk.android.core.services.AccountService of Twitter Kit
 * (account/verify_credentials), answered by the local Twitter replacement.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.LocalCall;
import com.twitter.sdk.android.core.LocalTwitter;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /** The signed-in user; its e-mail address only when includeEmail is true. */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Boolean includeEmail) {
        return new LocalCall<User>("GET", "account/verify_credentials.json", new LocalCall.Work<User>() {
            @Override
            public User run() throws LocalTwitter.ApiError {
                return LocalTwitter.get().verify_credentials(session, includeEmail != null && includeEmail);
            }
        });
    }
}
