/*
 * Drives the settings page of MainActivity under Robolectric and checks what it shows and what its
 * taps do. setUp resets shared test state and logs in a new user before each test, keeping that
 * user's email. openSettings must run before nextScreen, because it sets the main field whose
 * shadow nextScreen reads started activities from. One test covers the email and plan labels and
 * the support, FAQ and add-account rows. A second seeds accounts, a post and counters, then
 * removes accounts through the list, and the last follows logout through to the launcher's
 * redirect.
 */
package fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telritix.tinis.ChooseAccountsActivity;
import com.telritix.tinis.FAQ_Activity;
import com.telritix.tinis.LauncherActivity;
import com.telritix.tinis.LoginActivity;
import com.telritix.tinis.MainActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

/** The settings page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Context app;
    private String email;
    /**
     * Set only by openSettings and null until then, so nextScreen and any shadowOf(main) call need
     * openSettings to have run first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Reset runs before the login, so the login that follows is the state each test starts
        // from.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        // Read back from the preferences rather than taken from the login helper, so the test
        // compares against whatever email was actually stored.
        email = SharedPrefManagerNew.getInstance(app).getUserLoggedInEmail();
    }

    /** Opens the main screen and returns the settings page's view once the plan check has run. */
    private View openSettings() {
        // setup() takes the activity through create, start and resume, which attaches its pager
        // and fragments.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The adapter can be attached after setup returns, so getItem cannot be called until it is
        // non-null.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        // Position 2 must hold the settings fragment; if the adapter's order changes, the cast
        // fails with ClassCastException.
        final FragmentSettings settings = (FragmentSettings) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        // The fragment's view stays null until the fragment has created it, so the test waits
        // rather than reading it at once.
        TestSupport.waitFor(() -> settings.getView() != null);
        return settings.getView();
    }

    private String nextScreen() {
        // Each call pops one entry from the shadow's queue of started activities; with nothing
        // queued it returns null and this line throws NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsEmailAndPlanAndOpensSupportFaqAndAddAccount() {
        View view = openSettings();
        assertEquals(email, ((TextView) view.findViewById(R.id.tv_email)).getText().toString());
        // A newly logged-in user is expected to be on the Free plan.
        assertEquals("Free", ((TextView) view.findViewById(R.id.tv_current_plan)).getText().toString());

        view.findViewById(R.id.rel_support).performClick();
        // Support does not open a mail screen directly: it starts a chooser whose EXTRA_INTENT
        // carries the real mail intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the tail of the mail body is checked, so other text before the bracketed version
        // name and code may change freely.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("App-Version: 1.0, Code: 3]"));

        view.findViewById(R.id.rel_faq).performClick();
        assertEquals(FAQ_Activity.class.getName(), nextScreen());
        // The started intent is only recorded, never run, so FAQ_Activity is built separately to
        // check that its title comes from the faq string.
        FAQ_Activity faq = Robolectric.buildActivity(FAQ_Activity.class).setup().get();
        assertEquals(app.getString(R.string.faq), faq.getTitle().toString());

        view.findViewById(R.id.rel_add_account).performClick();
        assertEquals(ChooseAccountsActivity.class.getName(), nextScreen());
    }

    @Test
    public void removingAProfileRemovesItsPagesTrackerRowsAndPostLinks() {
        SqliteDatabase db = new SqliteDatabase(app);
        // The eighth constructor argument is the owner: this profile owns itself, and the page
        // below names fb-1 as its owner, which ties it to the profile.
        int profile = (int) db.add_account(new Account("fb-1", "", "Ann", "t1", "facebook", "Profile", "false", "fb-1", "", ""));
        int page = (int) db.add_account(new Account("page-9", "", "Ann's Shop", "t2", "facebook", "Page", "false", "fb-1", "", ""));
        // A self-owned Instagram profile that must survive removal of the Facebook profile.
        int insta = (int) db.add_account(new Account("tinis.shop", null, "tinis.shop", "", "instagram", "Profile", "false", "tinis.shop", "", ""));
        // One post is linked to all three accounts, so the test can tell which links removal
        // deletes.
        int post = (int) db.add_post(new Posts("Hello", "2030/01/01 10:00", "now"));
        db.add_posted_account(post, profile, "facebook");
        db.add_posted_account(post, page, "facebook");
        db.add_posted_account(post, insta, "instagram");
        // Shared-post rows refer to accounts by their server ids, fb-1 and page-9, not by database
        // ids.
        db.add_shared_post(new Posts(post, "fb-1", "fb-post-1", "facebook"));
        db.add_shared_post(new Posts(post, "page-9", "fb-post-2", "facebook"));
        SharedPrefManagerNew prefs = SharedPrefManagerNew.getInstance(app);
        // The counters count profiles only: one Facebook and one Instagram make a total of 2, and
        // the page is not counted.
        prefs.setFacebookAccountCounter(1);
        prefs.setInstaAccountCounter(1);
        prefs.setTotalAccountCounter(2);

        View view = openSettings();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerview_connected_accounts);
        TestSupport.waitFor(() -> list.getChildCount() == 2); // profiles only
        // Row 0 is expected to be the Facebook profile, which the next assertion confirms before
        // it is clicked.
        View row = list.getChildAt(0);
        assertEquals("facebook", ((TextView) row.findViewById(R.id.tv_social_network)).getText().toString());
        row.performClick();
        // A tap only asks for confirmation; nothing is removed until the dialog's positive button
        // is pressed.
        TestSupport.clickPositive();

        assertNull(db.findAccount("fb-1", "facebook"));
        // Removing the profile also removes the page it owns, which is not listed on screen.
        assertNull(db.findAccount("page-9", "facebook"));
        assertEquals(1, db.get_accounts_all().size());
        // Only the Instagram link is left on the post, and both shared-post rows are gone, since
        // both belonged to removed accounts.
        assertEquals(Arrays.asList(insta), db.get_posted_account_ids(post));
        assertTrue(db.get_shared_posts(post).isEmpty());
        // Facebook goes from 1 to 0 and the total from 2 to 1, while the Instagram count stays at
        // 1.
        assertEquals(0, prefs.getTagFacebookAccountCounter());
        assertEquals(1, prefs.getInstaAccountCoutner());
        assertEquals(1, prefs.getTotalAccountCoutner());
        // The list refreshes after the database change, so the test waits for it to drop to one
        // row.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("tinis.shop", ((TextView) list.getChildAt(0).findViewById(R.id.tv_account_name)).getText().toString());

        // removing the last account empties the list on screen
        list.getChildAt(0).performClick();
        TestSupport.clickPositive();
        TestSupport.waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void logoutClearsTheLoginAndTheLauncherShowsTheLoginScreen() {
        View view = openSettings();
        view.findViewById(R.id.rel_logout).performClick();
        // Logout also waits for the confirmation dialog's positive button.
        TestSupport.clickPositive();

        assertFalse(SharedPrefManagerNew.getInstance(app).getLoggedIn());
        // Logging out finishes the main screen and starts the launcher instead of opening the
        // login screen itself.
        assertTrue(main.isFinishing());
        Intent launcher = shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // Building the launcher from the intent it was started with shows where it sends a user
        // whose login has been cleared.
        LauncherActivity start = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
