/*
 * Robolectric tests for the launcher, e-mail registration and e-mail login, which drive the real
 * activities and create accounts through UserFunctions. Each test begins with TestSupport.reset,
 * and tests that need a new account make a random address with newEmail. submit fills the two form
 * fields, clicks a button and waits until either a new activity is started or a toast appears; it
 * returns the started Intent, or null if none was started. Tests then check which class was
 * opened, what SharedPrefManagerNew holds and which toast text was shown.
 */
package com.telritix.tinis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import helper.UserFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import testsupport.TestSupport;

/** The start screen, sign-up and log-in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    /**
     * The application context, used for resource strings, system services and
     * SharedPrefManagerNew.
     */
    private Context app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** Fills the form, taps the button and returns the screen opened next (waiting for the server). */
    private static Intent submit(Activity activity, int button, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        // Cleared before the click, so an older toast cannot end the wait below.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        final Activity a = activity;
        // A one-element array lets the lambda hand the started Intent back; getNextStartedActivity
        // removes the Intent it returns, so the Intent is kept here rather than read a second
        // time.
        final Intent[] next = new Intent[1];
        // The wait ends when a screen opens or a toast shows; if only a toast shows, next[0] stays
        // null, which the tests read as "no screen opened".
        TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
        return next[0];
    }

    private static String opened(Intent intent) {
        // Throws if the intent is null, so callers use it only where a screen is expected to open.
        return intent.getComponent().getClassName();
    }

    @Test
    public void startOpensLoginWhenLoggedOutAndMainWhenLoggedIn() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // When logged out, the launcher opens LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), opened(shadowOf(launcher).getNextStartedActivity()));
        assertTrue(launcher.isFinishing());

        // Once a login is stored, a new launcher opens MainActivity instead.
        TestSupport.logInNewUser(app);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), opened(shadowOf(launcher).getNextStartedActivity()));
    }

    @Test
    public void registerStoresLoginThenSameEmailIsSentToLogin() {
        String email = newEmail();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A new address registers and goes straight to MainActivity, and the network stored for it
        // is "tinis".
        Intent next = submit(register, R.id.btn_reg_email, email, "secret1");
        assertEquals(MainActivity.class.getName(), opened(next));
        SharedPrefManagerNew prefs = SharedPrefManagerNew.getInstance(app);
        assertTrue(prefs.getLoggedIn());
        assertEquals(email, prefs.getUserLoggedInEmail());
        assertEquals("tinis", prefs.getUserLoggedInSocialNetwork());
        // the stored id is the server's: logging in with the same e-mail answers it
        assertEquals(prefs.getUserLoggedInID(), new UserFunctions().login(email, "secret1").optString("user_id"));

        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Registering the same address again, even with a different password, sends the user to
        // LoginActivity, which receives the address as the "email" extra and fills its field with
        // it.
        next = submit(register, R.id.btn_reg_email, email, "other");
        assertEquals(LoginActivity.class.getName(), opened(next));
        assertEquals(email, next.getStringExtra("email"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(email, ((EditText) login.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void registerChecksFieldsBeforeAndConnectionFirst() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.input_email)).setText(newEmail());
        // Only the e-mail field is filled, so the empty-field message shows first.
        register.findViewById(R.id.btn_reg_email).performClick();
        assertEquals(app.getString(R.string.enter_email_password), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.input_email)).setText("not-an-email");
        ((EditText) register.findViewById(R.id.input_password)).setText("secret");
        // A malformed address is rejected before the connection is checked.
        register.findViewById(R.id.btn_reg_email).performClick();
        assertEquals(app.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click shows a dialog instead of sending the form, and no
        // screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        register.findViewById(R.id.btn_reg_email).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.check_internet_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void loginSucceedsRejectsWrongPasswordAndSendsUnknownEmailToRegister() throws Exception {
        String email = newEmail();
        // The account is created directly through UserFunctions with network "tinis", the same
        // value that registration stores.
        String user_id = new UserFunctions().register(email, "tinis", "secret").getString("user_id");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password shows a toast and opens nothing, so submit returns null.
        assertEquals(null, submit(login, R.id.btn_login_email, email, "wrong"));
        assertEquals("Password not correct", ShadowToast.getTextOfLatestToast());

        // The right password opens MainActivity and stores the same id that the server gave at
        // registration.
        Intent next = submit(login, R.id.btn_login_email, email, "secret");
        assertEquals(MainActivity.class.getName(), opened(next));
        assertEquals(user_id, SharedPrefManagerNew.getInstance(app).getUserLoggedInID());
        assertTrue(SharedPrefManagerNew.getInstance(app).getLoggedIn());

        String unknown = newEmail();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An unknown address is sent to RegisterActivity, which shows it in its e-mail field.
        next = submit(login, R.id.btn_login_email, unknown, "secret");
        assertEquals(RegisterActivity.class.getName(), opened(next));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(unknown, ((EditText) register.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void loginWithEmailOfSocialSignUpOnlyWarns() {
        String email = newEmail();
        // A password-less registration under "facebook", as SocialSignUpTask sends it, must return
        // a user_id.
        assertNotNull(new UserFunctions().register(email, "facebook", "").optString("user_id", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logging in with a password for that address opens nothing and leaves the user logged
        // out.
        assertEquals(null, submit(login, R.id.btn_login_email, email, "secret"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("linked with an social network"));
        assertTrue(!SharedPrefManagerNew.getInstance(app).getLoggedIn());
    }
}
