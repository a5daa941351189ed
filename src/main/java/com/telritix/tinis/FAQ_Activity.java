package com.telritix.tinis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Frequently asked questions, opened from the settings screen. The questions and answers are
 * plain text in the layout.
 */
public class FAQ_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle(getResources().getString(R.string.faq));
    }
}
