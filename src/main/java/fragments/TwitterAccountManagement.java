/*
 * Lists the Twitter accounts stored in the local SQLite database and lets the user connect another
 * one through Twitter's login flow. onCreateView sets up the Twitter kit, wires both connect
 * buttons to start_auth and fills the list. start_auth checks the plan type and the Twitter
 * account counter kept in SharedPrefManagerNew, then either calls twitter_login or shows an
 * upgrade dialog. After a successful login the profile is fetched and the account is inserted
 * (with both counters raised and the list reloaded) or updated. onActivityResult must pass results
 * to the auth client, or the authorize callback never runs.
 */
package fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.telritix.tinis.ChooseAccountsActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.List;

import retrofit2.Call;

/**
 * The host activity must be a ChooseAccountsActivity, because the upgrade dialog casts
 * getActivity() to that type.
 */
public class TwitterAccountManagement extends Fragment   {

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shows the stored Twitter accounts; get_twitter_accounts shows it only when at least one
     * exists.
     */
    RecyclerView recyclerView_facebook_accounts;

    /**
     * Every database helper below assigns a fresh SqliteDatabase here before using it, so no
     * method relies on an instance left by another.
     */
    private SqliteDatabase mDatabase;

    /**
     * Replaced on each login attempt, so only the most recent authorize call receives the
     * forwarded activity results.
     */
    TwitterAuthClient twitterAuthClient;
    /**
     * Session from the last successful authorize; its token, secret, user name and id are copied
     * into the stored account.
     */
    TwitterSession twitterSession;


    private String mParam1;
    private String mParam2;

    /**
     * The top button is visible only while accounts exist, and the card with the other button only
     * while none do; both start the same flow.
     */
    Button btn_connect_twitter_top;
    Button btn_connect_twitter;

    CardView card_connect_twitter;



