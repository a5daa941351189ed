/*
 * Signs a user in to Tumblr through the Loglr library and records the profile and each of its
 * blogs as local accounts. onCreate starts the login at once; on success the user's OAuth token
 * pair and the app's consumer key pair go to a background task that loads the user with a Jumblr
 * client. That task adds new accounts to the SQLite database, or refreshes the tokens of ones
 * already there, and raises the Tumblr and total counters when the profile is new. A login
 * failure, or an error while loading the user, shows a short message and finishes the activity.
 */
package com.telritix.tinis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Blog;
import com.tumblr.jumblr.types.User;
import com.tumblr.loglr.Interfaces.ExceptionHandler;
import com.tumblr.loglr.Interfaces.LoginListener;
import com.tumblr.loglr.LoginResult;
import com.tumblr.loglr.Loglr;

import database.SqliteDatabase;

import datamodel.Account;

/**
 * Implements Loglr's listener and exception handler so that the login result is delivered back to
 * this activity.
 */
public class Tumblr_Login_Activity extends AppCompatActivity implements LoginListener,ExceptionHandler{

    /**
     * Built inside doInBackground, once the token pair from the login callback is known.
     */
    JumblrClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tumblr_login_myapp);

        ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);

        // The login starts straight from onCreate; the layout only shows progress while it runs.
        login();
    }

    private void login() {
        // Configures the shared Loglr instance with the app's consumer key pair from resources, a
        // callback URL, this activity as listener and exception handler, and two-factor disabled,
        // then starts the flow inside this activity. The result arrives in onLoginSuccessful or
        // onLoginFailed.
        Loglr.Companion.getInstance().setConsumerKey(getResources().getString(R.string.CONSUMER_KEY_TUMBLR))
                .setConsumerSecretKey(getResources().getString(R.string.CONSUMER_SECRET_TUMBLR))
                .setUrlCallBack("https://callback.example/")
                .setLoginListener(this)
                .setExceptionHandler(this)
                .enable2FA(false)
                .initiateInActivity(this);
    }

    @Override
    public void onLoginFailed(RuntimeException e) {
        // Also reached from onPostExecute when loading the user fails after a successful login.
        Log.i("LOGIN_TUMBLR", "failure: " + e.getMessage());
        Toast.makeText(this,"Login fail, please try again...",Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onLoginSuccessful(LoginResult loginResult) {
        Log.i("LOGIN_TUMBLR", "success: ");

        // The user's OAuth token and secret; together with the app's consumer pair they let the
        // Jumblr client sign API calls.
        String token = loginResult.getOAuthToken();

        String token_secret = loginResult.getOAuthTokenSecret();

        String app_consumer_key = getResources().getString(R.string.CONSUMER_KEY_TUMBLR);

        String app_consumer_key_secret = getResources().getString(R.string.CONSUMER_SECRET_TUMBLR);

        // The user lookup is a network call, which Android does not allow on the main thread, so
        // it runs in an AsyncTask.
        get_user_details get_blogs = new get_user_details(token,token_secret,app_consumer_key,app_consumer_key_secret);
        get_blogs.execute();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Only logs; pointer capture plays no part in the login.
        Log.i("LOGIN_TUMBLR", "wtf: " );
    }

    // Loads the Tumblr user and stores the profile and its blogs as accounts
    private class get_user_details extends AsyncTask<String,Integer,String> {

        public get_user_details(String token,String token_secret,String app_consumer_key,String app_consumer_key_secret) {
            this.token = token;
            this.token_secret = token_secret;
            this.app_consumer_key = app_consumer_key;
            this.app_consumer_key_secret = app_consumer_key_secret;
        }

        String token;
        String token_secret;
        String app_consumer_key;
        String app_consumer_key_secret;
        /**
         * Carries an exception from the background thread to onPostExecute, which runs on the main
         * thread.
         */
        RuntimeException failure;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            client = new JumblrClient(app_consumer_key,app_consumer_key_secret);
            client.setToken(this.token, this.token_secret);
            User user;
            try {
                user = client.user();
            } catch (RuntimeException e) {
                // A network or API error: onPostExecute reports the login as failed.
                failure = e;
                return null;
            }
            // The user name serves as server id, display name and belongs_to for the profile, and
            // as belongs_to for every blog.
            final String user_name = user.getName();
            Log.i("LOGIN_TUMBLR", "user_name: " + user_name);

            // Lookup is by name, network "tumblr" and category "Profile", so a blog sharing the
            // user's name stays a separate record under "Blog".
            boolean check_if_tumblr_profile_exist = check_if_account_exist(user_name,"tumblr","Profile");
            if(!check_if_tumblr_profile_exist) {
                set_account(user_name,"",user_name,this.token,"tumblr","Profile","false",user_name,this.token_secret);
                Log.i("LOGIN_TUMBLR", "profile_added: " + user_name);
                // Only a new profile raises the counters; for example, Tumblr and total counters
                // of 1 and 3 become 2 and 4.
                int current_acc_counter = SharedPrefManagerNew.getInstance(getApplicationContext()).getTumblrAccountCounter();
                SharedPrefManagerNew.getInstance(getApplicationContext()).setTumblrAccountCounter(current_acc_counter + 1);

                int current_acc_counter_total = SharedPrefManagerNew.getInstance(getApplicationContext()).getTotalAccountCoutner();
                SharedPrefManagerNew.getInstance(getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);
            } else {
                // An existing profile only gets its token pair refreshed; the counters stay as
                // they are.
                update_account(user_name,this.token,user_name,this.token_secret);
            }

            // Blogs are handled after the profile, each linked to it through belongs_to.
            get_user_blogs(user, user_name,this.token,this.token_secret);


            // The value itself is not used; onPostExecute only checks failure.
            return "somestring";
        }

        @Override
        protected void onPostExecute(String json) {
            // On success nothing is left to do here, because set_account or update_account has
            // already called finish() for the profile.
            if (failure != null) {
                onLoginFailed(failure);
            }
        }

    }

    private void get_user_blogs(User user, String belongs_to,String token,String token_secret) {

        // Each blog is added when missing or has its tokens refreshed when present; no counter
        // changes for blogs.
        for (Blog blog : user.getBlogs()){
            final String blog_name = blog.getName();
            Log.i("LOGIN_TUMBLR", "blog_name: " + blog_name);

            boolean account_exist = check_if_account_exist(blog_name,"tumblr","Blog");
            if(!account_exist) {
                set_account(blog_name,"",blog_name,token,"tumblr","Blog","false",belongs_to,token_secret);
                Log.i("LOGIN_TUMBLR", "blog_added: " + blog_name);
            } else {
                update_account(blog_name,token,blog_name,token_secret);
            }
        }
    }

    private void set_account(String server_id,String image_url,String name,String access_token,String social_network_name,String account_category,String share,String page_belongs_to,String token_secret) {
        Log.i("CHECKER", "set account");

        SqliteDatabase mDatabase = new SqliteDatabase(getApplicationContext());
        // The Tumblr name is stored as both server id and name, and the token secret travels with
        // the account.
        Account newAccount = new Account(server_id, image_url, name, access_token, social_network_name, account_category, "false", page_belongs_to, token_secret, "");
        mDatabase.add_account(newAccount);

        // finish() only asks the activity to close; the background loop keeps running, so every
        // later blog is still added or updated.
        finish();
    }

    private boolean check_if_account_exist(String sever_id,String social_network_name,String account_type) {
        Log.i("FACEBOOK_LOGIN", "CHECKING ACCOUNT");
        Boolean web_site_post_exist = false;
        SqliteDatabase mDatabase = new SqliteDatabase(getApplicationContext());
        Account account = mDatabase.findAccountTumblr(sever_id,social_network_name,account_type);

        // An account counts as existing when findAccountTumblr returns any record for that name,
        // network and category.
        if (account == null) {
            web_site_post_exist = false;
        } else {
            web_site_post_exist = true;
        }
        return web_site_post_exist;
    }

    private void update_account(String server_id,String access_token, String name, String token_secret) {
        Log.i("CHECKER", "update account");

        SqliteDatabase mDatabase = new SqliteDatabase(getApplicationContext());
        // Passes the new token, an empty string and the name to updateFacebookAccount; the secret
        // follows in its own call.
        mDatabase.updateFacebookAccount(server_id, access_token, "", name);
        // The token and its secret are one pair: a new token needs its new secret.
        mDatabase.updateTokenSecret(server_id, token_secret);

        // As in set_account, this only requests that the activity close, so the caller's work goes
        // on.
        finish();
    }

}
