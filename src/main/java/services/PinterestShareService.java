/*
 * Pins a saved post's first image to each Pinterest board linked to the post, and records each new
 * pin in the local database. onCreate configures the Pinterest client with the app id.
 * onHandleIntent reads the post id and message, loads the post's image paths and its Pinterest
 * accounts, and schedules createPin for each account on the main-thread handler one second later.
 * createPin switches the shared client to that account's token, builds the callback that stores
 * the pin id, encodes the image as a base64 JPEG and posts it to the pins path. Because all
 * accounts share one client, the token is set again just before each request is sent.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKException;
import com.pinterest.android.pdk.PDKPin;
import com.pinterest.android.pdk.PDKResponse;
import com.telritix.tinis.R;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PinterestShareService extends IntentService {

    /**
     * Opened in onCreate and used by onHandleIntent to read image paths and accounts; the pin
     * callbacks open their own helpers.
     */
    SqliteDatabase mDatabase;

    public  String image_url;

    /**
     * Created in onCreate, which runs on the main thread, so its delayed and posted runnables run
     * there and not on the intent's worker thread.
     */
    public Handler mHandler;

    String user_id = "";

    PDKClient pdkClient;
    Context context;

    /**
     * Replaced by setup_pincallback on every createPin call; createPin copies it into a local
     * before queuing the request, so a later call cannot swap the callback of a request already
     * queued.
     */
    PDKCallback myPinsCallback;

    public PinterestShareService() {
        super("PinterestShareService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this.getApplicationContext();
        this.mDatabase = new SqliteDatabase(context);
        this.mHandler = new Handler();

        // The returned client is kept in pdkClient, but the pin methods reach it through
        // PDKClient.getInstance().
        pdkClient = PDKClient.configureInstance(this.getApplicationContext(), context.getResources().getString(R.string.pinterest_app_id));
        pdkClient.onConnect(this.getApplicationContext());
        pdkClient.setDebugMode(true);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            Log.i("CHECK_PLAN_POST", "PINTEREST SERVICE STARTED");

           // A missing extra gives 0, which is then used as the post id for every lookup below.
           final int post_id = intent.getIntExtra("post_id", 0);
            Log.i("Pinterest", "post_id: " + post_id);

            // A local, as post_id: the pins run a second later, after the next queued intent may
            // have been handled.
            final String message = intent.getStringExtra("message");
            Log.i("Pinterest", "message: " + message);

            final ArrayList<String> list_image_paths = mDatabase.get_image_paths(post_id);
            Log.i("Pinterest", "list_images: " + list_image_paths.toString());

            // Account ids the database returns for this post with the type "pinterest"; an empty
            // list means no pins are scheduled.
            final ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids_service(post_id, "pinterest");
            Log.i("ACCOUNTS_TO_SHARE", "list_accounts_PINTEREST: " + list_shareable_account_ids.toString());


            List<Account> shareable_accounts = new ArrayList<>();

            if(list_shareable_account_ids.size() > 0) {

                for (int i = 0; i < list_shareable_account_ids.size(); i++) {

                    shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                    Log.i("Pinterest", "added_account_count: " + i);
                }

            }

            if(shareable_accounts.size() > 0) {

                // All runnables are posted in the same pass, so they all fire about one second
                // later on the main thread, in account order.
                for(final Account list_shareable_accounts : shareable_accounts) {

                    // The account's server id is passed to createPin as the board id.
                    final String server_id = list_shareable_accounts.getServer_id();
                    final String access_token = list_shareable_accounts.getAccess_token();

                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            createPin(post_id, server_id, message, list_image_paths, access_token);
                        }
                    }, 1000);

                }

            }

        }
    }

    /**
     * Pins an image by URL instead of base64 data. It switches the shared client to access_token
     * with the same compare, logout and set steps as createPin, calls the client's createPin with
     * an empty link, and on success stores the returned pin id for post_id and boardID.
     */
    private void createPinWithImageUrl(final String boardID, String message, String img_url, final String access_token, final int post_id) {

        if(PDKClient.getInstance().getAccessToken() != null) {
           Log.i("PINTEREST_CHECKER", "instance not null");
            String current_token = PDKClient.getInstance().getAccessToken();
            // Tokens are compared ignoring case. On a match the client is left as it is; otherwise
            // the previous session is logged out before the new token is set.
            if(current_token.equalsIgnoreCase(access_token)) {
               Log.i("PINTEREST_CHECKER", "token equal last");
            } else {
               Log.i("PINTEREST_CHECKER", "different token, logout and set new token");
                PDKClient.getInstance().logout();
                PDKClient.getInstance().setAccessToken(access_token);
            }
        } else {
           Log.i("PINTEREST_CHECKER", "instance null");
            PDKClient.getInstance().setAccessToken(access_token);
        }

        PDKClient.getInstance().createPin(message, boardID, img_url, "", new PDKCallback() {

            @Override
            public void onSuccess(PDKResponse response) {
                Log.d(getClass().getName(), response.getData().toString());
               Log.i("PINTEREST_CHECKER", "RESPONSE RESULT: " + response.getData().toString());

                PDKPin pin = response.getPin();
                String pin_id = pin.getUid();

               Log.i("PINTEREST_CHECKER", "PIN_ID:  " + pin_id );

                SqliteDatabase mDatabase = new SqliteDatabase(getApplicationContext());

                // The pin id is recorded with the post id, board id and type "pinterest" through
                // add_shared_post.
                Posts newPost = new Posts(post_id, boardID, pin_id, "pinterest");

                mDatabase.add_shared_post(newPost);
            }

            @Override
            public void onFailure(PDKException exception) {
                Log.e(getClass().getName(), exception.getDetailMessage());
            }
        });
    }


    /**
     * Runs on the main thread from the delayed runnable. It switches the shared client to this
     * account's token, prepares the success callback for post_id and boardID, and sends the first
     * image as a base64 pin. The request is posted to the handler again, so it runs after any
     * runnables already queued, including other accounts' createPin calls.
     */
    private void createPin(int post_id, final String boardID, String message, ArrayList<String> param_list_image_paths, final String access_token) {

        if(PDKClient.getInstance().getAccessToken() != null) {
            Log.i("PINTEREST_CHECKER", "instance not null");
            String current_token = PDKClient.getInstance().getAccessToken();
            if (current_token.equalsIgnoreCase(access_token)) {
                Log.i("PINTEREST_CHECKER", "token equal last");
            } else {
                Log.i("PINTEREST_CHECKER", "different token, logout and set new token");
                PDKClient.getInstance().logout();
                PDKClient.getInstance().setAccessToken(access_token);
            }
        } else {
            Log.i("PINTEREST_CHECKER", "instance null");
            PDKClient.getInstance().setAccessToken(access_token);
        }

        // This must come before the callback is copied below, because it rebinds myPinsCallback to
        // this post and board.
        this.setup_pincallback(post_id, boardID);

        ArrayList<String> list_image_paths = param_list_image_paths;

        // Only the first stored path is pinned; the post's other images are not sent by this
        // method.
        String image_path = list_image_paths.get(0);

        // decodeFile gives null for a missing or undecodable file, and encodeTobase64 needs a real
        // bitmap: such an image is not pinned.
        Bitmap bitmap = BitmapFactory.decodeFile(image_path);
        if (bitmap == null) {
            return;
        }

        // Request fields: the board id, the note text, the image data and a type value of "api".
        final HashMap<String, String> params = new HashMap<String, String>();

            params.put("board", boardID);
            params.put("note", message);
            params.put("image_base64", encodeTobase64(bitmap));
            params.put("type", "api");

        final PDKCallback pin_callback = myPinsCallback;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Another board's createPin may have set its token in the meantime.
                PDKClient.getInstance().setAccessToken(access_token);
                PDKClient.getInstance().postPath("pins/", params, pin_callback);
            }
        });

    }

    /**
     * Replaces myPinsCallback with a callback that, on success, reads the pin's uid and stores it
     * as a "pinterest" shared post for post_id and board_id; on failure it only logs the detail
     * message.
     */
    private void setup_pincallback(final int post_id,final String board_id) {

        myPinsCallback = new PDKCallback() {

            @Override
            public void onSuccess(PDKResponse response) {

                PDKPin list_pin = response.getPin();
                String external_post_id = list_pin.getUid();

               Log.i("PINTEREST_CHECKER", "external_post_id: " + external_post_id );

                SqliteDatabase mDatabase = new SqliteDatabase(getApplicationContext());

                Posts newPost = new Posts(post_id, board_id, external_post_id, "pinterest");

                mDatabase.add_shared_post(newPost);

            }

            @Override
            public void onFailure(PDKException exception) {
                Log.e("Pinterest", "error: " + exception.getDetailMessage());
            }
        };
    }

    /**
     * Compresses at JPEG quality 100 and returns the bytes as a single base64 line; NO_WRAP leaves
     * out the line breaks that the DEFAULT flag inserts every 76 characters.
     */
    public static String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Deletes the files directly inside the app's cache directory; File.delete does not remove
     * subdirectories that still hold files. listFiles gives null for an unreadable directory, and
     * that case is skipped.
     */
    public void clear()
        {
            File cache = getApplicationContext().getCacheDir();
            File[] files = cache.listFiles();
            if(files!= null)
                for (File file: files)
                    file.delete();
        }

}
