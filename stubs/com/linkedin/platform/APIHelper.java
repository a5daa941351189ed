/*
 * Stands in for com.linkedin.platform.APIHelper of the LinkedIn Mobile SDK: sends GET and POST
 * requests with the session's access token to the local LinkedIn replacement
 * (networks.LinkedInNetwork), which answers them by URL path from what it stores. As in the SDK, the
 * listener is called later on the main thread.
 */
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import networks.LinkedInNetwork;

public class APIHelper {

    private static APIHelper apiHelper;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private APIHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (apiHelper == null) {
            apiHelper = new APIHelper(context);
        }
        return apiHelper;
    }

    public void getRequest(Context context, String url, ApiListener apiListener) {
        request("GET", url, null, apiListener);
    }

    public void postRequest(Context context, String url, String body, ApiListener apiListener) {
        request("POST", url, body, apiListener);
    }

    private void request(String method, String url, String body, final ApiListener apiListener) {
        AccessToken token = LISessionManager.getInstance(context).getSession().getAccessToken();
        final LinkedInNetwork.Reply reply = LinkedInNetwork.get().request(method, url,
                token == null ? null : token.getValue(), body);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reply.status >= 200 && reply.status < 300) {
                    apiListener.onApiSuccess(new ApiResponse(reply.status, reply.data));
                } else {
                    apiListener.onApiError(new LIApiError(reply.status, reply.data));
                }
            }
        });
    }
}
