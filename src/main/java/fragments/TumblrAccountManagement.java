/*
 * Lists the Tumblr accounts stored in the local SQLite database and sends the user to
 * Tumblr_Login_Activity to connect another. Login and saving happen in that activity. This
 * fragment re-reads the "tumblr" rows in onCreateView and again in onResume, so accounts added
 * there appear when the user comes back. Before opening the login, start_auth checks the plan type
 * and the Tumblr counter in shared preferences and may show an upgrade dialog instead.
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
import com.telritix.tinis.Tumblr_Login_Activity;

import dataadapter.AccountAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.util.List;

public class TumblrAccountManagement extends Fragment {


    /**
     * Holds the "tumblr" account list. It is bound in onCreateView and rebound on every resume.
     */
    RecyclerView recyclerView_dropbox_accounts;

    Button btn_connect_tumblr_top;
    Button btn_connect_tumblr;
    CardView card_connect_tumbrl;
    private SqliteDatabase mDatabase;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    public TumblrAccountManagement() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the argument bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static TumblrAccountManagement newInstance(String param1, String param2) {
        TumblrAccountManagement fragment = new TumblrAccountManagement();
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
        View view = inflater.inflate(R.layout.fragment_tumblr_account_management, container, false);

        btn_connect_tumblr_top = (Button) view.findViewById(R.id.btn_add_tumblr_account_top);
        btn_connect_tumblr = (Button) view.findViewById(R.id.btn_add_tumblr_account);
        card_connect_tumbrl = (CardView) view.findViewById(R.id.card_connect_tumblr);



        // Both connect buttons run the same check. The top one is visible only when at least one
        // account is listed.
        btn_connect_tumblr_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                start_auth();

            }
        });

        btn_connect_tumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start_auth();
            }
        });

        recyclerView_dropbox_accounts = (RecyclerView) view.findViewById(R.id.recyclerview_tumblr_accounts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView_dropbox_accounts.setLayoutManager(linearLayoutManager);
        recyclerView_dropbox_accounts.setHasFixedSize(true);

        // Must run after the views are looked up, because get_tumblr_accounts sets their
        // visibility.
        initTumblrAccounts();
        initRecyclerClick();

        return view;


    }


    /**
     * VIP or Premium plans always open the login activity. For any other plan, a Tumblr counter of
     * 0 opens it and a counter of 1 or more shows the upgrade dialog. This fragment only reads
     * that counter and never changes it.
     */
    private void start_auth() {

        String account_type = SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getAccountType();
        if (account_type.contains("VIP")) {
            Intent open_dropbox_login = new Intent(getActivity(), Tumblr_Login_Activity.class);

            startActivity(open_dropbox_login);
        } else if (account_type.contains("Premium")) {
            Intent open_dropbox_login = new Intent(getActivity(), Tumblr_Login_Activity.class);

            startActivity(open_dropbox_login);
        } else {

            if (SharedPrefManagerNew.getInstance(FacebookSdk.getApplicationContext()).getTumblrAccountCounter() < 1) {

                Intent open_dropbox_login = new Intent(getActivity(), Tumblr_Login_Activity.class);
                startActivity(open_dropbox_login);
            } else {

                alert_upgrade_account();
            }

        }


    }


    private void initTumblrAccounts() {

        get_tumblr_accounts();
    }

    /**
     * Reads every "tumblr" row. With one or more rows it shows the list and the top button and
     * hides the connect card. With zero rows it does the reverse.
     */
    private void get_tumblr_accounts() {

        // Uses the activity as context, so this must run while the fragment is attached, as it
        // does in onCreateView and onResume.
        mDatabase = new SqliteDatabase(getActivity());

        List<Account> dropbox_accounts = mDatabase.get_accounts("tumblr");

        if (dropbox_accounts.size() > 0) {

            Log.i("CHECKER: ", "accounts detected..." + dropbox_accounts.size());
            btn_connect_tumblr_top.setVisibility(View.VISIBLE);
            recyclerView_dropbox_accounts.setVisibility(View.VISIBLE);
            card_connect_tumbrl.setVisibility(View.GONE);
            AccountAdapter mAdapter = new AccountAdapter(getActivity(), dropbox_accounts);
            recyclerView_dropbox_accounts.setAdapter(mAdapter);
        } else {

            Log.i("CHECKER: ", "accounts not detected..." + dropbox_accounts.size());
            recyclerView_dropbox_accounts.setVisibility(View.GONE);
            btn_connect_tumblr_top.setVisibility(View.GONE);
            card_connect_tumbrl.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Reads the row's database id and type from text views inside the row layout and only logs
     * them.
     */
    private void initRecyclerClick() {
        ItemClickSupport.addTo(recyclerView_dropbox_accounts).setOnItemClickListener(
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
     * Refreshes the list after returning from Tumblr_Login_Activity, so an account saved there
     * shows up without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("ONRESUMECHECK", "on resume in drobox fragement called");
        get_tumblr_accounts();


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The positive button casts the hosting activity to ChooseAccountsActivity, so this dialog
     * needs that activity as its host. Because the dialog is not cancelable, the user must pick
     * "show plans" or "cancel".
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
