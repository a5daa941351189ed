/*
 * Publishes a scheduled post's text and images to the Facebook profiles and pages it is linked to,
 * through the Graph API. onHandleIntent reads the post id and message, loads the image paths and
 * account ids from SqliteDatabase, and works out for each account the user id its access token is
 * built for. Posts with images go through a chain on the main thread three seconds later:
 * multipost_profile_upload_images uploads each image unpublished, multipost_profile_create_params
 * joins the returned photo ids with the message, and multipost_profile_start_upload posts them to
 * the feed. Text-only posts go straight to post_text_to_profile. A successful feed post is
 * recorded with add_shared_post.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.telritix.tinis.R;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareService extends IntentService {

    Context context;
    SqliteDatabase mDatabase;
    /**
     * Created in onCreate, which runs on the main thread, so runnables posted to it run there and
     * not on the intent worker thread.
     */
    public Handler mHandler;

    public String currentDateandTime;

    /**
     * Read from resources for each intent and passed to every AccessToken this service builds.
     */
    public String facebook_app_id;

    public FacebookShareService() {
        super("FacebookShareService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mDatabase = new SqliteDatabase(context);
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            Log.i("CHECK_PLAN_POST", "FACEBOOK SERVICE STARTED");


            // Locals, not fields: the shares run later on the main thread, after the next queued
            // intent may have been handled.
            final int post_id = intent.getIntExtra("post_id", 0);
            Log.i("SCHEDULE_CHECKER", "post_id: " + post_id);

            final String message = intent.getStringExtra("message");
            Log.i("SCHEDULE_CHECKER", "message: " + message);

            facebook_app_id = context.getResources().getString(R.string.facebook_app_id);
            Log.i("SCHEDULE_CHECKER", "fb_id: " + facebook_app_id);

            final ArrayList<String> list_image_paths = mDatabase.get_image_paths(post_id);
            Log.i("SCHEDULE_CHECKER", "list_images: " + list_image_paths.toString());


            //ids of the facebook accounts this post is shared to
            final ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids_service(post_id, "facebook");
            Log.i("ACCOUNTS_TO_SHARE", "list_accounts_FACEBOOK: " + list_shareable_account_ids.toString());

            //get the accounts data from here
            final List<Account> shareable_accounts = new ArrayList<>();

            if (list_shareable_account_ids.size() > 0) {

                for (int i = 0; i < list_shareable_account_ids.size(); i++) {
                    shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                    Log.i("SCHEDULE_CHECKER", "added_account_count: " + i);
                }
            }//end if

            //final send
            if (shareable_accounts.size() > 0) {


                // Each account gets its own queued send, with its own token, category and target
                // id.
                for (final Account account : shareable_accounts) {
                    final String account_category = account.getAccount_category();
                    final String server_id = account.getServer_id();
                    final String access_token = account.getAccess_token();
                    // Stays null for any category other than 'Profile' and 'App Page'.
                    String user_id = null;

                    //a page posts with the id of the profile it belongs to
                    if (account_category.equalsIgnoreCase("Profile")) {
                        user_id = server_id;
                    } else if (account_category.equalsIgnoreCase("App Page")) {
                        // The page's server id is looked up, and the page_belongs_to value of the
                        // returned account becomes the user id of the token.
                        Account acc = mDatabase.findUserId(server_id);
                        user_id = acc.getPage_belongs_to();
                    }


                    if (!list_image_paths.isEmpty() && list_image_paths != null) {
                        if (list_image_paths.size() >= 1) { // has images

                            // Copied to a final local so the anonymous Runnable can capture it,
                            // because user_id itself is reassigned above.
                            final String finalUser_id = user_id;
                            // Image posts start three seconds later on the main thread, while
                            // text-only posts below are queued with no delay.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {


                                    multipost_profile_upload_images(access_token, facebook_app_id, finalUser_id, server_id,
                                            message, list_image_paths, account_category, post_id);

                                    Log.i("SCHEDULE_CHECKER", "images send ");
                                }
                            }, 3000);
                        }
                    }


                    else {//has no images, only text

                        final String finalUser_id1 = user_id;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                post_text_to_profile(access_token, facebook_app_id, finalUser_id1, server_id,
                                        message, account_category, post_id);


                                Log.i("SCHEDULE_CHECKER", "message send: ");
                            }
                        });
                    }
                }
            }
        }
    }


    /////////    MULTIPLE SHARING TO PROFILE

    private void multipost_profile_upload_images(String access_token, String app_id, final String user_id, final String page_id,
                                                 final String message, ArrayList<String> param_list_image_paths, final String account_type,
                                                 final int post_id) {

        //first upload images and get image ids
        //then save the ids in a list
        //then send message + images

        String endpoint = null;
        // Only 'Profile' and 'App Page' pick an endpoint. A profile uploads to its own photos and
        // a page to the photos of its server id.
        if (account_type.equalsIgnoreCase("Profile"))
            endpoint = "/me/photos";
        else if (account_type.equalsIgnoreCase("App Page"))
            endpoint = page_id + "/photos";

        final ArrayList<String> list_image_paths = param_list_image_paths;
        final ArrayList<String> list_photo_ids = new ArrayList<>();

        // Built from the stored access token, the app id and the resolved user id, with the
        // remaining fields left null. The same token is reused for the feed post.
        final AccessToken profile_token = new AccessToken(access_token, app_id, user_id, null, null,
                null, null, null);

        Bundle params = new Bundle();
        // Uploads sent and not answered yet. The answers come on this (main) thread after the
        // loop, so all are counted before the first one arrives.
        final int[] pending = {0};

        for (int i = 0; i < list_image_paths.size(); i++) {

            Log.i("SCHEDULE_CHECKER", "1. PROFILE upload images");

            String image_path = list_image_paths.get(i);

            Bitmap bitmap = BitmapFactory.decodeFile(image_path);
            // A deleted or unreadable image is left out of the post.
            if (bitmap == null) {
                continue;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Every image is re-encoded as JPEG at quality 100 whatever its source format, so the
            // bytes sent are always JPEG data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] data = baos.toByteArray();

            params.putByteArray("picture", data);
            // With published set to false the photo is uploaded without a post of its own, so it
            // can be attached to the feed post later.
            params.putBoolean("published", false);
            // If no image decodes, this count never rises and no request is sent. The callback and
            // join then never run, so nothing is posted for this account.
            pending[0]++;

            new GraphRequest(
                    profile_token,
                    endpoint,
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {

                            Log.i("SCHEDULE_CHECKER", "competed");
                            pending[0]--;
                            // A failed upload is only logged. It still counts as answered, so the
                            // join goes ahead with the ids that did succeed.
                            if (response.getError() == null) {

                                Log.i("SCHEDULE_CHECKER", "success");

                                try {
                                    // The new photo's id comes from the 'id' field of the
                                    // response. A response without that field is logged and left
                                    // out of the join.
                                    String uploaded_id = response.getJSONObject().getString("id");
                                    Log.i("UPLOAD_CHECKER", "1.1 PROFILE: " + uploaded_id);
                                    list_photo_ids.add(uploaded_id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                Log.i("SCHEDULE_CHECKER", "error");
                            }

                            //join when every upload has answered
                            if (pending[0] == 0) {

                                // The join waits three more seconds, then sends the ids in the
                                // order their responses came back.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        multipost_profile_create_params(user_id, profile_token, message,
                                                list_photo_ids, account_type, page_id, post_id);
                                    }
                                }, 3000);
                            }
                        }
                    }
            ).executeAsync();
        }
    }

    /**
     * Builds the feed parameters: the message plus one attached_media entry per photo id, indexed
     * from zero. For example, ids 11 and 22 give attached_media[0] = {'media_fbid': '11'} and
     * attached_media[1] = {'media_fbid': '22'}. The feed request is sent from inside the loop on
     * its last index, so it goes once with every entry in place. An empty id list sends nothing.
     */
    private void multipost_profile_create_params(final String user_id, final AccessToken profile_token,
                                                 String message, ArrayList<String> list_photo_ids,
                                                 String account_category, String page_id, int post_id) {


        Log.i("UPLOAD_CHECKER", "2. PROFILE JOIN IMAGES AND TEXT");

        Bundle params = new Bundle();
        params.putString("message", message);

        for (int i = 0; i < list_photo_ids.size(); i++) {

            String param1 = "attached_media[" + i + "]";
            String param2 = "{'media_fbid': '" + list_photo_ids.get(i) + "'}";
            params.putString(param1, param2);

            Log.i("UPLOAD_CHECKER", "2.1 PROFILE: " + param1 + "," + param2);

            if (list_photo_ids.size() - 1 == i) {

                multipost_profile_start_upload(user_id, profile_token, params, account_category, page_id, post_id);
            }
        }
    }

    /**
     * Posts the message and attachments to the feed of the profile ('/me/feed') or of the page
     * (its id plus '/feed'), using the token built for the uploads.
     */
    private void multipost_profile_start_upload(final String user_id, AccessToken profile_token, Bundle params,
                                                String account_category, String page_id, final int post_id) {


        Log.i("UPLOAD_CHECKER", "3. PROFILE START UPLOAD");

        String endpoint = null;
        if (account_category.equalsIgnoreCase("Profile"))
            endpoint = "/me/feed";
        else if (account_category.equalsIgnoreCase("App Page"))
            endpoint = page_id + "/feed";


        new GraphRequest(
                profile_token,
                endpoint,
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // On success the returned post id is saved with the local post id and user
                        // id, tagged 'facebook'. An error response is only logged and writes no
                        // row.
                        if (response.getError() == null) {

                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                String external_posted_id = jsonObject.getString("id");
                                Log.i("CHECK_GRAPH: ", "posted_id_facebook: " + external_posted_id);


                                // Opens a fresh SqliteDatabase on the application context captured
                                // in onCreate.
                                SqliteDatabase mDatabase = new SqliteDatabase(context);
                                Posts newPost = new Posts(post_id, user_id, external_posted_id, "facebook");
                                mDatabase.add_shared_post(newPost);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {

                            Log.i("CHECK_GRAPH: ", "errorrrrr");
                        }
                    }
                }
        ).executeAsync();

    }

