/*
 * Shares a scheduled post's message, with or without an image URL, to LinkedIn member profiles and
 * company pages through the LinkedIn mobile SDK. onHandleIntent reads the post id, message and
 * image URL from the intent, loads the post's linked LinkedIn account ids from SqliteDatabase, and
 * turns them into Accounts. For each account it queues a share_to_linkedin call on the main-thread
 * handler, one second later. That call puts the account's token into the SDK session and sends a
 * JSON body built by buildShareMessage or buildShareMessageText. Responses are only logged, and
 * nothing is written back to the database.
 */
package services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.AccessToken;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import database.SqliteDatabase;

import datamodel.Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LinkedinShareService extends IntentService {

    Context context;
    SqliteDatabase mDatabase;
    public Handler mHandler;

    /**
     * Profile shares go to this fixed URL. A company share joins the first part, the company id
     * and the second part, so id 1234 gives the first part, then '1234', then
     * '/shares?format=json'.
     */
    public String linkedin_url_share_profile = "https://api.linkedin.com/v1/people/~/shares";
    public String linkedin_url_share_company_first = "https://api.linkedin.com/v1/companies/";
    public String linkedin_url_share_company_second = "/shares?format=json";

    public LinkedinShareService() {
        super("LinkedinShareService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mDatabase = new SqliteDatabase(context);
        // Created on the main thread in onCreate, so the delayed shares run there after
        // onHandleIntent returns.
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            Log.i("CHECK_PLAN_POST", "LINKEDIN SERVICE STARTED");

            // Locals, not fields: the shares run a second later, after the next queued intent may
            // have been handled.
            final int post_id = intent.getIntExtra("post_id", 0);
            Log.i("SCHEDULE_CHECKER", "post_id: " + post_id);

            final String message = intent.getStringExtra("message");
            Log.i("SCHEDULE_CHECKER", "message: " + message);

            // img_url picks the shape of the share: an empty string sends text only, and any other
            // value is sent as the share's image URL.
            final String image_url = intent.getStringExtra("img_url");
            Log.i("SCHEDULE_CHECKER", "img_url: " + image_url);

            final ArrayList<String> list_image_paths = mDatabase.get_image_paths(post_id);
            Log.i("SCHEDULE_CHECKER", "list_images: " + list_image_paths.toString());


            //ids of the linkedin accounts this post is shared to
            final ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids_service(post_id, "linkedin");
            Log.i("ACCOUNTS_TO_SHARE", "list_accounts_LINKEDIN: " + list_shareable_account_ids.toString());

            //get the accounts data from here
            final List<Account> shareable_accounts = new ArrayList<>();

            if (list_shareable_account_ids.size() > 0) {

                for (int i = 0; i < list_shareable_account_ids.size(); i++) {
                    shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                    Log.i("SCHEDULE_CHECKER", "added_account_count: " + i);
                }
            }//end if


            if (shareable_accounts.size() > 0) {


                for (final Account account : shareable_accounts) {
                    // server_id is passed both as the user id and as the company id used in
                    // company-page URLs.
                    final String server_id = account.getServer_id();
                    final String access_token = account.getAccess_token();
                    final String token_expires = account.getToken_expires();
                    final String account_category_linkedin = account.getAccount_category();

                    // Every account's share is queued with the same one-second delay, so the
                    // shares run one after another, in queue order, on the main thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            share_to_linkedin(server_id, post_id, context, message, access_token,
                                    token_expires, account_category_linkedin, server_id, image_url);
                        }
                    }, 1000);

                }


            }

        }

    }


    private void share_to_linkedin(String user_id, final int post_id, final Context context, String message,
                                   String access_token, String token_expires, final String account_category,
                                   final String id_company, String image_url) {

        // token_expires is stored as text and must parse as a long. Otherwise Long.parseLong
        // throws NumberFormatException before any request is made.
        AccessToken token = new AccessToken(access_token, Long.parseLong(token_expires));

        // The SDK session is one shared instance. It gets this account's token just before this
        // account's request is sent, and the next queued share sets it again with its own token.
        LISessionManager.getInstance(getApplicationContext()).init(token);

        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());

        //without an image url only the text is shared
        if (image_url.equalsIgnoreCase("")) {

            // Only the category 'Company Page', in any letter case, posts to a company. Every
            // other category posts to the member's own profile.
            if (account_category.equalsIgnoreCase("Company Page")) {

                apiHelper.postRequest(context, linkedin_url_share_company_first + id_company +
                        linkedin_url_share_company_second, buildShareMessageText(message), new ApiListener() {

                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {

                        Log.i("UPLOAD_CHECKER", "Success: " + apiResponse.getResponseDataAsString());

                    }

                    @Override
                    public void onApiError(LIApiError error) {
                        Log.i("UPLOAD_CHECKER", "error on sending to linkedin company" + error.toString());
                    }
                });


            } else {
                apiHelper.postRequest(context, linkedin_url_share_profile, buildShareMessageText(message), new ApiListener() {

                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {

                        Log.i("UPLOAD_CHECKER", "send to linkedin");
                        Log.i("UPLOAD_CHECKER", "Success: " + apiResponse.getResponseDataAsString());
                    }

                    @Override
                    public void onApiError(LIApiError error) {

                    }
                });
            }


        } else {

            if (account_category.equalsIgnoreCase("Company Page")) {

                // Image shares carry a fixed title, description and link next to the image URL, so
                // only the comment and image change from post to post.
                apiHelper.postRequest(context, linkedin_url_share_company_first + id_company +
                        linkedin_url_share_company_second, buildShareMessage(message, "Shared with Tinis", "Tinis",
                        "https://play.google.com/store", image_url), new ApiListener() {


                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {

                        Log.i("UPLOAD_CHECKER", "send to linkedin company");

                    }

                    @Override
                    public void onApiError(LIApiError error) {
                        Log.i("UPLOAD_CHECKER", "error on sending to linkedin company" + error.toString());
                    }
                });


            } else {
                apiHelper.postRequest(context, linkedin_url_share_profile, buildShareMessage(message, "Shared with Tinis",
                        "Tinis", "https://play.google.com/store", image_url), new ApiListener() {

                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        Log.i("UPLOAD_CHECKER", "send to linkedin");
                    }

                    @Override
                    public void onApiError(LIApiError error) {
                        Log.i("UPLOAD_CHECKER", "error on sending to linkedin " + error.toString());
                    }
                });
            }


        }

    }



    /**
     * Builds the share body by joining strings. Each value goes through JSONObject.quote, so
     * quotes, backslashes and newlines are escaped: a comment of He said "hi" becomes "He said
     * \"hi\"". Visibility is always 'anyone'.
     */
    public String buildShareMessage(String comment, String title,
                                    String descriptions, String linkUrl, String imageUrl) {
        final String shareJsonText = "{ \n \"comment\":" + JSONObject.quote(comment) +
                ", \"visibility\":{  \"code\":\"anyone\" }," + " \"content\":{  \"title\":" + JSONObject.quote(title) + "," +
                " \"description\":" + JSONObject.quote(descriptions) + "," + " \"submitted-url\":" + JSONObject.quote(linkUrl) + "," +
                " \"submitted-image-url\":" + JSONObject.quote(imageUrl) + " " +
                "}}";
        return shareJsonText;
    }

    /**
     * The same body without the content block, for text-only shares. The message still goes
     * through JSONObject.quote, so the result stays valid JSON.
     */
    public String buildShareMessageText(String comment){
        final String shareJsonText = "{ \n \"comment\":" + JSONObject.quote(comment) +
                ", \"visibility\":{  \"code\":\"anyone\" }}";
        return shareJsonText;
    }
}
