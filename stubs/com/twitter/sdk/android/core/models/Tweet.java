/*
 * Stand-in for com.twitter.sdk.android.core.models.Tweet of Twitter Kit: a tweet as the local
 * Twitter answers it (its id and its retweet and favourite counts).
 */
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final String idStr;
    public final int retweetCount;
    public final int favoriteCount;

    public Tweet(String idStr, int retweetCount, int favoriteCount) {
        this.idStr = idStr;
        this.retweetCount = retweetCount;
        this.favoriteCount = favoriteCount;
    }
}
