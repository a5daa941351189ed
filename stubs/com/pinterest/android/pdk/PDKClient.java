/*
 * Stands in for com.pinterest.android.pdk.PDKClient of the Pinterest SDK (PDK). Sign-in works as the
 * PDK's does: login(activity, ...) opens the authorisation screen for a result (here
 * networks.PinterestSignInActivity, which authorises the one local user at once), and the host must
 * hand the result to onOauthResponse, which keeps the token and answers the login callback with the
 * user. API calls go with the current token to the local Pinterest replacement
 * (networks.PinterestNetwork); callbacks run later on the main thread, as the PDK's do.
 */
package com.pinterest.android.pdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import networks.PinterestNetwork;
import networks.PinterestSignInActivity;

public class PDKClient {

    public static final int PDKCLIENT_REQUEST_CODE = 202;

    private static final String PREFS_NAME = "PDKClient";
    private static final String PREF_TOKEN = "PDKCLIENT_ACCESS_TOKEN";
    private static final String ME_FIELDS = "id,first_name,last_name,username";

    private static PDKClient _mInstance;
    private static boolean _debugMode;
    private static String _clientId;
    private static Context _context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String _accessToken;
    private PDKCallback _authCallback;

    public static synchronized PDKClient getInstance() {
        if (_mInstance == null) {
            _mInstance = new PDKClient();
        }
        return _mInstance;
    }

    public static PDKClient configureInstance(Context context, String clientId) {
        _context = context.getApplicationContext();
        _clientId = clientId;
        return getInstance();
    }

    public static void setDebugMode(boolean debugMode) {
        _debugMode = debugMode;
    }

    /** Takes up the token kept from the last sign-in, if any. */
    public void onConnect(Context context) {
        String saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_TOKEN, null);
        if (saved != null) {
            _accessToken = saved;
        }
    }

    public void logout() {
        _accessToken = null;
        if (_context != null) {
            _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(PREF_TOKEN).apply();
        }
    }

    /** Opens the authorisation screen; its result must come back through onOauthResponse. */
    public void login(Context context, List<String> permissions, PDKCallback callback) {
        _authCallback = callback;
        Intent intent = new Intent(context, PinterestSignInActivity.class);
        intent.putExtra(PinterestSignInActivity.EXTRA_SCOPE, TextUtils.join(",", permissions));
        ((Activity) context).startActivityForResult(intent, PDKCLIENT_REQUEST_CODE);
    }

    /** Takes the authorisation result; results for other request codes are not ours. */
    public void onOauthResponse(int requestCode, int resultCode, Intent data) {
        if (requestCode != PDKCLIENT_REQUEST_CODE || _authCallback == null) {
            return;
        }
        PDKCallback callback = _authCallback;
        _authCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(PinterestSignInActivity.EXTRA_TOKEN)) {
            _accessToken = data.getStringExtra(PinterestSignInActivity.EXTRA_TOKEN);
            if (_context != null) {
                _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREF_TOKEN, _accessToken).apply();
            }
            request("GET", "me/", fields(ME_FIELDS), callback);
        } else {
            callback.onFailure(new PDKException("Authentication failed: the user did not authorise the app"));
        }
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String accessToken) {
        _accessToken = accessToken;
    }

    public void getUser(String userId, String fields, PDKCallback callback) {
        request("GET", "users/" + userId + "/", fields(fields), callback);
    }

    public void getMyBoards(String fields, PDKCallback callback) {
        request("GET", "me/boards/", fields(fields), callback);
    }

    public void getPin(String pinId, String fields, PDKCallback callback) {
        request("GET", "pins/" + pinId + "/", fields(fields), callback);
    }

    public void createPin(String note, String boardId, String imageUrl, String link, PDKCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("board", boardId);
        params.put("note", note);
        params.put("image_url", imageUrl);
        params.put("link", link);
        postPath("pins/", params, callback);
    }

    public void postPath(String path, HashMap<String, String> params, PDKCallback callback) {
        request("POST", path, params, callback);
    }

    private static HashMap<String, String> fields(String fields) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fields", fields);
        return params;
    }

    private void request(String method, String path, HashMap<String, String> params, final PDKCallback callback) {
        if (_debugMode) {
            Log.d("PDK", method + " " + path);
        }
        // The local reply is fetched right here on the caller's thread, so the caller waits until
        // the local server answers, and only the callback is posted to the main thread; the PDK
        // instead sends its requests through a background request queue.
        final PinterestNetwork.Reply reply = PinterestNetwork.get().request(method, path, _accessToken, params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject(reply.body);
                    if (reply.status >= 200 && reply.status < 300) {
                        callback.onSuccess(new PDKResponse(body));
                    } else {
                        callback.onFailure(new PDKException(reply.status + ": " + body.optString("message")));
                    }
                } catch (JSONException e) {
                    callback.onFailure(new PDKException("Unreadable response: " + e.getMessage()));
                }
            }
        });
    }
}
