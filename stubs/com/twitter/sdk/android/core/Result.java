/*
 * Stand-in for com.twitter.sdk.android.core.Result of Twitter Kit: the value a successful call
 * hands to Callback.success, with the response it came in.
 */
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {

    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
