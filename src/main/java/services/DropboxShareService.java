/*
 * Uploads a scheduled post's images to every Dropbox account the post is linked to. onHandleIntent
 * reads the post id from the intent, loads the image paths and the linked account ids from
 * SqliteDatabase, and turns each id into an Account. For each account it queues a share_to_dropbox
 * call on the main-thread handler made in onCreate, one second later; that call starts one upload
 * task per image with the account's token. Once the calls are queued, clear empties the app cache
 * directory.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import asyncTasks.DropboxClient;
import asyncTasks.UploadToDropboxTask;

import database.SqliteDatabase;

import datamodel.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DropboxShareService extends IntentService {

    Context context;
    SqliteDatabase mDatabase;
    public Handler mHandler;

    public int post_id;
    public String media_ids = "";
    public String message;

    public DropboxShareService() {
        super("DropboxShareService");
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

            Log.i("CHECK_PLAN_POST", "DROPBOX SERVICE STARTED");

            // A missing extra gives post id 0.
            post_id = intent.getIntExtra("post_id", 0);
            Log.i("SCHEDULE_CHECKER", "post_id: " + post_id);

            final ArrayList<String> list_image_paths = mDatabase.get_image_paths(post_id);
            Log.i("SCHEDULE_CHECKER", "list_images: " + list_image_paths.toString());

            //ids of the dropbox accounts this post is shared to

            final ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids_service(post_id, "dropbox");
            Log.i("ACCOUNTS_TO_SHARE", "list_accounts_DROPBOX: " + list_shareable_account_ids.toString());


            //get the accounts data from here
            final List<Account> shareable_accounts = new ArrayList<>();

            if (list_shareable_account_ids.size() > 0) {

                for (int i = 0; i < list_shareable_account_ids.size(); i++) {
                    shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                    Log.i("SCHEDULE_CHECKER", "added_account_count: " + i);
                }

            }

            //final send
            if (shareable_accounts.size() > 0) {

                for (final Account account : shareable_accounts) {

                    final String access_token = account.getAccess_token();

                    // The handler was created in onCreate on the main thread, so each share runs
                    // there one second later, after onHandleIntent has returned. The image list
                    // and token are captured as finals for that later run.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           share_to_dropbox(list_image_paths,access_token);
                        }
                    }, 1000);

                }//end for
                // Runs right after the shares are queued, so it runs before any of them has
                // started.
                clear();

            }

        }
    }



    /**
     * Starts one asynchronous upload per path. Two images and three accounts give six tasks in
     * all, and an empty path list starts none.
     */
    private void share_to_dropbox(ArrayList<String> param_list_image_paths , String access_token) {

        for(int i =0; i < param_list_image_paths.size(); i++) {
            File file = new File(param_list_image_paths.get(i));
            new UploadToDropboxTask( DropboxClient.getClient(access_token), file,
                    getApplicationContext(), false,false ,0,"").execute();
        }
    }

    public void clear()
    {
        // listFiles returns null when the cache directory cannot be listed. File.delete removes
        // only files and empty directories, so a non-empty subdirectory stays.
        File[] childDirs = context.getCacheDir().listFiles();
        if (childDirs != null) {
            for (File childDir : childDirs) {
                childDir.delete();
            }
        }
    }
}
