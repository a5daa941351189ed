package com.telritix.tinis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Start screen: opens MainActivity for a logged-in user, else the login screen, and closes itself
 * so Back does not return here.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean logged_in = SharedPrefManagerNew.getInstance(getApplicationContext()).getLoggedIn();
        Intent open_activity;
        if (logged_in) {
            open_activity = new Intent(LauncherActivity.this, MainActivity.class);
        } else {
            open_activity = new Intent(LauncherActivity.this, LoginActivity.class);
        }
        startActivity(open_activity);
        finish();
    }
}
