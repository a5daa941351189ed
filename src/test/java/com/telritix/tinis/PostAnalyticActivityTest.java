/*
 * Checks that PostAnalyticActivity reads each post's counts back from the networks, using the
 * tracker rows that link a local post id to the id each network gave it. Each test writes account
 * rows, posted-account links and shared-post rows through SqliteDatabase. It publishes on
 * PinterestNetwork, TumblrNetwork, LocalGraph or LocalTwitter and adds reactions there. It then
 * opens the screen with open and polls with TestSupport.waitFor until the counts show. The cards
 * and texts are only checked after that.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.LocalGraph;
import com.twitter.sdk.android.core.LocalTwitter;
import com.twitter.sdk.android.core.TwitterSession;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.util.Arrays;
import java.util.HashMap;

import networks.PinterestNetwork;
import networks.TumblrNetwork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

/** A posted post's statistics, read back from the networks' stand-ins through the tracker rows. */
@RunWith(RobolectricTestRunner.class)
public class PostAnalyticActivityTest {

    private Context app;
    private SqliteDatabase db;

    /**
     * Resets TestSupport and logs a new user in before SqliteDatabase is opened on the application
     * context; each test relies on that user being logged in.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        db = new SqliteDatabase(app);
    }

    /**
     * Stores an Account and answers its row id narrowed to int, which add_posted_account links to
     * a post. server_id goes into the constructor twice, and the other fixed fields are an empty
     * string, "false" and an empty string.
     */
    private int account(String server_id, String name, String token, String network, String category, String secret) {
        return (int) db.add_account(new Account(server_id, "", name, token, network, category, "false", server_id, secret, ""));
    }

