package com.drarivel.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asynchronous GET and form POST requests whose results are delivered on the main thread. cancelAll
 * cancels the calls under way and turns the results not yet delivered into errors, so every call
 * still ends.
 */
public class OkHttpUtil {

    private static final Object TAG = OkHttpUtil.class;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Counts cancelAll calls: a response is delivered only while it is unchanged since its request. */
    private static volatile int generation = 0;

    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Object response);
    }

    public static void get(String url, final ResultCallback callback) {
        enqueue(new Request.Builder().url(url).tag(TAG).build(), callback);
    }

    /** Posts a form, so that what it holds stays out of the address. */
    public static void post(String url, RequestBody form, final ResultCallback callback) {
        enqueue(new Request.Builder().url(url).post(form).tag(TAG).build(), callback);
    }

    private static void enqueue(final Request request, final ResultCallback callback) {
        final int requestGeneration = generation;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                deliverError(failed, e, callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    deliverError(request, new IOException("HTTP " + response.code()), callback);
                    return;
                }
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestGeneration == generation) {
                            callback.onResponse(body);
                        } else {
                            callback.onError(request, new IOException("Canceled"));
                        }
                    }
                });
            }
        });
    }

    private static void deliverError(final Request request, final Exception e, final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static void cancelAll() {
        generation++;
        client.cancel(TAG);
    }
}
