/*
 * Sends a password-less registration for an address that came from a social sign-in, on a
 * background thread, and acts on the server's JSON answer on the UI thread. doInBackground calls
 * UserFunctions.register with an empty password. onPostExecute then either stores the user id,
 * address and network in SharedPrefManagerNew and opens MainActivity, or shows a message and, for
 * one error, opens LoginActivity. The activity passed in supplies the context for all of this and
 * is closed once the answer has been handled.
 */
package loginActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telritix.tinis.LoginActivity;
import com.telritix.tinis.MainActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import helper.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the address of a Facebook or Twitter sign-in without a password (a returning user
 * gets its id back), then stores the login as RegisterActivity does and opens MainActivity.
 */
class SocialSignUpTask extends AsyncTask<String, String, JSONObject> {
    /**
     * The sign-up screen that started the task; it supplies the context for preferences, toasts
     * and navigation, and it is closed after the answer is handled.
     */
    Activity activity;
    /**
     * email is the address being registered; social_network is the network name sent to the server
     * and stored, such as "facebook" or "twitter".
     */
    String email, social_network;

    SocialSignUpTask(Activity activity, String email, String social_network) {
        this.activity = activity;
        this.email = email;
        this.social_network = social_network;
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        UserFunctions userFunction = new UserFunctions();
        // The empty third argument is the password, which a social sign-up does not have.
        return userFunction.register(email, social_network, "");
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // Success needs a non-null "success" value whose text is "true" in any case, so both
            // true and "TRUE" pass.
            if (!json.isNull("success") && json.getString("success").equalsIgnoreCase("true")) {
                // On success the answer must also hold user_id, or getString throws and the catch
                // below shows the failure toast.
                String inserted_user_id = json.getString("user_id");
                SharedPrefManagerNew.getInstance(activity.getApplicationContext()).setUserLoggedInID(inserted_user_id);
                SharedPrefManagerNew.getInstance(activity.getApplicationContext()).setUserLoggedInEmail(email);
                SharedPrefManagerNew.getInstance(activity.getApplicationContext()).setUserLoddedInSocialNetwork(social_network);
                // The logged-in flag is set last, after the id, address and network it stands for
                // have been stored.
                SharedPrefManagerNew.getInstance(activity.getApplicationContext()).setLoggedIn(true);

                Intent intent_activity = new Intent(activity, MainActivity.class);
                activity.startActivity(intent_activity);
                // finishAffinity closes this screen and the screens below it that share its
                // affinity, so Back from MainActivity does not return to the sign-in flow; the
                // return then skips the finish call at the end.
                activity.finishAffinity();
                return;
            }
            // optString gives "" when there is no error_msg, which falls through to the generic
            // failure message.
            String error_msg = json.optString("error_msg");
            if (error_msg.equalsIgnoreCase("username_exist_but_pw_required")) {
                // The address signed up with a password: log in with it instead.
                Intent intent_activity = new Intent(activity, LoginActivity.class);
                intent_activity.putExtra("email", email);
                // The address travels as the "email" extra, so the login screen opens with it
                // already filled in.
                activity.startActivity(intent_activity);
                Toast.makeText(activity.getApplicationContext(), "Email already registered, please login.", Toast.LENGTH_LONG).show();
            } else if (error_msg.equalsIgnoreCase("email_linked_to_social_network")) {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.email_linked_to_other_sign_up), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.sign_up_failed), Toast.LENGTH_SHORT).show();
        }
        // Closes the sign-up screen on each path that did not open MainActivity, including the one
        // that opens LoginActivity.
        activity.finish();
    }
}
