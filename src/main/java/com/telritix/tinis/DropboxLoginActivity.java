package com.telritix.tinis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;

import asyncTasks.DropboxClient;

import database.SqliteDatabase;

import datamodel.Account;

/**
 * Signs in to Dropbox and stores the account, as DropboxAccountManagement expects: one "dropbox"
 * row of category "Profile" owned by its own id (so settings can remove it), the access token the
 * share service uploads with, and the Dropbox and total counters raised for a new account. The
 * fragment reloads its list when this activity closes.
 */
public class DropboxLoginActivity extends AppCompatActivity {

    private SqliteDatabase mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_login);

        Auth.startOAuth2Authentication(DropboxLoginActivity.this, getResources().getString(R.string.dropbox_app_key));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is there once the Dropbox sign-in has come back to this activity.
        String access_token = Auth.getOAuth2Token();
        if (access_token != null) {
            SharedPrefManager.getInstance(getApplicationContext()).saveDropboxToken(access_token);
            new get_dropbox_account(access_token).execute();
        }
    }

    private class get_dropbox_account extends AsyncTask<String, String, FullAccount> {
        String access_token;

        public get_dropbox_account(String access_token) {
            this.access_token = access_token;
        }

        @Override
        protected FullAccount doInBackground(String... args) {
            try {
                return DropboxClient.getClient(access_token).users().getCurrentAccount();
            } catch (DbxException e) {
                Log.i("DROPBOX_LOGIN", "account not read: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(FullAccount account) {
            if (account == null) {
                Toast.makeText(DropboxLoginActivity.this, getResources().getString(R.string.dropbox_login_failed), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            String server_id = account.getAccountId();
            String name = account.getName().getDisplayName();

            mDatabase = new SqliteDatabase(getApplicationContext());
            if (mDatabase.findAccount(server_id, "dropbox") == null) {
                Account newAccount = new Account(server_id, account.getProfilePhotoUrl(), name, access_token, "dropbox", "Profile", "false", server_id, "", "");
                mDatabase.add_account(newAccount);

                int current_acc_counter = SharedPrefManagerNew.getInstance(getApplicationContext()).getDropboxAccountCounter();
                SharedPrefManagerNew.getInstance(getApplicationContext()).setDropboxAccountCounter(current_acc_counter + 1);

                int current_acc_counter_total = SharedPrefManagerNew.getInstance(getApplicationContext()).getTotalAccountCoutner();
                SharedPrefManagerNew.getInstance(getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);
            } else {
                mDatabase.updateFacebookAccount(server_id, access_token, "", name);
            }
            finish();
        }
    }
}
