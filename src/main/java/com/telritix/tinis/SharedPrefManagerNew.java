/*
 * Stores the app's login details, posting flags, subscription prices and end date, and per-network
 * account counters as key-value pairs in one private SharedPreferences file, reached through a
 * lazily created singleton. Each setter opens the file through the stored context, writes its key
 * through an editor (setPrices writes seven keys), queues the write with apply() and returns true.
 * Each getter reads the same key back and yields null, false or 0 when nothing was written. The
 * object caches no values, so a read anywhere in the app sees the latest value applied by any
 * caller.
 */
package com.telritix.tinis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no preference values itself; every accessor goes back to the SharedPreferences file, so
 * the instance only carries the context needed to open it.
 */
public class SharedPrefManagerNew {

    /**
     * The one file every accessor opens; MODE_PRIVATE keeps it readable only by this app. Renaming
     * it would leave all values saved so far in the old file, and every getter would fall back to
     * its default.
     */
    private static final String SHARED_PREF_NAME = "MyPrefs";

    /**
     * These strings are the keys actually written to disk. Changing one orphans the value already
     * saved under the old key, and its getter then returns null, false or 0 as if nothing had ever
     * been stored.
     */
    private static final String TAG_USER_LOGGED_IN_APP = "taguserloggedinapp";
    private static final String TAG_USER_LOGGED_IN_ID = "taguserloggedinid";
    private static final String TAG_USER_LOGGED_IN_EMAIL = "taguserloggedinemail";
    private static final String TAG_USER_LOGGED_IN_SOCIAL_NETWORK = "taguserloggedinsn";

    /**
     * The upload flags and the media id string are private keys, so only the paired accessors
     * below can read or write them.
     */
    private static final String TAG_FACEBOOK_UPLOADED = "tagfacebookuploaded";
    private static final String TAG_TWITTER_UPLOADED = "tagtwitteruploaded";
    private static final String TAG_TWITTER_MEDIA_IDS = "tagtwittermediaids";

    /**
     * Stored as an int, so the getter's result of 0 cannot tell a saved post id of 0 apart from no
     * saved id.
     */
    private static final String TAG_LAST_INSERTED_POST_ID = "taglastpostid";

    private static final String TAG_ACCOUNT_TYPE = "tagaccounttype";
    private static final String TAG_ACCOUNT_UPGRADED = "tagaccountupgraded";

    /**
     * One counter per network plus a total. The class does not keep the total in step with the
     * others: callers raise each key themselves, as the Tumblr login does by raising both its own
     * counter and the total when it adds a profile.
     */
    private static final String TAG_FACEBOOK_ACCOUNT_COUNTER = "tagfacebookcounter";
    private static final String TAG_TWITTER_ACCOUNT_COUNTER = "tagtwittercounter";
    private static final String TAG_DROPBOX_ACCOUNT_COUNTER = "tagdropboxcounter";
    private static final String TAG_TUMBLR_ACCOUNT_COUNTER = "tagtumblrcounter";
    private static final String TAG_PINTEREST_ACCOUTN_COUNTER = "tagpinterestcounter";
    private static final String TAG_INSTA_ACCOUTN_COUNTER = "taginstacounter";
    private static final String TAG_TOTAL_ACCOUNT_COUNTER = "tagtotalcounter";
    private static final String TAG_COUNTER_ADS = "tagcounterads";
    private static final String TAG_LINKEDIN_ACCOUNT_COUNTER = "taglinkedincounter";
    private static final String TAG_UPLOADED_IMAGE_URL = "taguploadedimageurl";

    private static final String TAG_IDENT_POSTED = "tagidentposted";
    /**
     * Post type is kept as a free string; its getter returns null until a type has been set.
     */
    private static final String TAG_IDENT_POST_TYPE = "tagidentposttype";
    private static final String TAG_IDENT_EDITED = "tagidentedited";

    /**
     * Prices are kept as plain strings, exactly as passed to setPrices, with the currency under
     * its own key; nothing in this class parses or checks them.
     */
    private static final String TAG_PRICE_PREMIUM_1MONTH = "tagpremium1month";
    private static final String TAG_PRICE_PREMIUM_3MONTH = "tagpremium3month";

