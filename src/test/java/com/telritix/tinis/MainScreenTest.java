/*
 * Checks MainActivity after a new user logs in. The plan check gives the pager the posts and
 * schedules pages with ads plus settings, and records the Free plan. The bottom navigation and the
 * pager follow each other both ways. The add-post menu item opens PostActivityNew when online and
 * shows the internet dialog when there is no active network. openMain hands back the activity
 * through a one-element array alongside the pager it returns, and waits until the adapter is set.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import fragments.FragmentPostsWithAds;
import fragments.FragmentSchedulesWithAds;
import fragments.FragmentSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/** The main screen's plan check, its bottom navigation and the add-post menu item. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the main screen and waits for the plan check to give the pager its pages. */
    private static ViewPager openMain(MainActivity[] out) {
        // The array slot is how the activity leaves this helper alongside the returned pager.
        out[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) out[0].findViewById(R.id.viewpager);
        // The adapter is set only once the plan check ends, so it is polled rather than read at
        // once.
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /**
     * Checks the page count and each page's exact class, in order, through getItem on each index.
     */
    private static void assertPages(ViewPager pager, Class<?>... pages) {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(pages.length, adapter.getCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], adapter.getItem(i).getClass());
        }
    }

    @Test
    public void freePlanShowsPagesWithAdsAndNavigationMovesThePager() {
        TestSupport.logInNewUser(app);
        MainActivity[] main = new MainActivity[1];
        ViewPager pager = openMain(main);
        assertPages(pager, FragmentPostsWithAds.class, FragmentSchedulesWithAds.class, FragmentSettings.class);
        assertEquals("Free", SharedPrefManagerNew.getInstance(app).getAccountType());

        BottomNavigationView navigation = (BottomNavigationView) main[0].findViewById(R.id.navigation);
        // Clicking the settings item moves the pager to index 2 and marks that item checked.
        main[0].findViewById(R.id.navigation_settings).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(navigation.getMenu().findItem(R.id.navigation_settings).isChecked());
        main[0].findViewById(R.id.navigation_scheduled).performClick();
        assertEquals(1, pager.getCurrentItem());
        // swiping moves the highlight the other way
        pager.setCurrentItem(0);
        assertTrue(navigation.getMenu().findItem(R.id.navigation_posted).isChecked());
        assertTrue(!navigation.getMenu().findItem(R.id.navigation_scheduled).isChecked());
    }

    @Test
    public void addPostOpensEditorOnlineAndDialogOffline() {
        TestSupport.logInNewUser(app);
        MainActivity[] main = new MainActivity[1];
        openMain(main);
        // clickMenuItem runs the activity's menu handling as if the item were tapped.
        shadowOf(main[0]).clickMenuItem(R.id.menu_add_post);
        assertEquals(PostActivityNew.class.getName(), shadowOf(main[0]).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the device looks offline to the same click.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(main[0]).clickMenuItem(R.id.menu_add_post);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.check_internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The online click's intent was already taken from the queue, so null shows that the
        // offline click started nothing.
        assertEquals(null, shadowOf(main[0]).getNextStartedActivity());
    }
}
