package com.telritix.tinis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import database.SqliteDatabase;

import datamodel.Account;

/**
 * Instagram has no sign-in here: the user types the account's user name. It is stored as
 * InstagramAccountManagement expects, one "instagram" row of category "Profile" whose id and owner
 * are the user name, with the Instagram and total counters raised for a new account; the fragment
 * reloads its list when this activity closes.
 */
public class InstagramLoginActivity extends AppCompatActivity {

    EditText et_insta_user_name;
    Button btn_insta_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_login);

        et_insta_user_name = (EditText) findViewById(R.id.et_insta_user_name);
        btn_insta_login = (Button) findViewById(R.id.btn_insta_login);
        btn_insta_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user_name = et_insta_user_name.getText().toString().trim();
                if (user_name.isEmpty()) {
                    et_insta_user_name.setError(getResources().getString(R.string.enter_insta_user_name));
                    return;
                }
                set_account(user_name);
                finish();
            }
        });
    }

    private void set_account(String user_name) {
        SqliteDatabase mDatabase = new SqliteDatabase(getApplicationContext());
        if (mDatabase.findAccount(user_name, "instagram") == null) {
            Account newAccount = new Account(user_name, null, user_name, "", "instagram", "Profile", "false", user_name, "", "");
            mDatabase.add_account(newAccount);

            int current_acc_counter = SharedPrefManagerNew.getInstance(getApplicationContext()).getInstaAccountCoutner();
            SharedPrefManagerNew.getInstance(getApplicationContext()).setInstaAccountCounter(current_acc_counter + 1);

            int current_acc_counter_total = SharedPrefManagerNew.getInstance(getApplicationContext()).getTotalAccountCoutner();
            SharedPrefManagerNew.getInstance(getApplicationContext()).setTotalAccountCounter(current_acc_counter_total + 1);
        }
    }
}
