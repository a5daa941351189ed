/*
 * Publishes a saved post to each Tumblr blog linked to it and records the returned Tumblr post id
 * locally. onCreate builds one JumblrClient from the app's consumer key and secret. onHandleIntent
 * loads the post's image paths and Tumblr accounts and, one second later on the main thread,
 * starts one share_content_to_tumblr task per account. Each task sets that account's OAuth token
 * on the shared client, then sends either a text post when there are no images or a photoset of
 * every image with the message as caption, and stores the result against the post and blog name.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.telritix.tinis.R;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Photo;
import com.tumblr.jumblr.types.PhotosetPost;
import com.tumblr.jumblr.types.TextPost;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TumblrShareService extends IntentService {

    SqliteDatabase mDatabase;

    /**
     * Shared by every share task; each task sets its own token on it before posting.
     */
    JumblrClient client;
    Context context;
    /**
     * Created in onCreate on the main thread, so the delayed runnables, and the AsyncTask starts
     * inside them, happen there.
     */
    public Handler mHandler;

    public TumblrShareService() {
        super("TumblrShareService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this.getApplicationContext();
        this.mDatabase = new SqliteDatabase(context);
        this.mHandler = new Handler();

        client = new JumblrClient(context.getResources().getString(R.string.CONSUMER_KEY_TUMBLR), context.getResources().getString(R.string.CONSUMER_SECRET_TUMBLR));

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            Log.i("CHECK_PLAN_POST", "TUMBLR SERVICE STARTED");

            // Locals, not fields: the shares run a second later, after the next queued intent may
            // have been handled. A missing extra gives 0.
            final int post_id = intent.getIntExtra("post_id", 0);
            Log.i("TumblrShare", "post_id: " + post_id);

            final String message = intent.getStringExtra("message");
            Log.i("TumblrShare", "message: " + message);

            final ArrayList<String> list_image_paths = mDatabase.get_image_paths(post_id);
            Log.i("TumblrShare", "list_images: " + list_image_paths.toString());

            // Account ids the database returns for this post with the type "tumblr".
            final ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids_service(post_id, "tumblr");
            Log.i("ACCOUNTS_TO_SHARE", "list_accounts_TUMBLR: " + list_shareable_account_ids.toString());

            List<Account> shareable_accounts = new ArrayList<>();

            if (list_shareable_account_ids.size() > 0) {

                for (int i = 0; i < list_shareable_account_ids.size(); i++) {

                    shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                    Log.i("TumblrShare", "added_account_count: " + i);
                }

            }

            if (shareable_accounts.size() > 0) {

                for (Account list_shareable_accounts : shareable_accounts) {

                    // The server id is used as the blog name, and the token pair authorises this
                    // account's requests.
                    final String server_id = list_shareable_accounts.getServer_id();
                    final String access_token = list_shareable_accounts.getAccess_token();
                    final String token_secret = list_shareable_accounts.getToken_secret();

                    this.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            share_content_to_tumblr share = new share_content_to_tumblr(access_token, token_secret, message, server_id, list_image_paths, post_id);

                            share.execute();
                        }
                    }, 1000);

                }

                this.clear();

            }
        }
    }

    /**
     * Deletes the files directly inside the cache directory; listFiles gives null for an
     * unreadable directory, and that case is skipped. File.delete leaves subdirectories that still
     * hold files.
     */
    public void clear()
    {
        File cache = context.getCacheDir();
        File[] files = cache.listFiles();
        if(files!= null)
            for (File file: files)
                file.delete();
    }

    /**
     * The arguments in order are the account's OAuth token and secret, the text, the blog name
     * taken from the account's server id, the image paths, and the post the share is stored for.
     */
    private class share_content_to_tumblr extends AsyncTask<String, Integer, String> {

        /**
         * Copies of the constructor arguments, read later on the background thread.
         */
        String token, token_secret, message, blogname;
        ArrayList<String> list_image_paths = new ArrayList<>();
        int post_id;

        public share_content_to_tumblr(String token, String token_secret, String message, String blogname, ArrayList<String> param_list_image_paths,
                                       int post_id) {

            this.message = message;
            this.token = token;
            this.token_secret = token_secret;
            this.blogname = blogname;
            this.list_image_paths = param_list_image_paths;
            this.post_id = post_id;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // On API 11 and later, execute() runs tasks one after another on the default serial
            // executor, so this token stays on the shared client until this task's save has
            // finished.
            client.setToken(token, token_secret);

            try {

                // With no image paths this branch makes a text post; otherwise all images go into
                // one photoset.
                if (list_image_paths.isEmpty() || list_image_paths == null) {

                    // With no images and an empty message, nothing is posted or stored.
                    if (!message.equalsIgnoreCase("")){

                        TextPost post = client.newPost(blogname, TextPost.class);


                        post.setBody(message);

                        post.save();

                        // The post's id after save() is stored as text, together with the blog
                        // name, under the type "tumblr".
                        long posted_id = post.getId();

                        Log.i("TumblrShare", "POST_ID: " + post.getId());

                        SqliteDatabase mDatabase = new SqliteDatabase(context);

                        Posts newPost = new Posts(post_id, blogname, String.valueOf(posted_id), "tumblr");

                        mDatabase.add_shared_post(newPost);

                    }


                } else {

                    PhotosetPost photosetPost = client.newPost(blogname, PhotosetPost.class);

                    // Photos are added in the order the database returned the paths, each one read
                    // from its file.
                    for (int i = 0; i < list_image_paths.size(); i++) {

                        String image_path = list_image_paths.get(i);

                        File file = new File(image_path);

                        photosetPost.addPhoto(new Photo(file));

                    }

                    photosetPost.setCaption(message);

                    photosetPost.save();

                    long posted_id = photosetPost.getId();

                    SqliteDatabase mDatabase = new SqliteDatabase(context);

                    Posts newPost = new Posts(post_id, blogname, String.valueOf(posted_id), "tumblr");

                    mDatabase.add_shared_post(newPost);

                }


            } catch (IllegalAccessException e) {
                // Any of these exceptions ends the share for this account without storing a
                // record; only the stack trace is printed.
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The value is only handed to onPostExecute, which logs and ignores it.
            return "somestring";
        }

        @Override
        protected void onPostExecute(String json) {


            Log.i("TumblrShare", "shared to tumbrl ");

        }
    }



}
