/*
 * Shares a scheduled post when its alarm broadcast arrives. If the device is online, it loads the
 * post's image paths and target accounts from the local database and collects each account's
 * network. It then starts one sharing path per network. Twitter accounts are staggered through a
 * Handler. LinkedIn images are first uploaded as base64 by an AsyncTask. Instagram accounts get a
 * notification instead of a direct post. Finally the post status is updated. If the device is
 * offline, the receiver re-arms itself five minutes later with the same extras.
 */
package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.telritix.tinis.InstagramShareActivity;
import com.telritix.tinis.SharedPrefManager;
import com.telritix.tinis.SharedPrefManagerNew;

import database.SqliteDatabase;

import datamodel.Account;

import helper.CheckConnection;
import helper.MyNotificationManager;
import helper.UserFunctions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import services.DropboxShareService;
import services.FacebookShareService;
import services.LinkedinShareService;
import services.PinterestShareService;
import services.TumblrShareService;
import services.TwitterShareService;

public class AlarmReceiverFINAL extends BroadcastReceiver {

    /**
     * Opened anew in each onReceive and used for the post, image and account lookups and for the
     * final status update.
     */
    SqliteDatabase mDatabase;
    /**
     * The delayed Twitter runnables and the queued LinkedIn runnable read this field and postID
     * when they run, not copies taken when they were queued.
     */
    public String message;
    public int postID;

    CheckConnection connection;
    public String currentDateandTime;

    /**
     * Created inside onReceive, so it is bound to the looper of the thread that delivers the
     * broadcast, and the delayed Twitter starts run on that thread.
     */
    Handler mHandler;

    public String base64 = "";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras are put by schedule_new_time when it re-arms the alarm; a missing post_id
        // reads as 0 through Bundle.getInt.
        message = intent.getExtras().getString("message");
        postID = intent.getExtras().getInt("post_id");
        mDatabase = new SqliteDatabase(context);

