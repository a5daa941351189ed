/*
 * Shows a ready Instagram post from its intent extras and, on a tap, hands it to the Instagram
 * app. onCreate reads user_name, image_path and caption, fills the views, and keeps image_path and
 * caption in fields so share_to_instagram can build the send intent from them later.
 */
package com.telritix.tinis;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Opened from the "Instagram post ready" notification (AlarmReceiverFINAL): shows the account, the
 * post's image and its caption. The share button hands image and caption to the Instagram app,
 * which does the posting.
 */
public class InstagramShareActivity extends AppCompatActivity {

    /**
     * setPackage uses this so the share goes straight to Instagram, with no app chooser; if that
     * package is absent, startActivity throws ActivityNotFoundException.
     */
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    TextView tv_insta_user_name;
    ImageView iv_insta_image;
    TextView tv_caption;
    Button btn_share_instagram;

    String image_path;
    String caption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_share);

        String user_name = getIntent().getStringExtra("user_name");
        image_path = getIntent().getStringExtra("image_path");
        caption = getIntent().getStringExtra("caption");

        tv_insta_user_name = (TextView) findViewById(R.id.tv_insta_user_name);
        iv_insta_image = (ImageView) findViewById(R.id.iv_insta_image);
        tv_caption = (TextView) findViewById(R.id.tv_caption);
        btn_share_instagram = (Button) findViewById(R.id.btn_share_instagram);

        tv_insta_user_name.setText(user_name);
        tv_caption.setText(caption);
        // decodeFile gives null for a path that cannot be read or decoded, which leaves the image
        // view empty instead of failing.
        iv_insta_image.setImageBitmap(BitmapFactory.decodeFile(image_path));

        btn_share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_to_instagram();
            }
        });
    }

    private void share_to_instagram() {
        // Another app may read the image only through a content URI this app grants it.
        Uri image_uri = FileProvider.getUriForFile(InstagramShareActivity.this,
                getPackageName() + ".fileprovider", new File(image_path));

        // One image with the caption as text: EXTRA_STREAM carries the content URI, and the read
        // grant below lets the launched Instagram activity open it.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, image_uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setPackage(INSTAGRAM_PACKAGE);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(InstagramShareActivity.this, getResources().getString(R.string.instagram_not_installed), Toast.LENGTH_LONG).show();
        }
    }
}
