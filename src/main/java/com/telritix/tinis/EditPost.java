/*
 * Edits an existing scheduled post. onCreate reads a post id and a display time from the launching
 * intent, then loads the stored schedule, image paths, text and target accounts from
 * SqliteDatabase into the screen. The user can rewrite the text, add images from the gallery or
 * camera (each is scaled to screen width and saved as a JPEG before its path joins
 * list_image_paths), remove the shown image, and pick a new date and time in a dialog. The check
 * icon writes the text and images back, replaces the post's pending broadcast to
 * AlarmReceiverFINAL with one for the chosen or stored "yyyy/MM/dd HH:mm" time, and closes the
 * screen. The fields string_scheduled_date, string_scheduled_time, string_final_date_and_time and
 * date_changed carry the schedule from the pickers to the dialog button and then to update_post.
 */
package com.telritix.tinis;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.CallbackManager;

import dataadapter.AccountAdapterShareableFBAccounts;
import dataadapter.SlidingPagerAdapter;

import database.SqliteDatabase;

import datamodel.Account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.steamcrafted.lineartimepicker.dialog.LinearDatePickerDialog;

import scheduling.AlarmReceiverFINAL;

public class EditPost extends AppCompatActivity {


    private SqliteDatabase mDatabase;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;

    private ImageView iv_add_image;
    /**
     * Static, so every instance of this activity shares it, and it holds the pager of the instance
     * created last.
     */
    private static ViewPager mPager;
    private RecyclerView recyclerView_facebook_accounts;
    List<Account> shareable_accounts = null;
    ArrayList<String> list_shareable_social_media = new ArrayList<>();
    List<File> list_files = null;
    TextView tv_time;
    LinearDatePickerDialog dialog_date_picker;
    TextView et_time_field;
    TextView et_date_field;
    String weekday;
    /**
     * Stored "yyyy/MM/dd HH:mm" schedule read by get_date. update_post falls back to it when no
     * new schedule was confirmed.
     */
    String string_datetime;
    public static boolean RECEIVER_REGISTERED = false;
    int intent_post_id;

    /**
     * Set only by the schedule dialog's button, as date plus " " plus time. It stays null until
     * that button succeeds.
     */
    String string_final_date_and_time;
    /**
     * Assigned later in onCreate, after the picker listeners are created. The listeners read it
     * only on clicks, which happen after onCreate returns.
     */
    Calendar myCalendar;
    private Dialog dialog_add_select_account;
    private Dialog dialog_schedule_post;
    String intent_time;

    FloatingActionButton fab_add_account;
    FloatingActionButton fab_add_image;
    String linkedin_url_share_profile = "https://api.linkedin.com/v1/people/~/shares";
    String linkedin_url_share_company_first = "https://api.linkedin.com/v1/companies/";
    String linkedin_url_share_company_second = "/shares?format=json";
    private Dialog dialog_progress;

    private RelativeLayout rel_add_facebook;
    private RelativeLayout rel_add_twitter;
    private RelativeLayout rel_add_linkedin;
    private RelativeLayout rel_add_pinterest;
    private RelativeLayout rel_add_dropbox;
    private RelativeLayout rel_add_tumblr;

    private CallbackManager callbackmanager;

