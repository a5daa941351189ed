/*
 * Tests the plan flow. The settings page's plan row starts UpdatePricesService, which is run by
 * hand; it stores per-month prices and then opens UpgradeAccountActivity, which shows those
 * prices. A purchase the store leaves unpaid brings a toast and is not recorded. A paid one, armed
 * by IabHelper.test_pay_next_purchase, is reported by the server check and turns the main pages
 * into the versions without ads. openMain waits for the main pager's adapter; openPlans idles the
 * looper so the store setup has run.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import fragments.FragmentPosts;
import fragments.FragmentPostsWithAds;
import fragments.FragmentSchedules;
import fragments.FragmentSchedulesWithAds;
import fragments.FragmentSettings;

import helper.UserFunctions;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import services.UpdatePricesService;
import testsupport.TestSupport;
import util.IabHelper;

/** Store prices -> plans screen; a purchase flow, unpaid or paid, and what it changes. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ViewPager openMain(ActivityController<MainActivity> main) {
        final ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewpager);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    private static String text(UpgradeAccountActivity plans, int id) {
        return ((TextView) plans.findViewById(id)).getText().toString();
    }

    private static UpgradeAccountActivity openPlans() {
        UpgradeAccountActivity plans = Robolectric.buildActivity(UpgradeAccountActivity.class).setup().get();
        // Idles the main looper so the screen is ready before a plan button is clicked.
        shadowOf(Looper.getMainLooper()).idle(); // the store connection is set up
        return plans;
    }

    @Test
    public void storePricesReachThePlansScreenPerMonth() {
        TestSupport.logInNewUser(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = openMain(main);
        FragmentSettings settings = (FragmentSettings) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        TestSupport.waitFor(() -> settings.getView() != null);

        settings.getView().findViewById(R.id.rel_plan).performClick();
        // A started service is only recorded, so it is taken from the queue and run by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdatePricesService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work at once on the test thread.
        Robolectric.buildIntentService(UpdatePricesService.class, service).create().handleIntent();
        // peek leaves the intent in the queue so it can be taken and checked below.
        TestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);

        // catalogue: premium 4.99 / 13.49 / 47.88, vip 9.99 / 26.99 / 83.88 USD, stored per month
        SharedPrefManagerNew prefs = SharedPrefManagerNew.getInstance(app);
        // Per-month figures have two decimals: 13.49 / 3 = 4.4966 is stored as 4.50, and 47.88 /
        // 12 = 3.99.
        assertEquals("4.99 4.50 3.99", prefs.get_premium_1month() + " " + prefs.get_premium_3month() + " " + prefs.get_premium_12month());

        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UpgradeAccountActivity.class.getName(), open.getComponent().getClassName());
        UpgradeAccountActivity plans = Robolectric.buildActivity(UpgradeAccountActivity.class, open).setup().get();
        // The screen shows the VIP prices: 26.99 / 3 = 8.9966 gives 9.00, and 83.88 / 12 gives
        // 6.99. Each has a leading space and the currency.
        assertEquals(" 9.99 USD", text(plans, R.id.tv_price_1_month));
        assertEquals(" 9.00 USD", text(plans, R.id.tv_price_3_months));
        assertEquals(" 6.99 USD", text(plans, R.id.tv_price_12_months));
    }

    @Test
    public void noPlanWithoutPayment() throws Exception {
        String user_id = TestSupport.logInNewUser(app);
        UpgradeAccountActivity plans = openPlans();

        // the store's purchase screen answers unpaid
        plans.findViewById(R.id.btn_vip_12).performClick();
        // Idling runs the store's answer to the purchase so the toast and flag can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefManagerNew.getInstance(app).getPurchaseInitiated());
        // The server's purchase check for the same user reports success false, so nothing was
        // recorded.
        assertEquals("false", new UserFunctions().purchase_check(user_id).getString("success"));
    }

    @Test
    public void paidPurchaseIsRecordedAndTheMainScreenDropsAds() throws Exception {
        String user_id = TestSupport.logInNewUser(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager pager = openMain(main);
        // Before the purchase, the Free plan's first page is the version with ads.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof FragmentPostsWithAds);

        UpgradeAccountActivity plans = openPlans();
        // Makes the next purchase flow answer paid.
        IabHelper.test_pay_next_purchase();
        plans.findViewById(R.id.btn_vip_3).performClick();
        TestSupport.waitFor(plans::isFinishing);
        JSONObject check = new UserFunctions().purchase_check(user_id);
        assertEquals("true", check.getString("success"));
        // The recorded product is the VIP three-month plan that the clicked button stands for.
        assertEquals("com.vip.3_months", check.getString("account_type"));

        main.pause().resume();
        // After pause and resume, the first page is polled until it becomes FragmentPosts.
        TestSupport.waitFor(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getClass() == FragmentPosts.class);
        // The stored plan becomes VIP.
        assertEquals("VIP", SharedPrefManagerNew.getInstance(app).getAccountType());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals(FragmentSchedules.class, pages.getItem(1).getClass());
        assertEquals(FragmentSettings.class, pages.getItem(2).getClass());
        assertFalse(SharedPrefManagerNew.getInstance(app).getPurchaseInitiated());
        // the pager shows the new pages, not the ad pages it had before
        for (Fragment shown : main.get().getSupportFragmentManager().getFragments()) {
            // The fragment's class name is the failure message, so a leftover page with ads is
            // named in the report.
            assertTrue(shown.getClass().getName(), !(shown instanceof FragmentPostsWithAds || shown instanceof FragmentSchedulesWithAds));
        }
    }
}
