/*
 * Lists the LinkedIn accounts stored in the local SQLite database and adds or refreshes them
 * through the LinkedIn SDK sign-in. Both add buttons go through the same plan check as the other
 * account screens, then start SDK authentication. The SDK's result is delivered via
 * onActivityResult, which must be forwarded to LISessionManager. On success, the profile is
 * requested and saved or updated; the counters are raised only for a new profile. The companies
 * the user administers are then listed, one details request is sent per company, and each company
 * is saved as a "Company Page" row linked to the profile's id.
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
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.telritix.tinis.ChooseAccountsActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LinkedinAccountManagement#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LinkedinAccountManagement extends Fragment {

    /**
     * Empty-state card, visible only while no LinkedIn account is stored.
     */
    CardView card_connect_linkedin;
    Button btn_add_account;
    /**
     * Second add button, visible only while at least one account is listed.
     */
    Button btn_add_account_top;
    /**
     * List of stored LinkedIn rows, both profiles and company pages.
     */
    RecyclerView recyclerView_facebook_accounts;
    private SqliteDatabase mDatabase;

    /**
     * Profile request whose field selector asks for id, names and picture URLs; the response keys
     * read later are id, firstName, lastName and pictureUrl.
     */
    String profil_info_url = "https://api.linkedin.com/v1/people/~:(id,first-name,last-name,public-profile-url,picture-url,picture-urls::(original))";
    /**
     * Lists only the companies the signed-in user administers; each entry's id and name drive
     * get_company_pages.
     */
    String company_info_url = "https://api.linkedin.com/v1/companies?format=json&is-company-admin=true";
    String host_get_company_logo = "https://api.linkedin.com/v1/companies/";
    String host_end_get_comany_logo = ":(id,name,ticker,description,logo-url)?format=json";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Must stay public with no arguments, because the framework re-creates fragments through this
     * constructor.
     */
    public LinkedinAccountManagement() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LinkedinAccountManagement.
     */
    public static LinkedinAccountManagement newInstance(String param1, String param2) {
        // Arguments go into the bundle so they survive re-creation of the fragment.
        LinkedinAccountManagement fragment = new LinkedinAccountManagement();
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
        View view = inflater.inflate(R.layout.fragment_linkedin_account_management, container, false);
        card_connect_linkedin = (CardView)  view.findViewById(R.id.card_connect_linkedin);
        btn_add_account = (Button) view.findViewById(R.id.btn_add_linkedin_account);
        btn_add_account_top = (Button) view.findViewById(R.id.btn_add_linkedin_account_top);

        btn_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_auth();
            }
        });

        btn_add_account_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_auth();
            }
        });

        recyclerView_facebook_accounts = (RecyclerView)  view.findViewById(R.id.recyclerview_linkedin_accounts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView_facebook_accounts.setLayoutManager(linearLayoutManager);
        // The list's own size does not depend on its adapter's contents, so RecyclerView can skip
        // relayouts.
        recyclerView_facebook_accounts.setHasFixedSize(true);

        // Both calls need recyclerView_facebook_accounts, assigned above.
        initLinkedinAccounts();
        initRecyclerClick();

        return view;
    }

    private void start_auth(){
        // Plans are matched by substring: any type containing "VIP" or "Premium" may sign in
        // without limit.
        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();
        if(account_type.contains("VIP")) {
            linkedin_login();
        }else if (account_type.contains("Premium")){
            linkedin_login();

        }else if (SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getLinkedinAccountCounter() < 1 ){
            // Other plans may sign in only while the LinkedIn counter is 0; at 1 or more the
            // upgrade dialog opens instead.
            linkedin_login();
        }else{
            alert_upgrade_account();
        }

    }

    private void initLinkedinAccounts(){
        get_linkedin_accounts();
    }


    private void linkedin_login(){

        if (LISessionManager.getInstance(FacebookSdk.getApplicationContext()).getSession() != null){

            Log.i("LINKEDIN_LOGIN", "session cleared: " );
            LISessionManager.getInstance(FacebookSdk.getApplicationContext());
        }

        // Starts SDK authentication with the three scopes from buildScope; the AuthListener fires
        // only after onActivityResult has passed the sign-in result to LISessionManager.
        LISessionManager.getInstance(FacebookSdk.getApplicationContext()).init(getActivity(), buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                // Authentication was successful.  You can now do
                // other calls with the SDK.

                final String token = LISessionManager.getInstance(FacebookSdk.getApplicationContext()).getSession().getAccessToken().getValue();
                // Expiry is kept as the SDK's long value turned into a decimal string, e.g.
                // 1500000000000 becomes "1500000000000", since the stored Account fields are
                // strings.
                long token_expires = LISessionManager.getInstance(FacebookSdk.getApplicationContext()).getSession().getAccessToken().getExpiresOn();
                final String s_token_expires = String.valueOf(token_expires);
                Log.i("LINKEDIN_LOGIN", "token_expires: " + s_token_expires);

                APIHelper apiHelper = APIHelper.getInstance(FacebookSdk.getApplicationContext());
                // Issued only inside onAuthSuccess, so the session's token is in place for the
                // request.
                apiHelper.getRequest(getActivity(), profil_info_url, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {

                        Log.i("LINKEDIN_LOGIN", "image_url: " + apiResponse.toString());

                        try {
                            JSONObject jsonObject = apiResponse.getResponseDataAsJson();
                            // getString throws JSONException if any of id, firstName or lastName
                            // is missing. In that case nothing is saved and no company pages are
                            // fetched. A profile without a picture has no pictureUrl: its image
                            // is empty.
                            String user_id = jsonObject.getString("id");
                            Log.i("LINKEDIN_LOGIN", "id: " + user_id);
                            String first_name = jsonObject.getString("firstName");
                            Log.i("LINKEDIN_LOGIN", "first_name: " + first_name);
                            String last_name = jsonObject.getString("lastName");
                            Log.i("LINKEDIN_LOGIN", "last_name: " + last_name);
                            String image_url = jsonObject.optString("pictureUrl");
                            Log.i("LINKEDIN_LOGIN", "image_url: " + image_url);

                            // A profile already stored only gets its token, expiry and full name
                            // refreshed. A new one is inserted as category "Profile", owned by its
                            // own id, with an empty token secret.
                            boolean account_exist = check_if_account_exist(user_id, "linkedin");

                            if(account_exist){
                                Log.i("LINKEDIN_LOGIN", "UPDATE ACCOUNT: ");
                                update_account(user_id,token,s_token_expires, first_name+" "+last_name);
                            }else{
                                set_account(user_id, image_url, first_name+" "+last_name,token, "linkedin", "Profile", "false", user_id,
                                        "",s_token_expires);

                                // Counters rise only on first insert, so signing in again with the
                                // same profile does not consume plan quota; start_auth reads this
                                // counter.
                                int current_acc_counter = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getLinkedinAccountCounter();
                                SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setLinkedinAccountCounter(current_acc_counter + 1);

                                int current_acc_counter_total = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTotalAccountCoutner();
                                SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);

                            }
                            // Runs for both new and existing profiles, so company pages are
                            // refreshed on every sign-in; a JSON error above skips it.
                            get_company_pages(token,s_token_expires, user_id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError liApiError) {
                        // Failure is only logged; nothing is stored and the list is unchanged.
                        Log.i("LINKEDIN_LOGIN", "error_api: " + liApiError.toString());
                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
                Log.i("LINKEDIN_LOGIN", "error_auth: " + error.toString());
            }
        }, true);
    }

    /**
     * True exactly when findAccount returns a row for this id and network name.
     */
    private boolean check_if_account_exist(String sever_id, String social_network_name){
        Log.i("FACEBOOK_LOGIN", "CHECKING ACCOUNT");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        Boolean account_exist = false;
        Account account = mDatabase.findAccount(sever_id, social_network_name);
        if (account == null){
            account_exist = false;
        }else{
            account_exist = true;
        }
        return account_exist;
    }

    private void set_account(String server_id, String image_url, String name, String access_token, String social_network_name,
                             String account_category, String share, String page_belongs_to, String token_secret, String token_expires){

        Log.i("CHECKER", "set account");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        // The stored share flag is the literal "false", not the share argument.
        Account newAccount = new Account(server_id, image_url,
                name,access_token, social_network_name,
                account_category, "false", page_belongs_to,
                token_secret,token_expires);
        mDatabase.add_account(newAccount);
        // Refreshing right after each insert makes every new row, including company pages arriving
        // one by one, appear at once.
        get_linkedin_accounts();

    }

    /**
     * No image is passed, so a repeat sign-in does not send a new picture or logo to the database.
     */
    private void update_account(String server_id,String access_token,String token_expires, String name){

        Log.i("CHECKER", "update account");
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        mDatabase.updateFacebookAccount(server_id,access_token,token_expires,name);
    }

    private void get_linkedin_accounts(){

        // Uses the application context, while the adapter below uses the activity.
        mDatabase = new SqliteDatabase(FacebookSdk.getApplicationContext());
        List<Account> twitter_accounts = mDatabase.get_accounts("linkedin");
        // Exactly one of the list and the empty-state card is visible: the list and top button
        // with accounts, the card alone without.
        if (twitter_accounts.size()>0) {
            Log.i("CHECKER: ", "accounts detected..."+twitter_accounts.size());
            btn_add_account_top.setVisibility(View.VISIBLE);
            recyclerView_facebook_accounts.setVisibility(View.VISIBLE);
            card_connect_linkedin.setVisibility(View.GONE);
            // specify an adapter
            AccountAdapter mAdapter = new AccountAdapter(getActivity(), twitter_accounts);
            // A fresh adapter is built on each refresh rather than updating the old one.
            recyclerView_facebook_accounts.setAdapter(mAdapter);

        }else{
            Log.i("CHECKER: ", "accounts not detected..."+twitter_accounts.size());
            recyclerView_facebook_accounts.setVisibility(View.GONE);
            card_connect_linkedin.setVisibility(View.VISIBLE);
            btn_add_account_top.setVisibility(View.GONE);
        }
    }

    private void get_shareable_accounts(){
        mDatabase = new SqliteDatabase(getActivity());
        List<Account> facebook_accounts = mDatabase.get_shareable_accounts();
        if (facebook_accounts.size()>0) {
            Log.i("SHAREABLE_ACCOUNTS: ", "accounts detected..."+facebook_accounts.size());

            final AccountAdapter mAdapter = new AccountAdapter(getActivity(), facebook_accounts);
        }else{
            Log.i("SHAREABLE_ACCOUNTS: ", "accounts NOT detected...");
        }
    }

    /**
     * Uses the token and expiry from the profile sign-in for every company row, and user_id as
     * each row's owner.
     */
    private void get_company_pages(final String token, final String token_expires, final String user_id){
        APIHelper apiHelper = APIHelper.getInstance(FacebookSdk.getApplicationContext());
        apiHelper.getRequest(FacebookSdk.getApplicationContext(), company_info_url, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {

                Log.i("LINKEDIN_LOGIN", "companies: " + apiResponse.toString());

                try {
                    JSONObject jsonObject = apiResponse.getResponseDataAsJson();
                    // getJSONArray throws JSONException when "values" is absent, which lands in
                    // the outer catch, so no company is saved.
                    JSONArray jsonArray = jsonObject.getJSONArray("values");
                    // With an empty array, no detail requests are sent and the list is not
                    // refreshed here.
                    if (jsonArray != null && jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Kept final so each detail listener captures its own company's id and
                            // name from this iteration.
                            final String id = obj.getString("id");
                            final String company_name = obj.getString("name");
                            Log.i("LINKEDIN_LOGIN", "company_ID: " + id);
                            Log.i("LINKEDIN_LOGIN", "company_NAME: " + company_name);

                            APIHelper apiHelper = APIHelper.getInstance(FacebookSdk.getApplicationContext());
                            // One asynchronous request per company; their replies may arrive in
                            // any order.
                            apiHelper.getRequest(FacebookSdk.getApplicationContext(), host_get_company_logo + id + host_end_get_comany_logo, new ApiListener() {
                                @Override
                                public void onApiSuccess(ApiResponse apiResponse) {

                                    Log.i("LINKEDIN_LOGIN", "company_details: " + apiResponse.toString());

                                    JSONObject responseDataAsJson = apiResponse.getResponseDataAsJson();

                                    try {
                                        // A company without a logo has no logoUrl: its image is
                                        // empty.
                                        String img_url = responseDataAsJson.isNull("logoUrl") ? "" : responseDataAsJson.getString("logoUrl");
                                        Log.i("LINKEDIN_LOGIN", "image_URL: " + img_url);

                                        // Company rows are matched by company id under "linkedin".
                                        // Existing ones get the new token, expiry and name; new
                                        // ones are inserted as "Company Page" with the profile's
                                        // id as owner. The plan counters are not changed for
                                        // companies.
                                        boolean check_if_account_avail = check_if_account_exist(id, "linkedin");
                                        if (check_if_account_avail == true){
                                            update_account(id,token,token_expires,company_name);
                                        }else{
                                            set_account(id,img_url,company_name,token,"linkedin","Company Page","false",user_id,"",token_expires);
                                            Log.i("LINKEDIN_LOGIN", "company_ADDED: " + id);
                                        }

                                    } catch (JSONException e) {
                                        // A parse error here skips only this company; the others
                                        // are handled by their own callbacks.
                                        e.printStackTrace();
                                        Log.i("LINKEDIN_LOGIN", "ERROR_JSON: " + e.toString());
                                    }
                                }

                                @Override
                                public void onApiError(LIApiError liApiError) {
                                    Log.i("LINKEDIN_LOGIN", "ERROR_API_C_DETAILS: " + liApiError.toString());
                                }
                            });
                        }

                        // Called after all detail requests have been sent; rows saved later show
                        // up through the refresh inside set_account.
                        get_linkedin_accounts();

                    }
                } catch (JSONException e) {
                    // Raised when "values", or an id or name in the list, is missing. The loop
                    // stops there, so later companies are not requested.
                    e.printStackTrace();
                    Log.i("LINKEDIN_LOGIN", "ERROR_1: " + e.toString());
                }
            }

            @Override
            public void onApiError(LIApiError liApiError) {
                // Failure of the company list is only logged; the profile saved earlier remains.
                Log.i("LINKEDIN_LOGIN", "error_api_2: " + liApiError.toString());
            }
        });
    }

    private void initRecyclerClick(){
        // The row's database id and type are read back from its TextViews, not by position; the
        // handler only logs them.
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
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the sign-in result to the SDK, which completes authentication and calls the
        // AuthListener given in linkedin_login.
        LISessionManager.getInstance(FacebookSdk.getApplicationContext()).onActivityResult(getActivity(), requestCode, resultCode, data);

    }

    /**
     * Scopes requested at sign-in: basic profile read, share write, and company admin read/write.
     */
    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE, Scope.RW_COMPANY_ADMIN);
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it; its texts come from string
     * resources.
     */
    private void alert_upgrade_account(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.account_limit_reached));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.account_limit_reached_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.show_plans),new DialogInterface.OnClickListener() {
                    // Requires the host activity to be a ChooseAccountsActivity; any other host
                    // throws ClassCastException here.
                    public void onClick(DialogInterface dialog,int id) {
                        ((ChooseAccountsActivity)getActivity()).get_prices();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Closes the dialog without changing any stored state.
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
