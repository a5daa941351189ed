/*
 * Stand-in for the retrofit2.Call objects that Twitter Kit's services return: one call to the local
 * Twitter replacement (LocalTwitter). enqueue runs it on a background thread and calls back on the
 * main thread, as retrofit does on Android; an API error comes back as an error response.
 */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LocalCall<T> implements Call<T> {

    /** The work of the call on the local Twitter; may throw LocalTwitter.ApiError or IOException. */
    public interface Work<T> {
        T run() throws LocalTwitter.ApiError, IOException;
    }

    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "twitter-api");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Request request;
    private final Work<T> work;
    private boolean executed;
    private volatile boolean canceled;

    public LocalCall(String method, String path, Work<T> work) {
        // The Request only answers request(): the work never reads it, and its URL points at
        // localhost rather than at Twitter's API host.
        this(new Request.Builder().url("http://localhost/twitter/1.1/" + path)
                .method(method, method.equals("POST") ? RequestBody.create(null, new byte[0]) : null).build(), work);
    }

    private LocalCall(Request request, Work<T> work) {
        this.request = request;
        this.work = work;
    }

    @Override
    public Response<T> execute() throws IOException {
        mark_executed();
        return run();
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        mark_executed();
        final Handler main = new Handler(Looper.getMainLooper());
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response = null;
                IOException failure = null;
                try {
                    response = LocalCall.this.run();
                } catch (IOException e) {
                    failure = e;
                }
                final Response<T> final_response = response;
                final IOException final_failure = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (final_failure != null) {
                            callback.onFailure(LocalCall.this, final_failure);
                        } else if (canceled) {
                            callback.onFailure(LocalCall.this, new IOException("Canceled"));
                        } else {
                            callback.onResponse(LocalCall.this, final_response);
                        }
                    }
                });
            }
        });
    }

    private synchronized void mark_executed() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        }
        executed = true;
    }

    private Response<T> run() throws IOException {
        if (canceled) {
            throw new IOException("Canceled");
        }
        try {
            return Response.success(work.run());
        } catch (LocalTwitter.ApiError e) {
            return Response.error(e.http_status, ResponseBody.create(MediaType.parse("application/json"), e.body()));
        }
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        // Cancel only stops a call that has not yet reached run or whose callback is still
        // pending; running work is not interrupted, unlike retrofit, which also cancels the OkHttp
        // call in flight.
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<T> clone() {
        return new LocalCall<T>(request, work);
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
