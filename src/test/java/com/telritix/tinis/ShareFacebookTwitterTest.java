/*
 * Connects Facebook or Twitter accounts on ChooseAccountsActivity's tabs and saves posts whose
 * alarm TestSupport.postAndFireAlarm fires. It then runs the share service that was started and
 * checks what LocalGraph's feeds and LocalTwitter's tweets hold. The tracker rows from
 * get_shared_posts link each local post to the id the network answered, and shared finds the
 * matching feed entry through them. Each test lets time pass until the expected number of tracker
 * rows exists before it reads the networks.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.facebook.LocalGraph;
import com.twitter.sdk.android.core.LocalTwitter;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import services.FacebookShareService;
import services.TwitterShareService;

import testsupport.TestSupport;

/** Sharing to Facebook and Twitter: accounts connected in the app, the post's alarm fires, the services share. */
@RunWith(RobolectricTestRunner.class)
public class ShareFacebookTwitterTest {

    private Context app;
    private SqliteDatabase db;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        SharedPrefManagerNew.getInstance(app).setAccountType("Free");
        db = new SqliteDatabase(app);
    }

    /** Connects the network on its tab of the connect screen; answers its stored rows. */
    private List<Account> connect(int tab, int button, String network, int rows) {
        ActivityController<ChooseAccountsActivity> c = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        // openTab is shared with ConnectFacebookTwitterTest; the tests use tab 0 for Facebook and
        // tab 1 for Twitter.
        ConnectFacebookTwitterTest.openTab(c, tab).findViewById(button).performClick();
        // rows is how many rows the network holds once connected: 3 for Facebook, where
        // rows.get(1) is checked as a page, and 1 for Twitter.
        TestSupport.waitFor(() -> db.get_accounts(network).size() == rows);
        return db.get_accounts(network);
    }

    /** Lets time pass on the main thread until the receiver has started the service; runs it as the system would. */
    private void runStartedService(Class<? extends IntentService> service) {
        // Passes main-thread time until a started service is queued; peek leaves it on the queue
        // so that getNextStartedService takes it.
        TestSupport.passTimeUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails if the next service is of another class.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's onHandleIntent with this intent on the test thread.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    /** The post of the feed that a tracker row names. */
    private static JSONObject shared(List<JSONObject> feed, List<Posts> rows) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (Posts row : rows) {
            for (JSONObject entry : feed) {
                if (entry.getString("id").equals(row.getExternal_post_id())) {
                    found.add(entry);
                }
            }
        }
        // Exactly one entry of this feed must match the tracker rows; a feed holding none or two
        // of the post's ids fails here.
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void facebookTextGoesToTheProfileFeedAndToThePageFeed() throws Exception {
        List<Account> rows = connect(0, R.id.btn_add_facebook_account, "facebook", 3);
        // The post goes to rows 0 and 1, and rows.get(1) is checked below as a page.
        int post = TestSupport.postAndFireAlarm(app, "Open on Sunday", Collections.<File>emptyList(), "facebook", rows.get(0).getId(), rows.get(1).getId());
        runStartedService(FacebookShareService.class);
        // Two accounts give two tracker rows.
        TestSupport.passTimeUntil(() -> db.get_shared_posts(post).size() == 2);

        List<Posts> tracker = db.get_shared_posts(post);
        String user = LocalGraph.get().user_id();
        // Both rows carry the user's id as the posted user, even the one for the page.
        for (Posts row : tracker) {
            assertEquals("facebook " + user, row.getSocial_network() + " " + row.getPostedUser_id());
        }
        JSONObject on_profile = shared(LocalGraph.get().feed(user), tracker);
        JSONObject on_page = shared(LocalGraph.get().feed(rows.get(1).getServer_id()), tracker);
        assertEquals("Open on Sunday " + user, on_profile.getString("message") + " " + on_profile.getString("from"));
        // the page posts as itself, with its page token
        assertEquals("Open on Sunday " + rows.get(1).getServer_id(), on_page.getString("message") + " " + on_page.getString("from"));
        // After sharing, the post's type is now.
        assertEquals("now", db.get_user_posts("now").get(0).getPost_type());
    }

    @Test
    public void facebookImagesAreUploadedThenOnePostCarriesThemAll() throws Exception {
        List<Account> rows = connect(0, R.id.btn_add_facebook_account, "facebook", 3);
        int post = TestSupport.postAndFireAlarm(app, "Rye and spelt", Arrays.asList(TestSupport.image(app, "a.png", 16), TestSupport.image(app, "b.png", 16)), "facebook", rows.get(0).getId(), rows.get(2).getId());
        runStartedService(FacebookShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(post).size() == 2);

        List<Posts> tracker = db.get_shared_posts(post);
        // The feeds of the first and third accounts each hold one entry carrying both photos, and
        // every uploaded photo's data is non-empty.
        for (String owner : new String[]{rows.get(0).getServer_id(), rows.get(2).getServer_id()}) {
            JSONObject entry = shared(LocalGraph.get().feed(owner), tracker);
            assertEquals("Rye and spelt", entry.getString("message"));
            JSONArray photos = entry.getJSONArray("photos");
            assertEquals(2, photos.length());
            for (int i = 0; i < 2; i++) {
                assertTrue(LocalGraph.get().photo_data(photos.getString(i)).length > 0);
            }
        }
    }

    @Test
    public void postsSharedTogetherKeepTheirOwnTextAndImagesAndAFailedUploadStillTweets() throws Exception {
        Account profile = connect(0, R.id.btn_add_facebook_account, "facebook", 3).get(0);
        int photos = TestSupport.postAndFireAlarm(app, "Rye and spelt", Arrays.asList(TestSupport.image(app, "a.png", 16), TestSupport.image(app, "b.png", 16)), "facebook", profile.getId());
        int text = TestSupport.postAndFireAlarm(app, "Open on Sunday", Collections.<File>emptyList(), "facebook", profile.getId());
        // Both Facebook services started by the two alarms are run through
        // runStartedServicesTogether. Each post must still end with its own text and its own photo
        // count, 2 and 0.
        TestSupport.runStartedServicesTogether(FacebookShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(photos).size() == 1 && db.get_shared_posts(text).size() == 1);
        List<JSONObject> feed = LocalGraph.get().feed(profile.getServer_id());
        JSONObject entry = shared(feed, db.get_shared_posts(photos));
        assertEquals("Rye and spelt 2", entry.getString("message") + " " + entry.getJSONArray("photos").length());
        assertEquals("Open on Sunday", shared(feed, db.get_shared_posts(text)).getString("message"));

        // the second image was deleted from the phone: its upload fails, the tweet goes out with the first
        Account account = connect(1, R.id.btn_add_twitter_account, "twitter", 1).get(0);
        File deleted = TestSupport.image(app, "d.png", 16);
        int tweet_photos = TestSupport.postAndFireAlarm(app, "Lemon tart", Arrays.asList(TestSupport.image(app, "c.png", 16), deleted), "twitter", account.getId());
        int tweet_text = TestSupport.postAndFireAlarm(app, "Closed on Monday", Collections.<File>emptyList(), "twitter", account.getId());
        // The file is deleted after the post is saved but before the services run.
        assertTrue(deleted.delete());
        TestSupport.runStartedServicesTogether(TwitterShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(tweet_photos).size() == 1 && db.get_shared_posts(tweet_text).size() == 1);
        List<String> tweets = new ArrayList<>();
        for (JSONObject tweet : LocalTwitter.get().tweets()) {
            for (int post : new int[]{tweet_photos, tweet_text}) {
                if (tweet.getString("id").equals(db.get_shared_posts(post).get(0).getExternal_post_id())) {
                    tweets.add(post + " " + tweet.getString("text") + " " + tweet.getJSONArray("media").length());
                }
            }
        }
        // Sorting makes the check independent of the order in which tweets() answers. Each line
        // reads post id, text and media count, for example 1 for Lemon tart because only c.png
        // uploads.
        tweets.sort(null);
        assertEquals("[" + tweet_photos + " Lemon tart 1, " + tweet_text + " Closed on Monday 0]", tweets.toString());
    }

    @Test
    public void twitterTextAndImagePostsBecomeTweetsWithTheirMedia() throws Exception {
        Account account = connect(1, R.id.btn_add_twitter_account, "twitter", 1).get(0);
        // Tweets that already exist are counted, so the new ones are found by position.
        int before = LocalTwitter.get().tweets().size();

        int text = TestSupport.postAndFireAlarm(app, "Open on Sunday", Collections.<File>emptyList(), "twitter", account.getId());
        runStartedService(TwitterShareService.class); // 10 s after the alarm
        TestSupport.passTimeUntil(() -> db.get_shared_posts(text).size() == 1);
        int images = TestSupport.postAndFireAlarm(app, "Rye and spelt", Arrays.asList(TestSupport.image(app, "a.png", 16), TestSupport.image(app, "b.png", 16)), "twitter", account.getId());
        runStartedService(TwitterShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(images).size() == 1);

        List<JSONObject> tweets = LocalTwitter.get().tweets();
        // Exactly two tweets were added, in posting order.
        assertEquals(before + 2, tweets.size());
        JSONObject first = tweets.get(before);
        JSONObject second = tweets.get(before + 1);
        assertEquals("Open on Sunday 0", first.getString("text") + " " + first.getJSONArray("media").length());
        assertEquals("Rye and spelt 2", second.getString("text") + " " + second.getJSONArray("media").length());
        for (int i = 0; i < 2; i++) {
            // Each media id of the image tweet resolves to non-empty data.
            assertTrue(LocalTwitter.get().media_data(second.getJSONArray("media").getLong(i)).length > 0);
        }
        Posts row = db.get_shared_posts(images).get(0);
        // The tracker row holds the network, the account's server id and the tweet id.
        assertEquals("twitter " + account.getServer_id() + " " + second.getString("id"),
                row.getSocial_network() + " " + row.getPostedUser_id() + " " + row.getExternal_post_id());
        assertEquals(first.getString("id"), db.get_shared_posts(text).get(0).getExternal_post_id());
    }
}
