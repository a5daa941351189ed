package loginActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telritix.tinis.LoginActivity;
import com.telritix.tinis.MainActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import helper.UserFunctions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

/** Sign up with Facebook or Twitter from the login screen's cards; the login is stored, MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Taps the card on the login screen, runs the sign-up screen it opens until it is done. */
    private void signUpFrom(int card, Class<? extends Activity> screen, String network, String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(card).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());

        Activity signUp = Robolectric.buildActivity(screen, open).setup().get();
        TestSupport.waitFor(signUp::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        SharedPrefManagerNew prefs = SharedPrefManagerNew.getInstance(app);
        assertTrue(prefs.getLoggedIn());
        assertEquals(email, prefs.getUserLoggedInEmail());
        assertEquals(network, prefs.getUserLoggedInSocialNetwork());
        // the id is the server's: the same social user signing up again gets it back
        assertEquals(new UserFunctions().register(email, network, "").getString("user_id"), prefs.getUserLoggedInID());
    }

    @Test
    public void signUpWithFacebook() throws Exception {
        signUpFrom(R.id.facebook, FacebookSignUpActivity.class, "facebook", "alex.local@facebook.example");
    }

    @Test
    public void signUpWithTwitter() throws Exception {
        signUpFrom(R.id.twitter, TwitterSignUpActivity.class, "twitter", "alex.local@twitter.example");
    }
}
