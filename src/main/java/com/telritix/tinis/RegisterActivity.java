/*
 * Registration screen: it fills the email field from the launching intent's "email" extra, checks
 * connectivity and the typed input, then runs the nested register task, which calls
 * UserFunctions.register off the main thread and acts on the JSON reply. On success the returned
 * user_id, the email and the social network are written to SharedPrefManagerNew, and MainActivity
 * replaces the task's activities. An "username_exist_but_pw_required" error sends the user to
 * LoginActivity with the typed email. The Facebook and Twitter cards each open their own sign-up
 * activity after the same connectivity check. onCreate builds the progress dialog, and the task
 * shows and dismisses it.
 */
package com.telritix.tinis;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import helper.CheckConnection;
import helper.UserFunctions;

import loginActivities.FacebookSignUpActivity;
import loginActivities.TwitterSignUpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {


    Button btn_register;
    CardView btn_register_facebook, btn_register_instagram, btn_register_dropbox, btn_register_twitter;
    CardView btn_register_pinterest, btn_register_linkedin, btn_register_tumblr, btn_register_email;
    EditText et_email, et_password;
    /**
     * Email from the launching intent; stays null when the intent carries no "email" extra.
     */
    String intent_email;
    //Dialogs
    Dialog dialog_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        et_password = (EditText) findViewById(R.id.input_password);
        et_email = (EditText) findViewById(R.id.input_email);
        Intent intent = getIntent();
        if (intent != null) {
            intent_email = intent.getStringExtra("email");
            et_email.setText(intent_email);
        }

        // Built once here and reused by every register task run; because it is cancelable, the
        // back key can hide it while the request keeps running.
        dialog_progress = new Dialog(this);
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.setCancelable(true);
        dialog_progress.setContentView(R.layout.dialog_progress);

        btn_register = (Button) findViewById(R.id.btn_reg_email);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: connectivity, then both fields non-empty, then email
                // format; each failure shows its own message and no request is sent.
                CheckConnection connection = new CheckConnection(RegisterActivity.this);
                boolean is_connected;
                is_connected = connection.isConnectingToInternet();
                if (is_connected == true) {
                    // Comparing with "" is an emptiness test on the raw text; nothing is trimmed,
                    // so a password of only spaces passes.
                    if (!et_email.getText().toString().equalsIgnoreCase("") && !et_password.getText().toString().equalsIgnoreCase("")) {
                        if (isValidEmail(et_email.getText().toString())) {
                            // "tinis" is sent as the social network for plain email sign-up, and
                            // it is the value stored as the user's network on success.
                            register start_reg = new register(et_email.getText().toString(), "tinis", et_password.getText().toString());
                            start_reg.execute();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_valid_email), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_email_password), Toast.LENGTH_LONG).show();
                    }
                } else {
                    alert_check_internet();
                }

            }

        });

        btn_register_facebook = (CardView) findViewById(R.id.facebook);
        btn_register_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same connectivity gate as the email button; the sign-up activity is started
                // without finishing this one, so back returns here.
                CheckConnection connection = new CheckConnection(RegisterActivity.this);
                boolean is_connected;
                is_connected = connection.isConnectingToInternet();
                if (is_connected == true) {
                    Intent open_facebook_reg = new Intent(RegisterActivity.this, FacebookSignUpActivity.class);
                    startActivity(open_facebook_reg);
                } else {
                    alert_check_internet();
                }
            }
        });

        btn_register_twitter = (CardView) findViewById(R.id.twitter);
        btn_register_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckConnection connection = new CheckConnection(RegisterActivity.this);
                boolean is_connected;
                is_connected = connection.isConnectingToInternet();
                if (is_connected == true) {
                    Intent open_twitter_reg = new Intent(RegisterActivity.this, TwitterSignUpActivity.class);
                    startActivity(open_twitter_reg);
                }
                else {
                    alert_check_internet();
                }
            }
        });

        btn_register_pinterest = (CardView) findViewById(R.id.pinterest);
        btn_register_pinterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn_register_tumblr = (CardView) findViewById(R.id.tumblr);
        btn_register_tumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn_register_instagram = (CardView) findViewById(R.id.instagram);
        btn_register_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn_register_dropbox = (CardView) findViewById(R.id.dropbox);
        btn_register_dropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn_register_linkedin = (CardView) findViewById(R.id.linkedin);
        btn_register_linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btn_register_email = (CardView) findViewById(R.id.email);
        btn_register_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Shows a modal message that only the OK button closes, since setCancelable(false) ignores
     * back presses and outside taps; OK just dismisses it, and the user must tap again to retry.
     */
    private void alert_check_internet() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.check_internet_connection)).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Carries the credentials in fields instead of execute() arguments, so doInBackground ignores
     * its args; an AsyncTask runs only once, which is why each click builds a new one.
     */
    private class register extends AsyncTask<String, String, JSONObject> {
        String email, social_network, password;

        public register(String email, String social_network, String password) {
            this.email = email;
            this.social_network = social_network;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the dialog is up
            // for the whole request.
            dialog_progress.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on a worker thread; the JSONObject returned here is passed to onPostExecute on
            // the UI thread.
            UserFunctions userFunction = new UserFunctions();
            JSONObject json = userFunction.register(email, social_network, password);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed first, so every outcome, including a JSONException below, leaves no
            // spinner showing.
            dialog_progress.dismiss();
            try {
                // "success" is read as a string and compared case-insensitively, so a JSON boolean
                // true and the string "true" both count; any other value matches neither branch
                // and the screen stays open with no message.
                if (json.isNull("success") == false) {
                    String res = json.getString("success");

                    if(res.equalsIgnoreCase("true")){
                        String inserted_user_id = json.getString("user_id");
                        // All four values are stored before MainActivity starts, so it already
                        // sees the user as logged in.
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInID(inserted_user_id);
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInEmail(email);
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoddedInSocialNetwork(social_network);
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setLoggedIn(true);

                        Intent intent_activity = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent_activity);
                        // finishAffinity closes this activity and those below it in the task, so
                        // back from MainActivity does not lead to the sign-up screens.
                        finishAffinity();
                    } else if(res.equalsIgnoreCase("false")) {
                        // A missing "error_msg" key throws JSONException here, which the catch
                        // below only logs, leaving the screen open.
                        if(json.getString("error_msg").equalsIgnoreCase("username_exist_but_pw_required")){

                            Intent intent_activity = new Intent(RegisterActivity.this, LoginActivity.class);
                            // Uses the field's current text, not the task's email field; the two
                            // differ only if the user edited the field during the request.
                            intent_activity.putExtra("email", et_email.getText().toString());
                            startActivity(intent_activity);
                            Toast.makeText(getApplicationContext(),"Email already registered, please login.", Toast.LENGTH_LONG).show();
                            // Finishing after startActivity means back from the login screen skips
                            // this one.
                            finish();
                        }
                        else{
                            Toast.makeText(getApplicationContext(),"error, please try again", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }

                else {
                    Toast.makeText(getApplicationContext(),"error, please try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                // The dialog is already dismissed at this point, so the user stays on the form
                // with no message.
                e.printStackTrace();
            }
        }
    }

}