    /**
     * Creates a pin on the given board with a POST to pins/ and answers the id found under data in
     * the response body. A body without data or id throws a JSONException and fails the test.
     */
    private static String pin(String token, String board) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("board", board);
        params.put("note", "Lemon tart");
        params.put("image_url", "https://i.pinimg.example/tart.jpg");
        return new JSONObject(PinterestNetwork.get().request("POST", "pins/", token, params).body)
                .getJSONObject("data").getString("id");
    }

    /** Opens the screen as the posted list does, with the post's id and date as text. */
    private PostAnalyticActivity open(int post) {
        Intent intent = new Intent(app, PostAnalyticActivity.class);
        intent.putExtra("post_id", String.valueOf(post));
        intent.putExtra("posted_date", "2030-01-01 10:00");
        // setup takes the activity through create, start and resume. The counts may arrive only
        // later, which is why the tests wait before asserting.
        return Robolectric.buildActivity(PostAnalyticActivity.class, intent).setup().get();
    }

    /**
     * A view of this id that is not a TextView throws ClassCastException.
     */
    private static String text(PostAnalyticActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pinterestSavesAndCommentsAddUpAndTumblrNotesShowTheOtherCardsStayHidden() throws Exception {
        String token = PinterestNetwork.get().sign_in("read_public,write_public");
        // The Tumblr sign-in answers a pair: pair[0] is stored as the account token and pair[1] as
        // its secret, and both later sign create_post.
        String[] pair = TumblrNetwork.get().sign_in(app.getString(R.string.CONSUMER_KEY_TUMBLR));
        // Two board accounts and one blog are all linked to the same post, so the Pinterest card
        // has to add up both boards.
        int breads = account("4820347781526601", "Breads", token, "pinterest", "Board", "");
        int cakes = account("4820347781526602", "Cakes", token, "pinterest", "Board", "");
        int blog = account("marshbakes", "marshbakes", pair[0], "tumblr", "Blog", pair[1]);
        int post = (int) db.add_post(new Posts("Lemon tart", "2030-01-01 10:00", "now"));
        db.add_posted_account(post, breads, "pinterest");
        db.add_posted_account(post, cakes, "pinterest");
        db.add_posted_account(post, blog, "tumblr");

        String pin1 = pin(token, "4820347781526601");
        String pin2 = pin(token, "4820347781526602");
        long tumblr_post = TumblrNetwork.get().create_post(app.getString(R.string.CONSUMER_KEY_TUMBLR), pair[0], pair[1],
                "marshbakes", new JSONObject().put("type", "text").put("body", "Lemon tart"), null);
        // Each tracker row pairs the board or blog id with the id the network answered; the Tumblr
        // id is stored as text.
        db.add_shared_post(new Posts(post, "4820347781526601", pin1, "pinterest"));
        db.add_shared_post(new Posts(post, "4820347781526602", pin2, "pinterest"));
        db.add_shared_post(new Posts(post, "marshbakes", String.valueOf(tumblr_post), "tumblr"));
        // One save on pin1 and two on pin2 make 1 + 2 = 3 saves. The single comment is on pin2, so
        // the expected comment total is 0 + 1 = 1.
        PinterestNetwork.get().save_pin(pin1);
        PinterestNetwork.get().save_pin(pin2);
        PinterestNetwork.get().save_pin(pin2);
        PinterestNetwork.get().comment_on_pin(pin2, "Looks great");
        // Four notes give the expected "4".
        for (int i = 0; i < 4; i++) TumblrNetwork.get().add_note(tumblr_post);

        PostAnalyticActivity a = open(post);
        // All three counts are awaited together, since each may arrive at a different time.
        TestSupport.waitFor(() -> text(a, R.id.tv_pinterest_saves).equals("3") && text(a, R.id.tv_pinterest_comments).equals("1")
                && text(a, R.id.tv_tumblr_notes).equals("4"));
        assertEquals("2030-01-01 10:00", text(a, R.id.tv_time));
        // Only networks with posted-account links show a card: Pinterest and Tumblr are visible
        // while Facebook and Twitter stay gone, and tv_not_available stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_pinterest).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_tumblr).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_view_facebook).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_view_twitter).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_not_available).getVisibility());
        // Three items, matching the three posted-account links added above: two boards and one
        // blog.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recyclerview_shareable_fb_accounts)).getAdapter().getItemCount());
    }

    @Test
    public void facebookAndTwitterCountsComeFromThePostAndTheTweet() throws Exception {
        int post = (int) db.add_post(new Posts("Open on Sunday", "2030-01-01 10:00", "now"));
        // The token from log_in is stored on the account row and also signs the feed request
        // below.
        AccessToken fb = LocalGraph.get().log_in(Arrays.asList("publish_actions"));
        String fb_user = LocalGraph.get().user_id();
        db.add_posted_account(post, account(fb_user, "Lena Marsh", fb.getToken(), "facebook", "Profile", ""), "facebook");
        Bundle message = new Bundle();
        message.putString("message", "Open on Sunday");
        // A one-element array lets the callback lambda store the new post id, since a lambda can
        // only capture effectively final locals. The slot stays null until the response arrives.
        String[] fb_post = new String[1];
        new GraphRequest(fb, "/" + fb_user + "/feed", message, HttpMethod.POST,
                response -> fb_post[0] = response.getJSONObject().optString("id")).executeAsync();
        // executeAsync returns before the response comes, so the id is awaited before it is used.
        TestSupport.waitFor(() -> fb_post[0] != null);
        db.add_shared_post(new Posts(post, fb_user, fb_post[0], "facebook"));
        // The screen later shows 7 likes, 3 comments and 1 share, so react takes likes, comments
        // and shares in that order.
        LocalGraph.get().react(fb_post[0], 7, 3, 1);

        TwitterSession session = LocalTwitter.get().authorize(app.getString(R.string.CONSUMER_KEY));
        // The session's numeric user id, as text, is both the account's server id and the posted
        // user id of the tracker row.
        String tw_user = String.valueOf(session.getUserId());
        db.add_posted_account(post, account(tw_user, session.getUserName(), session.getAuthToken().token, "twitter", "Profile",
                session.getAuthToken().secret), "twitter");
        String tweet = LocalTwitter.get().update(session, "Open on Sunday", "").idStr;
        db.add_shared_post(new Posts(post, tw_user, tweet, "twitter"));
        // 2 and 5 come back on the screen as shares and likes.
        LocalTwitter.get().react(tweet, 2, 5);

        PostAnalyticActivity a = open(post);
        TestSupport.waitFor(() -> text(a, R.id.tv_twitter_shares).equals("2") && text(a, R.id.tv_twitter_likes).equals("5")
                && text(a, R.id.tv_facebook_likes).equals("7"));
        // Comments and shares are joined so that one assertion checks both: "3 1".
        assertEquals("3 1", text(a, R.id.tv_facebook_comments) + " " + text(a, R.id.tv_facebook_shares));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_facebook).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_twitter).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_view_pinterest).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.card_view_tumblr).getVisibility());
    }
}
