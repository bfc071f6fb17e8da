package com.drarivel.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asynchronous GET requests whose results are delivered on the main thread. A call cancelled by
 * cancelAll delivers nothing.
 */
public class OkHttpUtil {

    private static final Object TAG = OkHttpUtil.class;
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static abstract class ResultCallback {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Object response);
    }

    public static void get(String url, final ResultCallback callback) {
        final Request request = new Request.Builder().url(url).tag(TAG).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                deliverError(call, failed, e, callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    deliverError(call, request, new IOException("HTTP " + response.code()), callback);
                    return;
                }
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onResponse(body);
                        }
                    }
                });
            }
        });
    }

    private static void deliverError(final Call call, final Request request, final Exception e,
                                     final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(request, e);
                }
            }
        });
    }

    public static void cancelAll() {
        client.cancel(TAG);
    }
}
