/*
 * Posts a stored post to Twitter for the account whose user id and tokens arrive in the intent.
 * onHandleIntent reads the extras on the worker thread and looks up the post's image paths in the
 * local database. It then posts a runnable to the main-thread handler that either tweets the text
 * alone or uploads every image and tweets with the collected media ids. A successful tweet is
 * saved as a Posts row holding the tweet id. The image path then empties the app cache directory
 * whether or not the tweet succeeded.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.telritix.tinis.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import database.SqliteDatabase;

import datamodel.Posts;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

/**
 * Posts a planned post to Twitter, either as text only or by uploading images first and then
 * tweeting with their media ids. Intent values are kept in locals and handed on, because the
 * network callbacks run after onHandleIntent has returned, when the next intent may be handled.
 */
public class TwitterShareService extends IntentService {

    /**
     * Application context, kept so that callbacks running after onHandleIntent has returned can
     * still open the database and reach the cache directory.
     */
    Context context;
    SqliteDatabase mDatabase;
    public Handler mHandler;

    public TwitterShareService() {
        super("TwitterShareService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("CHECK_PLAN_POST", "oncreate started of service");

        context = getApplicationContext();
        mDatabase = new SqliteDatabase(context);
        // Service onCreate runs on the main thread, so this no-argument Handler binds to the main
        // looper. onHandleIntent runs on a worker thread, and posting to this handler moves the
        // Twitter calls onto the main thread.
        mHandler = new Handler();

        // Set up Twitter
        TwitterConfig twitterConfig = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(context.getResources().getString(R.string.CONSUMER_KEY), context.getResources().getString(R.string.CONSUMER_SECRET)))
                .debug(true)
                .build();

        // Twitter Kit must be initialised before the TwitterCore.getInstance calls below. The
        // consumer key and secret come from string resources, and this runs again each time a
        // service instance is created.
        Twitter.initialize(twitterConfig);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            Log.i("CHECK_PLAN_POST", "TWITTER SERVICE STARTED");

            // post_id falls back to 0 when the extra is missing. It keys both the image lookup and
            // the Posts row saved after a tweet.
            final int post_id = intent.getIntExtra("post_id", 0);
            Log.i("CHECKER_SERVICE", "post_id: " + post_id);

            final String account_id = intent.getStringExtra("account_id");
            Log.i("CHECKER_SERVICE", "account_id: " + account_id);

            final String access_token = intent.getStringExtra("access_token");
            // Only whether each token is present is logged, never its value.
            Log.i("CHECKER_SERVICE", "access_token: " + (access_token != null ? "<set>" : "null"));

            final String access_token_secret = intent.getStringExtra("access_token_secret");
            Log.i("CHECKER_SERVICE", "access_token_secret: " + (access_token_secret != null ? "<set>" : "null"));

            final String uname = intent.getStringExtra("uname");
            Log.i("CHECKER_SERVICE", "uname: " + uname);

            final String message = intent.getStringExtra("message");
            Log.i("CHECKER_SERVICE", "message: " + message);

            final String media_ids = intent.getStringExtra("media_ids");
            Log.i("CHECKER_SERVICE", "message: " + media_ids);

            Log.i("CHECKER_SERVICE", "--------------------------------------------");
            Log.i("CHECKER_SERVICE", "");


            // The image paths stored for this post decide between the text-only path and the
            // upload-then-tweet path.
            final ArrayList<String> list_image_paths = mDatabase.get_image_paths(post_id);

            if (list_image_paths == null || list_image_paths.isEmpty()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("CHECK_PLAN_POST", "sharing text");
                        // account_id must be a decimal user id. On null or non-numeric text,
                        // Long.parseLong throws NumberFormatException inside this runnable, on the
                        // main thread.
                        share_text_to_twitter(message, access_token, Long.parseLong(account_id), uname, access_token_secret, post_id);
                    }
                });
            } else if (list_image_paths.size() >= 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The media_ids extra seeds the id string and must be non-null, because
                        // the upload success callback calls equalsIgnoreCase on it.
                        upload_images_to_twitter(message, access_token, Long.parseLong(account_id), uname, access_token_secret, list_image_paths,
                                media_ids, post_id);

                    }
                });
            }
        }
    }


    /**
     * All uploads are enqueued at once and may complete in any order. The tweet is sent once every
     * upload has answered, with the media ids of those that succeeded.
     */
    private void upload_images_to_twitter(final String message,
                                          final String token,
                                          final long user_id,
                                          final String user_name,
                                          final String token_s, final ArrayList<String> list_image_paths,
                                          String first_media_ids, final int post_id) {

        Log.i("UPLOAD_CHECKER", "Starting loop");

        TwitterAuthToken authToken;
        authToken = new TwitterAuthToken(token, token_s);
        final TwitterSession session = new TwitterSession(authToken, user_id, user_name);

        final MediaService mediaservice = TwitterCore.getInstance().getApiClient(session).getMediaService();

        Log.e("UPLOAD_CHECKER", "upload_image_started");

        // The ids so far, and how many uploads have answered; both change only on the main thread.
        final String[] media_ids = {first_media_ids};
        // Successes and failures both count here, so one failed upload cannot stop the tweet from
        // going out.
        final int[] answered = {0};

        for (int i =0 ; i< list_image_paths.size(); i++) {

            Log.i("UPLOAD_CHECKER", "image-> " + list_image_paths.get(i));

            String image_path = list_image_paths.get(i);

            final File imagefile = new File(image_path);
            final RequestBody file = RequestBody.create(MediaType.parse("image/*"), imagefile);

            Call<Media> image_call = mediaservice.upload(file,null,null);
            image_call.enqueue(new Callback<Media>() {
                @Override
                public void success(Result<Media> result) {

                    // An empty string means no ids yet, otherwise a comma is added before the new
                    // id. Example: with seed "", if uploads answer with ids 7 and then 5, the
                    // value becomes "7" and then "7,5". The order follows when each upload
                    // answered, not the order of the list.
                    if (media_ids[0].equalsIgnoreCase("")) {
                        media_ids[0] = result.data.mediaIdString;
                    }else {
                        media_ids[0] = media_ids[0] + "," + result.data.mediaIdString;
                    }
                    answer();
                }

                @Override
                public void failure(TwitterException e) {

                    e.printStackTrace();
                    Log.e("UPLOAD_CHECKER", "error uploading image: " + e.toString());
                    answer();
                }

                // After the last answer, whichever upload it is, the tweet goes out 3000 ms later.
                private void answer() {
                    // Example: with three paths where one upload fails, the counter reaches 3 on
                    // the last answer and the tweet carries two ids. If every upload fails and the
                    // seed was "", an empty id string is passed on.
                    if (++answered[0] == list_image_paths.size()) {

                        // This Handler binds to the looper of the thread running the upload
                        // callback.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Log.e("UPLOAD_CHECKER", "media_id: " + media_ids[0]);

                                share_images_to_twitter(message, session, media_ids[0], post_id);
                            }
                        }, 3000);
                    }
                }
            });
        }

    }


    /**
     * Tweets the message with the comma-separated media ids, records the tweet on success, and
     * calls clear() on both success and failure.
     */
    private void share_images_to_twitter(String message, final TwitterSession session, String media_ids, final int post_id) {
        Log.e("UPLOAD_CHECKER", "share method called");


        StatusesService statusesService = TwitterCore.getInstance().getApiClient(session).getStatusesService();
        // Only the status text and the media ids, passed as the last argument, carry data. The
        // remaining parameters are null or fixed flags.
        Call<Tweet> call = statusesService.update(message, null, false, null, null, null, true, false, media_ids);

        call.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> tweetResult) {

                Log.i("UPLOAD_CHECKER", "tweetID: " + tweetResult.data.idStr);
                String tweet_id = tweetResult.data.idStr;

                SqliteDatabase mDatabase = new SqliteDatabase(context);
                // The row links the post id, the session's user id, the new tweet id and the
                // platform name "twitter".
                Posts newPost = new Posts(post_id, String.valueOf(session.getUserId()), tweet_id, "twitter");

                mDatabase.add_shared_post(newPost);

                clear();

            }

            public void failure(TwitterException exception) {
                Log.i("UPLOAD_CHECKER", "error " + exception.toString());

                // The cache is cleared on failure too, so cached files are removed whether or not
                // the tweet was posted.
                clear();
            }
        });
    }




    /**
     * Builds its own session from the tokens and tweets text only. Unlike the image path, it does
     * not clear the cache afterwards.
     */
    private void share_text_to_twitter(final String message, String token, final long user_id, String user_name, String token_s,
                                       final int post_id) {
        Log.i("CHECK_PLAN_POST", "started twitter service ");

        TwitterAuthToken authToken = new TwitterAuthToken(token, token_s);

        TwitterSession session = new TwitterSession(authToken, user_id, user_name);
        StatusesService statusesService = TwitterCore.getInstance().getApiClient(session).getStatusesService();
        // A null media id argument sends the tweet without attachments.
        Call<Tweet> call = statusesService.update(message, null, false, null, null, null, true, false, null);
        call.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> tweetResult) {

                Log.i("UPLOAD_CHECKER", "tweetID: " + tweetResult.data.idStr);
                String tweet_id = tweetResult.data.idStr;

                SqliteDatabase mDatabase = new SqliteDatabase(context);
                // user_id here is the value parsed from the account_id extra.
                Posts newPost = new Posts(post_id, String.valueOf(user_id), tweet_id, "twitter");

                mDatabase.add_shared_post(newPost);

            }

            public void failure(TwitterException exception) {
                Log.i("UPLOAD_CHECKER", "error " + exception.toString());
            }
        });


    }

    /**
     * Deletes each direct child of the app cache directory. listFiles returns null if the
     * directory cannot be read, which the check below covers. File.delete fails on a non-empty
     * subdirectory, so such folders stay.
     */
    public void clear() {
        File folder = context.getCacheDir();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
