/*
 * Exercises the Facebook and Twitter tabs of ChooseAccountsActivity, checking the rows each
 * sign-in writes to SqliteDatabase, the counters in SharedPrefManagerNew, and the tab's list and
 * cards. openTab, shared with the other connect tests, waits until the activity holds seven pager
 * fragments, selects one and returns its view. listed counts the rows that a tab's RecyclerView
 * has laid out. Besides the normal connects, the tests cover results arriving after the screen was
 * recreated or destroyed. They also cover the Free plan's limit dialog, followed by a paid-plan
 * reconnect that refreshes tokens without adding rows or counts.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.LocalGraph;
import com.twitter.sdk.android.core.LocalTwitter;
import com.twitter.sdk.android.core.TwitterCore;

import database.SqliteDatabase;

import datamodel.Account;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/** Connecting Facebook and Twitter from ChooseAccountsActivity: the free plan's limit. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFacebookTwitterTest {

    private Context app;
    private SharedPrefManagerNew prefs;
    /**
     * Opened once per test after login and used for every row read.
     */
    private SqliteDatabase db;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        prefs = SharedPrefManagerNew.getInstance(app);
        prefs.setAccountType("Free"); // as the main screen's plan check leaves a free user
        db = new SqliteDatabase(app);
    }

    /** Opens the connect screen on the network's tab and returns that tab's view. */
    /** Opens the connect screen on the network's tab and returns that tab's view. */
    static View openTab(ActivityController<ChooseAccountsActivity> controller, int tab) {
        // Polls until the fragment manager holds seven fragments, one per network tab (indices 0
        // to 6 in these tests). This ensures the item picked below has been attached and has a
        // view.
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().getFragments().size() == 7);
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(tab);
        // The activity's adapter field is read directly. Returning the fragment's view lets
        // callers find that tab's buttons and lists by id.
        return controller.get().adapter.getItem(tab).getView();
    }

    /**
     * Counts laid-out child views, not adapter items, so it reaches the expected number only once
     * the list has been drawn.
     */
    private static int listed(View tab, int list) {
        return ((RecyclerView) tab.findViewById(list)).getChildCount();
    }

    @Test
    public void connectFacebookStoresTheProfileAndItsPages() {
        View tab = openTab(Robolectric.buildActivity(ChooseAccountsActivity.class).setup(), 0);
        tab.findViewById(R.id.btn_add_facebook_account).performClick();
        // One Facebook connect yields three rows, the profile and two pages, so the wait targets
        // three listed children.
        TestSupport.waitFor(() -> listed(tab, R.id.recyclerview_facebook_accounts) == 3);

        List<Account> rows = db.get_accounts("facebook");
        // The expected profile id is taken from LocalGraph's user id rather than written out.
        String user = LocalGraph.get().user_id();
        Account profile = rows.get(0);
        // Row 0 is the profile and owns itself. The page rows that follow are owned by the
        // profile's user id.
        assertEquals(user + " Alex Local Profile " + user, profile.getServer_id() + " " + profile.getAccount_name()
                + " " + profile.getAccount_category() + " " + profile.getPage_belongs_to());
        assertEquals("200000000000001 Alex's Bakery App Page " + user, rows.get(1).getServer_id() + " "
                + rows.get(1).getAccount_name() + " " + rows.get(1).getAccount_category() + " " + rows.get(1).getPage_belongs_to());
        assertEquals("200000000000002", rows.get(2).getServer_id());
        // the profile keeps its user token and expiry, each page its own page token
        assertNotEquals(profile.getAccess_token(), rows.get(1).getAccess_token());
        // Page rows store an empty expiry string.
        assertEquals("", rows.get(1).getToken_expires());
        // The profile's expiry is a millisecond timestamp in the future. parseLong also fails the
        // test if it is not a number.
        assertEquals(true, Long.parseLong(profile.getToken_expires()) > System.currentTimeMillis());
        // Pages are not counted: three rows still raise the Facebook counter and the total only to
        // 1.
        assertEquals(1, prefs.getTagFacebookAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_facebook).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_add_facebook_account_top).getVisibility());
    }

    @Test
    public void connectTwitterStoresTheAccountWithTokenAndSecret() {
        // Index 1 is the Twitter tab, which lists one row per connect.
        View tab = openTab(Robolectric.buildActivity(ChooseAccountsActivity.class).setup(), 1);
        tab.findViewById(R.id.btn_add_twitter_account).performClick();
        TestSupport.waitFor(() -> listed(tab, R.id.recyclerview_twitter_accounts) == 1);

        Account row = db.get_accounts("twitter").get(0);
        String user = String.valueOf(LocalTwitter.get().user_id());
        assertEquals(user + " alexlocal Profile " + user, row.getServer_id() + " " + row.getAccount_name() + " "
                + row.getAccount_category() + " " + row.getPage_belongs_to());
        assertEquals("http://pbs.twimg.invalid/profile_images/900000000000000001/alex_bigger.jpg", row.getImage_url());
        // Only the token's prefix is checked. For a user id of 42, the token must begin with 42-.
        assertEquals(user + "-", row.getAccess_token().substring(0, user.length() + 1));
        // The secret is checked only for its length of 32 characters.
        assertEquals(32, row.getToken_secret().length());
        assertEquals(1, prefs.getTagTwitterAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_twitter).getVisibility());
    }

    @Test
    public void signInsEndingOnARecreatedOrClosedScreenDoNotCrash() {
        // the screen turned while a sign-in was open: its result reaches fragments that started none
        ActivityController<ChooseAccountsActivity> turned = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        // Opening tab 1 and then recreating gives a new activity whose fragments never started a
        // sign-in.
        openTab(turned, 1);
        turned.recreate();
        // Visits tab 1 and then tab 0, handing each a result with request code 203. The test
        // passes if neither call throws.
        for (int tab = 1; tab >= 0; tab--) {
            ((ViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(tab);
            turned.get().onActivityResult(203, Activity.RESULT_OK, new Intent());
        }

        // the user leaves while the signed-in profile is still being read: it is stored all the same
        ActivityController<ChooseAccountsActivity> left = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        openTab(left, 1).findViewById(R.id.btn_add_twitter_account).performClick();
        // Runs main-looper tasks one at a time, at most 100, until a Twitter session exists. The
        // activity is then destroyed while the profile may still be read.
        for (int i = 0; i < 100 && TwitterCore.getInstance().getSessionManager().getActiveSession() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        left.pause().stop().destroy();
        // The Twitter row still appears after destroy, which is what this wait proves.
        TestSupport.waitFor(() -> db.get_accounts("twitter").size() == 1);

        ActivityController<ChooseAccountsActivity> left_too = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        openTab(left_too, 0).findViewById(R.id.btn_add_facebook_account).performClick();
        // The same step for Facebook, stopping once a current access token exists.
        for (int i = 0; i < 100 && AccessToken.getCurrentAccessToken() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        left_too.pause().stop().destroy();
        TestSupport.waitFor(() -> db.get_accounts("facebook").size() == 3);
        // The total is 2, one for each network; the two Facebook pages add nothing.
        assertEquals(2, prefs.getTotalAccountCoutner());
    }

    @Test
    public void freePlanGetsTheLimitDialogWhosePlansButtonOpensThePlansAndAPaidPlanConnectsAgain() {
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        ChooseAccountsActivity activity = controller.get();
        View tab = openTab(controller, 0);
        tab.findViewById(R.id.btn_add_facebook_account).performClick();
        TestSupport.waitFor(() -> listed(tab, R.id.recyclerview_facebook_accounts) == 3);
        // The profile's first token is kept so the later reconnect can be detected by its change.
        String token = db.get_accounts("facebook").get(0).getAccess_token();

        // a second Facebook account on the free plan: the dialog, no sign-in
        tab.findViewById(R.id.btn_add_facebook_account_top).performClick();
        // The latest dialog is the AppCompat limit dialog, whose message view holds the limit
        // text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.account_limit_reached_desc), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        TestSupport.showPlansThroughTheStorePrices(activity);
        // The token is unchanged, so no sign-in ran while the dialog was handled.
        assertEquals(token, db.get_accounts("facebook").get(0).getAccess_token());

        // on a paid plan the same user signs in again: the rows get the new token, the counters stay
        prefs.setAccountType("Premium");
        tab.findViewById(R.id.btn_add_facebook_account_top).performClick();
        // Polls until the profile row carries a new token from the second sign-in.
        TestSupport.waitFor(() -> !token.equals(db.get_accounts("facebook").get(0).getAccess_token()));
        // Still three rows and counters at 1, so the reconnect of the same user updated the rows
        // in place.
        assertEquals(3, db.get_accounts("facebook").size());
        assertEquals(1, prefs.getTagFacebookAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());
    }
}
