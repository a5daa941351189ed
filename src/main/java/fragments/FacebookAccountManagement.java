/*
 * Lets the user link Facebook profiles and the pages they manage, stores them as rows in the local
 * SQLite account table and lists them. onCreateView binds the views, loads the stored accounts and
 * wires the buttons; a tap goes through start_auth or the label's handler, which read the account
 * type, upgrade flag and Facebook account counter from SharedPrefManagerNew and either call
 * fb_login or show the upgrade dialog. fb_login runs a publish-permission login, then a Graph /me
 * request whose reply inserts or updates the profile row, after which get_and_save_facebook_pages
 * stores each managed page and reloads the list, and a second login asks for read permissions.
 * Login results travel through onActivityResult into the callbackmanager field that fb_login
 * creates.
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
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telritix.tinis.ChooseAccountsActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plans button of the upgrade dialog casts the host activity to ChooseAccountsActivity, so
 * this fragment must be hosted there whenever that dialog can appear.
 */
public class FacebookAccountManagement extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    // Database Instance Variables
    private SqliteDatabase mDatabase;

    /**
     * Shown only while no facebook row is stored; get_facebook_accounts hides it once at least one
     * exists.
     */
    CardView card_connect_facebook;
    Button btn_connect_facebook;
    /**
     * Both buttons lead to start_auth; this one is visible only while the account list is shown.
     */
    Button btn_connect_facebook_top;
    /**
     * Null until the first fb_login, which replaces it on each call; login_wiht_read_perms and
     * onActivityResult reuse whichever instance is current.
     */
    private CallbackManager callbackmanager;

    /**
     * Lists every stored row with network "facebook", profiles and pages alike, through
     * AccountAdapter.
     */
    RecyclerView recyclerView_facebook_accounts;

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup happens
     * in the lifecycle methods.
     */
    public FacebookAccountManagement() {
        // Required empty public constructor
    }

    // TODO: Rename and change types and number of parameters
    public static FacebookAccountManagement newInstance(String param1, String param2) {
        // Values go into the arguments Bundle, which the framework keeps across recreation of the
        // fragment.
        FacebookAccountManagement fragment = new FacebookAccountManagement();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view   = inflater.inflate(R.layout.fragment_facebook_account_management, container, false);

        btn_connect_facebook_top    = (Button) view.findViewById(R.id.btn_add_facebook_account_top);
        btn_connect_facebook        = (Button) view.findViewById(R.id.btn_add_facebook_account);
        card_connect_facebook       = (CardView) view.findViewById(R.id.card_connect_facebook);

        recyclerView_facebook_accounts = (RecyclerView) view.findViewById(R.id.recyclerview_facebook_accounts);

        // Set Recycler view properties
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView_facebook_accounts.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that changes to its items never change its own size.
        recyclerView_facebook_accounts.setHasFixedSize(true);

        // Must run after the views above are bound and the layout manager is set, because it
        // changes their visibility and sets the adapter.
        initFacebookAccounts();
        initRecyclerClick();

       btn_connect_facebook.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
                start_auth();
           }
       });

        btn_connect_facebook_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               start_auth();
            }
        });

        TextView tv_add_account = (TextView) view.findViewById(R.id.tv_fb_lable);
        // Unlike start_auth, this path ignores the account type and checks the upgrade flag: with
        // a counter of 0 it logs in at once; with 1 or more it logs in only when
        // getAccountUpgraded is true. Example: counter 2 and not upgraded gives the toast and the
        // dialog.
        tv_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Check the total account counter
                int total_accounts_facebook = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTagFacebookAccountCounter();

                // CHECK IF ACCOUNT HAS BEEN UPGRADED
                if (total_accounts_facebook >= 1) {

                    boolean has_upgraded = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountUpgraded();

                    if (has_upgraded) {
                        fb_login();
                    } else {
                        // Show an upgrade hint and the upgrade dialog
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Upgrade account first", Toast.LENGTH_SHORT).show();
                        alert_upgrade_account();
                    }

                } else {

                    // Directly log in
                    fb_login();
                }
            }
        });

        return view;
    }

    /**
     * An account type containing "VIP" or "Premium" may add any number of accounts; any other type
     * may log in only while the counter is below 1. Example: counter 0 logs in, counter 1 opens
     * the upgrade dialog. getAccountType must not return null, since contains is called on it.
     */
    private void start_auth() {

        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();

        if (account_type.contains("VIP")) {
            fb_login();
        } else if (account_type.contains("Premium")) {
            fb_login();
        } else {

            // Check the total account counter
            int total_accounts_facebook = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTagFacebookAccountCounter();

            if (total_accounts_facebook < 1) {
                // If account is less than 1 call fb login function
                fb_login();
            } else {
                // popup with upgrade to premium
                alert_upgrade_account();
            }
        }
    }

    /**
     * Reads the stored accounts and sets the list or connect card to match.
     */
    private void initFacebookAccounts() {

        // Get_accounts from the database
        get_facebook_accounts();

    }

    private void fb_login() {

        // The callbacks registered below are driven through this manager when onActivityResult
        // passes it the login result.
        callbackmanager = CallbackManager.Factory.create();

        // Clears the current access token first, so the login below starts with no active session.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // WEB_VIEW_ONLY makes the SDK show the login page in a web view.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        LoginManager.getInstance().logInWithPublishPermissions(
                this.getActivity(),
                Arrays.asList("publish_pages", "manage_pages", "publish_actions"));
        // Registering after the login has started still works, because this callback is invoked
        // only when the result arrives later.
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                System.out.println("Success");
                Log.i("FACEBOOK_LOGIN", "Success Login");
                // The reply holds only the fields set in the parameters below; the callback runs
                // after executeAsync has returned.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // A failed request has no object: nothing is stored.
                                if (object == null) {
                                    return;
                                }
                                try {
                                    // getString throws JSONException when a field is absent; the
                                    // catch below then stores nothing.
                                    String user_id = object.getString("id");
                                    Log.i("FACEBOOK_LOGIN", user_id);
                                    String user_name = object.getString("name");
                                    Log.i("FACEBOOK_LOGIN", user_name);
                                    // The picture URL sits nested under picture, then data, then
                                    // url.
                                    String profile_url = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                    Log.i("FACEBOOK_LOGIN", profile_url);
                                    String access_token = loginResult.getAccessToken().getToken();
                                    // Expiry as milliseconds since the epoch, written as text; a
                                    // Date one second after the epoch gives "1000".
                                    String token_expires = String.valueOf(loginResult.getAccessToken().getExpires().getTime());

                                    // A profile row is identified by its Graph id together with
                                    // the network name "facebook".
                                    boolean check_if_account_avail = check_if_account_exist(user_id, "facebook");

                                    if (check_if_account_avail) {
                                        // An existing row gets the new token, expiry and name;
                                        // profile_url is not passed.
                                        update_account(user_id, access_token, token_expires, user_name);
                                        Log.i("FACEBOOK_LOGIN", "access token updated");
                                    } else {
                                        // A new profile row gets category "Profile" and its own id
                                        // as the owner, so its pages and the profile share one
                                        // owner value.
                                        set_account(user_id, profile_url, user_name, access_token, "facebook", "Profile", "false", user_id, token_expires);

                                        // Increment Facebook Account Counter
                                        int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTagFacebookAccountCounter();
                                        SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setFacebookAccountCounter(current_acc_counter + 1);

                                        // A second, separate total counter is raised by one as
                                        // well.
                                        int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                                        SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);

                                        Log.i("FACEBOOK_LOGIN", "user added to database");
                                    }

                                    // Runs for new and existing profiles alike, after the profile
                                    // row is written; its callback also reloads the list.
                                    get_and_save_facebook_pages(user_id);

                                    // Set login with read_permissions, from the screen if the
                                    // user is still on it
                                    if (isAdded()) {
                                        login_wiht_read_perms();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                // Only id, name and picture are requested; the fields must be set before
                // executeAsync.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");
                request.setParameters(parameters);
                request.executeAsync();

            }
            @Override
            public void onCancel() {
                // Cancel and error are only logged: no row is written and no counter changes.
                Log.i("FACEBOOK_LOGIN", "Cancel");

            }

            @Override
            public void onError(FacebookException error) {

                Log.i("FACEBOOK_LOGIN", "Error");

            }
        });

    }

    // Login with read permissions
    private void login_wiht_read_perms() {

        // Started from this fragment and reusing the callbackmanager from fb_login, so it must run
        // only after fb_login; a success here is only printed, nothing is stored.
        LoginManager.getInstance().logInWithReadPermissions(
                this,
                Arrays.asList("email", "public_profile", "user_posts"));
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                System.out.println("Success");
            }

            @Override
            public void onCancel() {
                Log.i("FACEBOOK_LOGIN", "Cancel");

            }

            @Override
            public void onError(FacebookException error) {

                Log.i("FACEBOOK_LOGIN", "Error");

            }
        });

    }

    // Check whether the account exist in the database
    private boolean check_if_account_exist(String sever_id, String social_network_name) {

        // Each call opens a new SqliteDatabase and keeps it in the shared mDatabase field.
        Log.i("FACEBOOK_LOGIN", "CHECKING ACCOUNT");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        Boolean account_exist;
        account_exist = false;

        Account facebook_account = mDatabase.findAccount(sever_id, social_network_name);

        // findAccount returning null means no match; any non-null row counts as existing.
        if (facebook_account == null) {
            account_exist = false;
        } else {
            account_exist = true;
        }

        return account_exist;
    }

    /**
     * Builds an Account from the given values and inserts it; the constructor gets a fixed "false"
     * and an empty string in its seventh and ninth places.
     */
    private void set_account(String server_id, String image_url, String name, String access_token, String social_network_name, String account_category, String share, String page_belongs_to, String token_expires) {

        Log.i("CHECKER", "set account");

        // Call the SqliteDatabase Constructor, then add the account to the table
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        Account newAccount = new Account(server_id, image_url, name, access_token, social_network_name, account_category, "false", page_belongs_to, "", token_expires);
        mDatabase.add_account(newAccount);

    }

    /**
     * Passes the new token, expiry and name for the row with this server id to
     * updateFacebookAccount.
     */
    private void update_account(String server_id, String access_token, String token_expires, String name) {

        Log.i("CHECKER", "update account");

        // Call the SqliteDatabase Constructor, then update the account in the table
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        mDatabase.updateFacebookAccount(server_id, access_token, token_expires, name);

    }

    /**
     * Reloads every "facebook" row and switches between the list and the connect card; a new
     * AccountAdapter is set each time, so the list shows the current rows.
     */
    private void get_facebook_accounts() {

        // Call the SqliteDatabase Constructor, then read the facebook accounts
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        List<Account> facebook_accounts = mDatabase.get_accounts("facebook");

        // Example: one stored row shows the list and the top button and hides the card; zero rows
        // does the reverse.
        if (facebook_accounts.size() > 0) {

            Log.i("CHECKER: ", "accounts detected..." + facebook_accounts.size());

            btn_connect_facebook_top.setVisibility(View.VISIBLE);
            recyclerView_facebook_accounts.setVisibility(View.VISIBLE);
            card_connect_facebook.setVisibility(View.GONE);

            AccountAdapter mAdapter = new AccountAdapter(getActivity(), facebook_accounts);
            recyclerView_facebook_accounts.setAdapter(mAdapter);

        } else {
            Log.i("CHECKER: ", "accounts not detected..." + facebook_accounts.size());
            recyclerView_facebook_accounts.setVisibility(View.GONE);
            btn_connect_facebook_top.setVisibility(View.GONE);
            card_connect_facebook.setVisibility(View.VISIBLE);

        }
    }

    private void get_shareable_accounts() {

        // Call the SqliteDatabase Constructor, then read the shareable accounts
        mDatabase = new SqliteDatabase(getActivity());

        // Reads the rows from get_shareable_accounts and logs how many came back.
        List<Account> facebook_accounts = mDatabase.get_shareable_accounts();

        if (facebook_accounts.size() > 0) {

            Log.i("SHAREABLE_ACCOUNTS: ", "accounts detected..." + facebook_accounts.size());

            AccountAdapter mAdapter = new AccountAdapter(getActivity(), facebook_accounts);

        } else {

            Log.i("SHAREABLE_ACCOUNTS: ", "accounts NOT detected...");

        }
    }

    /**
     * Asks /me/accounts, using the current access token that fb_login has just set, for the pages
     * the user manages, and stores each as a facebook row whose owner is user_id.
     */
    private void get_and_save_facebook_pages(final String user_id) {

        Log.i("FACEBOOK_PAGES: ", "method called...");

        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/accounts",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        try {
                            // If the response has no "data" array, the JSONException is caught
                            // below and no page is saved. A failed request has no object and no
                            // page either.
                            JSONArray jsonArray = response.getJSONObject() == null ? null : response.getJSONObject().getJSONArray("data");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                // Each page is parsed in its own try, so a page missing a field is
                                // skipped while the others are still saved.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = null;
                                    try {
                                        obj = jsonArray.getJSONObject(i);
                                        String page_id = obj.getString("id");
                                        String page_name = obj.getString("name");
                                        String page_category = obj.getString("category");
                                        String page_access_token = obj.getString("access_token");

                                        // Same nested picture, data, url path as the profile
                                        // request.
                                        String profilePicUrl = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                                        Log.i("FACEBOOK_PAGES_ID: ", page_id+" "+page_name+" "+page_category+" "+profilePicUrl);

                                        // Check if account exist in db
                                        boolean check_if_account_avail = check_if_account_exist(page_id, "facebook");

                                        // A stored page gets its new page token and name, with an
                                        // empty expiry.
                                        if (check_if_account_avail) {
                                            update_account(page_id, page_access_token, "", page_name);
                                            Log.i("FACEBOOK_LOGIN", "access token updated");
                                        } else {
                                            // Set the account
                                            set_account(page_id, profilePicUrl, page_name, page_access_token, "facebook", page_category, "false", user_id, "");
                                            Log.i("FACEBOOK_LOGIN", ""+user_id);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            // GET THE ACCOUNTS AFTER ADDING PAGES, also the profile of a user
                            // without pages
                            get_facebook_accounts();
                        } catch(JSONException e) {

                            e.printStackTrace();

                        }
                    }

                });

        Bundle parameters = new Bundle();
        // access_token here is each page's own token, which is stored as that page row's token.
        parameters.putString("fields", "id,name,access_token,picture,category");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //  RECYCLER CLICK
    private void initRecyclerClick() {

        // Reads the database id and account type from the tapped row's views and only logs them.
        ItemClickSupport.addTo(recyclerView_facebook_accounts).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // The row layout from AccountAdapter must contain tv_database_id and
                // tv_account_type, or findViewById returns null and getText throws.
                TextView tv_database_id = (TextView) v.findViewById(R.id.tv_database_id);
                String database_id      = tv_database_id.getText().toString();

                TextView tv_account_type   = (TextView) v.findViewById(R.id.tv_account_type);
                String account_type        = tv_account_type.getText().toString();

                Log.i("RECYCLERCLICK", "id: "+database_id+" category: "+account_type);

            }
        });

    }

    // Facebook Callback Manager
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both Facebook logins report back here. callbackmanager is only set once fb_login has
        // run in this fragment; a recreated fragment has none.
        if (callbackmanager != null) {
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Upgrade account
    private void alert_upgrade_account() {

        // Offers the plans screen once the account limit of start_auth or the label's handler is
        // reached.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(getResources().getString(R.string.account_limit_reached));

        alertDialogBuilder
                .setMessage(getResources().getString(R.string.account_limit_reached_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.show_plans),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Method to check prices
                        ((ChooseAccountsActivity)getActivity()).get_prices();
                    }
                })

                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Closes the dialog without any further action.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
