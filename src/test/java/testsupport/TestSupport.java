package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.telritix.tinis.SharedPrefManager;
import com.telritix.tinis.SharedPrefManagerNew;
import com.telritix.tinis.UpgradeAccountActivity;

import database.SqliteDatabase;

import datamodel.Posts;

import helper.UserFunctions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import scheduling.AlarmReceiverFINAL;

import server.TinisServer;

import services.UpdatePricesService;

/** Shared test set-up: the app's server replacement on a free port, and waiting for AsyncTasks. */
public final class TestSupport {

    private static TinisServer server;

    private TestSupport() {
    }

    /** Starts the server replacement once per class loader and points UserFunctions at it. */
    public static synchronized TinisServer startServer() {
        try {
            if (server == null) {
                server = TinisServer.start(0);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        System.setProperty("tinis.server", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /**
     * Starts the server and forgets the singletons that outlive a test: the pref managers keep the
     * first test's context, and LocalBroadcastManager the receivers of activities left open.
     */
    public static void reset() {
        startServer();
        try {
            for (Class<?> c : new Class<?>[]{SharedPrefManagerNew.class, SharedPrefManager.class, LocalBroadcastManager.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("mInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the main thread (the services share after a delay) until the condition holds. */
    public static void passTimeUntil(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Clicks the open dialog's positive button; the dialog hands the click on through the looper. */
    public static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The limit dialog's "Show plans": the store's prices are read, then the plans screen opens. */
    public static void showPlansThroughTheStorePrices(Activity activity) {
        clickPositive();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdatePricesService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(UpdatePricesService.class, service).create().handleIntent();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UpgradeAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two posts' alarms went off together: one service takes both started intents, one after the
     * other, before the shares they post to the main thread run.
     */
    public static void runStartedServicesTogether(Class<? extends IntentService> service) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // Twitter starts 10 s after the alarm
            return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size() == 2;
        });
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        IntentService running = Robolectric.buildIntentService(service, first).create().handleIntent().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(running, second);
    }

    /** The post's alarm goes off: AlarmReceiverFINAL gets the intent the post's alarm carries. */
    public static void fireAlarm(Context context, int post_id, String message) {
        Intent alarm = new Intent(context, AlarmReceiverFINAL.class);
        alarm.putExtra("message", message);
        alarm.putExtra("post_id", post_id);
        new AlarmReceiverFINAL().onReceive(context, alarm);
    }

    /** A PNG of the given width in the app's files, for a post's image. */
    public static File image(Context context, String name, int width) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** A scheduled post linked to the accounts (database ids); fires its alarm and returns the post id. */
    public static int postAndFireAlarm(Context context, String message, List<File> images, String network, int... account_ids) {
        SqliteDatabase db = new SqliteDatabase(context);
        int post = (int) db.add_post(new Posts(message, "2030-01-01 10:00", "scheduled"));
        for (File image : images) {
            db.add_image_path(post, image.getAbsolutePath());
        }
        for (int account_id : account_ids) {
            db.add_posted_account(post, account_id, network);
        }
        fireAlarm(context, post, message);
        return post;
    }

    /** Registers a new e-mail user with the server replacement and stores the login as RegisterActivity does. */
    public static String logInNewUser(Context context) {
        startServer();
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        try {
            JSONObject json = new UserFunctions().register(email, "tinis", "secret");
            String user_id = json.getString("user_id");
            SharedPrefManagerNew prefs = SharedPrefManagerNew.getInstance(context);
            prefs.setUserLoggedInID(user_id);
            prefs.setUserLoggedInEmail(email);
            prefs.setUserLoddedInSocialNetwork("tinis");
            prefs.setLoggedIn(true);
            return user_id;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
