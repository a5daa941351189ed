/*
 * Hosts the three-page main screen and chooses its fragment set from the server's answer about the
 * user's paid plan. onCreate sets up the Pinterest, Twitter and ads SDKs, then
 * setup_viewpager_and_create_view links the bottom navigation and the ViewPager in both
 * directions. It also starts check_purchase for the user ID that login stored in
 * SharedPrefManagerNew. When that task finishes, it records upgraded status, account type and
 * local end date in the same prefs, then installs either the ad-free fragments or the ad-carrying
 * ones. onResume repeats this setup once after a purchase has been flagged in prefs.
 */
package com.telritix.tinis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pinterest.android.pdk.PDKClient;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import dataadapter.ViewPagerAdapter;

import fragments.FragmentLend;
import fragments.FragmentPosts;
import fragments.FragmentPostsWithAds;
import fragments.FragmentSchedules;
import fragments.FragmentSchedulesWithAds;
import fragments.FragmentSettings;

import helper.CheckConnection;
import helper.UserFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private TextView mTextMessage;
    ViewPagerAdapter adapter;
    BottomNavigationView bottomNavigationView;
    /**
     * The menu item currently marked checked, so a page change can uncheck it; it is null until
     * the first page change.
     */
    MenuItem prevMenuItem;
    FragmentPostsWithAds post_fragment_ads;
    FragmentSchedulesWithAds schedules_fragment_ads;
    FragmentPosts post_fragment;
    FragmentSettings settings_fragment;
    FragmentSchedules schedules_fragment;
    PDKClient pdkClient;
    private ViewPager viewPager;
    private AdView mAdView;
    /**
     * Stays visible until check_purchase finishes, because the pager has no adapter before then.
     */
    ProgressBar prog_bar;
    Fragment selectedFragment;
    AHBottomNavigation bottomNavigation;
    public static boolean MAIN_REGISTERED = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Pinterest and Twitter are set up before any fragment exists, so pages that use their
        // clients find them ready.
        pdkClient = PDKClient.configureInstance(getApplicationContext(), getResources().getString(R.string.pinterest_app_id));
        pdkClient.onConnect(getApplicationContext());
        PDKClient.setDebugMode(true);

        // The Twitter key and consumer value are read from string resources, with debug logging
        // enabled.
        TwitterConfig config = new TwitterConfig.Builder(getApplicationContext())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.CONSUMER_KEY), getResources().getString(R.string.CONSUMER_SECRET)))
                .debug(true)
                .build();
        Twitter.initialize(config);


        setContentView(R.layout.activity_main);

        // The ads SDK is initialised before the pager is built, since the free-plan fragments
        // carry ads.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        setup_viewpager_and_create_view();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set elsewhere when a purchase starts. Seeing it here means the plan may have
        // changed, so the adapter is dropped and the purchase check runs again.
        boolean purchase_initiated = SharedPrefManagerNew.getInstance(getApplicationContext()).getPurchaseInitiated();
        if (purchase_initiated) {
            adapter = null;
            setup_viewpager_and_create_view();

            // Cleared right after the rebuild so the next resume does not refetch the plan.
            SharedPrefManagerNew.getInstance(getApplicationContext()).setPurchaseInitiated(false);
        }

    }

    private void setup_viewpager_and_create_view() {

        // Needs setContentView to have run already, because it looks views up in the inflated
        // layout.
        prog_bar = (ProgressBar) findViewById(R.id.prog_bar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Three pages on each side stay alive, so with only three pages every fragment is kept and
        // switching tabs never recreates one.
        viewPager.setOffscreenPageLimit(3); //Set the page limit here to 3
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each tab ID maps to a fixed page index, matching the order in which both
                        // setup methods add fragments: posts 0, schedules 1, settings 2.
                        switch (item.getItemId()) {
                            case R.id.navigation_posted:
                                viewPager.setCurrentItem(0);
                                break;
                            case R.id.navigation_scheduled:
                                viewPager.setCurrentItem(1);
                                break;
                            case R.id.navigation_settings:
                                viewPager.setCurrentItem(2);
                                break;
                        }
                        // Returning false stops the view marking the tapped item itself; the
                        // checked state is set in onPageSelected instead, so taps and swipes
                        // update the menu the same way.
                        return false;
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the first change nothing is remembered, yet item 0 starts checked by default,
                // so it is unchecked explicitly.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: " + position);
                // Uses the page position as a menu index, which holds because the pager and the
                // menu both have three entries in the same order. For example, swiping to page 2
                // checks the settings item.
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //CHEAQUEAR A VER SI EL USUARIO COMPRO ALGUN  ACCOUNT TYPE
        check_purchase check_account_plan = new check_purchase(SharedPrefManagerNew.getInstance(getApplicationContext()).getUserLoggedInID());
        // The adapter is installed only when this task returns, so the pager stays empty and the
        // progress bar shows until then.
        check_account_plan.execute();


    }

    private void initBottomNavigation() {
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.title_posted, R.drawable.ic_posted_24dp, R.color.colorPrimary);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.title_schedeuled, R.drawable.ic_schedule_24dp, R.color.colorPrimary);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.title_settings, R.drawable.ic_settings_24dp, R.color.colorPrimary);


        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE);
        bottomNavigation.setColored(true);
        bottomNavigation.setCurrentItem(0);
        bottomNavigation.setNotification("3", 2);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                Fragment selectedFragment = null;
                if (position == 0) {

                    selectedFragment = FragmentPostsWithAds.newInstance("", "");

                } else if (position == 1) {

                    selectedFragment = FragmentSchedulesWithAds.newInstance("", "");

                } else if (position == 2) {

                    selectedFragment = FragmentLend.newInstance("", "");

                } else if (position == 3) {

                    selectedFragment = FragmentSettings.newInstance("", "");

                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, selectedFragment);
                transaction.commit();

                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_add_post:

                //chequear internet conextion
                CheckConnection connection = new CheckConnection(MainActivity.this);
                boolean is_connected = connection.isConnectingToInternet();
                // The post screen is opened only while online; otherwise the blocking dialog is
                // shown.
                if (is_connected) {
                    Intent open_post_activity = new Intent(MainActivity.this, PostActivityNew.class);
                    startActivity(open_post_activity);
                } else {
                    alert_check_internet();
                }

                // Returning true consumes the add-post click; other items go to the default
                // handling.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Builds the free-plan pages with the ad-carrying fragments. It replaces the adapter and the
     * fragment fields each time it runs.
     */
    private void setupViewPagerAds(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        post_fragment_ads = new FragmentPostsWithAds();
        schedules_fragment_ads = new FragmentSchedulesWithAds();
        settings_fragment = new FragmentSettings();

        adapter.addFragment(post_fragment_ads);
        adapter.addFragment(schedules_fragment_ads);
        adapter.addFragment(settings_fragment);

        viewPager.setAdapter(adapter);

    }

    /**
     * Builds the paid-plan pages in the same order as the ad version, so the navigation indexes
     * still match.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        post_fragment = new FragmentPosts();
        schedules_fragment = new FragmentSchedules();
        settings_fragment = new FragmentSettings();

        adapter.addFragment(post_fragment);
        adapter.addFragment(schedules_fragment);
        adapter.addFragment(settings_fragment);

        viewPager.setAdapter(adapter);

    }

    /**
     * Shows the same modal offline dialog as the login screen; only OK dismisses it.
     */
    private void alert_check_internet() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.check_internet_connection))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Asks the server for the user's plan and chooses the pager contents from the answer. Every
     * outcome except an unexpected "success" value ends in one of the two setup methods.
     */
    private class check_purchase extends AsyncTask<String, String, JSONObject> {

        String user_id;

        public check_purchase(String user_id) {
            this.user_id = user_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunctions userFunction = new UserFunctions();
            // Blocking network call on the worker thread, using the user ID captured at
            // construction.
            JSONObject json = userFunction.purchase_check(this.user_id);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first so the spinner disappears whichever branch runs, including the failure
            // paths.
            prog_bar.setVisibility(View.GONE);
            try {
                if (json.isNull("success") == false) {

                    String res = json.getString("success");

                    if (res.equalsIgnoreCase("true")) {
                        // Both fields are read and the date parsed before any pref is written, so
                        // a missing field or bad date jumps to a catch block that stores the free
                        // plan.
                        String purchase_type = json.getString("account_type");
                        String utc_end_date = json.getString("end_date");

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The server sends "yyyy-MM-dd HH:mm" in UTC. It is parsed with the UTC
                        // zone and then formatted in the device zone, so 18:30 UTC is stored as
                        // 20:30 on a device at UTC+2.
                        Date myDate = simpleDateFormat.parse(utc_end_date);
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        String formattedDate = simpleDateFormat.format(myDate);

                        // Upgraded is set before the type. A plan name containing neither
                        // "premium" nor "vip" leaves the stored type unchanged.
                        SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountUpgraded(true);
                        if (purchase_type.contains("premium")) {
                            SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountType("Premium");
                        } else if (purchase_type.contains("vip")) {
                            SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountType("VIP");
                        }
                        SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setEndDateSub(formattedDate);

                        Log.i("PURCHASE_CHECK", "formattedDate: " + formattedDate);

                        // A paid plan gets the fragments without ads.
                        setupViewPager(viewPager);


                    } else if (res.equalsIgnoreCase("false")) {

                        // An explicit "false" means no active plan: the free type is stored and ad
                        // pages are shown.
                        SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountUpgraded(false);
                        SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountType("Free");
                        setupViewPagerAds(viewPager);
                    }

                } else {

                    // A missing or null "success" is treated the same as having no plan.
                    SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountUpgraded(false);
                    SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountType("Free");
                    setupViewPagerAds(viewPager);

                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                // A missing field also falls back to the free plan, so the screen is never left
                // without pages.
                SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountUpgraded(false);
                SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountType("Free");
                setupViewPagerAds(viewPager);

            } catch (ParseException e) {
                e.printStackTrace();
                // An end date that does not fit the expected pattern falls back to the free plan
                // in the same way.
                SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountUpgraded(false);
                SharedPrefManagerNew.getInstance(MainActivity.this.getApplicationContext()).setAccountType("Free");
                setupViewPagerAds(viewPager);
            }

        }
    }


}
