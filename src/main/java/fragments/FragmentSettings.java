/*
 * Builds the settings screen. It shows the signed-in email and the current plan, lists the
 * connected accounts read from the local database, and wires rows to a support email, the FAQ, a
 * price update, adding accounts and logout. onCreateView sets up the views and click handlers.
 * onResume registers a local receiver and reloads the account list, and onPause and onStop remove
 * the receiver again. Tapping the plan row shows a progress bar and starts the price update
 * service, and an intent_open_plans broadcast hides the bar and opens the upgrade screen. Tapping
 * an account row asks for confirmation, then deletes that account and its linked accounts, lowers
 * the stored counters and reloads the list.
 */
package fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritix.tinis.ChooseAccountsActivity;
import com.telritix.tinis.FAQ_Activity;
import com.telritix.tinis.LauncherActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;
import com.telritix.tinis.UpgradeAccountActivity;

import dataadapter.AccountAdapterConnectedAccounts;

import database.SqliteDatabase;

import datamodel.Account;

import helper.ItemClickSupport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import services.UpdatePricesService;

public class FragmentSettings extends Fragment  {

    /**
     * Bundle keys for the two factory arguments; onCreate reads the values back under these same
     * keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RelativeLayout rel_add_account,rel_faq,rel_logout,rel_support,rel_plan;

    TextView tv_email;
    TextView tv_current_plan;
    RecyclerView recyclerView_accounts;
    /**
     * Result of the last database load; get_connected_accounts replaces it on every call, and the
     * delete dialog clears it before reloading.
     */
    List<Account> connected_accounts;

    /**
     * App version name for the support email; it stays null if the package lookup in onCreateView
     * fails, and string concatenation then writes App-Version: null.
     */
    String version;
    /**
     * Stores both strings in the arguments Bundle rather than in fields, so they are kept when the
     * framework recreates the fragment through its empty constructor.
     */
    public static FragmentSettings newInstance(String param1, String param2) {
        FragmentSettings fragment = new FragmentSettings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created without newInstance, and both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Made visible when a price update starts, and hidden again by mMessageReceiver when the plans
     * broadcast arrives.
     */
    ProgressBar prog_update_prices;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

            prog_update_prices = (ProgressBar) view.findViewById(R.id.prog_update_prices);
            recyclerView_accounts= (RecyclerView) view.findViewById(R.id.recyclerview_connected_accounts);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView_accounts.setLayoutManager(linearLayoutManager);
            // Tells RecyclerView that adapter changes do not alter the list's own size, so it can
            // skip asking its parent to lay out again.
            recyclerView_accounts.setHasFixedSize(true);

        // Any failure is swallowed so the screen still opens, and version keeps its previous
        // value, null on a first view.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {

        }

        // Device details are captured once as final locals so the support click handler below can
        // capture them for the email body.
        final int currentapiVersion = Build.VERSION.SDK_INT;
        final String device_model = Build.MODEL;
        final String company = Build.MANUFACTURER;
        final String device_version = Build.VERSION.RELEASE;
        String account_type = SharedPrefManagerNew.getInstance(getActivity()).getAccountType();

        // Maps the plan name to a short code for the support email: Premium gives 2, VIP gives 1
        // and anything else gives 3. Premium is tested first, so a name containing both words,
        // such as VIP Premium, yields 2. account_type must not be null, since contains is called
        // on it.
        String converted_account_type;
        if(account_type.contains("Premium")){
            converted_account_type="2";
        }else{
            if(account_type.contains("VIP")){
                converted_account_type="1";
            }else{
                converted_account_type="3";
            }
        }

        tv_email= (TextView) view.findViewById(R.id.tv_email);
        tv_current_plan = (TextView) view.findViewById(R.id.tv_current_plan);


