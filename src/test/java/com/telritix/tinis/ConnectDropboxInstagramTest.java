/*
 * Drives ChooseAccountsActivity under Robolectric to connect a Dropbox account through
 * DropboxLoginActivity and an Instagram account through InstagramLoginActivity. It then checks the
 * stored rows, the per-network and total counters in SharedPrefManagerNew, and the tab's list
 * after the screen pauses and resumes. Each test starts from TestSupport.reset and a newly
 * logged-in Free user. A second connect on either tab therefore stops at the limit dialog and goes
 * through TestSupport.showPlansThroughTheStorePrices instead of opening a sign-in screen. The
 * Instagram test then stores Premium to show that the same button opens the sign-in screen again.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import database.SqliteDatabase;

import datamodel.Account;

import java.util.List;

import networks.DropboxNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestSupport;

/** Connecting Dropbox and Instagram from ChooseAccountsActivity: the list, the free plan's limit. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDropboxInstagramTest {

    private Context app;
    /**
     * Singleton holding the plan name and the per-network and total account counters that the
     * assertions read.
     */
    private SharedPrefManagerNew prefs;

    @Before
    public void setUp() {
        // Reset runs before the login, so each test begins from the state the single-row and
        // counter-of-1 assertions expect.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        prefs = SharedPrefManagerNew.getInstance(app);
        prefs.setAccountType("Free"); // as the main screen's plan check leaves a free user
    }

    @Test
    public void connectDropboxThenTheFreePlanLimitLeadsToThePlans() throws Exception {
        // setup() runs create, start and resume, so the pager exists before openTab waits for its
        // fragments.
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        ChooseAccountsActivity activity = controller.get();
        // Index 5 is the Dropbox tab. With no account yet, its large connect card is visible.
        View tab = ConnectFacebookTwitterTest.openTab(controller, 5);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.card_connect_dropbox).getVisibility());

        tab.findViewById(R.id.btn_add_dropbox_account).performClick();
        // The login screen is started with a plain start, so it is read from the started-activity
        // queue rather than the for-result queue that the LinkedIn and Pinterest tests use.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(DropboxLoginActivity.class.getName(), login.getComponent().getClassName());
        DropboxLoginActivity dropbox = Robolectric.buildActivity(DropboxLoginActivity.class, login).setup().get();
        // Building the login activity from the captured intent runs its sign-in. The row checks
        // below run only once that screen is finishing.
        TestSupport.waitFor(dropbox::isFinishing);

        // A new helper on the same context reads what the login screen stored. get_accounts
        // selects rows by network name.
        List<Account> rows = new SqliteDatabase(app).get_accounts("dropbox");
        assertEquals(1, rows.size());
        Account row = rows.get(0);
        // All four fields are joined so one assertion shows them together. Server id and page
        // owner both equal the Dropbox account id, and the category is Profile.
        assertEquals(DropboxNetwork.ACCOUNT_ID + " " + DropboxNetwork.DISPLAY_NAME + " Profile " + DropboxNetwork.ACCOUNT_ID,
                row.getServer_id() + " " + row.getAccount_name() + " " + row.getAccount_category() + " " + row.getPage_belongs_to());
        // The stored token must map back to the same account id through
        // DropboxNetwork.account_for.
        assertEquals(DropboxNetwork.ACCOUNT_ID, DropboxNetwork.account_for(row.getAccess_token()));
        assertEquals(1, prefs.getDropboxAccountCounter());
        assertEquals(1, prefs.getTotalAccountCoutner());

        // back on the connect screen the tab lists the account
        controller.pause().resume();
        // The list count is polled because the list fills some time after resume. One child is the
        // single stored account.
        TestSupport.waitFor(() -> ((RecyclerView) tab.findViewById(R.id.recyclerview_dropbox_accounts)).getChildCount() == 1);
        // With one account, the large card is hidden and the small top add button takes its place.
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_dropbox).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_add_dropbox_account_top).getVisibility());

        // a second account on the free plan: limit dialog -> store prices -> plans
        tab.findViewById(R.id.btn_add_dropbox_account_top).performClick();
        // No intent was queued, so the top button did not start DropboxLoginActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.showPlansThroughTheStorePrices(activity);
    }

    @Test
    public void connectInstagramByUserNameAndOnlyPaidPlansPassTheLimit() {
        ActivityController<ChooseAccountsActivity> controller = Robolectric.buildActivity(ChooseAccountsActivity.class).setup();
        ChooseAccountsActivity activity = controller.get();
        // Index 6 is the Instagram tab, the last of the seven pages that openTab waits for.
        View tab = ConnectFacebookTwitterTest.openTab(controller, 6);

        tab.findViewById(R.id.btn_add_insta_account).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstagramLoginActivity.class.getName(), login.getComponent().getClassName());
        InstagramLoginActivity insta = Robolectric.buildActivity(InstagramLoginActivity.class, login).setup().get();
        EditText name = (EditText) insta.findViewById(R.id.et_insta_user_name);

        // no user name: nothing stored, the screen stays
        insta.findViewById(R.id.btn_insta_login).performClick();
        // An empty name sets an error on the field instead of storing a row.
        assertNotNull(name.getError());
        assertTrue(!insta.isFinishing());

        // The surrounding spaces are typed on purpose. The row below holds tinis.shop without
        // them, so the name is trimmed before it is stored.
        name.setText(" tinis.shop ");
        insta.findViewById(R.id.btn_insta_login).performClick();
        // Unlike Dropbox, this login is finishing right after the click, so no waitFor is needed.
        assertTrue(insta.isFinishing());
        List<Account> rows = new SqliteDatabase(app).get_accounts("instagram");
        assertEquals(1, rows.size());
        // The user name serves as server id, account name and page owner, with category Profile.
        assertEquals("tinis.shop tinis.shop Profile tinis.shop", rows.get(0).getServer_id() + " "
                + rows.get(0).getAccount_name() + " " + rows.get(0).getAccount_category() + " " + rows.get(0).getPage_belongs_to());
        assertEquals(1, prefs.getInstaAccountCoutner());
        assertEquals(1, prefs.getTotalAccountCoutner());

        controller.pause().resume();
        TestSupport.waitFor(() -> ((RecyclerView) tab.findViewById(R.id.recyclerview_instagram_accounts)).getChildCount() == 1);
        assertEquals(View.GONE, tab.findViewById(R.id.card_connect_insta).getVisibility());

        // free plan: the limit dialog's "Show plans" reads the store's prices, then opens the plans screen
        tab.findViewById(R.id.btn_add_insta_account_top).performClick();
        // No InstagramLoginActivity was started; the limit dialog took its place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.showPlansThroughTheStorePrices(activity);

        // a paid plan may connect more
        prefs.setAccountType("Premium");
        // The plan is read at click time, so storing Premium without reopening the screen lets the
        // same button start InstagramLoginActivity.
        tab.findViewById(R.id.btn_add_insta_account_top).performClick();
        assertEquals(InstagramLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
