/*
 * Sends form and multipart POST requests through one shared OkHttp client and reports each outcome
 * to a ResultCallback on the main thread. Both postAsyn overloads build a request and pass it to
 * enqueue, which calls onBefore on the caller's thread before queuing the call. The answer arrives
 * on an OkHttp thread; a 2xx body is posted to the main-looper Handler as onResponse, while I/O
 * failures and non-2xx codes go through deliverError as onError, each followed there by onAfter.
 */
package com.telnonor.drugcontrol.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 网络请求, 回调在主线程
 */
public class OkHttpClientManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 表单POST
     */
    public static void postAsyn(String url, ResultCallback callback, Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // An empty map gives an empty form body; a null map throws here, before onBefore runs.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    /**
     * 上传文件 (multipart)
     */
    public static void postAsyn(String url, ResultCallback callback, File file, String fileKey, Param... params)
            throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        // Plain fields come first and the file part last, under fileKey with the file's own name
        // and a generic binary type.
        for (Param param : params) {
            builder.addFormDataPart(param.key, param.value);
        }
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    private static void enqueue(final Request request, final ResultCallback callback) {
        callback.onBefore();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                // The request built here, not the one OkHttp passes back, is what onError
                // receives.
                deliverError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status check, so it is consumed on error too; a
                    // 404 becomes an IOException "HTTP 404" and the body is dropped.
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    HANDLER.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            callback.onResponse(body);
                            callback.onAfter();
                        }
                    });
                } catch (IOException e) {
                    deliverError(request, e, callback);
                }
            }
        });
    }

    private static void deliverError(final Request request, final Exception e, final ResultCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    /**
     * Hooks run in the order onBefore, then onResponse or onError, then onAfter, the last two on
     * the main thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onBefore();

        public abstract void onAfter();

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
