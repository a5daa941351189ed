/*
 * Drives posting end to end under Robolectric by clicking through PostActivityNew, EditPost, their
 * dialogs and MainActivity's lists. It then checks the rows SqliteDatabase keeps, the alarms
 * AlarmManager holds, and the broadcasts and services that were started. write and send tick every
 * account in the chooser, schedule the post if asked, type the text and send. newest then finds
 * the id that was just saved. Alarms are matched to posts through their PendingIntent request
 * code, which the tests expect to equal the post id. settle idles the main looper so that posted
 * work runs before the checks.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import fragments.FragmentPostsWithAds;
import fragments.FragmentSchedules;
import fragments.FragmentSchedulesWithAds;

import helper.UserFunctions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scheduling.AlarmReceiverFINAL;
import scheduling.BootBroadcastReceiver;

import services.FacebookShareService;
import services.ResetAlarms;
import services.TwitterShareService;

import testsupport.TestSupport;

/** Write, post now, schedule, the lists, edit, delete, the alarm and the reboot. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    private Context app;
    private SqliteDatabase db;
    private AlarmManager alarms;
    /**
     * The id answered by logInNewUser; the paid plan test records a purchase against it.
     */
    private String user_id;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        db = new SqliteDatabase(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A TIME_12_24 value of "12" sets a 12-hour clock, which the " 12:30 PM" and " 12:00 PM"
        // endings checked below depend on.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        user_id = TestSupport.logInNewUser(app);
        // Every test starts with this single Facebook profile, so a plain send ticks it and the
        // posted networks read [facebook].
        db.add_account(new Account("fb1", "", "Tina", "token", "facebook", "Profile", "false", "fb1", "", ""));
    }

    private static void settle() {
        // Runs what is due on the main looper within the next 500 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * month is zero-based, as with Calendar.JANUARY. Seconds and milliseconds are cleared so that
     * getTimeInMillis can be compared exactly with an alarm's trigger time.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Picks a date and a time in EditPost's schedule dialog and confirms it. */
    private static Dialog pickSchedule(Activity a, Calendar when) {
        a.findViewById(R.id.rel_time).performClick();
        // getLatestDialog answers the dialog opened last, so each dialog is read right after the
        // click that opens it.
        Dialog schedule = ShadowDialog.getLatestDialog();
        schedule.findViewById(R.id.fab_set_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the date confirmation posted to the main looper before the time picker is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        schedule.findViewById(R.id.fab_set_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes the hour of day from 0 to 23, for example 18 for 6:30 PM, whatever the
        // clock setting is.
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The schedule dialog is returned so callers can read its fields, such as the date text.
        schedule.findViewById(R.id.btn_schedule).performClick();
        return schedule;
    }

    /** New post screen: tick every connected account, type the text, schedule if asked, send. */
    private PostActivityNew write(String text, Calendar when) {
        // Builds a fresh PostActivityNew for each call and returns it so callers can check
        // isFinishing or the toast it left.
        return send(Robolectric.buildActivity(PostActivityNew.class).setup().get(), text, when);
    }

    private static PostActivityNew send(PostActivityNew a, String text, Calendar when) {
        a.findViewById(R.id.fab_add_account).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView accounts = (ListView) choose.findViewById(R.id.lv_choose_accounts);
        // Every row gets ticked, so the setUp account and any account a test adds later are all
        // chosen.
        for (int i = 0; i < accounts.getCount(); i++) {
            accounts.setItemChecked(i, true);
        }
        choose.findViewById(R.id.btn_choose_accounts).performClick();
        // A null when means post now; otherwise the schedule is picked before the text is typed.
        if (when != null) {
            pickSchedule(a, when);
        }
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        a.findViewById(R.id.iv_send_post).performClick();
        return a;
    }

    /**
     * Answers the highest id among the user's posts of this type, "now" or "schedule", or 0 when
     * there are none; the tests take that id as the post saved last.
     */
    private int newest(String type) {
        List<Posts> posts = db.get_user_posts(type);
        int id = 0;
        for (Posts p : posts) {
            id = Math.max(id, p.getId());
        }
        return id;
    }

    /** The started service of this class (taking every started service off the list), or null. */
    private static Intent started(Class<?> service) {
        Intent found = null;
        Intent next;
        // The whole queue is drained and the last match wins. A second call for the same class
        // therefore answers null until something starts that class again, and the tests call it
        // once beforehand to clear older starts.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(service.getName())) {
                found = next;
            }
        }
        return found;
    }

    private ScheduledAlarm alarmOf(int post_id) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Once an alarm is cancelled no code matches any longer, so the method answers null,
            // which the delete checks rely on.
            if (shadowOf(alarm.operation).getRequestCode() == post_id) {
                return alarm;
            }
        }
        return null;
    }

    /** The list of the main screen's page of this class, once the plan check has chosen the pages. */
    private static RecyclerView list(final MainActivity main, final Class<?> page) {
        final Fragment[] found = new Fragment[1];
        // Polls until a fragment of exactly this class has a view; getClass is compared with ==,
        // so a subclass would not match.
        TestSupport.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == page && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // Idles so the list has laid out its rows before it is returned.
        settle();
        return (RecyclerView) found[0].getView().findViewById(R.id.product_list);
    }

    /** The row showing this post (scrolling the list through every row), or null. */
    private static View row(RecyclerView list, int post_id) {
        // Each position is scrolled to in turn because only laid-out children can be searched.
        // Math.max(1, …) still makes one pass when the adapter reports 0 items.
        for (int p = 0; p < Math.max(1, list.getAdapter().getItemCount()); p++) {
            list.scrollToPosition(p);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows without a tv_post_id view give null and are skipped.
                TextView id = (TextView) list.getChildAt(i).findViewById(R.id.tv_post_id);
                if (id != null && id.getText().toString().equals(String.valueOf(post_id))) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void choose(int item) {
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list entry at this index in the latest AlertDialog. In the scheduled list 0
        // edits and 1 deletes; in the image options 0 picks from the gallery and 1 takes a photo.
        options.getListView().performItemClick(null, item, item);
        settle();
    }

    @Test
    public void postNowSavesRowsHandsItToTheReceiverAndThePostedListShowsIt() {
        // Earlier posts, so that the list with ads runs past its first ad spacing.
        for (int i = 1; i <= 4; i++) {
            db.add_post(new Posts("Earlier " + i, "2020/01/0" + i + " 10:00", "now"));
        }
        // The main screen is paused while posting and resumed before its list is searched.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView posted = list(main.get(), FragmentPostsWithAds.class);
        main.pause();

        PostActivityNew a = write("Hello world", null);
        // An accepted send finishes the activity.
        assertTrue(a.isFinishing());
        int id = newest("now");
        assertEquals("Hello world", db.get_post_text(id));
        assertEquals("[facebook]", db.get_posted_socialnetorks(id).toString());

        Intent handed = null;
        // Post now reaches AlarmReceiverFINAL as a direct broadcast; the last such broadcast is
        // kept and must carry the new id.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(AlarmReceiverFINAL.class.getName())) {
                handed = sent;
            }
        }
        assertEquals(id, handed.getIntExtra("post_id", 0));
        settle();
        // FacebookShareService has been started with the text as message only after settle.
        assertEquals("Hello world", started(FacebookShareService.class).getStringExtra("message"));

        main.resume();
        View row = row(posted, id);
        assertNotNull(row);
        assertEquals("Hello world", ((TextView) row.findViewById(R.id.tv_caption)).getText().toString());

        // Tap: the statistics of this post.
        row.performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PostAnalyticActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(id), opened.getStringExtra("post_id"));
        // The posted date goes along as text, which PostAnalyticActivity shows as the time.
        assertFalse(opened.getStringExtra("posted_date").isEmpty());
    }

    @Test
    public void galleryImageIsScaledToTheScreenSavedAndPostedWithThePost() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 640×480 JPEG is registered for the content Uri, so opening the picked image reads
        // these bytes.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));

        // a photo taken while the screen was recreated: the new screen has lost the path and adds nothing
        ActivityController<PostActivityNew> turned = Robolectric.buildActivity(PostActivityNew.class).setup();
        turned.get().findViewById(R.id.iv_add_image).performClick();
        // Option 1 takes the photo path. After recreate the result arrives with no data, so no
        // image is added and the add-image button stays visible.
        choose(1);
        turned.recreate();
        turned.get().onActivityResult(3, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, turned.get().findViewById(R.id.iv_add_image).getVisibility());

        PostActivityNew a = Robolectric.buildActivity(PostActivityNew.class).setup().get();
        a.findViewById(R.id.iv_add_image).performClick();
        // Option 0 starts an ACTION_PICK, and receiveResult then delivers the picked Uri as the
        // result data.
        choose(0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        send(a, "With a picture", null);

        List<String> paths = db.get_image_paths(newest("now"));
        assertEquals(1, paths.size());
        // The saved copy lies under a path containing /Tinis/, and its width equals the display
        // width whatever the 640-pixel source was.
        assertTrue(paths.get(0).contains("/Tinis/"));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, BitmapFactory.decodeFile(paths.get(0)).getWidth());
    }

    @Test
    public void wrongPostsAreRefusedWithAMessage() {
        PostActivityNew a = Robolectric.buildActivity(PostActivityNew.class).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText("No account chosen");
        // No account has been ticked yet, so the send is refused with a toast.
        a.findViewById(R.id.iv_send_post).performClick();
        assertEquals(app.getString(R.string.choose_account_to_post), ShadowToast.getTextOfLatestToast());

        // With an Instagram account added, write ticks it too, so the image rule applies.
        db.add_account(new Account("ig1", "", "tina.ig", "", "instagram", "Profile", "false", "ig1", "", ""));
        // Empty text with no image is refused first; text without an image is then refused because
        // Instagram is among the chosen accounts.
        a = write("", null);
        assertEquals(app.getString(R.string.write_text_or_add_image), ShadowToast.getTextOfLatestToast());
        a = write("Text but no image", null);
        assertEquals(app.getString(R.string.instagram_needs_image), ShadowToast.getTextOfLatestToast());
        // A refused send leaves the screen open, saves no post and arms no alarm.
        assertFalse(a.isFinishing());
        assertTrue(db.get_user_posts("now").isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void scheduleArmsTheAlarmAndTheScheduledListEditsAndDeletes() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Without a purchase, the scheduled page is FragmentSchedulesWithAds.
        RecyclerView scheduled = list(main.get(), FragmentSchedulesWithAds.class);
        main.pause();

        Calendar when = at(2031, Calendar.JANUARY, 15, 9, 5);
        write("Later", when);
        int first = newest("schedule");
        // Dates are saved as year/month/day and 24-hour time, so 9:05 on 15 January 2031 becomes
        // 2031/01/15 09:05.
        assertEquals("2031/01/15 09:05", db.get_post_date(first));
        ScheduledAlarm alarm = alarmOf(first);
        // The trigger equals the picked time exactly, because at clears seconds and milliseconds.
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        Intent armed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverFINAL.class.getName(), armed.getComponent().getClassName());
        assertEquals("Later", armed.getStringExtra("message"));
        assertEquals(first, armed.getIntExtra("post_id", 0));

        write("Even later", at(2031, Calendar.JANUARY, 16, 12, 30));
        int second = newest("schedule");
        main.resume();
        assertNotNull(row(scheduled, first));
        // on a 12-hour clock the noon hour reads 12
        assertTrue(((TextView) row(scheduled, second).findViewById(R.id.tv_datetime)).getText().toString().endsWith(" 12:30 PM"));

        // Tap, edit: EditPost opens with the post.
        row(scheduled, first).performClick();
        // The edit option opens EditPost with the post id as an int extra.
        choose(0);
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditPost.class.getName(), edit.getComponent().getClassName());
        assertEquals(first, edit.getIntExtra("post_id", 0));

        // Tap, delete: its rows and alarm go, the list keeps only the other post.
        row(scheduled, first).performClick();
        choose(1);
        assertNull(db.findPost(first));
        // Deleting removes the post, its posted-account links and its alarm, while the other post
        // keeps its alarm.
        assertTrue(db.get_posted_account_ids(first).isEmpty());
        assertNull(alarmOf(first));
        assertNotNull(alarmOf(second));
        assertNull(row(scheduled, first));
        assertNotNull(row(scheduled, second));
    }

    @Test
    public void paidPlanScheduledListDeletes() throws Exception {
        // After this purchase the test expects the scheduled page to be FragmentSchedules.
        new UserFunctions().record_purchase(user_id, "com.premium.1month", "order-1", "token-1");
        // The post is saved before the main screen is built, so it is there when the list first
        // loads.
        write("Paid plan post", at(2031, Calendar.MARCH, 1, 12, 0));
        int id = newest("schedule");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView scheduled = list(main, FragmentSchedules.class);
        assertTrue(((TextView) row(scheduled, id).findViewById(R.id.tv_datetime)).getText().toString().endsWith(" 12:00 PM"));
        row(scheduled, id).performClick();
        choose(1);
        assertNull(db.findPost(id));
        assertNull(alarmOf(id));
        assertNull(row(scheduled, id));
    }

    @Test
    public void editSavesTextAndDateAndReArmsTheAlarm() {
        write("Old text", at(2031, Calendar.JANUARY, 15, 9, 5));
        int id = newest("schedule");

        // EditPost takes post_id as an int and time as text.
        Intent open = new Intent(app, EditPost.class).putExtra("post_id", id).putExtra("time", "Wednesday");
        EditPost edit = Robolectric.buildActivity(EditPost.class, open).setup().get();
        assertEquals("Old text", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
        Calendar when = at(2031, Calendar.FEBRUARY, 3, 18, 30);
        Dialog schedule = pickSchedule(edit, when);
        // The date field starts with the picked day's full weekday name in the default locale, for
        // example the weekday of 3 February 2031.
        String weekday = new SimpleDateFormat("EEEE").format(when.getTime());
        assertTrue(((TextView) schedule.findViewById(R.id.tv_date_field)).getText().toString().startsWith(weekday));
        ((EditText) edit.findViewById(R.id.et_content)).setText("New text");
        edit.findViewById(R.id.iv_send_post).performClick();

        assertEquals("New text", db.get_post_text(id));
        assertEquals("2031/02/03 18:30", db.get_post_date(id));
        // Editing replaces the alarm rather than adding a second one: there is still exactly one,
        // at the new time and with the new text.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = alarmOf(id);
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals("New text", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));

        // Only the text changes: the alarm stays at its time and carries the new text.
        edit = Robolectric.buildActivity(EditPost.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText("Newer text");
        edit.findViewById(R.id.iv_send_post).performClick();
        alarm = alarmOf(id);
        assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals("Newer text", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void alarmOnlineStartsEachLinkedNetworkAndMarksThePostNow() {
        // A Twitter account added before writing is ticked as well, so the alarm has two networks
        // to start.
        db.add_account(new Account("tw1", "", "tina_tw", "token", "twitter", "Profile", "false", "tw1", "secret", ""));
        write("Scheduled", at(2031, Calendar.JANUARY, 15, 9, 5));
        int id = newest("schedule");

        // Clears the services started so far, so the next call sees only what the alarm starts.
        started(FacebookShareService.class);
        shadowOf(alarms).fireAlarm(alarmOf(id));
        settle();
        assertEquals(id, started(FacebookShareService.class).getIntExtra("post_id", 0));
        // Twitter accounts are shared to 10 s apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("tina_tw", started(TwitterShareService.class).getStringExtra("uname"));
        // Once fired, the post moves from schedule to now.
        assertEquals(id, db.get_user_posts("now").get(0).getId());
        assertTrue(db.get_user_posts("schedule").isEmpty());
    }

    @Test
    public void alarmOfflineIsArmedAgainFiveMinutesLater() {
        write("Scheduled", at(2031, Calendar.JANUARY, 15, 9, 5));
        int id = newest("schedule");
        // With no active network, the receiver does not start the share service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        started(FacebookShareService.class);
        // The time is read just before firing. The new trigger must be within a minute either way
        // of fired plus 5 × 60 × 1000 = 300000 ms.
        long fired = Calendar.getInstance().getTimeInMillis();
        shadowOf(alarms).fireAlarm(alarmOf(id));
        settle();
        assertNull(started(FacebookShareService.class));
        ScheduledAlarm again = alarmOf(id);
        assertTrue(Math.abs(again.triggerAtTime - (fired + 5 * 60 * 1000)) < 60 * 1000);
        assertEquals("Scheduled", shadowOf(again.operation).getSavedIntent().getStringExtra("message"));
        // The post stays scheduled.
        assertEquals(id, newest("schedule"));
    }

    @Test
    public void rebootArmsEveryScheduledPostAgain() {
        Calendar when = at(2031, Calendar.JANUARY, 15, 9, 5);
        write("First", when);
        write("Second", at(2031, Calendar.JANUARY, 16, 9, 5));
        // The two posts were saved one after the other, so the first has the id just below the
        // newest.
        int first = newest("schedule") - 1;
        // Both alarms are cancelled so that only ResetAlarms can arm them again.
        alarms.cancel(alarmOf(first).operation);
        alarms.cancel(alarmOf(first + 1).operation);

        // The boot receiver starts ResetAlarms, and the test then runs that IntentService itself.
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = started(ResetAlarms.class);
        Robolectric.buildIntentService(ResetAlarms.class, start).create().startCommand(0, 1);

        // Both alarms come back: the first at its picked time and the second with its own text.
        TestSupport.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);
        assertEquals(when.getTimeInMillis(), alarmOf(first).triggerAtTime);
        assertEquals("Second", shadowOf(alarmOf(first + 1).operation).getSavedIntent().getStringExtra("message"));
    }
}