        // Check connection before sharing; otherwise retry later
        connection = new CheckConnection(context);
        // Only the online branch shares and updates the post status; the offline branch only
        // reschedules, so the post stays pending.
        if(connection.isConnectingToInternet())
        {
            Log.i("CHECK_PLAN_POST", "BROADCAST RECEIVED");

            Log.i("CHECK_PLAN_POST", "extras: "+message+" "+postID);

            ArrayList<String> list_social_media = new ArrayList<String>();
            // Only the first path is used further down, by the LinkedIn upload and by each
            // Instagram notification.
            ArrayList<String> list_image_paths = mDatabase.get_image_paths(postID);
            Log.i("CHECK_PLAN_POST", "list_images: "+list_image_paths.toString());

            ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids(postID);
            Log.i("CHECK_PLAN_POST", "list_accounts: "+list_shareable_account_ids.toString());
            List<Account> shareable_accounts = new ArrayList<Account>();
            if(list_shareable_account_ids.size() > 0)
            {
                for(int i = 0; i < list_shareable_account_ids.size(); i++)
                {
                    // Each id is resolved to one Account row, keeping the order of the ids.
                    shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i))); // the account id
                    Log.i("CHECK_PLAN_POST", "added_account_count: "+i);
                }
            }
            if(shareable_accounts.size() > 0)
            {
                // A network name is added once per account, so it can repeat, but each contains
                // check below still runs its branch at most once per broadcast.
                for(Account account : shareable_accounts)
                {
                    String social_network = account.getSocial_network();
                    list_social_media.add(social_network);
                }

            }

            // Facebook gets only the post id and message, with no account credentials, unlike the
            // Twitter path.
            if(list_social_media.contains("facebook"))
            {
                Intent mIntent = new Intent(context, FacebookShareService.class);
                mIntent.putExtra("post_id", postID);
                mIntent.putExtra("message", message);
                context.startService(mIntent);

            }
            if(list_social_media.contains("twitter"))
            {
                // The ids are queried again filtered to twitter, so that each Twitter account gets
                // its own service start with its own tokens.
                ArrayList<Integer> list_shareable_account_ids_twitter = mDatabase.get_posted_account_ids_service(postID, "twitter");
                Log.i("ACCOUNTS_TO_SHARE", "list_accounts_TWITTER: "+list_shareable_account_ids_twitter.toString());
                List<Account> shareable_accounts_twitter = new ArrayList<Account>();
                if(list_shareable_account_ids_twitter.size() > 0)
                {
                    for(int i = 0; i < list_shareable_account_ids_twitter.size(); i++)
                    {
                        shareable_accounts_twitter.add(mDatabase.findAccountToShare(list_shareable_account_ids_twitter.get(i))); // the account id
                        Log.i("SCHEDULE_CHECKER", "added_account_count: "+i);
                    }
                }
                Log.i("CHECKER_ACTIVITY", "----- Account_Size "+shareable_accounts_twitter.size());
                mHandler = new Handler();
                // each account is shared to 10 seconds after the previous one
                int delayMultiplier = 1;
                for(final Account account: shareable_accounts_twitter)
                {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String user_name = account.getAccount_name();
                            Log.i("CHECKER_ACTIVITY", "----- SHARING TO ACCOUNT: "+user_name+" ------------");

                            String server_id = account.getServer_id();
                            Log.i("CHECKER_ACTIVITY", "ACCOUNT ID: "+server_id);

                            String access_token = account.getAccess_token();
                            // Only the presence of the token is logged, never its value; the same
                            // holds for the secret below.
                            Log.i("CHECKER_ACTIVITY", "ACCESS_TOKEN: "+(access_token != null ? "<redacted>" : "null"));

                            String token_s = account.getToken_secret();
                            Log.i("CHECKER_ACTIVITY", "TOKEN_SECRET: "+(token_s != null ? "<redacted>" : "null"));
                            Intent start_twitter_service = new Intent(context, TwitterShareService.class);
                            start_twitter_service.putExtra("post_id", postID);
                            start_twitter_service.putExtra("account_id", server_id);
                            start_twitter_service.putExtra("access_token", access_token);
                            start_twitter_service.putExtra("access_token_secret", token_s);
                            start_twitter_service.putExtra("uname", user_name);
                            start_twitter_service.putExtra("message", message);
                            // Always passed empty from this path.
                            start_twitter_service.putExtra("media_ids", "");
                            context.startService(start_twitter_service);
                        }
                    }, 10000 * delayMultiplier);
                    delayMultiplier++;
                }
            }
            if(list_social_media.contains("linkedin"))
            {
                // With at least one image, the first one is encoded and uploaded so that the
                // service receives a hosted image URL. Without images, LinkedinShareService starts
                // at once with an empty img_url.
                if(!list_image_paths.isEmpty() && list_image_paths != null)
                {
                    Handler handler = new Handler();
                    // The decode and encode are posted to run after onReceive returns, on the same
                    // thread. The upload itself then runs in the AsyncTask's background.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory.decodeFile(list_image_paths.get(0));
                            String base = convert_bitmap_base(bitmap);
                            upload_image_linkedin upload_handler = new upload_image_linkedin(context, message, postID, base, "linkedin");
                            upload_handler.execute();
                        }
                    });

                }
                else{
                    Intent mIntent = new Intent(context, LinkedinShareService.class);
                    mIntent.putExtra("post_id", postID);
                    mIntent.putExtra("message", message);
                    mIntent.putExtra("img_url", "");
                    context.startService(mIntent);
                }
            }
            if(list_social_media.contains("dropbox"))
            {
                // Dropbox is started only when the post has images; otherwise nothing is done for
                // that network.
                if(!list_image_paths.isEmpty() && list_image_paths != null)
                {
                    Intent mIntent = new Intent(context, DropboxShareService.class);
                    mIntent.putExtra("post_id", postID);
                    context.startService(mIntent);
                }
            }
            if(list_social_media.contains("pinterest"))
            {

                // Pinterest is likewise started only when the post has images. It gets the
                // message, but no uploaded URL on this path.
                if(!list_image_paths.isEmpty() && list_image_paths != null) {
                    Intent mIntent = new Intent(context, PinterestShareService.class);
                    mIntent.putExtra("post_id", postID);
                    mIntent.putExtra("message", message);
                    context.startService(mIntent);
                }
            }
            if(list_social_media.contains("tumblr"))
            {

                Intent mIntent = new Intent(context, TumblrShareService.class);
                mIntent.putExtra("post_id", postID);
                mIntent.putExtra("message", message);
                context.startService(mIntent);
            }
            if(list_social_media.contains("instagram"))
            {
                // The accounts loaded above are reused rather than re-queried. One notification is
                // built for each Instagram account, each with the first image.
                for(Account account : shareable_accounts)  // get each account
                {
                    if(account.getSocial_network().equalsIgnoreCase("instagram"))
                    {
                        String user_name = account.getAccount_name();
                        String social_id = account.getServer_id();
                        String imagepath = list_image_paths.get(0);
                        String user_image_url = account.getImage_url();
                        Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
                        MyNotificationManager mNotificationManager = new MyNotificationManager(context);
                        Intent open_insta_activity = new Intent(context, InstagramShareActivity.class);
                        open_insta_activity.putExtra("user_name", user_name);
                        open_insta_activity.putExtra("user_image_url", user_image_url);
                        open_insta_activity.putExtra("image_path", imagepath);
                        open_insta_activity.putExtra("caption", message);

                        // Tapping the notification opens InstagramShareActivity with the user
                        // name, avatar URL, image path and caption, so the post is finished there
                        // rather than here.
                        mNotificationManager.showSmallNotification("Instagram post ready!", "Click to start posting", bitmap, open_insta_activity);
                    }
                }
            }

            // This runs right after the services are started and the tasks are queued. It does not
            // wait for them to finish, so the delayed Twitter starts are still pending at this
            // point.
            mDatabase.updatePostStatus(postID);


        }
        else
        {
            schedule_new_time(context, postID, message);
        }

    }

    private void schedule_new_time(Context context, int post_id, String message){
        // Set the alarm here.
        Log.i("CHECK_ALARM", "No Internet, try in 5 min");
        // 5 × 60 × 1000 = 300000 ms, added to the current wall-clock time.
        long five_min = 5 * 60 * 1000;
        long new_time = Calendar.getInstance().getTimeInMillis()+five_min;

        Intent alarmIntent_ = new Intent(context, AlarmReceiverFINAL.class);
        // PendingIntent matching ignores extras, so this matches any alarm for this receiver with
        // request code post_id. Canceling it, and the PendingIntent itself, leaves at most one
        // pending retry per post.
        PendingIntent pendingIntent_ = PendingIntent.getBroadcast(context, post_id, alarmIntent_, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager_ = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager_.cancel(pendingIntent_);
        pendingIntent_.cancel();

        int alarm_id_last = SharedPrefManager.getInstance(context).getCounterAlarmId();
        // Bumps the stored alarm counter by one, so a stored 41 becomes 42.
        int alarm_id_new = alarm_id_last + 1;
        SharedPrefManager.getInstance(context).setCounterAlarmId(alarm_id_new);

        Intent alarmIntent = new Intent(context, AlarmReceiverFINAL.class);
        alarmIntent.putExtra("message", message);
        alarmIntent.putExtra("post_id", post_id);
        // The request code is the post id, not the counter, so a later retry for the same post
        // replaces this one. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, post_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From API 23, setExactAndAllowWhileIdle fires even in Doze. From API 19 to 22, setExact
        // is needed for an exact time. Below 19, set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Wakes up the device in Doze Mode
            Log.i("CHECK_ALARM", "new alarm set");
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, new_time, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Wakes up the device in Idle Mode
            manager.setExact(AlarmManager.RTC_WAKEUP, new_time, pendingIntent);
        }
        else {
            // Old APIs
            manager.set(AlarmManager.RTC_WAKEUP, new_time, pendingIntent);
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the output
     * with line breaks, and the whole image is held in memory twice: once as bytes and once as
     * text.
     */
    private String convert_bitmap_base(Bitmap image)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encoded;
    }


    /**
     * Uploads a base64 image in the background through UserFunctions. On the main thread it then
     * starts the LinkedIn or Pinterest service, chosen by ident, with the returned image_url. In
     * this file it is only created with "linkedin".
     */
    private class upload_image_linkedin extends AsyncTask<String, String, JSONObject> {
        String base;
        String message;
        int post_id;
        /**
         * Holds the base64 payload that doInBackground sends.
         */
        String image;
        Context context;
        String ident;

        public upload_image_linkedin( Context context, String message, int post_id, String base, String ident){
            this.message = message;
            this.post_id = post_id;
            this.context = context;
            this.image = base;
            this.ident = ident;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            UserFunctions userFunction = new UserFunctions();

            // Runs off the main thread; the varargs are not used, and the server's JSON reply is
            // handed to onPostExecute.
            JSONObject json = userFunction.upload_image_linkedin(image);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // A service is started only if the reply has a non-null success key whose value
                // equals "true" ignoring case, and the reply includes image_url.
                if(!json.isNull("success")){

                    // The stored uploaded-image URL is cleared as soon as a success key is
                    // present, before the result is checked.
                    SharedPrefManagerNew.getInstance(context).setTagUploadedImageUrl("");

                    String res = json.getString("success");

                    if(res.equalsIgnoreCase("true")){

                        String image_url_linkedin = json.getString("image_url");

                        if(ident.equalsIgnoreCase("linkedin"))
                        {
                            Intent mintent = new Intent(context, LinkedinShareService.class);
                            mintent.putExtra("post_id", post_id);
                            mintent.putExtra("message", message);
                            mintent.putExtra("img_url", image_url_linkedin);
                            context.startService(mintent);
                        }
                        else if(ident.equalsIgnoreCase("pinterest"))
                        {
                            Intent mintent = new Intent(context, PinterestShareService.class);
                            mintent.putExtra("post_id", post_id);
                            mintent.putExtra("message", message);
                            mintent.putExtra("img_url", image_url_linkedin);
                            context.startService(mintent);
                        }

                    }

                }
            } catch (JSONException e) {

            }
        }

    }
}
