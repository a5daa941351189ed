/*
 * Stand-in for com.twitter.sdk.android.core.Callback of Twitter Kit: a retrofit2.Callback that
 * turns the answer of the local Twitter replacement into success(Result) or failure(TwitterException).
 */
package com.twitter.sdk.android.core;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<T>(response.body(), response));
            return;
        }
        String message = "HTTP request failed, Status: " + response.code();
        try {
            JSONObject error = new JSONObject(response.errorBody().string()).getJSONArray("errors").getJSONObject(0);
            message = message + ", " + error.getString("message") + " (code " + error.getInt("code") + ")";
        } catch (IOException | JSONException e) {
            // the status alone says what failed
        }
        failure(new TwitterException(message));
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(new TwitterException("Request Failure", t));
    }

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
