package com.telritix.tinis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import dataadapter.ViewPagerAdapter;

import fragments.DropboxAccountManagement;
import fragments.FacebookAccountManagement;
import fragments.InstagramAccountManagement;
import fragments.LinkedinAccountManagement;
import fragments.PinterestAccountManagement;
import fragments.TumblrAccountManagement;
import fragments.TwitterAccountManagement;

import services.UpdatePricesService;

/**
 * Connect accounts: one tab per network, each holding that network's account section. The
 * networks' sign-ins report their results to this activity, which hands them to the tab's fragment.
 */
public class ChooseAccountsActivity extends AppCompatActivity {

    ProgressBar prog_update_prices;
    ViewPager viewPager;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_accounts);
        setTitle(getResources().getString(R.string.connect_accounts));

        prog_update_prices = (ProgressBar) findViewById(R.id.prog_update_prices);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // The tab order here and the title order below must match.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FacebookAccountManagement.newInstance("", ""));
        adapter.addFragment(TwitterAccountManagement.newInstance("", ""));
        adapter.addFragment(LinkedinAccountManagement.newInstance("", ""));
        adapter.addFragment(PinterestAccountManagement.newInstance("", ""));
        adapter.addFragment(TumblrAccountManagement.newInstance("", ""));
        adapter.addFragment(DropboxAccountManagement.newInstance("", ""));
        adapter.addFragment(InstagramAccountManagement.newInstance("", ""));
        // Every network's page stays alive, so a sign-in in progress keeps its fragment.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        int[] titles = {R.string.facebook, R.string.twitter, R.string.linkedin, R.string.pinterest,
                R.string.tumblr, R.string.dropbox, R.string.instagram};
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    /**
     * Called by the fragments' "Show plans": reads the store's prices (UpdatePricesService), then
     * the "intent_open_plans" broadcast opens the plans screen, as the settings' plan row does.
     */
    public void get_prices() {
        prog_update_prices.setVisibility(View.VISIBLE);
        Intent i = new Intent(ChooseAccountsActivity.this, UpdatePricesService.class);
        startService(i);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prog_update_prices.setVisibility(View.GONE);
            Intent open_upgrade_actvitiy = new Intent(ChooseAccountsActivity.this, UpgradeAccountActivity.class);
            startActivity(open_upgrade_actvitiy);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(ChooseAccountsActivity.this).registerReceiver(mMessageReceiver,
                new IntentFilter("intent_open_plans"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(ChooseAccountsActivity.this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in SDKs start their screens from this activity, so the fragments would not
        // see the results otherwise. The sign-in was started from the page on show.
        adapter.getItem(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }
}
