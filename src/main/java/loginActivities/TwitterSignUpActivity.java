/*
 * Initializes Twitter Kit, runs the Twitter sign-in straight from onCreate, then fetches the
 * signed-in account with its e-mail and hands the address to SocialSignUpTask. Control passes
 * through two nested callbacks: authorize yields a TwitterSession, whose API client enqueues
 * verifyCredentials, and that call's callback either closes the screen or starts the task. Both
 * failure callbacks go through sign_up_failed. twitterAuthClient is shared with onActivityResult,
 * which passes it the result of the authorization screen so the outer callback can fire.
 */
package loginActivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.telritix.tinis.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;

/**
 * Sign-up (or sign-in again) with Twitter: the Twitter sign-in, then the account's e-mail address
 * (verify_credentials with include_email) is registered with the app's server under the social
 * network "twitter". The login is then stored as RegisterActivity stores it and MainActivity opens.
 */
public class TwitterSignUpActivity extends AppCompatActivity {

    /**
     * Created in onCreate before authorize is called, and used again in onActivityResult to
     * deliver the sign-in result.
     */
    TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_sign_up);

        // Twitter Kit must be initialized before TwitterAuthClient is made; MainActivity has not
        // run yet at sign-up.
        TwitterConfig config = new TwitterConfig.Builder(getApplicationContext())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getResources().getString(R.string.CONSUMER_KEY), getResources().getString(R.string.CONSUMER_SECRET)))
                .debug(true)
                .build();
        // The configuration carries the app's consumer key and secret, read from string resources,
        // which the sign-in needs; debug logging is turned on.
        Twitter.initialize(config);

        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The session returned by the sign-in authenticates this account request.
                Call<User> user = TwitterCore.getInstance()
                        .getApiClient(result.data)
                        .getAccountService()
                        .verifyCredentials(false, true, true);
                user.enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        // The address can be null or empty when Twitter returns none for the
                        // account, and the check below covers both cases.
                        String email = result.data.email;
                        if (email == null || email.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_no_email), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // From here on, the task decides the outcome and closes this screen.
                            new SocialSignUpTask(TwitterSignUpActivity.this, email, "twitter").execute();
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {
                        // A failed account request, made after a successful sign-in, is reported
                        // in the same way as a failed sign-in.
                        sign_up_failed(e);
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                // The authorization itself failed, so no session exists and no account request is
                // made.
                sign_up_failed(e);
            }
        });
    }

    /**
     * Shared by both failure callbacks: it logs the SDK's message, shows the generic failure text
     * and closes the screen.
     */
    private void sign_up_failed(TwitterException e) {
        Log.i("TWITTER_SIGN_UP", "error: " + e.getMessage());
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the authorize callback would never be called when the Twitter
        // screen returns.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
