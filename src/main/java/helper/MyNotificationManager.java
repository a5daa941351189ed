package helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.telritix.tinis.R;

/**
 * Shows the app's notifications. Each one gets its own id and request code, so several at once
 * (one per Instagram account) keep their own intents.
 */
public class MyNotificationManager {

    public static final String CHANNEL_ID = "tinis_posts";

    private static int next_id = 0;

    private Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * A notification with a title, a text and the bitmap as large icon; a tap opens the
     * activity of intent (with its extras) and dismisses the notification.
     */
    public void showSmallNotification(String title, String message, Bitmap bitmap, Intent intent) {
        int notification_id = next_notification_id();

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, notification_id, intent, flags);

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mCtx.getResources().getString(R.string.notification_channel_posts), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        notificationManager.notify(notification_id, mBuilder.build());
    }

    private static synchronized int next_notification_id() {
        // based on the time, so ids stay distinct across restarts of the app
        next_id++;
        return (int) (System.currentTimeMillis() / 1000 % 1000000) * 100 + next_id % 100;
    }
}
