/*
 * Runs the Facebook sign-in as soon as the screen is created, then asks the Graph API for the
 * signed-in user's e-mail and hands it to SocialSignUpTask. Control passes through callbacks: the
 * LoginManager callback registered in onCreate gets the access token, get_email sends an
 * asynchronous "me" request, and that request's callback either closes the screen or starts the
 * task. The callback manager must be created and registered before logInWithReadPermissions is
 * called, because the login result comes back through onActivityResult, which forwards it to that
 * manager.
 */
package loginActivities;

import android.content.Intent;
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
import com.telritix.tinis.R;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Sign-up (or sign-in again) with Facebook: the Facebook sign-in gives the account's e-mail
 * address, which is registered with the app's server under the social network "facebook". The
 * login is then stored as RegisterActivity stores it and MainActivity opens.
 */
public class FacebookSignUpActivity extends AppCompatActivity {

    /**
     * Created in onCreate and read in onActivityResult, so onActivityResult relies on onCreate
     * having run first.
     */
    private CallbackManager callbackmanager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_sign_up);

        callbackmanager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The access token carries the permissions the user granted, and the e-mail
                // request below is made with it.
                get_email(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancelled sign-in closes the screen without any message.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("FACEBOOK_SIGN_UP", "error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // The login starts straight from onCreate, so each time onCreate runs a new sign-in
        // begins.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    // The e-mail address is only given with the "email" permission asked for above.
    private void get_email(AccessToken access_token) {
        GraphRequest request = GraphRequest.newMeRequest(access_token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object from a failed request and an absent "email" field both end up as
                // "", because optString returns "" for a missing key, so one check covers both
                // cases.
                String email = object == null ? "" : object.optString("email");
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sign_up_no_email), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // From here on, the task decides the outcome and closes this screen, so
                    // nothing more happens in this callback.
                    new SocialSignUpTask(FacebookSignUpActivity.this, email, "facebook").execute();
                }
            }
        });
        Bundle parameters = new Bundle();
        // The Graph API returns only the fields listed here, so without "email" in this list the
        // address would be absent from the answer.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the Facebook login screen; without this call, none of the
        // callbacks registered in onCreate would fire.
        callbackmanager.onActivityResult(requestCode, resultCode, data);
    }
}