    Bitmap scaled_bitmap;
    int width;
    int height;
    private ImageView iv_add_account;
    private ImageView iv_image;
    RecyclerView recyclerView_shareable_fb_accounts;
    /**
     * Date part in "yyyy/MM/dd", and the time part on the next line. The schedule button accepts
     * only when both are non-empty.
     */
    String string_scheduled_date = "";
    String string_scheduled_time = "";
    RelativeLayout rel_time;
    EditText et_content;
    private static final String IMAGE_DIRECTORY = "/Tinis";
    String base64 = "";
    Bitmap bitmap = null;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private int GALLERY = 2, CAMERA = 3;
    String image_path;
    /**
     * Backs the image pager and is written to the database by update_post. Each add or remove
     * rebuilds the pager adapter from it.
     */
    ArrayList<String> list_image_paths = new ArrayList<>();
    /**
     * Absolute path the camera is told to write to. onActivityResult decodes the capture from
     * here.
     */
    String pictureImagePath;
    Handler mHandler;
    ArrayList<Integer> list_accounts = new ArrayList<>();
    long converted_scheduled_time;
    /**
     * Becomes true once either picker is used. update_post uses string_final_date_and_time only
     * when this is set.
     */
    boolean date_changed = false;
    List<Account> list_facebook_accounts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_new);

        Intent i = getIntent();
        // Falls back to 0 when the extra is missing. Every later database lookup uses this id.
        intent_post_id = i.getIntExtra("post_id", 0);
        // Shown verbatim in tv_time until a new schedule is confirmed in the dialog.
        intent_time = i.getStringExtra("time");

        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Stores the picked date in myCalendar, which update_date_lable then formats into
                // both the stored pattern and the visible label.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.getDefault()); // full name of the day of the week
                Date date = new Date(year, monthOfYear, dayOfMonth-1);
                weekday = simpleDateformat.format(date);
                update_date_lable(weekday);
                // Marks the schedule as edited. The new value still takes effect only after the
                // dialog's schedule button builds string_final_date_and_time.
                date_changed = true;
            }

        };

        // The schedule dialog is built once and reused. Its date and time fields are found here so
        // the listeners below can update them.
        dialog_schedule_post = new Dialog(this);
        dialog_schedule_post.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_schedule_post.setCancelable(true);
        dialog_schedule_post.setContentView(R.layout.dialog_schedule_post);

        et_date_field = (TextView) dialog_schedule_post.findViewById(R.id.tv_date_field);
        et_time_field = (TextView) dialog_schedule_post.findViewById(R.id.tv_time_field);

        FloatingActionButton fab_set_date = (FloatingActionButton) dialog_schedule_post.findViewById(R.id.fab_set_date);
        fab_set_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens at myCalendar's date. That is the current date at first, not the stored
                // one, because myCalendar starts as Calendar.getInstance().
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditPost.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is one second before now, so today stays selectable and every
                // earlier day is blocked.
                datePickerDialog.getDatePicker().setMinDate((System.currentTimeMillis() - 1000));
                datePickerDialog.show();
            }
        });

        FloatingActionButton fab_set_time = (FloatingActionButton) dialog_schedule_post.findViewById(R.id.fab_set_time);
        fab_set_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the current hour and minute, not at the stored time.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EditPost.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Zero-padded 24-hour text. For example, 9 and 5 give "09:05", which
                        // matches the HH:mm part of the stored pattern.
                        String set_time = String.format("%02d:%02d", selectedHour, selectedMinute);
                        string_scheduled_time = set_time;
                        String formatted_time = parseTimeToLocale(set_time, EditPost.this);
                        et_time_field.setText(formatted_time);
                        date_changed = true;
                    }
                }, hour, minute, DateFormat.is24HourFormat(getApplicationContext()));

                mTimePicker.show();
            }
        });

        Button btn_start_scheduling = (Button) dialog_schedule_post.findViewById(R.id.btn_schedule);
        btn_start_scheduling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both parts must be present. Otherwise the click does nothing and the dialog
                // stays open. get_date pre-fills both, so confirming without picking normally
                // works.
                if (!string_scheduled_date.equalsIgnoreCase("") && !string_scheduled_time.equalsIgnoreCase("")) {
                    // get_date leaves the time as "H:mm", such as "9:05". The "HH:mm" parsers
                    // still accept it, because SimpleDateFormat ignores the letter count when it
                    // parses numbers that are split by delimiters.
                    string_final_date_and_time = string_scheduled_date + " " + string_scheduled_time;

                    // The label joins a weekday, a medium locale date and the locale time. All
                    // three are derived again from the combined string.
                    String parsed_date = parseDateToLocal(string_final_date_and_time,EditPost.this);
                    String week_day = get_weekday(string_final_date_and_time);
                    String parsed_time = get_time_from_date(string_final_date_and_time);
                    String get_local_time = parseTimeToLocale(parsed_time,EditPost.this);
                    if (parsed_date != null) {
                        tv_time.setText(week_day + ", " + parsed_date+" "+getResources().getString(R.string.at)+" " + get_local_time);
                    } else {
                        // Falls back to an empty label when parsed_date is null.
                        tv_time.setText("");
                    }

                    dialog_schedule_post.dismiss();
                }
            }
        });


        myCalendar =Calendar.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        // Shows the title only while the app bar is fully collapsed. scrollRange is measured on
        // the first callback and cached after that.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed means the offset equals the negated range. For example, a range
                // of 300 with an offset of -300 sums to 0.
                if (scrollRange + verticalOffset == 0) {
                    mCollapsingToolbarLayout.setTitle("Edit Post");
                    mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
                    isShow = true;
                } else if (isShow) {
                    // The title is cleared to a single space, and only when it was showing, so the
                    // expanded state does not reset it on every scroll step.
                    mCollapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });


        rel_time = (RelativeLayout) findViewById(R.id.rel_time);
        rel_time.setVisibility(View.VISIBLE);
        rel_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_schedule_post.show();
            }
        });

        tv_time = (TextView) findViewById(R.id.tv_time);
        // Displays the time string passed by the caller until the dialog sets a new one.
        tv_time.setText(intent_time);


        mPager = (ViewPager) findViewById(R.id.pager);
        // Starts on the empty field list. set_images later replaces both the list and the adapter.
        mPager.setAdapter(new SlidingPagerAdapter(this, list_image_paths));
        mPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });

        // Screen size in pixels. The width sets the scale for added images in onActivityResult.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.width = size.x;
        this.height = size.y;


        et_content = (EditText) findViewById(R.id.et_content);
        ImageView iv_send_post = (ImageView) findViewById(R.id.iv_send_post);
        iv_send_post.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_check_black_64dp));
        iv_send_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // update_post saves the text, images and schedule, then finishes this screen.
                update_post(intent_post_id, et_content.getText().toString());

            }
        });

        iv_add_image = (ImageView) findViewById(R.id.iv_add_image);

        iv_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });

        fab_add_image = (FloatingActionButton) findViewById(R.id.fab_add_image);

        fab_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });

        dialog_add_select_account = new Dialog(this);
        dialog_add_select_account.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add_select_account.setCancelable(true);
        dialog_add_select_account.setContentView(R.layout.dialog_choose_add_accounts);

        rel_add_facebook = (RelativeLayout) dialog_add_select_account.findViewById(R.id.rel_add_facebook);

        // Horizontal list of the accounts the post is attached to. set_accounts fills it.
        recyclerView_shareable_fb_accounts = (RecyclerView) findViewById(R.id.recyclerview_shareable_fb_accounts);
        LinearLayoutManager linmanager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_shareable_fb_accounts.setLayoutManager(linmanager);
        recyclerView_shareable_fb_accounts.setHasFixedSize(true);

        fab_add_account = (FloatingActionButton) findViewById(R.id.fab_add_account);
        // The add-account button stays hidden. The shown code offers no way to change accounts
        // here.
        fab_add_account.setVisibility(View.GONE);


        // These loaders must run after all the views above are found, because each one writes into
        // them. get_date also pre-fills the schedule strings for the dialog button.
        get_date(intent_post_id);

        set_images(intent_post_id);

        set_text(intent_post_id);

        set_accounts(intent_post_id);
    }


    /**
     * Keeps two forms of the picked date. One is the fixed "yyyy/MM/dd" form for scheduling, and
     * the other is the device-locale short form with the weekday, shown in the dialog.
     */
    private void update_date_lable(String weekday) {
        String myFormat = "yyyy/MM/dd";
        // The fixed pattern matches the date part that the "yyyy/MM/dd HH:mm" parsers expect.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        string_scheduled_date = sdf.format(myCalendar.getTime());

        //set the date according to the user's locale
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
        String et_input = dateFormat.format(myCalendar.getTime()) ;

        et_date_field.setText(weekday+", "+et_input);

    }

    /**
     * Pre-fills date and time from the stored "yyyy/MM/dd HH:mm" value so the schedule button
     * works without new picks. date_changed stays false until a picker is used, so confirming
     * unchanged values keeps the stored time.
     */
    private void get_date(int post_id) {
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        string_datetime = mDatabase.get_post_date(post_id);

        // If the stored value does not parse, both strings stay empty, and the schedule button
        // stays inactive until both pickers are used.
        string_scheduled_date = get_date_from_date(string_datetime);
        string_scheduled_time = get_time_from_date(string_datetime);

    }

    private void set_images(int post_id) {

        SqliteDatabase mDatabase = new SqliteDatabase(this);

        // The returned list becomes list_image_paths. Later additions and deletions change it, and
        // update_post writes it back.
        list_image_paths = mDatabase.get_image_paths(post_id);

        if (!list_image_paths.isEmpty() && list_image_paths != null) {

            // A new adapter is needed because the one set in onCreate was given the previous list
            // object.
            mPager.setAdapter(new SlidingPagerAdapter(this, list_image_paths));
            mPager.setVisibility(View.VISIBLE);
            // With images present, the large placeholder hides and the small add button shows.
            // Without images, it is the reverse.
            iv_add_image.setVisibility(View.GONE);
            fab_add_image.setVisibility(View.VISIBLE);


        } else {
            iv_add_image.setVisibility(View.VISIBLE);
            fab_add_image.setVisibility(View.GONE);
        }
    }

    private void set_text(int post_id) {
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        String post_text = mDatabase.get_post_text(post_id);

        // A null text leaves the field empty.
        if (!(post_text == null)) {
            et_content.setText(post_text);
        }
    }

    private void set_accounts(int post_id) {
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        // Ids of the accounts the post was scheduled for, in the order the database returns them.
        ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids(post_id);

        Log.i("ACCOUNTS_TO_SHARE", "list_accounts_FACEBOOK: " + list_shareable_account_ids.toString());

        List<Account> shareable_accounts = new ArrayList<Account>();

        if (list_shareable_account_ids.size() > 0) {
            for (int i = 0; i < list_shareable_account_ids.size(); i++) {
                // One lookup per id, so the account list keeps the same order as the ids.
                shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                Log.i("SCHEDULE_CHECKER", "added_account_count: " + i);
            }
        }


        if (shareable_accounts.size() > 0) {
            recyclerView_shareable_fb_accounts.setVisibility(View.VISIBLE);
            AccountAdapterShareableFBAccounts mAdapter = new AccountAdapterShareableFBAccounts(this, shareable_accounts);
            recyclerView_shareable_fb_accounts.setAdapter(mAdapter);
            // Collects the network name of each account. Duplicates are kept when several accounts
            // share a network.
            for (Account account : shareable_accounts) {
                String sn_name = account.getSocial_network();
                list_shareable_social_media.add(sn_name);
            }


        } else {
            Log.i("CHECKER: ", "accounts not detected..." + shareable_accounts.size());
            // No attached accounts: the list is hidden.
            recyclerView_shareable_fb_accounts.setVisibility(View.GONE);
        }


    }

    private void update_post(int post_id, String message) {

        Log.i("CHECK_ALARM", "update_post: " + string_final_date_and_time);
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        // Images are replaced wholesale. All stored paths are deleted and the current list is
        // re-added in pager order, so removals and new images both persist.
        mDatabase.updatePostText(post_id, message);
        mDatabase.deleteScheduledImages(post_id);
        if (list_image_paths.size() > 0) {
            for (int i = 0; i < list_image_paths.size(); i++) {
                mDatabase.add_image_path(post_id, list_image_paths.get(i));
            }
        }

        // the new schedule only applies once it was confirmed in the schedule dialog; otherwise the
        // stored time is armed again, so that the alarm carries the new text
        if (!date_changed || string_final_date_and_time == null) {
            string_final_date_and_time = string_datetime;
        }
        // When there is neither a confirmed schedule nor a stored one, no alarm is touched.
        if(string_final_date_and_time != null){
            Log.i("CHECK_ALARM", "start_setting_new_alarm: ");

            // Converts the value to epoch milliseconds in the default time zone. A string that
            // fails to parse yields the current time, so the alarm is due at once.
            converted_scheduled_time = get_date_from_string(string_final_date_and_time).getTime();
            mDatabase.updateDatePost(post_id, string_final_date_and_time);

            Log.i("CHECK_ALARM", "date_updated_in_DB: ");
            Intent alarmIntent_ = new Intent(this, AlarmReceiverFINAL.class);
            // Same component and the same request code (post_id) as the alarm armed below.
            // PendingIntent matching ignores extras, so this refers to the post's existing
            // broadcast.
            PendingIntent pendingIntent_ = PendingIntent.getBroadcast(this, post_id, alarmIntent_, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager_ = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager_.cancel(pendingIntent_);
            // Cancelling the PendingIntent itself makes the next getBroadcast create a fresh one
            // that carries the new extras, instead of returning the old one with the old text.
            pendingIntent_.cancel();


            //create new alarm
            int alarm_id_last = SharedPrefManager.getInstance(getApplicationContext()).getCounterAlarmId();
            int alarm_id_new = alarm_id_last + 1;
            SharedPrefManager.getInstance(getApplicationContext()).setCounterAlarmId(alarm_id_new);


            Intent alarmIntent = new Intent(this, AlarmReceiverFINAL.class);
            // The current text and the post id travel with the broadcast to AlarmReceiverFINAL.
            alarmIntent.putExtra("message", et_content.getText().toString());
            alarmIntent.putExtra("post_id", post_id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, post_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // Marshmallow and later use setExactAndAllowWhileIdle so the alarm also fires in Doze.
            // KitKat through Lollipop use setExact, and older releases use set, which is already
            // exact there.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.i("CHECK_ALARM", "alarm set ");
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, converted_scheduled_time, pendingIntent);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                manager.setExact(AlarmManager.RTC_WAKEUP, converted_scheduled_time, pendingIntent);

            } else {
                manager.set(AlarmManager.RTC_WAKEUP, converted_scheduled_time, pendingIntent);
            }

        }

        // Records that a post was handled and that its type is "schedule". This happens even when
        // no alarm was armed.
        SharedPrefManagerNew.getInstance(getApplicationContext()).setPosted(true);
        SharedPrefManagerNew.getInstance(getApplicationContext()).setPostIdentType("schedule");
        // Returns to the caller after saving.
        finish();
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);


        pictureDialog.setTitle("Select Action");
        // This title replaces the one set on the previous line.
        pictureDialog.setTitle(getResources().getString(R.string.select_action));
        String[] pictureDialogItems = {
                getResources().getString(R.string.image_from_gallery),
                getResources().getString(R.string.image_from_camera),
                getResources().getString(R.string.delete_image)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the order of pictureDialogItems, so the two must be
                        // reordered together.
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                            case 2:
                                deleteImage();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }


    private void deleteImage() {

        // Removes the image on the page currently shown.
        int pager_postition = mPager.getCurrentItem();

        int current_list_size = list_image_paths.size();
        if (current_list_size > 0) {

            list_image_paths.remove(pager_postition);
            // Rebuilds the adapter so the pager drops the removed page.
            mPager.setAdapter(new SlidingPagerAdapter(this, list_image_paths));

            // Steps back one page from the removed index. For example, removing page 2 of 3 shows
            // page 1. From the first page, the pager clamps -1 to 0.
            mPager.setCurrentItem(pager_postition - 1, true);

            // Shows the large placeholder once the last image is gone. Otherwise it keeps the
            // small add button.
            if (list_image_paths.size() < 1) {
                fab_add_image.setVisibility(View.GONE);
                iv_add_image.setVisibility(View.VISIBLE);
            } else {
                fab_add_image.setVisibility(View.VISIBLE);
                iv_add_image.setVisibility(View.GONE);
            }
        } else {
            // Nothing to remove, so only the controls are reset.
            iv_add_image.setVisibility(View.VISIBLE);
            fab_add_image.setVisibility(View.GONE);
        }

    }

    private void takePhotoFromCamera() {

        pictureImagePath = "";
        // The file name comes from a timestamp to the second, so two captures within one second
        // share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // Kept in a field because the camera result arrives later, in onActivityResult, which
        // decodes this file.
        pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;
        File file = new File(pictureImagePath);


        // Passing a file Uri as EXTRA_OUTPUT makes the camera write the full-size image there
        // instead of returning a thumbnail.
        Uri outputFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CAMERA);

    }

    /**
     * Returns the absolute path of the written JPEG, or "" when writing fails. Callers test for ""
     * and then skip adding the image.
     */
    public String saveImage(Bitmap myBitmap) {
        String path = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 90 in memory, before any file exists.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {

            wallpaperDirectory.mkdirs();
        }

        try {
            // The name comes from the current milliseconds, so saves in separate milliseconds get
            // separate files.
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // A media scan makes the new file visible to gallery apps.
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "IMAGEPATH_SET" + f.getAbsolutePath());

            // Assigned only after a successful write, so any IOException leaves the result "".
            path = f.getAbsolutePath();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return path;
    }

    private String convert_bitmap_base(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT output includes
        // line breaks.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Activity_Checker", "onActivity called---");

        // resultCode is not checked. For the camera, the decode test stands in for it, because a
        // cancelled capture writes no file to pictureImagePath, and no bitmap decodes from it. A
        // screen recreated since the capture started has lost the path.
        if (requestCode != 1) {
            if (requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();

                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);

                        int bitmap_h = bitmap.getHeight();
                        int bitmap_w = bitmap.getWidth();
                        // Height that keeps the aspect ratio at screen width, using integer
                        // division. For example, width 1080 and a 4000x3000 bitmap give
                        // 1080*3000/4000 = 810.
                        int desired_h = (this.width * bitmap_h) / bitmap_w;

                        double desired_width = this.width;
                        double desired_height = desired_h;

                        Utils utils = new Utils();
                        this.scaled_bitmap = utils.BITMAP_RESIZER(bitmap, (int) Math.round(desired_width), (int) Math.round(desired_height));

                        // Saves the scaled copy, so the stored path points into the app's own
                        // image folder rather than at the picked original.
                        image_path = saveImage(scaled_bitmap);
                        // The image could not be written: nothing to add.
                        if (image_path.equals("")) {
                            return;
                        }

                        iv_add_image.setVisibility(View.GONE);
                        fab_add_image.setVisibility(View.VISIBLE);

                        // Appended, so the new image becomes the last page.
                        list_image_paths.add(image_path);
                        mPager.setAdapter(new SlidingPagerAdapter(this, list_image_paths));
                        mPager.setVisibility(View.VISIBLE);

                        final int last_item = list_image_paths.size() - 1;
                        // The Handler is created on the main thread, so after 800 ms the runnable
                        // scrolls the rebuilt pager to the new last page. last_item is final so
                        // the runnable can capture it.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPager.setCurrentItem(last_item, true);
                            }
                        }, 800);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(EditPost.this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The picker returned no data, for example after a cancel, so only a toast
                    // appears.
                    Toast.makeText(EditPost.this, "data null :(!", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == CAMERA && pictureImagePath != null) {
                File imgFile = new File(pictureImagePath);
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (bitmap != null) {


                    int bitmap_h = bitmap.getHeight();
                    int bitmap_w = bitmap.getWidth();
                    // Same scaling, saving and paging steps as the gallery branch, applied to the
                    // decoded capture.
                    int desired_h = (this.width * bitmap_h) / bitmap_w;

                    double desired_width = this.width;
                    double desired_height = desired_h;

                    Utils utils = new Utils();
                    this.scaled_bitmap = utils.BITMAP_RESIZER(bitmap, (int) Math.round(desired_width), (int) Math.round(desired_height));

                    image_path = saveImage(scaled_bitmap);
                    if (image_path.equals("")) {
                        return;
                    }

                    iv_add_image.setVisibility(View.GONE);
                    fab_add_image.setVisibility(View.VISIBLE);

                    list_image_paths.add(image_path);
                    mPager.setAdapter(new SlidingPagerAdapter(this, list_image_paths));
                    mPager.setVisibility(View.VISIBLE);

                    final int last_item = list_image_paths.size() - 1;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPager.setCurrentItem(last_item, true);
                        }
                    }, 800);
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes without saving, so no edits reach the database.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    public String get_time_from_date(String date_time) {

        Date date = null;
        String newString = "";
        try {
            // Parses the stored pattern and keeps the time as "H:mm", dropping the hour's leading
            // zero ("09:05" becomes "9:05"). Returns "" on a parse failure.
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(date_time);
            newString = new SimpleDateFormat("H:mm").format(date);


        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return newString;
    }

    public String get_date_from_date(String date_time) {

        Date date = null;
        String newString = "";
        try {
            // Keeps only the "yyyy/MM/dd" date part. Returns "" on a parse failure.
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(date_time);
            newString = new SimpleDateFormat("yyyy/MM/dd").format(date);


        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return newString;
    }


    public String get_weekday(String date_string) {

        String weekDay = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault()); // full name of the day of the week
        Calendar calendar = Calendar.getInstance();

        try {
            // Full weekday name in the default locale. Returns "" on a parse failure.
            Date date = sdf.parse(date_string);
            weekDay = dayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return weekDay;
    }


    protected Date get_date_from_string(String s_date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        // Starts at the moment of the call, which is what the method returns when parsing fails.
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(s_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;

    }

    public String parseTimeToLocale(String time, Context context) {

        String formatted_time = null;

        //get the timeformat
        String inputPattern = "HH:mm";
        // First normalises the input to "H:mm". Both "09:05" and "9:05" give "9:05".
        String outputPattern = "H:mm";

        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);

            // A 24-hour device keeps the normalised value. Otherwise it is parsed again and shown
            // in 12-hour form with an AM/PM marker.
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                formatted_time = str;
            } else {
                String inputPattern_ = "HH:mm";
                // h counts hours 1 to 12, so "12:30" becomes "12:30 PM" and "00:10" becomes "12:10
                // AM".
                String outputPattern_ = "h:mm a";
                SimpleDateFormat inputFormat_ = new SimpleDateFormat(inputPattern_);
                SimpleDateFormat outputFormat_ = new SimpleDateFormat(outputPattern_);

                Date date_ = null;
                String str_ = null;
                date_ = inputFormat_.parse(str);
                str_ = outputFormat_.format(date_);
                //"8:00 AM"
                formatted_time = str_;


            }

        } catch (ParseException e) {
            // On a parse failure the method returns null, because formatted_time is never
            // assigned.
            e.printStackTrace();
        }

        return formatted_time;
    }

    public String parseDateToLocal(String time, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = null;
        try{
            date = sdf.parse(time);
        }catch(ParseException ex){
        }
        // Medium date in the device locale, which usually spells out or abbreviates the month.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        String myString = dateFormat.format(date) ;

        return myString;
    }
}
