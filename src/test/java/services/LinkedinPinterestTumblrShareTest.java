/*
 * Runs scheduled posts through their alarm, the share service it starts and the in-process
 * LinkedIn, Pinterest and Tumblr networks, then checks what each network stored and which
 * shared-post rows the database gained. setUp logs in a new user and opens the database. account
 * stores rows in the shape the connect screens write, and runStartedService takes one started
 * service off the queue and runs it once. Counts are read before each share so that only entries
 * made by the current test are compared.
 */
package services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.telritix.tinis.R;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import networks.LinkedInNetwork;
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

/** Sharing to LinkedIn, Pinterest and Tumblr, from the post's alarm on. */
@RunWith(RobolectricTestRunner.class)
public class LinkedinPinterestTumblrShareTest {

    private Context app;
    private SqliteDatabase db;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        db = new SqliteDatabase(app);
    }

    /** Stores an account row as the connect screens do; returns its database id. */
    private int account(String server_id, String name, String token, String network, String category, String owner,
                        String secret, String expires) {
        // The image field is empty and the flag is "false", so each row differs only in the fields
        // the caller passes.
        return (int) db.add_account(new Account(server_id, "", name, token, network, category, "false", owner, secret, expires));
    }

    /** Runs the share service the receiver started, as the system would. */
    private void runStartedService(Class<? extends Service> service) {
        // The receiver may start the service after the alarm helper returns, so the test waits for
        // one to appear in the queue.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1 give onStartCommand the same call the system makes for a first
        // start.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void linkedinImageGoesThroughTheServerThenToProfileAndCompanyPage() throws Exception {
        // One sign-in grant serves both rows below, so the profile and the company page share a
        // token and an expiry.
        LinkedInNetwork.Grant_info grant = LinkedInNetwork.get().sign_in("r_basicprofile w_share rw_company_admin");
        // The expiry is stored in the account row as a string.
        String expires = String.valueOf(grant.expires_on);
        int profile = account("x7Lq2mR9Tb", "Lena Marsh", grant.token, "linkedin", "Profile", "x7Lq2mR9Tb", "", expires);
        // The company page names the profile's id as its owner.
        int company = account("5470551", "Marsh Catering", grant.token, "linkedin", "Company Page", "x7Lq2mR9Tb", "", expires);
        int before = LinkedInNetwork.get().shares().size();
        File picture = TestSupport.image(app, "li.png", 12);

        // A single post is linked to both accounts, so one alarm must lead to two shares.
        int post = TestSupport.postAndFireAlarm(app, "Fresh rye today", Arrays.asList(picture), "linkedin", profile, company);
        runStartedService(LinkedinShareService.class);
        TestSupport.passTimeUntil(() -> LinkedInNetwork.get().shares().size() == before + 2);

        List<JSONObject> shares = LinkedInNetwork.get().shares().subList(before, before + 2);
        List<String> owners = new ArrayList<>();
        for (JSONObject share : shares) {
            owners.add(share.getString("owner"));
            assertEquals("Fresh rye today", share.getString("comment"));
            String url = share.getJSONObject("content").getString("submitted-image-url");
            // Only the directory part of the URL is checked: the image sits under images/ on the
            // app's server, whatever file name the server chose.
            assertEquals(System.getProperty("tinis.server") + "images/", url.substring(0, url.lastIndexOf('/') + 1));
            InputStream in = new URL(url).openStream(); // the app's server serves the uploaded image
            assertEquals(0x89, in.read()); // PNG, as the receiver encodes it
            in.close();
        }
        // The two shares can arrive in either order, so the owners are sorted; each carries its
        // person or company prefix.
        owners.sort(null);
        assertEquals("[company:5470551, person:x7Lq2mR9Tb]", owners.toString());
        // After sharing, the post is listed as posted "now" under the same id it was scheduled
        // with.
        assertEquals("now", db.get_user_posts("now").get(0).getPost_type());
        assertEquals(post, db.get_user_posts("now").get(0).getId());
    }

    @Test
    public void pinterestPinsTheFirstImageWithTheTextOnEachBoard() throws Exception {
        String token = PinterestNetwork.get().sign_in("read_public,write_public");
        // Both boards have the same owner id, so a single post with two boards must yield one pin
        // on each.
        int breads = account("4820347781526601", "Breads", token, "pinterest", "Board", "4820347781526598", "", "");
        int cakes = account("4820347781526602", "Cakes", token, "pinterest", "Board", "4820347781526598", "", "");
        int before = PinterestNetwork.get().pins().size();

        int post = TestSupport.postAndFireAlarm(app, "Lemon tart", Arrays.asList(TestSupport.image(app, "p1.png", 10), TestSupport.image(app, "p2.png", 20)), "pinterest", breads, cakes);
        runStartedService(PinterestShareService.class);
        // The test waits for both shared-post rows, then checks that exactly two pins were added.
        TestSupport.passTimeUntil(() -> db.get_shared_posts(post).size() == 2);

        List<JSONObject> pins = PinterestNetwork.get().pins();
        assertEquals(before + 2, pins.size());
        List<String> rows = new ArrayList<>();
        for (Posts row : db.get_shared_posts(post)) {
            rows.add(row.getSocial_network() + " " + row.getPostedUser_id());
            JSONObject pin = null;
            // Each row is matched to its pin through the external post id; if no pin matches, pin
            // stays null and the next line throws.
            for (JSONObject p : pins) {
                if (p.getString("id").equals(row.getExternal_post_id())) pin = p;
            }
            assertEquals("Lemon tart", pin.getString("note"));
            // The pin's board id must equal the row's posted user id, which is the board's server
            // id.
            assertEquals(row.getPostedUser_id(), pin.getJSONObject("board").getString("id"));
            // A new pin has zero saves and comments; the JSON is compared as a string, so the key
            // order matters too.
            assertEquals("{\"saves\":0,\"comments\":0}", pin.getJSONObject("counts").toString());
            assertTrue(PinterestNetwork.get().pin_image(pin.getString("id")).length > 0);
        }
        rows.sort(null);
        assertEquals("[pinterest 4820347781526601, pinterest 4820347781526602]", rows.toString());
    }

    @Test
    public void postsSharedTogetherKeepTheirOwnTextAndPost() throws Exception {
        LinkedInNetwork.Grant_info grant = LinkedInNetwork.get().sign_in("r_basicprofile w_share rw_company_admin");
        int profile = account("x7Lq2mR9Tb", "Lena Marsh", grant.token, "linkedin", "Profile", "x7Lq2mR9Tb", "",
                String.valueOf(grant.expires_on));
        int shares = LinkedInNetwork.get().shares().size();
        // Both alarms fire before any service runs, so the two share requests are handled together
        // and must not mix up their texts.
        TestSupport.postAndFireAlarm(app, "Fresh rye today", new ArrayList<File>(), "linkedin", profile);
        TestSupport.postAndFireAlarm(app, "Open on Sunday", new ArrayList<File>(), "linkedin", profile);
        TestSupport.runStartedServicesTogether(LinkedinShareService.class);
        TestSupport.passTimeUntil(() -> LinkedInNetwork.get().shares().size() == shares + 2);
        List<String> comments = new ArrayList<>();
        for (JSONObject share : LinkedInNetwork.get().shares().subList(shares, shares + 2)) {
            comments.add(share.getString("comment"));
        }
        // Sorting makes the check independent of which share finished first.
        comments.sort(null);
        assertEquals("[Fresh rye today, Open on Sunday]", comments.toString());

        int board = account("4820347781526601", "Breads", PinterestNetwork.get().sign_in("read_public,write_public"),
                "pinterest", "Board", "4820347781526598", "", "");
        int tart = TestSupport.postAndFireAlarm(app, "Lemon tart", Arrays.asList(TestSupport.image(app, "p1.png", 10)), "pinterest", board);
        int cake = TestSupport.postAndFireAlarm(app, "Plum cake", Arrays.asList(TestSupport.image(app, "p2.png", 10)), "pinterest", board);
        TestSupport.runStartedServicesTogether(PinterestShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(tart).size() == 1 && db.get_shared_posts(cake).size() == 1);
        List<String> pins = new ArrayList<>();
        // Pins are tied to posts through each post's single shared row, so pins left by other
        // posts are ignored.
        for (JSONObject pin : PinterestNetwork.get().pins()) {
            for (int post : new int[]{tart, cake}) {
                if (pin.getString("id").equals(db.get_shared_posts(post).get(0).getExternal_post_id())) {
                    pins.add(post + " " + pin.getString("note"));
                }
            }
        }
        assertEquals("[" + tart + " Lemon tart, " + cake + " Plum cake]", pins.toString());

        // sign_in returns a pair, stored below as the account's token and secret.
        String[] pair = TumblrNetwork.get().sign_in(app.getString(R.string.CONSUMER_KEY_TUMBLR));
        int blog = account("marsh-catering", "marsh-catering", pair[0], "tumblr", "Blog", "marshbakes", pair[1], "");
        int first = TestSupport.postAndFireAlarm(app, "Open on Sunday", new ArrayList<File>(), "tumblr", blog);
        int second = TestSupport.postAndFireAlarm(app, "Closed on Monday", new ArrayList<File>(), "tumblr", blog);
        TestSupport.runStartedServicesTogether(TumblrShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(first).size() == 1 && db.get_shared_posts(second).size() == 1);
        // The external post id of a Tumblr share is numeric, so it is parsed to fetch the stored
        // post.
        long id = Long.parseLong(db.get_shared_posts(first).get(0).getExternal_post_id());
        assertEquals("Open on Sunday", TumblrNetwork.get().post("marsh-catering", id).getString("body"));
    }

    @Test
    public void tumblrTextPostAndPhotoset() throws Exception {
        String[] pair = TumblrNetwork.get().sign_in(app.getString(R.string.CONSUMER_KEY_TUMBLR));
        int blog = account("marsh-catering", "marsh-catering", pair[0], "tumblr", "Blog", "marshbakes", pair[1], "");

        // A post without images becomes a Tumblr text post.
        int text = TestSupport.postAndFireAlarm(app, "Open on Sunday", new ArrayList<File>(), "tumblr", blog);
        runStartedService(TumblrShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(text).size() == 1);
        Posts row = db.get_shared_posts(text).get(0);
        assertEquals("tumblr marsh-catering", row.getSocial_network() + " " + row.getPostedUser_id());
        JSONObject stored = TumblrNetwork.get().post("marsh-catering", Long.parseLong(row.getExternal_post_id()));
        // The stored post must have type text, the post's message as its body and a note count of
        // 0.
        assertEquals("text Open on Sunday 0", stored.getString("type") + " " + stored.getString("body") + " "
                + stored.getLong("note_count"));

        File first = TestSupport.image(app, "t1.png", 10);
        File second = TestSupport.image(app, "t2.png", 30);
        // Two images turn the post into a single photo post that uses the message as its caption.
        int photos = TestSupport.postAndFireAlarm(app, "Our new cakes", Arrays.asList(first, second), "tumblr", blog);
        runStartedService(TumblrShareService.class);
        TestSupport.passTimeUntil(() -> db.get_shared_posts(photos).size() == 1);
        long id = Long.parseLong(db.get_shared_posts(photos).get(0).getExternal_post_id());
        stored = TumblrNetwork.get().post("marsh-catering", id);
        assertEquals("photo Our new cakes", stored.getString("type") + " " + stored.getString("caption"));
        List<byte[]> data = TumblrNetwork.get().photos(id);
        // The photos are stored in the order the files were given, each byte for byte equal to its
        // file.
        assertEquals(2, data.size());
        assertArrayEquals(Files.readAllBytes(first.toPath()), data.get(0));
        assertArrayEquals(Files.readAllBytes(second.toPath()), data.get(1));
    }
}