    private static final String TAG_PRICE_PREMIUM_12MONTH = "tagpremium12month";
    private static final String TAG_PRICE_VIP_1MONTH = "tagvip1month";
    private static final String TAG_PRICE_VIP_3MONTH = "tagvip3month";
    private static final String TAG_PRICE_VIP_12MONTH = "tagvip12month";
    private static final String TAG_PRICE_CURRENCY = "tagcurrency";

    /**
     * The subscription end date is an opaque string whose format is whatever the caller passes to
     * setEndDateSub.
     */
    private static final String TAG_END_DATE_SUBSCRIPTION = "tagenddatesubscription";

    private static final String TAG_PURCHASE_INITIATED = "tagpurchaseinitiated";

    // Instance for the clas
    private static SharedPrefManagerNew mInstance;
    // Context
    private static Context mCtx;

    //Constructor
    private SharedPrefManagerNew(Context context) {
        // mCtx is static and assigned only here, and getInstance runs this constructor just once,
        // so every accessor keeps using the context handed to the first getInstance call.
        mCtx = context;
    }

    // get unique instance for mInstance
    public static synchronized SharedPrefManagerNew getInstance(Context context) {
        // The method is synchronized, so the null check and the creation happen as one step and
        // concurrent first callers share a single instance. Once it exists, the context argument
        // of later calls is not used.
        if (mInstance == null) {
            mInstance = new SharedPrefManagerNew(context);
        }
        return mInstance;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getPurchaseInitiated called right after sees the new value. The returned true does not
     * report whether the disk write succeeded.
     */
    public boolean setPurchaseInitiated(boolean purchased) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_PURCHASE_INITIATED, purchased);
        editor.apply();
        return true;
    }

    /**
     * Returns false when the flag was never written.
     */
    public boolean getPurchaseInitiated() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_PURCHASE_INITIATED, false);
    }

    /**
     * Same pattern as the purchase flag: one boolean key, written with apply(), returning true.
     */
    public boolean setPosted(boolean posted) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_IDENT_POSTED, posted);
        editor.apply();
        return true;
    }

    /**
     * Returns false until setPosted(true) has been applied.
     */
    public boolean getPosted() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_IDENT_POSTED, false);
    }

    /**
     * Passing null removes the key, as putString with null does in SharedPreferences, so
     * getPostIdentType goes back to returning null.
     */
    public boolean setPostIdentType(String post_type) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_IDENT_POST_TYPE, post_type);
        editor.apply();
        return true;
    }

    public String getPostIdentType() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_IDENT_POST_TYPE, null);
    }

    /**
     * Stores the string unchanged; null removes the key.
     */
    public boolean setEndDateSub(String end_date) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_END_DATE_SUBSCRIPTION, end_date);
        editor.apply();
        return true;
    }

    /**
     * Returns null when no end date has been saved.
     */
    public String getEndDateSub() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_END_DATE_SUBSCRIPTION, null);
    }

    /**
     * All seven keys go through one editor and a single apply(), so they become visible together
     * and a reader never sees prices from two different calls mixed. A null argument removes its
     * key.
     */
    public boolean setPrices(String premium_1month, String premium_3month, String premium_12months, String vip_1month, String vip_3month, String vip_12month, String currency) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Premium prices for the three periods; the 12-month argument is named premium_12months
        // but goes to the 12-month key.
        editor.putString(TAG_PRICE_PREMIUM_1MONTH, premium_1month);
        editor.putString(TAG_PRICE_PREMIUM_3MONTH, premium_3month);
        editor.putString(TAG_PRICE_PREMIUM_12MONTH, premium_12months);

        // VIP prices for the same three periods.
        editor.putString(TAG_PRICE_VIP_1MONTH, vip_1month);
        editor.putString(TAG_PRICE_VIP_3MONTH, vip_3month);
        editor.putString(TAG_PRICE_VIP_12MONTH, vip_12month);

        // One currency applies to all six prices above.
        editor.putString(TAG_PRICE_CURRENCY, currency);

        editor.apply();
        return true;
    }

    /**
     * Each price getter returns the string stored by the most recent setPrices call, or null if
     * prices were never saved or that argument was null.
     */
    public String get_premium_1month() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_PREMIUM_1MONTH, null);
    }

    public String get_premium_3month() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_PREMIUM_3MONTH, null);
    }

    public String get_premium_12month() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_PREMIUM_12MONTH, null);
    }

    public String get_vip_1month() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_VIP_1MONTH, null);
    }

    public String get_vip_3month() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_VIP_3MONTH, null);
    }

    public String get_vip_12month() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_VIP_12MONTH, null);
    }

    public String get_price_currency() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PRICE_CURRENCY, null);
    }

    /**
     * Null means no user id was stored, or it was cleared by passing null to the setter.
     */
    public String getUserLoggedInID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_USER_LOGGED_IN_ID, null);
    }

    /**
     * Kept separately from the logged-in flag; writing an id does not set that flag.
     */
    public boolean setUserLoggedInID(String user_id) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_USER_LOGGED_IN_ID, user_id);
        editor.apply();
        return true;
    }

    /**
     * Returns null until an email has been stored.
     */
    public String getUserLoggedInEmail() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_USER_LOGGED_IN_EMAIL, null);
    }

    /**
     * Stores the email string unchanged; null removes it.
     */
    public boolean setUserLoggedInEmail(String email) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_USER_LOGGED_IN_EMAIL, email);
        editor.apply();
        return true;
    }

    /**
     * Returns the network string stored by setUserLoddedInSocialNetwork, or null.
     */
    public String getUserLoggedInSocialNetwork() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_USER_LOGGED_IN_SOCIAL_NETWORK, null);
    }

    /**
     * Writes the key that getUserLoggedInSocialNetwork reads.
     */
    public boolean setUserLoddedInSocialNetwork(String sn) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_USER_LOGGED_IN_SOCIAL_NETWORK, sn);
        editor.apply();
        return true;
    }

    /**
     * Independent of the id, email and network keys: setting it to false leaves those values in
     * place.
     */
    public boolean setLoggedIn(boolean logged_in) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_USER_LOGGED_IN_APP, logged_in);
        editor.apply();
        return true;
    }

    /**
     * Defaults to false, so a fresh install reads as logged out.
     */
    public boolean getLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_USER_LOGGED_IN_APP, false);
    }

    /**
     * One boolean key per upload flag, written with apply(); the method returns true once the
     * write is queued.
     */
    public boolean setFacebookUploaded(boolean uploaded) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_FACEBOOK_UPLOADED, uploaded);
        editor.apply();
        return true;
    }

    /**
     * False when the flag was never set.
     */
    public boolean getFacebookUploaded() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_FACEBOOK_UPLOADED, false);
    }

    /**
     * Pairs with getTagTwitterUploaded, which reads the same key.
     */
    public boolean setTwitterUploaded(boolean uploaded) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_TWITTER_UPLOADED, uploaded);
        editor.apply();
        return true;
    }

    /**
     * Reads the flag written by setTwitterUploaded; false by default.
     */
    public boolean getTagTwitterUploaded() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_TWITTER_UPLOADED, false);
    }

    /**
     * Media ids are kept as one string in whatever form the caller built; null when none are
     * stored.
     */
    public String getTagTwitterMediaIds() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TWITTER_MEDIA_IDS, null);
    }

    /**
     * Replaces any earlier value; nothing here appends to the stored ids.
     */
    public boolean setTagTwitterMediaIds(String media_id) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TWITTER_MEDIA_IDS, media_id);
        editor.apply();
        return true;
    }

    /**
     * Overwrites the previous id; the class keeps no history.
     */
    public boolean setLastInsertedPostID(int post_id) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_LAST_INSERTED_POST_ID, post_id);
        editor.apply();
        return true;
    }

    /**
     * Returns 0 when no id was stored.
     */
    public int getLastInsertedPostID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_LAST_INSERTED_POST_ID, 0);
    }

    /**
     * The type is a free string; the class does not check it against any set of values.
     */
    public boolean setAccountType(String tpye) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_ACCOUNT_TYPE, tpye);
        editor.apply();
        return true;
    }

    /**
     * Null when no account type has been stored.
     */
    public String getAccountType() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_ACCOUNT_TYPE, null);
    }

    /**
     * Stored apart from the account type; changing one does not touch the other.
     */
    public boolean setAccountUpgraded(boolean upgraded) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_ACCOUNT_UPGRADED, upgraded);
        editor.apply();
        return true;
    }

    /**
     * False by default.
     */
    public boolean getAccountUpgraded() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_ACCOUNT_UPGRADED, false);
    }

    /**
     * Each counter setter stores the given value rather than adding to it, so callers increment by
     * reading, adding one and writing back; for example, a read of 2 is written back as 3.
     */
    public boolean setFacebookAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_FACEBOOK_ACCOUNT_COUNTER, counter);
        editor.apply();
        return true;
    }

    /**
     * Every counter getter returns 0 when its key was never written, so the first increment writes
     * 1.
     */
    public int getTagFacebookAccountCounter() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_FACEBOOK_ACCOUNT_COUNTER, 0);
    }

    /**
     * Same overwrite semantics as the other counters.
     */
    public boolean setTwitterAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_TWITTER_ACCOUNT_COUNTER, counter);
        editor.apply();
        return true;
    }

    public int getTagTwitterAccountCounter() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_TWITTER_ACCOUNT_COUNTER, 0);
    }

    /**
     * Overwrites the stored count with the argument.
     */
    public boolean setDropboxAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_DROPBOX_ACCOUNT_COUNTER, counter);
        editor.apply();
        return true;
    }

    public int getDropboxAccountCounter() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_DROPBOX_ACCOUNT_COUNTER, 0);
    }

    /**
     * Raised by the Tumblr login, together with the total, only when it adds a new profile.
     */
    public boolean setTumblrAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_TUMBLR_ACCOUNT_COUNTER, counter);
        editor.apply();
        return true;
    }

    /**
     * Read by the Tumblr login just before it writes the value plus one.
     */
    public int getTumblrAccountCounter() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_TUMBLR_ACCOUNT_COUNTER, 0);
    }

    /**
     * Same read-add-write pattern as the other counters.
     */
    public boolean setPinterestAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_PINTEREST_ACCOUTN_COUNTER, counter);
        editor.apply();
        return true;
    }

    public int getPinterstAccountCoutner() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_PINTEREST_ACCOUTN_COUNTER, 0);
    }

    /**
     * Same overwrite semantics; returns true once apply() is queued.
     */
    public boolean setInstaAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_INSTA_ACCOUTN_COUNTER, counter);
        editor.apply();
        return true;
    }

    public int getInstaAccountCoutner() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_INSTA_ACCOUTN_COUNTER, 0);
    }

    /**
     * The total counts only what callers add to it; from a Tumblr counter of 1 and a total of 4,
     * adding a new Tumblr profile leaves 2 and 5.
     */
    public boolean setTotalAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_TOTAL_ACCOUNT_COUNTER, counter);
        editor.apply();
        return true;
    }

    /**
     * Returns 0 when the total was never written.
     */
    public int getTotalAccountCoutner() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_TOTAL_ACCOUNT_COUNTER, 0);
    }

    /**
     * An int like the account counters, with the same read-add-write use expected from callers.
     */
    public boolean setCounterAds(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_COUNTER_ADS, counter);
        editor.apply();
        return true;
    }

    /**
     * 0 by default.
     */
    public int getCounterAds() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_COUNTER_ADS, 0);
    }

    /**
     * Overwrites the stored count with the argument.
     */
    public boolean setLinkedinAccountCounter(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_LINKEDIN_ACCOUNT_COUNTER, counter);
        editor.apply();
        return true;
    }

    public int getLinkedinAccountCounter() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_LINKEDIN_ACCOUNT_COUNTER, 0);
    }

    /**
     * Null when no image URL has been stored.
     */
    public String getTagUploadedImageUrl() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_UPLOADED_IMAGE_URL, null);
    }

    /**
     * Stores the URL unchanged; null removes the key.
     */
    public boolean setTagUploadedImageUrl(String img_url) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_UPLOADED_IMAGE_URL, img_url);
        editor.apply();
        return true;
    }

}
