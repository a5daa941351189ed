/*
 * Signs a user in with email and password, or opens the Facebook or Twitter sign-up screens. An
 * incoming "email" extra prefills the email field. The login button checks connectivity, then that
 * both fields are filled, then the email pattern, and only then starts the login task. That task
 * calls UserFunctions.login off the UI thread and reads the JSON "success" and "error_msg" fields
 * on the UI thread. On success it stores the user in SharedPrefManagerNew and opens MainActivity;
 * an unregistered email goes to RegisterActivity carrying the typed address.
 */
package com.telritix.tinis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import helper.CheckConnection;
import helper.UserFunctions;

import loginActivities.FacebookSignUpActivity;
import loginActivities.TwitterSignUpActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText et_password, et_email;
    Button btn_login;
    CardView btn_register_facebook, btn_register_twitter, btn_register_instagram, btn_register_pinterest,
            btn_register_linkedin, btn_register_tumblr, btn_register_email, btn_register_dropbox;
    /**
     * Holds the "email" extra; it is null when the extra is absent, and TextView.setText(null)
     * then leaves the field empty.
     */
    String intent_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_password = (EditText) findViewById(R.id.input_password);
        et_email = (EditText) findViewById(R.id.input_email);

        Intent i = getIntent();
        if (i != null) {
            // Covers returning from another screen with an address already known, so the user only
            // has to type the password.
            intent_email = i.getStringExtra("email");

            et_email.setText(intent_email);
        }

        btn_login = (Button) findViewById(R.id.btn_login_email);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //chequear internet conextion
                CheckConnection connection = new CheckConnection(LoginActivity.this);
                // Checked on every click rather than once in onCreate, because connectivity can
                // change while the screen is open; when offline the dialog replaces the request.
                boolean is_connected = connection.isConnectingToInternet();
                if (is_connected) {
                    // Emptiness is tested before the pattern so each case gets its own message.
                    // equalsIgnoreCase("") is simply an emptiness test, so a password of spaces
                    // passes and is sent as typed.
                    if (!et_email.getText().toString().equalsIgnoreCase("") && !et_password.getText().toString().equalsIgnoreCase("")) {
                        if (isValidEmail(et_email.getText().toString())) {
                            // A new task per click is needed because an AsyncTask instance can be
                            // executed only once. The credentials are captured now, so edits made
                            // while the request runs do not change what is sent.
                            login start_reg = new login(et_email.getText().toString(), et_password.getText().toString());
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
            public void onClick(View v) {
                //chequear internet conextion
                CheckConnection connection = new CheckConnection(LoginActivity.this);
                boolean is_connected = connection.isConnectingToInternet();
                if (is_connected) {
                    Intent open_facebook_reg = new Intent(LoginActivity.this, FacebookSignUpActivity.class);
                    startActivity(open_facebook_reg);
                } else {
                    alert_check_internet();
                }
            }
        });

        btn_register_twitter = (CardView) findViewById(R.id.twitter);
        btn_register_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //chequear internet conextion
                CheckConnection connection = new CheckConnection(LoginActivity.this);
                boolean is_connected = connection.isConnectingToInternet();
                if (is_connected) {
                    Intent open_twitter_reg = new Intent(LoginActivity.this, TwitterSignUpActivity.class);
                    startActivity(open_twitter_reg);
                } else {
                    alert_check_internet();
                }
            }
        });


    }


    /////////////////////////
    // VERIFY E-MAIL FORM
    /////////////////////////
    public final static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }



    /**
     * Shows a modal "check your connection" dialog. setCancelable(false) means back or an outside
     * tap cannot dismiss it; only OK closes it.
     */
    private void alert_check_internet() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.check_internet_connection))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Runs one login request. The email and password come from the constructor, so the varargs
     * passed to doInBackground are ignored.
     */
    private class login extends AsyncTask<String, String, JSONObject> {

        String email, password;
        String social_network;

        public login(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunctions userFunction = new UserFunctions();
            // Runs on a worker thread, so the blocking network call in UserFunctions stays off the
            // UI thread.
            JSONObject json = userFunction.login(email, password);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // A response with no "success" key, or with it set to JSON null, gets a generic
                // error toast and closes this screen.
                if (json.isNull("success") == false) {

                    String res = json.getString("success");
                    // The comparison ignores case, so "TRUE" and "true" are handled alike; any
                    // value other than true or false falls through with no feedback.
                    if (res.equalsIgnoreCase("true")) {
                        String inserted_user_id = json.getString("user_id");

                        // The prefs are written before MainActivity starts because its purchase
                        // check reads the stored user ID as soon as it is created.
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInID(inserted_user_id);
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoggedInEmail(email);
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setUserLoddedInSocialNetwork(social_network);
                        SharedPrefManagerNew.getInstance(getApplicationContext()).setLoggedIn(true);

                        Intent intent_activity = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent_activity);
                        // finishAffinity closes this screen and the activities below it in the
                        // same task, so back from MainActivity does not return to login.
                        finishAffinity();

                    } else if (res.equalsIgnoreCase("false")) {

                        String error_msg = json.getString("error_msg");
                        // Three outcomes: "pw_wrong" only shows a toast and keeps the user here;
                        // "email_not_registered" moves on to registration; any other code is
                        // treated as an address already linked to a social account.
                        if (error_msg.equalsIgnoreCase("pw_wrong")) {

                            //SI LA CONTRASEÑA NO SE correcta
                            Toast.makeText(getApplicationContext(), "Password not correct", Toast.LENGTH_SHORT).show();


                        } else if (error_msg.equalsIgnoreCase("email_not_registered")) {

                            //SI ESTE EMAIL NO ESTA REGISTRADO
                            Toast.makeText(getApplicationContext(), "Email not registered, please sign up first.", Toast.LENGTH_SHORT).show();
                            Intent intent_activity = new Intent(LoginActivity.this, RegisterActivity.class);
                            // Reads the field at response time rather than the captured email.
                            // finish() removes login from the back stack.
                            intent_activity.putExtra("email", et_email.getText().toString());

                            startActivity(intent_activity);
                            finish();

                        } else {

                            // SI EL EMAIL ESTA REGISTRAVO PERO EL USUARIO SE REGISTRAO CON UNA RED SOCIAL
                            Toast.makeText(getApplicationContext(), "Ups, it seems that this email is already linked with an social network account...", Toast.LENGTH_LONG).show();
                        }

                    }

                } else {

                    Toast.makeText(getApplicationContext(), "error, please try again", Toast.LENGTH_SHORT).show();
                    // Closes the screen after a malformed response, returning the user to whatever
                    // started it.
                    finish();

                }

            } catch (JSONException e1) {
                // A missing "user_id" or "error_msg" lands here. It is only logged, so the user
                // sees no message and stays on the screen.
                e1.printStackTrace();
            }

        }
    }

}