    /**
     * The arguments bundle is restored by the framework when it recreates the fragment through the
     * empty constructor, so the two strings survive recreation.
     */
    public static TwitterAccountManagement newInstance(String param1, String param2) {
        TwitterAccountManagement fragment = new TwitterAccountManagement();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public TwitterAccountManagement() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The kit is configured and initialized on each view creation, before any button can reach
        // TwitterCore or TwitterAuthClient, with debug logging on.
        TwitterConfig config = new TwitterConfig.Builder(getActivity())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.CONSUMER_KEY), getResources().getString(R.string.CONSUMER_SECRET)))
                .debug(true)
                .build();
        Twitter.initialize(config);


        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_twitter_account_management, container, false);


        btn_connect_twitter_top = (Button) view.findViewById(R.id.btn_add_twitter_account_top);
        btn_connect_twitter = (Button) view.findViewById(R.id.btn_add_twitter_account);

        card_connect_twitter = (CardView) view.findViewById(R.id.card_connect_twitter);


        btn_connect_twitter_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start_auth();
            }
        });

        btn_connect_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start_auth();
            }
        });


        //accounts list
        recyclerView_facebook_accounts = (RecyclerView) view.findViewById(R.id.recyclerview_twitter_accounts);
        // A fixed size tells the RecyclerView that adapter changes do not resize the list view
        // itself.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView_facebook_accounts.setLayoutManager(linearLayoutManager);
        recyclerView_facebook_accounts.setHasFixedSize(true);


        // Must run after the views are looked up, since get_twitter_accounts changes their
        // visibility and sets the adapter.
        initTwitterAccounts();
        initRecyclerClick();



        return view;
    }

    /**
     * Plan gate: contains is a substring test, so a type of "VIP" or "Premium" logs in at once,
     * while any other type logs in only if the Twitter counter is below 1; a counter of 0 logs in,
     * and 1 shows the upgrade dialog.
     */
    private void start_auth() {


        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();

        if (account_type.contains("VIP")) {
            twitter_login();
        } else if (account_type.contains("Premium")) {

            twitter_login();
        } else {

            // This counter rises only when a new account is inserted in twitter_login, so logging
            // in again with an already stored account uses up no allowance.
            int total_twitter_account = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTagTwitterAccountCounter();
            if (total_twitter_account < 1) {

                // accounts without a plan may connect a single Twitter account
                twitter_login();
            } else {

                alert_upgrade_account();
            }

        }

    }

    private void initTwitterAccounts() {

        get_twitter_accounts();
    }

    private void twitter_login() {

        // Clears the active session, so the account connected before is not left active while a
        // new one is authorized.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();

        twitterAuthClient = new TwitterAuthClient();



        // Opens the Twitter login; its result returns through onActivityResult, which hands it to
        // this client and then to this callback.
        twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                twitterSession = result.data;

                Log.i("TWITTER_LOGIN","success");

                // Token, secret, user name and id are final so that the nested verifyCredentials
                // callback can capture them.
                final String token = twitterSession.getAuthToken().token;

                final String secret = twitterSession.getAuthToken().secret;

                final String uname = twitterSession.getUserName();
                Log.i("TWITTER_LOGIN","uname: " + uname);


                final long l_user_id  = twitterSession.getUserId();
                // The numeric user id as text is used both as the account's server id and as its
                // page_belongs_to value.
                final String s_user_id  = String.valueOf(l_user_id);

                Log.i("TWITTER_LOGIN","l_user_id: " + l_user_id);
                Log.i("TWITTER_LOGIN","s_user_id: " + s_user_id);

                // Fetches the signed-in user's profile asynchronously with the new session; either
                // outcome still stores or updates the account.
                Call<User> user = TwitterCore.getInstance()
                        .getApiClient()
                        .getAccountService()
                        .verifyCredentials(false, false, false);
                user.enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {



                        String name = result.data.name;
                        Log.i("TWITTER_LOGIN","name: " + name);



                        // Swaps the avatar size suffix, e.g. ".../abc_normal.jpg" becomes
                        // ".../abc_bigger.jpg"; a URL without "_normal" is kept as it is.
                        String image_url = result.data.profileImageUrl.replace("_normal", "_bigger");
                        Log.i("TWITTER_LOGIN","image_url: " + image_url);


                        // Duplicates are found by the pair of Twitter user id and network name
                        // "twitter".
                        boolean account_exist = check_if_account_exist(s_user_id, "twitter");

                        if (!account_exist) {
                            // set_account also reloads the list, so the new row appears right
                            // after login.
                            set_account(s_user_id,image_url,uname,token,"twitter","Profile","false",s_user_id,secret);


                            // Both counters rise by one only on insert; for example, Twitter 0 and
                            // total 2 become 1 and 3, and start_auth then blocks a plan-less user.
                            int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTagTwitterAccountCounter();
                            SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTwitterAccountCounter(current_acc_counter + 1);

                            int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                            SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);


                        } else {
                            // For a known account, only the token and the display name from the
                            // profile are written.
                            update_account(s_user_id, token,name);
                        }

                    }

                    @Override
                    public void failure(TwitterException e) {
                        Log.d("TwitterKit", "Verify Credentials Failure", e);
                        Log.i("TWITTER_LOGIN","Verify Credentials Failure");


                        // The login itself succeeded, so the account is still stored, but with an
                        // empty image URL.
                        boolean account_exist = check_if_account_exist(s_user_id, "twitter");

                        if (!account_exist) {
                            set_account(s_user_id,"",uname,token,"twitter","Profile","false",s_user_id,secret);

                            int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTagTwitterAccountCounter();
                            SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTwitterAccountCounter(current_acc_counter + 1);

                            int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                            SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);


                        } else {
                            // With no profile data available, the screen name from the session is
                            // stored as the name.
                            update_account(s_user_id, token,uname);
                        }

                    }
                });



            }

            @Override
            public void failure(TwitterException e) {

                 // A failed login is only logged; nothing is stored and no counter changes.
                 Log.i("TWITTER_LOGIN","login failed");

            }
        });
    }

    /**
     * Returns true exactly when findAccount yields a non-null row for this id and network.
     */
    private boolean check_if_account_exist(String sever_id, String social_network_name) {

        Log.i("FACEBOOK_LOGIN", "CHECKING ACCOUNT");

        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        Boolean account_exist = false;
        Account account = mDatabase.findAccount(sever_id,social_network_name);

        if (account == null) {
            account_exist = false;
        } else {
            account_exist = true;
        }

        return account_exist;
    }

    /**
     * Inserts the row and then calls get_twitter_accounts, which rebuilds the adapter and switches
     * the empty and filled views.
     */
    private void set_account(String server_id, String image_url, String name, String access_token, String social_network_name, String account_category, String share, String page_belongs_to, String token_secret) {

        Log.i("CHECKER","set account");

        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        Account newAccount = new Account(server_id, image_url,name,access_token, social_network_name, account_category, "false", page_belongs_to,token_secret,"");


        mDatabase.add_account(newAccount);

        get_twitter_accounts();

    }

    /**
     * Writes the new token and name for the given server id, passing an empty string as the third
     * value.
     */
    private void update_account(String server_id, String access_token,String name) {

        Log.i("CHECKER","update account");

        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        mDatabase.updateFacebookAccount(server_id, access_token, "",name);


    }

    /**
     * With one or more accounts, shows the list and top button, hides the card, and attaches a new
     * adapter; with none, it does the reverse and keeps the previous adapter.
     */
    private void get_twitter_accounts() {

        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        List<Account> twitter_accounts = mDatabase.get_accounts("twitter");

        if (twitter_accounts.size() > 0) {

            Log.i("CHECKER: ", "accounts detected..." + twitter_accounts.size());

            btn_connect_twitter_top.setVisibility(View.VISIBLE);
            recyclerView_facebook_accounts.setVisibility(View.VISIBLE);
            card_connect_twitter.setVisibility(View.GONE);


            AccountAdapter mAdapter = new AccountAdapter(getActivity(), twitter_accounts);
            recyclerView_facebook_accounts.setAdapter(mAdapter);


        }else{
            Log.i("CHECKER: ", "accounts not detected..." + twitter_accounts.size());

            recyclerView_facebook_accounts.setVisibility(View.GONE);
            btn_connect_twitter_top.setVisibility(View.GONE);
            card_connect_twitter.setVisibility(View.VISIBLE);


        }

    }

    private void get_shareable_accounts() {

        mDatabase = new SqliteDatabase(getActivity());

        List<Account> facebook_accounts = mDatabase.get_shareable_accounts();

        if (facebook_accounts.size() > 0) {

            Log.i("SHAREABLE_ACCOUNTS: ", "accounts detected..." + facebook_accounts.size());


            AccountAdapter mAdapter = new AccountAdapter(getActivity(), facebook_accounts);



        }else{
            Log.i("SHAREABLE_ACCOUNTS: ", "accounts NOT detected...");


        }

    }

    /**
     * Reads the database id and account type from the tapped row's text views, so the row layout
     * must hold both ids or getText fails on a null view; the values are only logged.
     */
    private void initRecyclerClick() {
        ItemClickSupport.addTo(recyclerView_facebook_accounts).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                TextView tv_database_id = (TextView) v.findViewById(R.id.tv_database_id);
                String database_id = tv_database_id.getText().toString();

                TextView tv_account_type = (TextView) v.findViewById(R.id.tv_account_type);
                String account_type = tv_account_type.getText().toString();


                Log.i("RECYCLERCLICK", "id: " + database_id + " category: " + account_type);

            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // twitterAuthClient is assigned only in twitter_login, so results reach it only after an
        // authorize call has been made by this fragment; a recreated fragment has none.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the auth client.

        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode,resultCode, data);
        }

    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons.
     */
    private void alert_upgrade_account() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(R.string.account_limit_reached));

        alertDialogBuilder
                .setMessage(getResources().getString(R.string.account_limit_reached_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.show_plans), new DialogInterface.OnClickListener() {
                    // Asks the host activity to show the plans; this cast fails under any other
                    // host.
                    public void onClick(DialogInterface dialog, int id) {

                        ((ChooseAccountsActivity) getActivity()).get_prices();


                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only dismisses the dialog and leaves the login not started.
                        dialog.cancel();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();


    }

}
