/*
 * Stand-in for com.facebook.GraphRequest of the Facebook SDK: one request to the Graph API, sent
 * to the local Graph (LocalGraph) on a background thread; its callback runs on the main thread,
 * as the SDK's does.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "facebook-graph");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final AccessToken access_token;
    private final String graph_path;
    private final HttpMethod http_method;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.access_token = accessToken;
        this.graph_path = graphPath;
        // copied, as the SDK does: the caller may go on changing its bundle
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.http_method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public final void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute_now();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        });
    }

    private GraphResponse execute_now() {
        try {
            String token = access_token == null ? null : access_token.getToken();
            if (token == null) {
                return new GraphResponse(null, new FacebookRequestError(1, "LocalGraph", "No access token given"));
            }
            // The request never leaves the process: it goes to the in-process LocalGraph rather
            // than over HTTP to Facebook's Graph API as in the SDK, so only the paths and fields
            // LocalGraph knows can succeed.
            JSONObject json = LocalGraph.get().request(token, graph_path, parameters, http_method);
            // what goes over the wire is text: the app gets its own copy
            return new GraphResponse(new JSONObject(json.toString()), null);
        } catch (LocalGraph.GraphError e) {
            return new GraphResponse(null, new FacebookRequestError(e.code, e.type, e.getMessage()));
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(100, "OAuthException", "(#100) " + e.getMessage()));
        }
    }
}
