package com.telritix.tinis;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dataadapter.AccountAdapterShareableFBAccounts;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scheduling.AlarmReceiverFINAL;

/**
 * Writes a new post. The screen, the image picking and the schedule dialog are EditPost's; this
 * class adds choosing the accounts and saves a new post, which is either handed to
 * AlarmReceiverFINAL at once or armed for the picked date and time.
 */
public class PostActivityNew extends EditPost {

    // The networks whose accounts can be posted to, in the lower case the receiver matches.
    private static final String[] SOCIAL_NETWORKS = {"facebook", "twitter", "linkedin", "pinterest", "tumblr", "dropbox", "instagram"};

    private Dialog dialog_choose_accounts;
    private ListView lv_choose_accounts;
    List<Account> list_connected_accounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // There is no "post_id" extra, so EditPost finds no stored text, images, accounts or date.
        super.onCreate(savedInstanceState);

        dialog_choose_accounts = new Dialog(this);
        dialog_choose_accounts.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_choose_accounts.setCancelable(true);
        dialog_choose_accounts.setContentView(R.layout.dialog_choose_add_accounts);

        lv_choose_accounts = (ListView) dialog_choose_accounts.findViewById(R.id.lv_choose_accounts);
        lv_choose_accounts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Leads to the account screens, to connect a network that is not connected yet.
        RelativeLayout rel_add_account = (RelativeLayout) dialog_choose_accounts.findViewById(R.id.rel_add_facebook);
        rel_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_choose_accounts.dismiss();
                startActivity(new Intent(PostActivityNew.this, ChooseAccountsActivity.class));
            }
        });

        Button btn_choose_accounts = (Button) dialog_choose_accounts.findViewById(R.id.btn_choose_accounts);
        btn_choose_accounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_chosen_accounts();
                dialog_choose_accounts.dismiss();
                show_shareable_accounts();
            }
        });

        fab_add_account.setVisibility(View.VISIBLE);
        fab_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_choose_accounts();
            }
        });

        // Replaces EditPost's listener, which would update a stored post.
        ImageView iv_send_post = (ImageView) findViewById(R.id.iv_send_post);
        iv_send_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_post(et_content.getText().toString());
            }
        });

        show_shareable_accounts();
    }

    /**
     * A new post has no stored date, so EditPost's pre-fill reads null: both parts then stay
     * empty until the user picks a date and a time.
     */
    @Override
    public String get_date_from_date(String date_time) {
        return date_time == null ? "" : super.get_date_from_date(date_time);
    }

    @Override
    public String get_time_from_date(String date_time) {
        return date_time == null ? "" : super.get_time_from_date(date_time);
    }

    /**
     * Lists every connected account that can be posted to, the ones marked for sharing ticked.
     */
    private void show_choose_accounts() {
        SqliteDatabase mDatabase = new SqliteDatabase(this);

        list_connected_accounts = new ArrayList<>();
        for (String social_network : SOCIAL_NETWORKS) {
            list_connected_accounts.addAll(mDatabase.get_accounts(social_network));
        }

        ArrayList<Integer> list_shareable_ids = new ArrayList<>();
        for (Account account : mDatabase.get_shareable_accounts()) {
            list_shareable_ids.add(account.getId());
        }

        ArrayList<String> list_names = new ArrayList<>();
        for (Account account : list_connected_accounts) {
            list_names.add(account.getAccount_name() + " (" + account.getSocial_network() + ")");
        }
        lv_choose_accounts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, list_names));

        for (int i = 0; i < list_connected_accounts.size(); i++) {
            lv_choose_accounts.setItemChecked(i, list_shareable_ids.contains(list_connected_accounts.get(i).getId()));
        }

        dialog_choose_accounts.show();
    }

    /**
     * The choice is kept in the accounts' share column, so the next post starts with it.
     */
    private void save_chosen_accounts() {
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        SparseBooleanArray checked = lv_choose_accounts.getCheckedItemPositions();

        for (int i = 0; i < list_connected_accounts.size(); i++) {
            String share = checked.get(i) ? "true" : "false";
            mDatabase.updateShareableFacebookAccount(String.valueOf(list_connected_accounts.get(i).getId()), share);
        }
    }

    private void show_shareable_accounts() {
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        shareable_accounts = mDatabase.get_shareable_accounts();

        if (shareable_accounts.size() > 0) {
            recyclerView_shareable_fb_accounts.setVisibility(View.VISIBLE);
            recyclerView_shareable_fb_accounts.setAdapter(new AccountAdapterShareableFBAccounts(this, shareable_accounts));
        } else {
            recyclerView_shareable_fb_accounts.setVisibility(View.GONE);
        }
    }

    /**
     * Without a confirmed schedule the post is posted now: saved as "now" and handed to the
     * receiver at once. Otherwise it is saved as "schedule" and its alarm armed, with the post id
     * as request code as EditPost does.
     */
    private void send_post(String message) {
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        shareable_accounts = mDatabase.get_shareable_accounts();

        if (shareable_accounts.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.choose_account_to_post), Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.trim().equals("") && list_image_paths.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.write_text_or_add_image), Toast.LENGTH_SHORT).show();
            return;
        }
        // The receiver shares the first image to Instagram, so such a post needs one.
        for (Account account : shareable_accounts) {
            if (account.getSocial_network().equalsIgnoreCase("instagram") && list_image_paths.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.instagram_needs_image), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        boolean post_now = string_final_date_and_time == null;
        String post_type = post_now ? "now" : "schedule";
        String date_time = post_now ? new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()) : string_final_date_and_time;

        int post_id = (int) mDatabase.add_post(new Posts(message, date_time, post_type));
        Log.i("CHECK_ALARM", "new post: " + post_id + " " + post_type + " " + date_time);

        for (String image_path : list_image_paths) {
            mDatabase.add_image_path(post_id, image_path);
        }
        for (Account account : shareable_accounts) {
            mDatabase.add_posted_account(post_id, account.getId(), account.getSocial_network().toLowerCase());
        }

        Intent alarmIntent = new Intent(this, AlarmReceiverFINAL.class);
        alarmIntent.putExtra("message", message);
        alarmIntent.putExtra("post_id", post_id);

        if (post_now) {
            sendBroadcast(alarmIntent);
        } else {
            int alarm_id_last = SharedPrefManager.getInstance(getApplicationContext()).getCounterAlarmId();
            SharedPrefManager.getInstance(getApplicationContext()).setCounterAlarmId(alarm_id_last + 1);

            long scheduled_time = get_date_from_string(date_time).getTime();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, post_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduled_time, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, scheduled_time, pendingIntent);
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, scheduled_time, pendingIntent);
            }
        }

        SharedPrefManagerNew.getInstance(getApplicationContext()).setPosted(true);
        SharedPrefManagerNew.getInstance(getApplicationContext()).setPostIdentType(post_type);
        finish();
    }
}