         // A free account shows Free. An upgraded one shows the plan name, a colon and the
         // subscription end date in the device's long date style.
         if(SharedPrefManagerNew.getInstance(getActivity()).getAccountUpgraded()==false){
             tv_current_plan.setText("Free");
         }else {
             //get subscribed activatd plan
             String end_date=SharedPrefManagerNew.getInstance(getActivity()).getEndDateSub();
             // If the stored end date does not match yyyy-MM-dd HH:mm, it is shown exactly as
             // stored.
             String local_end_date=parseDateToLocal(end_date,getActivity());
             tv_current_plan.setText(account_type + ": " + local_end_date);
         }
        rel_support= (RelativeLayout) view.findViewById(R.id.rel_support);
        // The anonymous listener can only capture effectively final locals, so
        // converted_account_type is copied into this final.
        final String finalConverted_account_type = converted_account_type;
        rel_support.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // ACTION_SENDTO with a mailto URI limits the chooser
                                               // to email apps. The mailto part is empty, so the
                                               // recipient is supplied through EXTRA_EMAIL.
                                               Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                       "mailto","", null));

                                               emailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.brief_desc_of_issue));
                                               // The body leaves blank lines for the user's
                                               // description, then a separator and a bracketed
                                               // block holding the manufacturer, model, SDK level,
                                               // release, app version and plan code.
                                               emailIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.detailed_desc_of_issue)+
                                                       " \n \n \n \n ------------------- \n "+ getActivity().getResources().getString(R.string.dev_information) +":\n [" +
                                               company+": "+device_model+", "+currentapiVersion+": "+device_version+", "+"App-Version: "+version+", "+"Code: "+ finalConverted_account_type + "]");
                                               emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                                               startActivity(Intent.createChooser(emailIntent, "Contact Support"));

                                           }
                                       });



            rel_faq= (RelativeLayout) view.findViewById(R.id.rel_faq);
            rel_faq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i=new Intent(getActivity(), FAQ_Activity.class);
                    startActivity(i);
                }
            });


        rel_plan= (RelativeLayout) view.findViewById(R.id.rel_plan);
        rel_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //start service
                prog_update_prices.setVisibility(View.VISIBLE);
                // The progress bar stays visible until mMessageReceiver gets intent_open_plans.
                // The receiver only listens while the fragment is resumed, so a broadcast sent
                // while it is paused does not hide the bar.
                Intent i = new Intent(getActivity(), UpdatePricesService.class);
                getActivity().startService(i);
            }
        });

            rel_add_account= (RelativeLayout) view.findViewById(R.id.rel_add_account);
            rel_add_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent open_activity=new Intent(getActivity(), ChooseAccountsActivity.class);
                    startActivity(open_activity);
                }
            });

            rel_logout= (RelativeLayout) view.findViewById(R.id.rel_logout);
            rel_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing happens until the user confirms in the dialog built by logout().
                    logout();
                }
            });


            String user_email=SharedPrefManagerNew.getInstance(getActivity()).getUserLoggedInEmail();

            // When no email is stored, the text view keeps whatever the layout gives it.
            if(user_email!=null){
                tv_email.setText(user_email);
            }
        return view;

    }




    /**
     * Reloads every account from the database. An adapter is attached when at least one account
     * exists; with an empty result the adapter is removed, so the list on screen is emptied too.
     */
    private void get_connected_accounts(){
            SqliteDatabase mDatabase=new SqliteDatabase(getActivity());
            connected_accounts=mDatabase.get_accounts_all();

            // A new adapter is built on every reload, so the list always shows exactly the rows
            // from the latest query.
            if(connected_accounts.size()>0){
                AccountAdapterConnectedAccounts mAdapter=new AccountAdapterConnectedAccounts(getActivity(), connected_accounts);
                recyclerView_accounts.setAdapter(mAdapter);
            }else{
                Log.i("CHECKER: ","accounts not detected..."+connected_accounts.size());
                recyclerView_accounts.setAdapter(null);
            }
    }

    /**
     * Parses time with the pattern yyyy-MM-dd HH:mm in the default time zone and formats it with
     * the device's long date format, which shows only the date, so hour and minute are dropped.
     * DateFormat.parse reads from the start of the string, so text after the minutes is ignored. A
     * ParseException leaves newDate null.
     */
    public String parseDateToLocal(final String time,Context context) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date newDate = null;
        try {
            newDate = sdf.parse(time);
        } catch (ParseException e) {
        }

        // keep the raw value when it could not be parsed
        if (newDate == null) {
            return time;
        }

        DateFormat dateFormat = android.text.format.DateFormat
                .getLongDateFormat(context);
        String myString=dateFormat.format(newDate);



        return myString;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered here and removed in onPause, so the receiver is active only while the
        // fragment is resumed.
        IntentFilter intentFilter = new IntentFilter("intent_open_plans");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                intentFilter);
        // The list is reloaded on every resume, so database changes made while another screen was
        // open appear on return.
        get_connected_accounts();
        // The item click listener is attached again after each reload, on the same RecyclerView.
        initRecyclerClick();
    }

    /**
     * Reacts to any intent_open_plans broadcast, whatever its extras: it hides the update progress
     * bar and opens the upgrade screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                prog_update_prices.setVisibility(View.GONE);
                Intent open_upgrade_actvitiy=new Intent(getActivity(), UpgradeAccountActivity.class);
                startActivity(open_upgrade_actvitiy);
        }
    };

    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStop(){
        super.onStop();
        // onStop removes the receiver as well. When onPause has already removed it,
        // LocalBroadcastManager finds no entry and simply returns.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }



    /**
     * Reads the tapped row's values from its text views, not from connected_accounts, so the row
     * layout must keep these four view ids filled. Integer.valueOf throws NumberFormatException if
     * the database id text is not a whole number.
     */
    private void initRecyclerClick(){
        ItemClickSupport.addTo(recyclerView_accounts).setOnItemClickListener(new ItemClickSupport.OnItemClickListener(){
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                TextView tv_social_network = (TextView) v.findViewById(R.id.tv_social_network);
                final String social_network=tv_social_network.getText().toString();
                TextView tv_server_id = (TextView) v.findViewById(R.id.tv_server_id);
                final String server_id=tv_server_id.getText().toString();

                TextView tv_account_name = (TextView) v.findViewById(R.id.tv_account_name);
                final String account_name=tv_account_name.getText().toString();

                TextView tv_account_id= (TextView) v.findViewById(R.id.tv_database_id);
                String account_id_string=tv_account_id.getText().toString();
                int account_id=Integer.valueOf(account_id_string);

                alert_upgrade_account(account_id,server_id,social_network,account_name);
            }
        });
    }


    private void showEditOption(final int account_id,final String server_id,final String social_network){
        android.support.v7.app.AlertDialog.Builder pictureDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        String[] pictureDialogItems = {
                "Delete"
              };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        pictureDialog.show();
    }

        //THIS IS NOW FOR REMOVE ACCOUNT
        private void alert_upgrade_account(final int account_id, final String server_id, final String social_network, final String account_name){
            // Confirmation dialog for removing account_name. Back presses and outside touches are
            // disabled, so it closes only through its two buttons.
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.delete_account)+" "+account_name+"?")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            SqliteDatabase mDatabase=new SqliteDatabase(getActivity());
                            // Accounts linked to the chosen server_id are removed first, along
                            // with their post tracks and posted entries, and then the chosen
                            // account itself. deleteAccount receives the chosen account's
                            // social_network for every linked account.
                            List<Account> list_accounts=mDatabase.get_accounts_to_profile(server_id);
                            for(Account account:list_accounts){
                                mDatabase.deleteAccount(account.getServer_id(),social_network);
                                mDatabase.deletePostTrack(account.getServer_id());
                                mDatabase.deletePostedAccount(account.getId());

                            }
                             mDatabase.deleteAccount(server_id,social_network);
                             mDatabase.deletePostTrack(server_id);
                              mDatabase.deletePostedAccount(account_id);





                            //update shared pref for counter
                            int counter_total=SharedPrefManagerNew.getInstance(getActivity()).getTotalAccountCoutner();
                            // The total drops by exactly one for the chosen account; accounts
                            // removed by the loop above leave it unchanged.
                            SharedPrefManagerNew.getInstance(getActivity()).setTotalAccountCounter(counter_total-1);

                            // Only the first network name found in social_network, tested in this
                            // order, has its counter lowered. For example, a value containing
                            // twitter lowers only the Twitter counter, and a value that matches
                            // none changes only the total.
                            if(social_network.contains("facebook")){
                                int counter_facebook=SharedPrefManagerNew.getInstance(getActivity()).getTagFacebookAccountCounter();
                                SharedPrefManagerNew.getInstance(getActivity()).setFacebookAccountCounter(counter_facebook-1);
                            }else if(social_network.contains("twitter")){
                                int counter_twitter=SharedPrefManagerNew.getInstance(getActivity()).getTagTwitterAccountCounter();
                                SharedPrefManagerNew.getInstance(getActivity()).setTwitterAccountCounter(counter_twitter-1);
                            }else if(social_network.contains("tumblr")){
                                int counter_tumblr=SharedPrefManagerNew.getInstance(getActivity()).getTumblrAccountCounter();
                                SharedPrefManagerNew.getInstance(getActivity()).setTumblrAccountCounter(counter_tumblr-1);
                            }else if(social_network.contains("pinterest")){
                                int counter_pinterest=SharedPrefManagerNew.getInstance(getActivity()).getPinterstAccountCoutner();
                                SharedPrefManagerNew.getInstance(getActivity()).setPinterestAccountCounter(counter_pinterest-1);
                            }else if(social_network.contains("instagram")){
                                int counter_insta=SharedPrefManagerNew.getInstance(getActivity()).getInstaAccountCoutner();
                                SharedPrefManagerNew.getInstance(getActivity()).setInstaAccountCounter(counter_insta-1);
                            }else if(social_network.contains("linkedin")){
                                int counter_linkedin=SharedPrefManagerNew.getInstance(getActivity()).getLinkedinAccountCounter();
                                SharedPrefManagerNew.getInstance(getActivity()).setLinkedinAccountCounter(counter_linkedin-1);
                            }else if(social_network.contains("dropbox")){
                                int counter_dropbox=SharedPrefManagerNew.getInstance(getActivity()).getDropboxAccountCounter();
                                SharedPrefManagerNew.getInstance(getActivity()).setDropboxAccountCounter(counter_dropbox-1);
                            }



                          // The old list is emptied and then replaced by a fresh query. The
                          // adapter is detached if no account is left.
                          connected_accounts.clear();
                           get_connected_accounts();

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }



        /**
         * Asks for confirmation, also with back and outside touches disabled. On yes it marks the
         * user logged out in shared preferences, opens LauncherActivity and calls finishAffinity.
         * That finishes this activity and the activities below it in the task that share its
         * affinity, so back does not return to the logged-in screens.
         */
        private void logout(){
            android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setMessage("Logout?")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, close
                            // current activity
                            SharedPrefManagerNew.getInstance(getActivity()).setLoggedIn(false);
                            Intent open_main=new Intent(getActivity(), LauncherActivity.class);
                            startActivity(open_main);
                            getActivity().finishAffinity();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

}
