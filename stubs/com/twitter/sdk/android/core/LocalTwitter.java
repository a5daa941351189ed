/*
 * Stand-in for Twitter's servers (the REST API 1.1, its media upload and the OAuth sign-in), which
 * cannot be reached here. A small in-process replacement: one local user (read from
 * local_twitter.json beside this file), the OAuth token and secret it hands to the app (one pair
 * per app, as Twitter does), and what the app sends: uploaded media with their ids, tweets with
 * their ids, texts and media ids, and each tweet's retweet and favourite counts, which start at 0.
 * The services in com.twitter.sdk.android.core.services talk to it; what is read back is what was
 * stored.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalTwitter {

    /** An error answer of the API: HTTP status, Twitter's error code and message. */
    public static final class ApiError extends Exception {
        final int http_status;
        final int code;

        ApiError(int http_status, int code, String message) {
            super(message);
            this.http_status = http_status;
            this.code = code;
        }

        String body() {
            try {
                return new JSONObject().put("errors", new JSONArray().put(
                        new JSONObject().put("code", code).put("message", getMessage()))).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Credentials {
        String token, secret, consumer_key;
        long user_id;
    }

    private static final class MediaItem {
        long id, owner;
        byte[] data;
        String type;
    }

    private static final class TweetItem {
        long id, user_id;
        String text;
        List<Long> media = new ArrayList<Long>();
        int retweets, favorites;
    }

    private static LocalTwitter instance;

    private final long user_id;
    private final String screen_name, name, email, profile_image_url;
    private final Map<String, Credentials> credentials = new HashMap<String, Credentials>();
    private final Map<String, String> token_of_app = new HashMap<String, String>();
    private final Map<Long, MediaItem> media = new LinkedHashMap<Long, MediaItem>();
    private final Map<Long, TweetItem> tweets = new LinkedHashMap<Long, TweetItem>();
    private long next_id = 1100000000000000001L;

    public static synchronized LocalTwitter get() {
        if (instance == null) {
            instance = new LocalTwitter();
        }
        return instance;
    }

    private LocalTwitter() {
        try {
            JSONObject u = new JSONObject(networks.SeedData.read("/com/twitter/sdk/android/core/local_twitter.json")).getJSONObject("user");
            user_id = u.getLong("id");
            screen_name = u.getString("screen_name");
            name = u.getString("name");
            email = u.getString("email");
            profile_image_url = u.getString("profile_image_url");
        } catch (JSONException e) {
            throw new IllegalStateException("local_twitter.json is not valid", e);
        }
    }

    // ---- OAuth sign-in

    /** Signs the local user in at once for the app with this consumer key; the same app gets the same pair again. */
    public synchronized TwitterSession authorize(String consumer_key) {
        String token = token_of_app.get(consumer_key);
        if (token == null) {
            Credentials c = new Credentials();
            c.token = user_id + "-" + UUID.randomUUID().toString().replace("-", "");
            c.secret = UUID.randomUUID().toString().replace("-", "");
            c.consumer_key = consumer_key;
            c.user_id = user_id;
            credentials.put(c.token, c);
            token_of_app.put(consumer_key, c.token);
            token = c.token;
        }
        Credentials c = credentials.get(token);
        return new TwitterSession(new TwitterAuthToken(c.token, c.secret), c.user_id, screen_name);
    }

    // ---- the API

    public synchronized User verify_credentials(TwitterSession session, boolean include_email) throws ApiError {
        check(session);
        return new User(name, profile_image_url, include_email ? email : null);
    }

    public synchronized Media upload(TwitterSession session, byte[] data, String type) throws ApiError {
        long owner = check(session);
        if (data == null || data.length == 0) {
            throw new ApiError(400, 38, "media parameter is missing.");
        }
        MediaItem item = new MediaItem();
        item.id = next_id++;
        item.owner = owner;
        item.data = data.clone();
        item.type = type;
        media.put(item.id, item);
        return new Media(String.valueOf(item.id));
    }

    public synchronized Tweet update(TwitterSession session, String status, String media_ids) throws ApiError {
        long owner = check(session);
        TweetItem tweet = new TweetItem();
        if (media_ids != null && !media_ids.trim().isEmpty()) {
            for (String part : media_ids.split(",")) {
                MediaItem item;
                try {
                    item = media.get(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    item = null;
                }
                if (item == null || item.owner != owner || tweet.media.size() == 4) {
                    throw new ApiError(400, 324, "The media_ids parameter is invalid.");
                }
                tweet.media.add(item.id);
            }
        }
        if ((status == null || status.isEmpty()) && tweet.media.isEmpty()) {
            throw new ApiError(400, 170, "Missing required parameter: status.");
        }
        if (status != null && status.codePointCount(0, status.length()) > 280) {
            throw new ApiError(403, 186, "Tweet needs to be a bit shorter.");
        }
        tweet.id = next_id++;
        tweet.user_id = owner;
        tweet.text = status == null ? "" : status;
        tweets.put(tweet.id, tweet);
        return to_tweet(tweet);
    }

    public synchronized Tweet show(TwitterSession session, long id) throws ApiError {
        check(session);
        TweetItem tweet = tweets.get(id);
        if (tweet == null) {
            throw new ApiError(404, 144, "No status found with that ID.");
        }
        return to_tweet(tweet);
    }

    /** The user the session's token and secret belong to. */
    private long check(TwitterSession session) throws ApiError {
        Credentials c = session == null ? null : credentials.get(session.getAuthToken().token);
        if (c == null || !c.secret.equals(session.getAuthToken().secret)) {
            throw new ApiError(401, 89, "Invalid or expired token.");
        }
        return c.user_id;
    }

    private static Tweet to_tweet(TweetItem tweet) {
        return new Tweet(String.valueOf(tweet.id), tweet.retweets, tweet.favorites);
    }

    // ---- looking into the store (what the app sent), and other people's reactions

    /** The id of the one local user. */
    public long user_id() {
        return user_id;
    }

    /** Every tweet, oldest first: id, user_id, text, media (ids), retweets, favorites. */
    public synchronized List<JSONObject> tweets() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        try {
            for (TweetItem tweet : tweets.values()) {
                list.add(new JSONObject().put("id", String.valueOf(tweet.id)).put("user_id", String.valueOf(tweet.user_id))
                        .put("text", tweet.text).put("media", new JSONArray(tweet.media))
                        .put("retweets", tweet.retweets).put("favorites", tweet.favorites));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The bytes of uploaded media, or null for an unknown id. */
    public synchronized byte[] media_data(long media_id) {
        MediaItem item = media.get(media_id);
        return item == null ? null : item.data.clone();
    }

    /** Other people retweet or like a tweet: its counts grow by these numbers. */
    public synchronized void react(String tweet_id, int retweets, int favorites) {
        TweetItem tweet = tweets.get(Long.parseLong(tweet_id));
        if (tweet == null) {
            throw new IllegalArgumentException("no tweet " + tweet_id);
        }
        tweet.retweets += retweets;
        tweet.favorites += favorites;
    }
}
