/*
 * Lists the Pinterest profiles and boards stored in the local SQLite database and lets the user
 * connect another Pinterest account through the shared PDKClient. Either connect button runs
 * start_auth, which checks the plan type and the Pinterest counter in shared preferences and then
 * either logs in or shows an upgrade dialog. After a login succeeds, the user's profile is saved
 * or updated as a "Profile" row, and each of the user's boards is saved or updated as a "Board"
 * row linked to that user id. Every insert re-reads the "pinterest" rows and rebinds the list.
 * onActivityResult hands the OAuth result back to the client.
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
import com.pinterest.android.pdk.PDKBoard;
import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKException;
import com.pinterest.android.pdk.PDKResponse;
import com.telritix.tinis.ChooseAccountsActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class PinterestAccountManagement extends Fragment {

    RecyclerView recyclerview_pinterest_accounts;

    String image_url_user = "";

    Button btn_connect_pinterest_top;
    Button btn_connect_pinterest;
    CardView card_connect_pinterest;
    /**
     * Each database helper below assigns a new SqliteDatabase here before using it, so no method
     * depends on an instance left by an earlier call.
     */
    private SqliteDatabase mDatabase;

    /**
     * Set up in onCreate. The login, board and OAuth-result paths rely on this configuration
     * having run first.
     */
    private PDKClient pdkClient;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Fields requested for the user's boards. The board loop reads only the id, name and image
     * from each result.
     */
    private static final String BOARD_FIELDS = "id,name,description,creator,image,counts,created_at";
    /**
     * Fields requested in the profile lookup. Only the image is used from that reply, to fill
     * image_url_user.
     */
    private final String USER_FIELDS = "id,image,first_name,last_name";

    TwitterAuthClient twitterAuthClient;
    TwitterSession twitterSession;
    private String mParam1;
    private String mParam2;

    public PinterestAccountManagement() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the argument bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static PinterestAccountManagement newInstance(String param1, String param2) {
        PinterestAccountManagement fragment = new PinterestAccountManagement();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // configureInstance sets up the client that PDKClient.getInstance() returns later in this
        // class, so it has to run here, before any button or activity result can reach those
        // calls.
        pdkClient = PDKClient.configureInstance(getActivity(), getResources().getString(R.string.pinterest_app_id));
        pdkClient.onConnect(getActivity());

        // for debugging purposes we turn on debug mode. Set this to false in production
        PDKClient.setDebugMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pinterest_account_management, container, false);

        btn_connect_pinterest_top = (Button) view.findViewById(R.id.btn_add_pinterest_account_top);
        btn_connect_pinterest = (Button) view.findViewById(R.id.btn_add_pinterest_account);

        card_connect_pinterest = (CardView) view.findViewById(R.id.card_connect_pinterest);


        // Both connect buttons run the same check and login. The top one is visible only once at
        // least one account is listed.
        btn_connect_pinterest_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                start_auth();
            }
        });

        btn_connect_pinterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start_auth();
            }
        });

        recyclerview_pinterest_accounts = (RecyclerView) view.findViewById(R.id.recyclerview_pinterest_accounts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerview_pinterest_accounts.setLayoutManager(linearLayoutManager);
        recyclerview_pinterest_accounts.setHasFixedSize(true);

        // Must run after the buttons, card and recycler are looked up, because
        // get_pinterest_boards sets the visibility of each of them.
        initPinterestBoards();
        initRecyclerClick();

        return view;
    }


    /**
     * VIP or Premium plans may connect any number of accounts. For any other plan the stored
     * Pinterest counter decides: with a counter of 0 the login starts, and with a counter of 1 or
     * more the upgrade dialog is shown instead.
     */
    private void start_auth() {

        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();
        if (account_type.contains("VIP")) {
            pinterest_login();
        } else if (account_type.contains("Premium")) {
            pinterest_login();
        } else {

            if (SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getPinterstAccountCoutner() < 1) {

                pinterest_login();
            } else {

                alert_upgrade_account();


            }

        }


    }


    /**
     * Logs in with read and write scopes. On success it starts two independent requests, one for
     * the profile image and one for the boards, and writes the results to the database as they
     * arrive.
     */
    private void pinterest_login() {

        // Clears any current session so that the login flow runs for this click.
        pdkClient.logout();

        final List<String> scopes_twitter = new ArrayList<String>();
        scopes_twitter.add("read_public");
        scopes_twitter.add("write_public");


        pdkClient.login(getActivity(), scopes_twitter, new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {

                final String access_token = pdkClient.getAccessToken();

                // The display name is the first and last name joined by one space, e.g. "Ann" and
                // "Lee" give "Ann Lee".
                final String user_name = response.getUser().getFirstName() + " " + response.getUser().getLastName();
                Log.i("PINTEREST_LOGIN", "user_name: " + user_name);
                final String user_id = response.getUser().getUid();
                Log.i("PINTEREST_LOGIN", "user_id: " + user_id);

                // A second request, limited to USER_FIELDS, only to get the profile image. Every
                // outcome of it still saves or updates the profile row.
                PDKClient.getInstance().getUser(user_id, USER_FIELDS, new PDKCallback() {
                    @Override
                    public void onSuccess(PDKResponse response) {

                        image_url_user = response.getUser().getImageUrl();

                        // A null or empty image URL takes the branch below, which stores the same
                        // row with an empty image instead.
                        if (image_url_user != null && !image_url_user.equalsIgnoreCase("")) {

                            boolean account_exist = check_if_account_exist(user_id, "pinterest");
                            // Only a first-time profile raises the Pinterest and total counters,
                            // each by one (e.g. 0 becomes 1, which then blocks a non-VIP,
                            // non-Premium plan in start_auth). A repeat login only refreshes the
                            // token and name. Boards never change the counters.
                            if (!account_exist) {
                                set_account(user_id, image_url_user, user_name, access_token, "pinterest", "Profile", "false", user_id, "", "");
                                int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getPinterstAccountCoutner();
                                SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setPinterestAccountCounter(current_acc_counter + 1);
                                int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                                SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);

                            } else {

                                update_account(user_id, access_token, "", user_name);

                            }

                        } else {

                            boolean account_exist = check_if_account_exist(user_id, "pinterest");
                            if (!account_exist) {
                                set_account(user_id, "", user_name, access_token, "pinterest", "Profile", "false", user_id, "", "");
                                int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getPinterstAccountCoutner();
                                SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setPinterestAccountCounter(current_acc_counter + 1);
                                int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                                SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);

                            } else {

                                update_account(user_id, access_token, "", user_name);

                            }
                        }


                    }

                    // If the image lookup fails, the account is still stored or updated, with an
                    // empty image URL.
                    @Override
                    public void onFailure(PDKException exception) {

                        Log.i("PINTEREST_LOGIN", "error loading image");
                        boolean account_exist = check_if_account_exist(user_id, "pinterest");
                        if (!account_exist) {
                            set_account(user_id, "", user_name, access_token, "pinterest", "Profile", "false", user_id, "", "");
                            int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getPinterstAccountCoutner();
                            SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setPinterestAccountCounter(current_acc_counter + 1);
                            int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                            SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);

                        } else {

                            update_account(user_id, access_token, "", user_name);

                        }
                    }
                });


                // Called right after the profile request is issued, without waiting for it, so
                // board rows may be written before or after the profile row.
                fetch_user_boards(user_id, access_token);
            }

            @Override
            public void onFailure(PDKException exception) {
                // A failed login is only logged; nothing is stored and the counters stay
                // unchanged.
                Log.i("PINTEREST_LOGIN", "ERROR: " + exception.getDetailMessage().toString());
            }
        });

    }


    /**
     * Each board is stored as its own "pinterest" row keyed by the board id, with category "Board"
     * and page_belongs_to set to the owning user id. A board already present only gets its token
     * and name refreshed.
     */
    private void fetch_user_boards(final String belongs_to_userID, final String token) {

        PDKClient.getInstance().getMyBoards(BOARD_FIELDS, new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {

                List<PDKBoard> my_boards = response.getBoardList();

                for (PDKBoard board : my_boards) {
                    String board_id = board.getUid();
                    Log.i("PINTEREST_LOGIN", "board_id: " + board_id);
                    String board_name = board.getName();
                    Log.i("PINTEREST_LOGIN", "board_name: " + board_name);
                    String board_image = board.getImageUrl();

                    // Board ids and user ids are looked up together under the "pinterest" network
                    // name.
                    boolean account_exist = check_if_account_exist(board_id, "pinterest");
                    if (!account_exist) {
                        set_account(board_id, board_image, board_name, token, "pinterest", "Board", "false", belongs_to_userID, "", "");

                    } else {

                        update_account(board_id, token, "", board_name);


                    }

                }
            }

            @Override
            public void onFailure(PDKException exception) {
                Log.i("PINTEREST_LOGIN", "error loading image");
            }
        });

        // Runs as soon as the board request is issued, which may be before its callback fires.
        // Each new row added by set_account triggers another refresh.
        get_pinterest_boards();

    }


    private void initPinterestBoards() {

        get_pinterest_boards();

    }


    /**
     * Reads every "pinterest" row, both profiles and boards. With one or more rows it shows the
     * list and the top button and hides the connect card. With zero rows it does the reverse.
     */
    private void get_pinterest_boards() {


        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        List<Account> tumblr_accounts = mDatabase.get_accounts("pinterest");

        if (tumblr_accounts.size() > 0) {

            Log.i("CHECKER: ", "accounts detected..." + tumblr_accounts.size());
            btn_connect_pinterest_top.setVisibility(View.VISIBLE);
            recyclerview_pinterest_accounts.setVisibility(View.VISIBLE);
            card_connect_pinterest.setVisibility(View.GONE);
            AccountAdapter mAdapter = new AccountAdapter(getActivity(), tumblr_accounts);
            recyclerview_pinterest_accounts.setAdapter(mAdapter);
        } else {

            Log.i("CHECKER: ", "accounts not detected..." + tumblr_accounts.size());
            recyclerview_pinterest_accounts.setVisibility(View.GONE);
            btn_connect_pinterest_top.setVisibility(View.GONE);
            card_connect_pinterest.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Reads the row's database id and type from text views inside the row layout and only logs
     * them.
     */
    private void initRecyclerClick() {
        ItemClickSupport.addTo(recyclerview_pinterest_accounts).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        TextView tv_database_id = (TextView) v.findViewById(R.id.tv_database_id);
                        String database_id = tv_database_id.getText().toString();
                        TextView tv_account_type = (TextView) v.findViewById(R.id.tv_account_type);
                        String account_type = tv_account_type.getText().toString();
                        Log.i("RECYCLERCLICK", "id: " + database_id + " category: " + account_type);


                    }
                }

        );

    }


    /**
     * Builds an Account from the arguments, with the share value stored as "false", inserts it,
     * and then refreshes the list so the new row appears.
     */
    private void set_account(String server_id, String image_url, String name, String access_token, String social_network_name, String account_category, String share, String page_belongs_to, String token_secret, String token_expires) {

        Log.i("CHECKER", "set account");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        Account newAccount = new Account(server_id, image_url, name, access_token, social_network_name, account_category, "false", page_belongs_to, token_secret, token_expires);
        mDatabase.add_account(newAccount);
        get_pinterest_boards();

    }


    /**
     * Every caller in this class passes an empty expiry and a fresh token, so a repeat login
     * overwrites the stored token and name.
     */
    private void update_account(String server_id, String access_token, String token_expires_at, String username) {
        Log.i("CHECKER", "update account");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        mDatabase.updateFacebookAccount(server_id, access_token, token_expires_at, username);

    }


    /**
     * An account exists when findAccount returns a non-null row for this id and network name.
     */
    private boolean check_if_account_exist(String sever_id, String social_network_name) {

        Log.i("FACEBOOK_LOGIN", "CHECKING ACCOUNT");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());

        Boolean account_exist = false;
        Account account = mDatabase.findAccount(sever_id, social_network_name);
        if (account == null) {

            account_exist = false;
        } else {
            account_exist = true;
        }

        return account_exist;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // this is necessary for oauth callback
        PDKClient.getInstance().onOauthResponse(requestCode, resultCode, data);
    }


    /**
     * The positive button casts the hosting activity to ChooseAccountsActivity, so this dialog
     * needs that activity as its host. Because the dialog is not cancelable, the user must pick
     * one of the two buttons.
     */
    private void alert_upgrade_account() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.account_limit_reached));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.account_limit_reached_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.show_plans), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        ((ChooseAccountsActivity) getActivity()).get_prices();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();


    }
}
