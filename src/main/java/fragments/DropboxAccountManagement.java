/*
 * Shows the Dropbox accounts stored in the local SQLite database and lets the user start linking
 * another one. onCreateView binds the views, wires both connect buttons to start_auth and loads
 * the list. onResume loads it again, so returning from DropboxLoginActivity refreshes what is
 * shown. get_dropbox_accounts switches between a list with a top connect button and an empty-state
 * card that holds the other button. start_auth lets VIP and Premium plans add accounts freely;
 * other plans may add one account, after which an upgrade dialog asks the host
 * ChooseAccountsActivity for prices.
 */
package fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.telritix.tinis.DropboxLoginActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.List;

public class DropboxAccountManagement extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    CardView card_connect_dropbox;
    Button btn_connect_dropbox_top;
    Button btn_connect_dropbox;
    RecyclerView recyclerView_dropbox_accounts;
    private SqliteDatabase mDatabase;


    private String mParam1;
    private String mParam2;


    public DropboxAccountManagement() {

    }


    /**
     * Stores both strings in the argument Bundle under ARG_PARAM1 and ARG_PARAM2, which Android
     * keeps when it re-creates the fragment.
     */
    public static DropboxAccountManagement newInstance(String param1, String param2) {
        DropboxAccountManagement fragment = new DropboxAccountManagement();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dropbox_account_management, container, false);

        btn_connect_dropbox_top = (Button) view.findViewById(R.id.btn_add_dropbox_account_top);
        btn_connect_dropbox = (Button) view.findViewById(R.id.btn_add_dropbox_account);
        card_connect_dropbox = (CardView) view.findViewById(R.id.card_connect_dropbox);


        // Both buttons take the same path. Only one of them is visible at a time, depending on
        // whether any account exists.
        btn_connect_dropbox_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_auth();
            }
        });

        btn_connect_dropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_auth();
            }
        });

        //recyclerview
        recyclerView_dropbox_accounts = (RecyclerView)view.findViewById(R.id.recyclerview_dropbox_accounts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView_dropbox_accounts.setLayoutManager(linearLayoutManager);
        recyclerView_dropbox_accounts.setHasFixedSize(true);


        // Must run after all views are bound, because loading the accounts sets their visibility
        // and attaches the adapter.
        initDropboxAccounts();
        initRecyclerClick();

        return view;
    }

    private void start_auth() {
        // Plan names are matched as case-sensitive substrings, so any type containing VIP or
        // Premium skips the limit. getAccountType must not return null, because contains is called
        // on its result.
        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();

        if(account_type.contains("VIP")) {
            Intent open_dropbox_login = new Intent(getActivity(), DropboxLoginActivity.class);
            startActivity(open_dropbox_login);
        } else if(account_type.contains("Premium")){
            Intent open_dropbox_login = new Intent(getActivity(), DropboxLoginActivity.class);
            startActivity(open_dropbox_login);
        }else{
            // Other plans are capped at one Dropbox account. A counter of 0 opens the login
            // screen, while a counter of 1 or more shows the upgrade dialog.
            int accountCount =  SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getDropboxAccountCounter();
            if(accountCount < 1){
                Intent open_dropbox_login = new Intent(getActivity(), DropboxLoginActivity.class);
                startActivity(open_dropbox_login);
            }else{
                alert_upgrade_account();
            }

        }


    }

    private void initDropboxAccounts() {
        get_dropbox_accounts();
    }

    private void get_dropbox_accounts() {
        // Creates a new database helper on each call and replaces the field each time.
        mDatabase = new SqliteDatabase(getActivity());
        List<Account> dropbox_accounts = mDatabase.get_accounts("dropbox");
        // Exactly one connect button is visible: the top one beside a non-empty list, or the card
        // one when the list is empty.
        if(dropbox_accounts.size() > 0) {
            Log.i("CHECKER: ","accounts detected..." + dropbox_accounts.size());
            btn_connect_dropbox_top.setVisibility(View.VISIBLE);
            recyclerView_dropbox_accounts.setVisibility(View.VISIBLE);
            card_connect_dropbox.setVisibility(View.GONE);

            // A fresh adapter is attached on each load, so the list matches the database as of
            // this call.
            AccountAdapter mAdapter = new AccountAdapter(getActivity(),dropbox_accounts);
            recyclerView_dropbox_accounts.setAdapter(mAdapter);

        }else{
            Log.i("CHECKER: ","accounts not detected..." + dropbox_accounts.size());
            btn_connect_dropbox_top.setVisibility(View.GONE);
            recyclerView_dropbox_accounts.setVisibility(View.GONE);
            card_connect_dropbox.setVisibility(View.VISIBLE);
        }
    }
    private void initRecyclerClick() {
        ItemClickSupport.addTo(recyclerView_dropbox_accounts)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Reads values back from the row's views, so the row layout used by
                        // AccountAdapter must contain tv_database_id and tv_account_type. The
                        // click only logs them.
                        TextView tv_database_id = (TextView)v.findViewById(R.id.tv_database_id);
                        String database_id = tv_database_id.getText().toString();

                        TextView tv_account_type = (TextView)v.findViewById(R.id.tv_account_type);
                        String account_type = tv_account_type.getText().toString();



                        Log.i("RECYCLERCLICK", "id: " + database_id + " category: " + account_type);
                    }
                });
    }

    @Override
    public void onResume() {
        // On first display this runs right after onCreateView, so the database is queried twice.
        // On later resumes it picks up any accounts added in the meantime.
        super.onResume();
        Log.i("ONRESUMECHECK","on resume in drobox fragement called");
        get_dropbox_accounts();
    }

    private void alert_upgrade_account() {

        // The dialog cannot be dismissed by back or an outside touch, so the user must pick one of
        // its two buttons.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.account_limit_reached));
        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.account_limit_reached_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.show_plans),new DialogInterface.OnClickListener() {
                    // The cast requires the fragment to be hosted by ChooseAccountsActivity; any
                    // other host throws ClassCastException here.
                    public void onClick(DialogInterface dialog,int id) {

                        ((ChooseAccountsActivity)getActivity()).get_prices();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
