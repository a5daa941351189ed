/*
 * Singleton store that keeps account and per-service values in the private "MyPrefs"
 * SharedPreferences file: login flags, a username, an email, a password hash, service tokens, a
 * board id and two integer counters. Each save method opens the file, writes through an editor and
 * calls apply. apply returns before the disk write finishes, and the method then returns true.
 * Each getter reads one key with a default of null, false or 0. The context from the first
 * getInstance call is kept in a static field and used for every later read and write.
 */
package com.telritix.tinis;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SharedPrefManager {


    //the constants
    private static final String SHARED_PREF_NAME = "MyPrefs";
    /**
     * Key names inside the preference file; renaming one makes values already saved under the old
     * key unreachable.
     */
    private static final String TAG_FACEBOOK_ACCESSTOKEN = "accesstokenfb";
    private static final String TAG_EMAIL = "tagemail";
    private static final String TAG_PASSWORD = "tagpassword";
    private static final String TAG_UNAME = "taguname";
    private static final String TAG_DROPBOX_TOKEN = "tagdropboxtoken";
    private static final String TAG_PINTEREST_BOARD_ID = "tagpinterestboardid";
    private static final String TAG_COUNTER_AD = "tagcounterad";
    private static final String TAG_TUMBLR_OAUTH = "tagtumblroauth";
    private static final String TAG_TUMBLR_OAUTH_SECRET = "tagtumblroauthsecret";
    private static final String TAG_PINTEREST_LOGGED_IN = "tagpinterestloggedin";
    private static final String TAG_LINKEDIN_LOGGED_IN = "taglinkedinloggedin";
    private static final String TAG_COUNTER_ALARMID = "tagalarmid";



    /**
     * The one shared instance; later getInstance calls return it and ignore their context
     * argument.
     */
    private static SharedPrefManager mInstance;
    /**
     * Static and set only by the constructor, so it stays the context passed to the first
     * getInstance call.
     */
    private static Context mCtx;

    private SharedPrefManager(Context context) {

        mCtx = context;
    }

    /**
     * synchronized so two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Stores the flag exactly as given, so passing false records a logout; getPinterestLoggegIn
     * reads it back.
     */
    public boolean login_to_pinterest(boolean login){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_PINTEREST_LOGGED_IN, login);
        editor.apply();
        return true;
    }

    /**
     * False when the flag has never been written.
     */
    public boolean getPinterestLoggegIn(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_PINTEREST_LOGGED_IN, false);
    }

    /**
     * Same pattern as login_to_pinterest, under its own key.
     */
    public boolean login_to_linkedin(boolean login){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_LINKEDIN_LOGGED_IN, login);
        editor.apply();
        return true;
    }

    public boolean getLinkedinLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_LINKEDIN_LOGGED_IN, false);
    }

    public boolean saveUname(String uname) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_UNAME, uname);
        editor.apply();
        return true;
    }

    public String getUname() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Null until saveUname has run.
        return sharedPreferences.getString(TAG_UNAME, null);
    }

    /**
     * Keeps only a salted PBKDF2 hash of the password, as "salt:hash" in Base64, never the
     * password itself. False when the hash cannot be made.
     */
    public boolean savePassword(String pw) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A fresh 16-byte random salt on every call, so saving the same password twice stores
        // different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // 10000 iterations of HMAC-SHA1 give a 256-bit (32-byte) key; in Base64 that is 24
            // characters of salt, a colon, then 44 characters of hash. A null pw throws
            // NullPointerException at toCharArray instead of returning false.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 10000, 256)).getEncoded();
            editor.putString(TAG_PASSWORD, Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // Returning before apply leaves any previously stored value in place.
            return false;
        }
        editor.apply();
        return true;
    }

    /** The saved "salt:hash" of savePassword, not the password. */
    public String getPassword() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PASSWORD, null);
    }

    public boolean saveEmail(String email) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_EMAIL, email);
        editor.apply();
        return true;
    }

    public String getEmail() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_EMAIL, null);
    }

    public boolean saveDropboxToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_DROPBOX_TOKEN, token);
        editor.apply();
        return true;
    }

    public String getDropboxToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_DROPBOX_TOKEN, null);
    }

    public boolean savePinterestBoardID(String boardID) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_PINTEREST_BOARD_ID, boardID);
        editor.apply();
        return true;
    }

    public String getPinterestBoardID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_PINTEREST_BOARD_ID, null);
    }

    public boolean saveTumblrOAuth(String OAuth, String OAuthSecret) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both values go through one editor and one apply, so they are written together.
        editor.putString(TAG_TUMBLR_OAUTH, OAuth);
        editor.putString(TAG_TUMBLR_OAUTH_SECRET, OAuthSecret);
        editor.apply();
        return true;
    }

    /**
     * Each Tumblr getter returns null if saveTumblrOAuth has never run.
     */
    public String getTumblrOAuth() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TUMBLR_OAUTH, null);
    }

    public String getTumblrOauthSecret() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TUMBLR_OAUTH_SECRET, null);
    }

    public int getCounterAd() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // 0 until increaseCounterAd first stores a value.
        return sharedPreferences.getInt(TAG_COUNTER_AD, 0);
    }

    /**
     * Stores the given value as is and does not add to it; a caller wanting one more passes
     * getCounterAd() + 1.
     */
    public boolean increaseCounterAd(int counter) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_COUNTER_AD, counter);
        editor.apply();
        return true;
    }

    /**
     * 0 until setCounterAlarmId first stores a value.
     */
    public int getCounterAlarmId() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(TAG_COUNTER_ALARMID, 0);
    }

    /**
     * Overwrites the stored id with the argument; nothing is incremented here.
     */
    public boolean setCounterAlarmId(int alarm_id) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG_COUNTER_ALARMID, alarm_id);
        editor.apply();
        return true;
    }
}
