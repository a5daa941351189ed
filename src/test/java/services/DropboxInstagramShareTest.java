/*
 * Follows a scheduled post from its alarm to the share it produces, for a Dropbox account and for
 * an Instagram account. setUp resets state, logs in a new user and opens the database.
 * schedulePost stores a post with one image and one linked account, and image writes the given
 * bytes into the app's external files directory. The Dropbox test runs the service the alarm
 * started and reads the uploaded file back by name, while the Instagram test follows the alarm's
 * notification to the share screen and checks the send intent it starts.
 */
package services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.telritix.tinis.InstagramShareActivity;
import com.telritix.tinis.R;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import networks.DropboxNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import testsupport.TestSupport;

/** Sharing to Dropbox and Instagram, from the post's alarm on. */
@RunWith(RobolectricTestRunner.class)
public class DropboxInstagramShareTest {

    private Context app;
    private SqliteDatabase db;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        TestSupport.logInNewUser(app);
        // The database is opened after the login, so the rows the tests add go into the logged-in
        // user's data.
        db = new SqliteDatabase(app);
    }

    /** A scheduled post with one image, linked to the account; returns the post id. */
    private int schedulePost(String message, File image, int account_id, String network) {
        int post = (int) db.add_post(new Posts(message, "2030/01/01 10:00", "scheduled"));
        // The absolute path is stored, and the share code reads the image back from that path.
        db.add_image_path(post, image.getAbsolutePath());
        db.add_posted_account(post, account_id, network);
        return post;
    }

    private File image(String name, byte[] bytes) throws Exception {
        // getExternalFilesDir(null) is the app's own external directory, so writing there needs no
        // storage permission.
        File file = new File(app.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void theAlarmUploadsEachImageToTheDropboxAccount() throws Exception {
        // Starting authentication first gives Auth.getOAuth2Token a token to return, which the
        // account row then stores as its access token.
        Auth.startOAuth2Authentication(app, "test");
        String token = Auth.getOAuth2Token();
        // The account's id and display name come from DropboxNetwork's constants, so the upload
        // goes to the account that DropboxNetwork serves.
        int account = (int) db.add_account(new Account(DropboxNetwork.ACCOUNT_ID, null, DropboxNetwork.DISPLAY_NAME, token,
                "dropbox", "Profile", "false", DropboxNetwork.ACCOUNT_ID, "", ""));
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8};
        // nanoTime makes the file name unique, so a file with the same name from another run
        // cannot satisfy the get_file check.
        File file = image("beach-" + System.nanoTime() + ".jpg", bytes);
        int post = schedulePost("To the beach", file, account, "dropbox");

        TestSupport.fireAlarm(app, post, "To the beach");
        // The alarm must have started exactly one service, the Dropbox one; getNextStartedService
        // also takes it off the queue.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DropboxShareService.class.getName(), service.getComponent().getClassName());
        // An IntentService is driven by hand: create, then handleIntent with the intent the alarm
        // built.
        Robolectric.buildIntentService(DropboxShareService.class, service).create().handleIntent();
        // Two seconds of main-looper time let callbacks posted during the upload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The file appears under a slash plus its name once the upload completes, so the test
        // waits for it before comparing bytes.
        TestSupport.waitFor(() -> DropboxNetwork.get_file("/" + file.getName()) != null);
        assertArrayEquals(bytes, DropboxNetwork.get_file("/" + file.getName()));
    }

    @Test
    public void theAlarmNotifiesAndTheShareScreenHandsImageAndCaptionToInstagram() throws Exception {
        int account = (int) db.add_account(new Account("tinis.shop", null, "tinis.shop", "", "instagram", "Profile", "false", "tinis.shop", "", ""));
        File file = image("shop.png", new byte[]{9, 9, 9});
        int post = schedulePost("New in the shop #tinis", file, account, "instagram");

        // For Instagram the alarm posts a notification instead of starting a service, so sharing
        // waits for the user.
        TestSupport.fireAlarm(app, post, "New in the shop #tinis");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // getSavedIntent exposes the intent wrapped in the notification's PendingIntent, that is,
        // the screen a tap would open.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(InstagramShareActivity.class.getName(), open.getComponent().getClassName());

        InstagramShareActivity share = Robolectric.buildActivity(InstagramShareActivity.class, open).setup().get();
        assertEquals("tinis.shop", ((TextView) share.findViewById(R.id.tv_insta_user_name)).getText().toString());
        assertEquals("New in the shop #tinis", ((TextView) share.findViewById(R.id.tv_caption)).getText().toString());
        share.findViewById(R.id.btn_share_instagram).performClick();

        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is aimed at the Instagram package, so no chooser is shown.
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("New in the shop #tinis", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image travels as a content URI from the app's FileProvider authority, not as a file
        // path.
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.telritix.tinis.fileprovider", image.getAuthority());
    }
}
