/*
 * Shows the user's Instagram accounts stored in the local SQLite database and lets them start
 * adding another. onCreateView inflates the layout, wires both add buttons to start_auth, sets up
 * the list and fills it. onResume fills the list again, so accounts saved while
 * InstagramLoginActivity was open appear on return. start_auth checks the plan type from shared
 * preferences: VIP or Premium plans go straight to InstagramLoginActivity, other plans do so only
 * while the stored Instagram counter is below 1, and otherwise the upgrade dialog opens.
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
import com.telritix.tinis.InstagramLoginActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link InstagramAccountManagement#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InstagramAccountManagement extends Fragment {

    /**
     * Empty-state card, visible only while no Instagram account is stored.
     */
    CardView card_connect_insta;
    Button btn_connect_insta;
    /**
     * Second add button, visible only while at least one account is listed.
     */
    Button btn_connect_insta_top;
    RecyclerView recyclerview_instagram_accounts;

    TwitterAuthClient twitterAuthClient;
    TwitterSession twitterSession;

    /**
     * Replaced by a new SqliteDatabase on every refresh in get_insta_accounts.
     */
    private SqliteDatabase mDatabase;



    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Must stay public with no arguments, because the framework re-creates fragments through this
     * constructor when restoring them.
     */
    public InstagramAccountManagement() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InstagramAccountManagement.
     */
    public static InstagramAccountManagement newInstance(String param1, String param2) {
        // Values go into the arguments bundle rather than fields, so they survive the framework
        // re-creating the fragment.
        InstagramAccountManagement fragment = new InstagramAccountManagement();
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

        View view = inflater.inflate(R.layout.fragment_instagram_account_management, container, false);

        btn_connect_insta = (Button) view.findViewById(R.id.btn_add_insta_account);
        btn_connect_insta_top = (Button)  view.findViewById(R.id.btn_add_insta_account_top);
        card_connect_insta = (CardView)  view.findViewById(R.id.card_connect_insta);

        btn_connect_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_auth();
            }
        });
        btn_connect_insta_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_auth();
            }
        });

        recyclerview_instagram_accounts = (RecyclerView)  view.findViewById(R.id.recyclerview_instagram_accounts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview_instagram_accounts.setLayoutManager(linearLayoutManager);
        // The list's own size does not depend on its adapter's contents, so RecyclerView can skip
        // a relayout when items change.
        recyclerview_instagram_accounts.setHasFixedSize(true);


        // Both calls need recyclerview_instagram_accounts, which is assigned above, so they cannot
        // move earlier in this method.
        initInstaAccounts();
        initRecyclerClick();

        return view;
    }

    private void start_auth(){
        // Plan names are matched by substring, so a value such as "Premium Yearly" also passes the
        // Premium check.
        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();
        if(account_type.contains("VIP")) {
            Intent open_dropbox_login = new Intent(getActivity(), InstagramLoginActivity.class);
            startActivity(open_dropbox_login);
        }else if (account_type.contains("Premium")){
            Intent open_dropbox_login = new Intent(getActivity(), InstagramLoginActivity.class);
            startActivity(open_dropbox_login);
        }else if (SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getInstaAccountCoutner() < 1 ){

            // Non-VIP, non-Premium plans may add accounts only while the counter is 0; a counter
            // of 1 or more falls through to the dialog.
            Intent open_dropbox_login = new Intent(getActivity(), InstagramLoginActivity.class);
            startActivity(open_dropbox_login);
        }else{
            alert_upgrade_account();
        }
    }

    private void initInstaAccounts(){
        get_insta_accounts();
    }

    private void get_insta_accounts(){

        // Opened with the activity's context, so it requires the fragment to be attached.
        mDatabase = new SqliteDatabase(getActivity());
        List<Account> dropbox_accounts = mDatabase.get_accounts("instagram");
        // Exactly one of the list and the empty-state card is visible: with accounts, the list and
        // top button show and the card hides; with none, the reverse.
        if (dropbox_accounts.size()>0) {
            Log.i("CHECKER: ", "accounts detected..."+dropbox_accounts.size());
            recyclerview_instagram_accounts.setVisibility(View.VISIBLE);
            btn_connect_insta_top.setVisibility(View.VISIBLE);
            card_connect_insta.setVisibility(View.GONE);
            // specify an adapter
            AccountAdapter mAdapter = new AccountAdapter(getActivity(), dropbox_accounts);
            // A fresh adapter is built on each refresh rather than updating the old one.
            recyclerview_instagram_accounts.setAdapter(mAdapter);

        }else{
            Log.i("CHECKER: ", "accounts not detected..."+dropbox_accounts.size());
            recyclerview_instagram_accounts.setVisibility(View.GONE);
            btn_connect_insta_top.setVisibility(View.GONE);
            card_connect_insta.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerClick(){
        // The row's database id and type are read back from its TextViews, not looked up in the
        // adapter's list by position; the handler only logs them.
        ItemClickSupport.addTo(recyclerview_instagram_accounts).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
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
    public void onResume() {
        super.onResume();
        Log.i("ONRESUMECHECK", "on resume in drobox fragement called");
        // Runs after onCreateView on first display too, so the list is loaded twice then.
        get_insta_accounts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. "Show plans" reads the
     * store's prices, then opens UpgradeAccountActivity.
     */
    private void alert_upgrade_account(){
        // The cast in the positive button requires the host activity to be a
        // ChooseAccountsActivity; any other host throws ClassCastException there.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle("Account limit reached");

        // set dialog message
        alertDialogBuilder
                .setMessage("Oh, it seems you reached your social account limit with your current plan. You need to upgrade in order to add more Instagram accounts")
                .setCancelable(false)
                .setPositiveButton("Show plans",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        ((ChooseAccountsActivity)getActivity()).get_prices();
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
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
