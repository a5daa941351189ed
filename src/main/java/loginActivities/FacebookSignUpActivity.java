package loginActivities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telritix.tinis.LoginActivity;
import com.telritix.tinis.MainActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import helper.UserFunctions;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up (or sign-in again) with Facebook: the Facebook sign-in gives the account's e-mail
 * address, which is registered with the app's server under the social network "facebook". The
 * login is then stored as RegisterActivity stores it and MainActivity opens.
 */
public class FacebookSignUpActivity extends AppCompatActivity {

    private CallbackManager callbackmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_sign_up);

        callbackmanager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                get_email(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("FACEBOOK_SIGN_UP", "error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    // The e-mail address is only given with the "email" permission asked for above.
    private void get_email(AccessToken access_token) {
        GraphRequest request = GraphRequest.newMeRequest(access_token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                String email = object == null ? "" : object.optString("email");
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_no_email), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    new register(email).execute();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the address without a password; a returning Facebook user gets its id back.
     */
    private class register extends AsyncTask<String, String, JSONObject> {
        String email;

        public register(String email) {
            this.email = email;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunctions userFunction = new UserFunctions();
            return userFunction.register(email, "facebook", "");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (!json.isNull("success") && json.getString("success").equalsIgnoreCase("true")) {
                    String inserted_user_id = json.getString("user_id");
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInID(inserted_user_id);
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInEmail(email);
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoddedInSocialNetwork("facebook");
                    SharedPrefManagerNew.getInstance(getApplicationContext()).setLoggedIn(true);

                    Intent intent_activity = new Intent(FacebookSignUpActivity.this, MainActivity.class);
                    startActivity(intent_activity);
                    finishAffinity();
                    return;
                }
                String error_msg = json.optString("error_msg");
                if (error_msg.equalsIgnoreCase("username_exist_but_pw_required")) {
                    // The address signed up with a password: log in with it instead.
                    Intent intent_activity = new Intent(FacebookSignUpActivity.this, LoginActivity.class);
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