/////////



    /////////    SHARE ONLY TEXT
    private void post_text_to_profile(String access_token, String app_id, final String user_id, String page_id,
                                      String message, String account_type, final int post_id) {


        String endpoint;
        // Here, unlike the image path, every category other than 'Profile' posts to the page feed
        // named by page_id.
        if (account_type.equalsIgnoreCase("Profile"))
            endpoint = "/me/feed";
        else
            endpoint = page_id + "/feed";


        // Only the message is sent, with no attachments.
        Bundle params = new Bundle();
        params.putString("message", message);


        final AccessToken profile_token = new AccessToken(access_token, app_id, user_id, null, null,
                null, null, null);

        new GraphRequest(
                profile_token,
                endpoint,
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.i("CHECK_GRAPH: ", response.toString());

                        // An error response is recorded only by the log line above, and no
                        // shared-post row is written.
                        if (response.getError() == null) {

                            Log.i("CHECK_GRAPH: ", "no error");

                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                String external_posted_id = jsonObject.getString("id");
                                Log.i("CHECK_GRAPH: ", "posted_id_facebook: " + external_posted_id);

                                SqliteDatabase mDatabase = new SqliteDatabase(context);
                                Posts newPost = new Posts(post_id, user_id, external_posted_id, "facebook");
                                mDatabase.add_shared_post(newPost);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
        ).executeAsync();
    }
    /////////


}
