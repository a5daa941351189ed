/*
 * Registers an exact alarm for every post stored under the "schedule" status. onCreate loads those
 * posts once. onHandleIntent parses each post's time, advances a stored alarm counter, and
 * schedules a one-shot broadcast to AlarmReceiverFINAL that carries the post's message and id,
 * using the most exact AlarmManager call the device's API level offers.
 */
package services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.telritix.tinis.SharedPrefManager;

import database.SqliteDatabase;

import datamodel.Posts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import scheduling.AlarmReceiverFINAL;

public class ResetAlarms extends IntentService {

    Context pContext;
    public Handler mHandler;
    /**
     * Filled once in onCreate, so every intent handled by this service instance works from the
     * list as it was loaded then.
     */
    List<Posts> scheduled_posts;

    public ResetAlarms() {
        super("ResetAlarms");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.pContext = this.getApplicationContext();
        this.mHandler = new Handler();
        SqliteDatabase dbHelper = new SqliteDatabase(pContext);

        scheduled_posts = dbHelper.get_user_posts("schedule");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("REBOOTALARM", "post_size: " + scheduled_posts.size() );

        if( scheduled_posts.size() > 0) {

            for(Posts sPost : scheduled_posts){

                int post_id = sPost.getId();
                Log.i("REBOOTALARM", "s_post_id: " + post_id);

                String message = sPost.getPost_message();
                Log.i("REBOOTALARM", "s_message: " + message);

                String get_time = sPost.getPost_datetime();
                Log.i("REBOOTALARM", "s_time: " + get_time);

                // Expects a four-digit year, month and day separated by slashes, then a 24-hour
                // hour and minute; parsing uses the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

                Date mDate = null;
                try {
                    mDate = sdf.parse(get_time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long s_time_milisec = mDate.getTime();
                Log.i("REBOOTALARM", "s_time_millisec: " + s_time_milisec);

                // Each post advances the stored counter by one, so n scheduled posts raise it by
                // n.
                int alarm_id_last = SharedPrefManager.getInstance(pContext).getCounterAlarmId();

                int alarm_id_new = alarm_id_last + 1;

                SharedPrefManager.getInstance(pContext).setCounterAlarmId(alarm_id_new);

                Intent alarmIntent = new Intent(pContext, AlarmReceiverFINAL.class);

                alarmIntent.putExtra("message", message);
                alarmIntent.putExtra("post_id", post_id);

                // The post id is the request code, so posts with different ids get separate
                // PendingIntents; FLAG_ONE_SHOT lets each one be sent once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(pContext, post_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(ALARM_SERVICE);

                // RTC_WAKEUP treats the parsed wall-clock milliseconds as the trigger time and
                // wakes the device then. Before KitKat, plain set was already exact, which is why
                // the last branch uses it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Fires even in Doze Mode
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, s_time_milisec, pendingIntent);
                    Log.i("REBOOTALARM", "alarm_set_over_23: " );

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, s_time_milisec, pendingIntent);
                    Log.i("REBOOTALARM", "alarm_set_below_23: " );
                } else {
                    // Old APIs
                    alarmManager.set(AlarmManager.RTC_WAKEUP, s_time_milisec, pendingIntent);
                    Log.i("REBOOTALARM", "alarm_set_other_23: " );
                }

            }
        }



    }
}
