/*
 * Shows engagement totals for one post that the app shared to several social networks. onCreate
 * reads the post id and date from the launching intent, fills a horizontal list with the accounts
 * the post went to, then loads each shared copy from SQLite and sends it to the fetch method for
 * its network. Each fetch runs asynchronously, and its callback adds its numbers to a running
 * total field for that network and rewrites the matching text view. A post shared from several
 * accounts on the same network therefore shows the sum across those accounts. Each fetch also
 * hides the "not available" view, and a network's card is made visible when a shared copy for that
 * network is found.
 */
package com.telritix.tinis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKException;
import com.pinterest.android.pdk.PDKResponse;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import dataadapter.AccountAdapterShareableFBAccounts;

import database.SqliteDatabase;

import datamodel.Account;
import datamodel.Posts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAnalyticActivity extends AppCompatActivity
{
    // Database
    SqliteDatabase mDatabase;

    /**
     * Rows for this post's shared copies, one per network and account, loaded once in onCreate and
     * read only there.
     */
    List<Posts> list_posts;
    /**
     * Field list passed to getPin; the success callback reads only the "counts" object, so without
     * "counts" here the Pinterest views would never change.
     */
    private final String PIN_FIELDS = "id,note,counts";


    //RecyclerView for shareable accounts
    RecyclerView recyclerView_shareable_fb_accounts;

    //Textview
    TextView tv_facebook_likes;
    TextView tv_facebook_comments;
    TextView tv_facebook_shares;

    TextView tv_twitter_likes;
    TextView tv_twitter_retweets;

    TextView tv_pinterest_saves;
    TextView tv_pinterest_comments;

    TextView tv_tumblr_notes;

    TextView tv_time;
    TextView tv_not_avail;

    //CardView
    CardView card_facebook;
    CardView card_twitter;
    CardView card_pinterest;
    CardView card_tumblr;

    /**
     * Running totals start at zero and only grow as callbacks arrive, e.g. two Facebook copies
     * with 3 and 5 likes end up showing 8; they are reset only when the activity is recreated.
     */
    private int FACEBOOK_LIKES_COUNT = 0;
    private int FACEBOOK_COMMENTS_COUNT = 0;
    private int FACEBOOK_SHARES_COUNT = 0;

    private int TWITTER_LIKES_COUNT = 0;
    private int TWITTER_RETWEETS_COUNT = 0;

    private int PINTEREST_SAVES_COUNT = 0;
    private int PINTEREST_COMMENTS_COUNT = 0;

    /**
     * Kept as long because Tumblr's getNoteCount returns long and the background task hands the
     * total back as a Long.
     */
    private long TUMBLR_NOTES_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_analytic);

        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // App-level credentials are read once here and passed to every fetch; the Tumblr consumer
        // pair travels with the background task.
        String facebook_app_id = getResources().getString(R.string.facebook_app_id);
        String app_consumer_key = getResources().getString(R.string.CONSUMER_KEY_TUMBLR);
        Log.i("LOGIN_TUMBLR", "app_consumer_key: " + app_consumer_key);
        String app_consumer_key_secret = getResources().getString(R.string.CONSUMER_SECRET_TUMBLR);

        //shareable accounts
        recyclerView_shareable_fb_accounts = (RecyclerView) findViewById(R.id.recyclerview_shareable_fb_accounts);
        // Horizontal, not reversed, so shared accounts scroll sideways in the order set_accounts
        // adds them.
        LinearLayoutManager linmanager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_shareable_fb_accounts.setLayoutManager(linmanager);
        recyclerView_shareable_fb_accounts.setHasFixedSize(true);

        //Facebook
        tv_facebook_likes = (TextView) findViewById(R.id.tv_facebook_likes);
        tv_facebook_comments = (TextView) findViewById(R.id.tv_facebook_comments);
        tv_facebook_shares = (TextView) findViewById(R.id.tv_facebook_shares);

        //Twitter
        tv_twitter_likes = (TextView) findViewById(R.id.tv_twitter_likes);
        tv_twitter_retweets= (TextView) findViewById(R.id.tv_twitter_shares);

        //Pinterest
        tv_pinterest_saves = (TextView) findViewById(R.id.tv_pinterest_saves);
        tv_pinterest_comments = (TextView) findViewById(R.id.tv_pinterest_comments);

        //Tumblr
        tv_tumblr_notes = (TextView) findViewById(R.id.tv_tumblr_notes);

        //General
        tv_time= (TextView) findViewById(R.id.tv_time);
        tv_not_avail = (TextView) findViewById(R.id.tv_not_available);

        //Cards
        card_facebook = (CardView) findViewById(R.id.card_view_facebook);
        card_twitter= (CardView) findViewById(R.id.card_view_twitter);
        card_pinterest= (CardView) findViewById(R.id.card_view_pinterest);
        card_tumblr= (CardView) findViewById(R.id.card_view_tumblr);

        //content
        Intent intent = getIntent();
        // post_id must be a decimal integer string, because it is parsed both for set_accounts and
        // for the shared-post query below.
        String post_id = intent.getStringExtra("post_id");
        String posted_date = intent.getStringExtra("posted_date");
        // The date string is shown exactly as it arrived, with no parsing or formatting.
        tv_time.setText(posted_date);

        Log.i("ANALYTIC_POST", "post_id: "+post_id);
        // set_accounts opens its own SqliteDatabase, so it does not depend on the mDatabase field
        // that is assigned just after.
        set_accounts(Integer.valueOf(post_id));

        mDatabase = new SqliteDatabase(this);
        list_posts = mDatabase.get_shared_posts(Integer.parseInt(post_id));
        for (Posts post : list_posts)
        {
            Log.i("ANALYTIC_POST", "-------------------------------------------");
            String social_network = post.getSocial_network();
            Log.i("ANALYTIC_POST", "social_network: "+social_network);

            String user_id = post.getPostedUser_id();
            String external_post_id = post.getExternal_post_id();

            // Facebook and Pinterest need only this token, looked up by user id; Twitter and
            // Tumblr instead load the whole Account so they also get the token secret and account
            // name.
            String access_token = mDatabase.findAccessToken(user_id);

            // The network checks are separate ifs that ignore case; a row whose network matches
            // none of the four names is skipped with no view change.
            if (social_network.equalsIgnoreCase("facebook"))
            {
                // The first copy for a network shows its card; later copies for the same network
                // find it already visible.
                if (card_facebook.getVisibility() != View.VISIBLE)
                    card_facebook.setVisibility(View.VISIBLE);
                Log.i("ANALYTIC_POST", "get FACEBOOK stats ");
                get_facebook_stats(access_token, facebook_app_id, user_id, external_post_id);
            }

            if (social_network.equalsIgnoreCase("twitter"))
            {
                if (card_twitter.getVisibility() != View.VISIBLE)
                    card_twitter.setVisibility(View.VISIBLE);

                Log.i("ANALYTIC_POST", "get TWITTER stats ");

                // The Twitter session needs the token, secret, account name and numeric user id,
                // and both user_id and external_post_id must parse as long here.
                Account acc = mDatabase.findAccount(user_id, "twitter");
                String token = acc.getAccess_token();

                String token_s = acc.getToken_secret();

                String user_name = acc.getAccount_name();
                get_twitter_stats(token, token_s, user_name, Long.parseLong(user_id), Long.parseLong(external_post_id));
            }

            if (social_network.equalsIgnoreCase("pinterest"))
            {
                if (card_pinterest.getVisibility() != View.VISIBLE)
                    card_pinterest.setVisibility(View.VISIBLE);
                Log.i("ANALYTIC_POST", "get PINTEREST stats ");

                get_pinterest_stats(access_token, external_post_id, PIN_FIELDS);
            }

            if (social_network.equalsIgnoreCase("tumblr"))
            {
                if (card_tumblr.getVisibility() != View.VISIBLE)
                    card_tumblr.setVisibility(View.VISIBLE);
                Log.i("ANALYTIC_POST", "get TUMBLR stats ");

                Log.i("TUMBLR_STATS", "user_id: "+user_id);
                // For Tumblr the stored account name is passed on as the blog name to look the
                // post up in.
                Account acc = mDatabase.findAccount(user_id, "tumblr");
                String token = acc.getAccess_token();

                String token_s = acc.getToken_secret();

                String user_name = acc.getAccount_name();
                Log.i("TUMBLR_STATS", "user_name: "+user_name);

                get_tumblr_stats(token, token_s, app_consumer_key, app_consumer_key_secret, user_name, external_post_id);
            }

        }
    }

    /**
     * Builds an AccessToken from the stored token, the app id and user id, with null for the
     * permission lists, source and dates, then requests the post node by its id.
     */
    private void get_facebook_stats(String access_token, String app_id, String user_id, String external_post_id)
    {
        tv_not_avail.setVisibility(View.GONE);

        AccessToken profile_token = new AccessToken(access_token, app_id, user_id, null, null, null, null, null);
        String endpoint = "/" + external_post_id;
        Bundle params = new Bundle();
        // limit(0).summary(true) asks the Graph API for only the summary total_count of comments
        // and likes, not the items themselves; shares comes back as an object with a count.
        params.putString("fields", "shares,comments.limit(0).summary(true),likes.limit(0).summary(true)");
        params.putString("limit", "1");
        new GraphRequest(profile_token, endpoint, params, HttpMethod.GET, new GraphRequest.Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                // On error the response is only logged, so totals and views keep their earlier
                // values.
                if (response.getError() == null)
                {
                    Log.i("ANALYTIC_POST", "SUCCESS: "+response.toString());
                    JSONObject jsonObject = response.getJSONObject();
                    try
                    {
                        //get shares -----------------------------------------------------------------------------------------------------
                        if (jsonObject.has("shares"))
                        {
                            String share_count = jsonObject.getJSONObject("shares").optString("count");
                            int share_count_number= Integer.valueOf(share_count);
                            FACEBOOK_SHARES_COUNT = FACEBOOK_SHARES_COUNT + share_count_number;
                            // Formatting uses the device's default locale, so 12345 shows as
                            // "12,345" under a US English locale.
                            tv_facebook_shares.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(FACEBOOK_SHARES_COUNT));
                            Log.i("ANALYTIC_POST", "SHARES_TOTAL:" + share_count);
                        }
                        else
                        {
                            Log.i("ANALYTIC_POST", "SHARES_TOTAL:" + 0);
                        }

                        //get comments -----------------------------------------------------------------------------------------------------
                        String comments_count = jsonObject.getJSONObject("comments").getJSONObject("summary").getString("total_count");
                        int comments_count_number= Integer.valueOf(comments_count);
                        FACEBOOK_COMMENTS_COUNT = FACEBOOK_COMMENTS_COUNT + comments_count_number;
                        tv_facebook_comments.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(FACEBOOK_COMMENTS_COUNT));
                        Log.i("ANALYTIC_POST", "COMMENTS_TOTAL:" + comments_count);

                        //get likes -----------------------------------------------------------------------------------------------------
                        String likes_count =  jsonObject.getJSONObject("likes").getJSONObject("summary").getString("total_count");
                        int likes_count_number = Integer.valueOf(likes_count);
                        FACEBOOK_LIKES_COUNT = FACEBOOK_LIKES_COUNT +likes_count_number;
                        tv_facebook_likes.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(FACEBOOK_LIKES_COUNT));
                        Log.i("ANALYTIC_POST", "LIKES_TOTAL:" + likes_count);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    Log.i("ANALYTIC_POST", "-------------------------------------------");
                    Log.i("ANALYTIC_POST", "");
                    Log.i("ANALYTIC_POST", "");
                    Log.i("ANALYTIC_POST", "");
                }
                else
                {
                    Log.i("ANALYTIC_POST", "ERROR: "+response.getError().getErrorMessage());
                }
            }
        }).executeAsync();
    }

    /**
     * Rebuilds a Twitter session from the stored token pair, user id and name, and asks that
     * session's API client for the statuses service.
     */
    private void get_twitter_stats(String token, String token_s, String user_name, long user_id, long tweet_id)
    {
        tv_not_avail.setVisibility(View.GONE);
        TwitterAuthToken auth_token = new TwitterAuthToken(token, token_s);
        TwitterSession session = new TwitterSession(auth_token, user_id, user_name);

        final StatusesService statusesService = TwitterCore.getInstance().getApiClient(session).getStatusesService();

        // Fetches the single tweet by id with the three boolean flags passed as false; the call is
        // enqueued, so results arrive later through the callback.
        statusesService.show(tweet_id, false, false, false).enqueue(new Callback<Tweet>()
        {
            @Override
            public void success(Result<Tweet> tweetResult)
            {
                Log.i("ANALYTIC_POST", "SUCCESS: ");
                //retweet count -----------------------------------------------------------------------------------------------------
                int retweet_count = tweetResult.data.retweetCount;
                TWITTER_RETWEETS_COUNT = TWITTER_RETWEETS_COUNT + retweet_count;
                tv_twitter_retweets.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(TWITTER_RETWEETS_COUNT));
                Log.i("ANALYTIC_POST", "retweet_count: " + retweet_count);

                //favorited count -----------------------------------------------------------------------------------------------------
                int favorited_count = tweetResult.data.favoriteCount;
                TWITTER_LIKES_COUNT = TWITTER_LIKES_COUNT + favorited_count;
                tv_twitter_likes.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(TWITTER_LIKES_COUNT));
                Log.i("ANALYTIC_POST", "favorited_count: " + favorited_count);
            }

            @Override
            public void failure(TwitterException e)
            {
                // Failures are only logged; the Twitter views keep whatever they last showed.
                Log.i("ANALYTIC_POST", "ERROR: "+e.toString());
            }
        });
    }

    /**
     * The PIN_FIELDS parameter shadows the field of the same name; onCreate passes that field, so
     * the value is the same.
     */
    private void get_pinterest_stats(String access_token, String external_post_id, final String PIN_FIELDS)
    {
        tv_not_avail.setVisibility(View.GONE);
        // PDKClient is a singleton holding one token, so before each request it is pointed at the
        // posting account's token: a matching token (compared ignoring case) is kept, and any
        // other one is logged out and replaced.
        if (PDKClient.getInstance().getAccessToken() != null)
        {
            Log.i("PINTEREST_CHECKER", "instance not null");
            String current_token = PDKClient.getInstance().getAccessToken();
            if (current_token.equalsIgnoreCase(access_token))
                Log.i("PINTEREST_CHECKER", "token equal last");
            else
            {
                Log.i("PINTEREST_CHECKER", "different token, logout and set new token");
                PDKClient.getInstance().logout();
                PDKClient.getInstance().setAccessToken(access_token);
            }
        }
        else
        {
            Log.i("PINTEREST_CHECKER", "instance null");
            PDKClient.getInstance().setAccessToken(access_token);
        }

        // getPin runs asynchronously and reports through the callback below.
        PDKClient.getInstance().getPin(external_post_id, PIN_FIELDS, new PDKCallback()
        {
            @Override
            public void onSuccess(PDKResponse response)
            {
                Log.d("PINTEREST_CHECKER", "Response: " + response.getData().toString());
                try
                {
                    // The response data is turned back into a string and parsed again as a
                    // JSONObject to read its fields.
                    JSONObject jsonObject = new JSONObject(response.getData().toString());

                    //counts -----------------------------------------------------------------------------------------------------
                    if (jsonObject.has("counts"))
                    {
                        JSONObject count_object = jsonObject.getJSONObject("counts");

                        String count_saves = count_object.getString("saves");
                        int saves_count_number = Integer.valueOf(count_saves);
                        PINTEREST_SAVES_COUNT = PINTEREST_SAVES_COUNT+ saves_count_number;
                        tv_pinterest_saves.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(PINTEREST_SAVES_COUNT));

                        String count_comments = count_object.getString("comments");
                        int comments_count_number = Integer.valueOf(count_comments);
                        PINTEREST_COMMENTS_COUNT = PINTEREST_COMMENTS_COUNT + comments_count_number;
                        tv_pinterest_comments.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(PINTEREST_COMMENTS_COUNT));

                        Log.d("PINTEREST_CHECKER", "count_saves: " + count_saves);
                        Log.d("PINTEREST_CHECKER", "count_comments: " + count_comments);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PDKException exception)
            {
                // Errors are logged with the exception's detail message and leave the Pinterest
                // views unchanged.
                Log.e("PINTEREST_CHECKER", "error: " + exception.getDetailMessage());
            }
        });
    }

    /**
     * The Jumblr client makes blocking HTTP calls, so the lookup runs in an AsyncTask instead of
     * on the main thread.
     */
    private void get_tumblr_stats(String token, String token_s, String app_consumer_key, String app_consumer_key_secret, String blogname, String external_post_id)
    {
        tv_not_avail.setVisibility(View.GONE);
        get_post_details get_details= new get_post_details(token, token_s, app_consumer_key, app_consumer_key_secret, blogname, external_post_id);
        get_details.execute();
    }

    /**
     * Fetches one Tumblr post in the background and returns the running notes total, which
     * onPostExecute shows on the main thread.
     */
    private class get_post_details extends AsyncTask<String, Integer, Long>
    {

        String token;
        String token_secret;
        String app_consumer_key;
        String app_consumer_key_secret;
        String blogname;
        String external_post_id;

        /**
         * Stores the app consumer pair, the user's token pair, the blog name and post id for use
         * in doInBackground.
         */
        public get_post_details(String token, String token_secret, String app_consumer_key, String app_consumer_key_secret, String blogname,  String external_post_id)
        {
            this.token = token;
            this.token_secret = token_secret;
            this.app_consumer_key = app_consumer_key;
            this.app_consumer_key_secret = app_consumer_key_secret;
            this.blogname = blogname;
            this.external_post_id = external_post_id;
        }

        @Override
        protected Long doInBackground(String...params)
        {
            // The client signs requests with the app consumer pair plus the user's OAuth token and
            // secret.
            JumblrClient client = new JumblrClient(app_consumer_key, app_consumer_key_secret);
            client.setToken(token, token_secret);
            // external_post_id must parse as long; blogname is the stored account name.
            Post post = client.blogPost(blogname, Long.parseLong(external_post_id));
            long notes_count = post.getNoteCount();
            TUMBLR_NOTES_COUNT = TUMBLR_NOTES_COUNT +notes_count;
            Log.i("LOGIN_TUMBLR", "notes_count: " + notes_count);
            // Returns the running total rather than this post's count, so the view shows the sum
            // over all Tumblr copies handled so far.
            return TUMBLR_NOTES_COUNT;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            super.onPostExecute(result);
            // Runs on the main thread and formats the total with the default locale, e.g. 1500 as
            // "1,500" under US English.
            tv_tumblr_notes.setText(""+ NumberFormat.getNumberInstance(Locale.getDefault()).format(result));
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Also hides the "not available" view, which get_tumblr_stats has already hidden
            // before execute.
            tv_not_avail.setVisibility(View.GONE);
        }
    }


    /**
     * Shortens a count with a metric suffix: below 1000 the plain number is returned, otherwise
     * exp is the whole number of thousands, e.g. 1500 gives exp 1 and "1.5 k", and 2500000 gives
     * log ratio about 2.13, exp 2 and "2.5 M".
     */
    public static String withSuffix(long count)
    {
        String s;
        if (count < 1000)
            s = "" + count;
        else
        {
            int exp = (int) (Math.log(count) / Math.log(1000));
            // The suffix string is indexed with exp - 1 because exp starts at 1 for thousands; the
            // decimal separator follows the default locale.
            s = String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        }
        return s;
    }

    /**
     * Looks up the ids of the accounts this post was posted from, resolves each one to an Account,
     * and either shows them in the horizontal list or hides the list when there are none.
     */
    private void set_accounts(int post_id)
    {
        //get the shared account ids----------------------------------
        SqliteDatabase mDatabase = new SqliteDatabase(this);
        ArrayList<Integer> list_shareable_account_ids = mDatabase.get_posted_account_ids(post_id);
        Log.i("ACCOUNTS_TO_SHARE", "list_accounts_FACEBOOK: "+list_shareable_account_ids.toString());

        //get the accounts set on recyclerview------------------------
        List<Account> shareable_accounts = new ArrayList();
        if (list_shareable_account_ids.size() > 0)
        {
            for (int i = 0; i < list_shareable_account_ids.size(); i++)
            {
                // Accounts are added in the order the ids came back, which is the left-to-right
                // order in the list.
                shareable_accounts.add(mDatabase.findAccountToShare(list_shareable_account_ids.get(i)));
                Log.i("SCHEDULE_CHECKER", "added_account_count: "+i);
            }
        }

        //check if account is more than zero-------------------------
        if (shareable_accounts.size() > 0)
        {
            recyclerView_shareable_fb_accounts.setVisibility(View.VISIBLE);

            //set Recycler view adapter
            AccountAdapterShareableFBAccounts mAdapter = new AccountAdapterShareableFBAccounts(this, shareable_accounts);
            recyclerView_shareable_fb_accounts.setAdapter(mAdapter);
        }
        else
        {
            Log.i("CHECKER: ", "accounts not detected..."+shareable_accounts.size());
            recyclerView_shareable_fb_accounts.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item finishes the activity and reports it as handled; every other item is
        // passed to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
