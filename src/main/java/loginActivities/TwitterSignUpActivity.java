package loginActivities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.telritix.tinis.LoginActivity;
import com.telritix.tinis.MainActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;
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

import helper.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Sign-up (or sign-in again) with Twitter: the Twitter sign-in, then the account's e-mail address
 * (verify_credentials with include_email) is registered with the app's server under the social
 * network "twitter". The login is then stored as RegisterActivity stores it and MainActivity opens.
 */
public class TwitterSignUpActivity extends AppCompatActivity {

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
        Twitter.initialize(config);

        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Call<User> user = TwitterCore.getInstance()
                        .getApiClient(result.data)
                        .getAccountService()
                        .verifyCredentials(false, true, true);
                user.enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        String email = result.data.email;
                        if (email == null || email.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_no_email), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            new register(email).execute();
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {
                        sign_up_failed(e);
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                sign_up_failed(e);
            }
        });
    }

    private void sign_up_failed(TwitterException e) {
        Log.i("TWITTER_SIGN_UP", "error: " + e.getMessage());
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the address without a password; a returning Twitter user gets its id back.
     */
    private class register extends AsyncTask<String, String, JSONObject> {
        String email;

        public register(String email) {
            this.email = email;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunctions userFunction = new UserFunctions();
            return userFunction.register(email, "twitter", "");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (!json.isNull("success") && json.getString("success").equalsIgnoreCase("true")) {
                    String inserted_user_id = json.getString("user_id");
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInID(inserted_user_id);
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInEmail(email);
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoddedInSocialNetwork("twitter");
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setLoggedIn(true);

                    Intent intent_activity = new Intent(TwitterSignUpActivity.this, MainActivity.class);
                    startActivity(intent_activity);
                    finishAffinity();
                    return;
                }
                String error_msg = json.optString("error_msg");
                if (error_msg.equalsIgnoreCase("username_exist_but_pw_required")) {
                    // The address signed up with a password: log in with it instead.
                    Intent intent_activity = new Intent(TwitterSignUpActivity.this, LoginActivity.class);
                    intent_activity.putExtra("email", email);
                    startActivity(intent_activity);
                    Toast.makeText(getApplicationContext(), "Email already registered, please login.", Toast.LENGTH_LONG).show();
                } else if (error_msg.equalsIgnoreCase("email_linked_to_social_network")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_linked_to_other_sign_up), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
