/*
 * Connects LinkedIn, Pinterest and Tumblr from ChooseAccountsActivity on a Premium plan. It checks
 * the profile rows and their page, board or blog rows, the shared tokens, the counters, the tab's
 * list, and a second connect that refreshes rather than adds. LinkedIn and Pinterest start their
 * sign-in screens for a result. signIn clicks the button, builds that screen from the captured
 * intent, and hands its result code and intent back to the host through the shadow. Tumblr starts
 * a plain login activity that runs until it finishes. describe flattens rows into one comparable
 * string. One test switches to Free to show LinkedIn's limit dialog.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import database.SqliteDatabase;

import datamodel.Account;

import java.util.ArrayList;
import java.util.List;

import networks.LinkedInSignInActivity;
import networks.PinterestSignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/** Connecting LinkedIn, Pinterest and Tumblr from ChooseAccountsActivity: rows, counters, list, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectLinkedinPinterestTumblrTest {

    private Context app;
    private SharedPrefManagerNew prefs;
    private SqliteDatabase db;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        prefs = SharedPrefManagerNew.getInstance(app);
        prefs.setAccountType("Premium"); // a paid plan may connect again
        db = new SqliteDatabase(app);
    }

    /** Clicks connect; the network's sign-in screen (stand-in) runs and its result returns to the host. */
    private static void signIn(Activity host, View button, Class<? extends Activity> screen) {
        button.performClick();
        // This call removes the queued intent, so a later call returns null unless something else
        // was started; the Free-plan test relies on that.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Only create() runs, so the result read next must already be set by the time creation
        // ends.
        Activity signIn = Robolectric.buildActivity(screen, started.intent).create().get();
        // receiveResult delivers the code and intent to the host's onActivityResult under the
        // request code used at start.
        shadowOf(host).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Formats each row as server id, name, category and owner, then joins them with List.toString.
     * For example, one profile row with id x and name y gives [x y Profile x].
     */
    private static String describe(List<Account> rows) {
        List<String> out = new ArrayList<>();
        for (Account a : rows) {
            out.add(a.getServer_id() + " " + a.getAccount_name() + " " + a.getAccount_category() + " " + a.getPage_belongs_to());
        }
        return out.toString();
    }

    @Test
    public void linkedinProfileAndCompanyPages() {
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        View tab = ConnectFacebookTwitterTest.openTab(controller, 2);
        signIn(controller.get(), tab.findViewById(R.id.btn_add_linkedin_account), LinkedInSignInActivity.class);
        // LinkedIn yields three rows: the profile and two company pages.
        TestSupport.waitFor(() -> db.get_accounts("linkedin").size() == 3);

        List<Account> rows = db.get_accounts("linkedin");
        // The profile comes first, then the company pages, each owned by the profile's id.
        assertEquals("[x7Lq2mR9Tb Lena Marsh Profile x7Lq2mR9Tb, 2414183 Marsh Bakery Company Page x7Lq2mR9Tb, "
                + "5470551 Marsh Catering Company Page x7Lq2mR9Tb]", describe(rows));
        String token = rows.get(0).getAccess_token();
        // Company pages reuse the profile's token rather than holding their own.
        assertEquals(token, rows.get(2).getAccess_token());
        Long.parseLong(rows.get(2).getToken_expires()); // the share service parses it
        assertEquals(1, prefs.getLinkedinAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());
        assertEquals(0, prefs.getTagFacebookAccountCounter()); // company pages do not use up Facebook's limit
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerview_linkedin_accounts);
        // Adapter item count is used rather than child count, so all three rows count even before
        // layout.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_linkedin).getVisibility());

        // connecting again refreshes the rows' token, adds nothing and counts nothing
        signIn(controller.get(), tab.findViewById(R.id.btn_add_linkedin_account_top), LinkedInSignInActivity.class);
        // Waits on the last page's token so the refresh is known to have reached the page rows
        // too.
        TestSupport.waitFor(() -> !db.get_accounts("linkedin").get(2).getAccess_token().equals(token));
        assertEquals(3, db.get_accounts("linkedin").size());
        assertEquals(1, prefs.getLinkedinAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());
    }

    @Test
    public void theFreePlanAllowsOneLinkedinProfile() {
        // Overrides the Premium set in setUp before the screen opens, so the screen sees the Free
        // plan.
        prefs.setAccountType("Free");
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        View tab = ConnectFacebookTwitterTest.openTab(controller, 2);
        signIn(controller.get(), tab.findViewById(R.id.btn_add_linkedin_account), LinkedInSignInActivity.class);
        TestSupport.waitFor(() -> db.get_accounts("linkedin").size() == 3);

        tab.findViewById(R.id.btn_add_linkedin_account_top).performClick();
        // Nothing was started for a result, so the second connect never reached the sign-in
        // screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the limit dialog
    }

    @Test
    public void pinterestProfileAndBoards() {
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        View tab = ConnectFacebookTwitterTest.openTab(controller, 3);
        signIn(controller.get(), tab.findViewById(R.id.btn_add_pinterest_account), PinterestSignInActivity.class);
        // Waits for two rows under get_accounts("pinterest") and one row from get_accounts_all,
        // which here is the profile.
        TestSupport.waitFor(() -> db.get_accounts("pinterest").size() == 2 && db.get_accounts_all().size() == 1);

        // The profile row is kept apart from the board rows and owns itself.
        assertEquals("[4820347781526598 Lena Marsh Profile 4820347781526598]", describe(db.get_accounts_all()));
        List<Account> boards = db.get_accounts("pinterest");
        assertEquals("[4820347781526601 Breads Board 4820347781526598, 4820347781526602 Cakes Board 4820347781526598]",
                describe(boards));
        assertEquals("https://i.pinimg.example/60x60/breads.jpg", boards.get(0).getImage_url());
        String token = boards.get(0).getAccess_token();
        // The boards share the profile's token.
        assertEquals(token, db.get_accounts_all().get(0).getAccess_token());
        assertEquals(1, prefs.getPinterstAccountCoutner());
        assertEquals(1, prefs.getTotalAccountCoutner());
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerview_pinterest_accounts);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_pinterest).getVisibility());

        signIn(controller.get(), tab.findViewById(R.id.btn_add_pinterest_account_top), PinterestSignInActivity.class);
        // Waits until both the last board and the profile carry a new token.
        TestSupport.waitFor(() -> !db.get_accounts("pinterest").get(1).getAccess_token().equals(token)
                && !db.get_accounts_all().get(0).getAccess_token().equals(token));
        assertEquals(2, db.get_accounts("pinterest").size());
        assertEquals(1, prefs.getPinterstAccountCoutner());
    }

    @Test
    public void tumblrProfileAndBlogs() {
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        View tab = ConnectFacebookTwitterTest.openTab(controller, 4);
        // The first pass uses the large connect button, the second the top button shown once
        // accounts exist.
        for (int i = 0; i < 2; i++) { // the second time connects again
            tab.findViewById(i == 0 ? R.id.btn_add_tumblr_account : R.id.btn_add_tumblr_account_top).performClick();
            Intent login = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Tumblr_Login_Activity.class.getName(), login.getComponent().getClassName());
            Tumblr_Login_Activity tumblr = Robolectric.buildActivity(Tumblr_Login_Activity.class, login).setup().get();
            // On the second pass the two blog rows already exist, so the finishing check is what
            // holds the loop until the reconnect is done.
            TestSupport.waitFor(() -> tumblr.isFinishing() && db.get_accounts("tumblr").size() == 2);
            // The pause/resume round trip comes before the list is read or the top button is
            // clicked.
            controller.pause().resume();
        }

        assertEquals("[marshbakes marshbakes Profile marshbakes]", describe(db.get_accounts_all()));
        List<Account> blogs = db.get_accounts("tumblr");
        // The profile's own blog appears again as a Blog row, owned by the profile name.
        assertEquals("[marshbakes marshbakes Blog marshbakes, marsh-catering marsh-catering Blog marshbakes]", describe(blogs));
        assertNotEquals("", blogs.get(1).getToken_secret());
        // Two passes and two blogs still leave the Tumblr counter and the total at 1.
        assertEquals(1, prefs.getTumblrAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recyclerview_tumblr_accounts);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_tumblr).getVisibility());
    }
}
