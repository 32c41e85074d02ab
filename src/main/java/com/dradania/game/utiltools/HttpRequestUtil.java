/*
 * Sends OkHttp requests on one shared client and sends every outcome to an HttpcallBack on the
 * main looper. Build errors, transport failures, non-2xx statuses and body read errors all go
 * through error, which logs the failure and posts onError. Only a 2xx response with a readable
 * body reaches onResponse.
 */
package com.dradania.game.utiltools;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步的 POST（表单）和 GET 请求，结果回到主线程；id 是 HTTP 状态码，没有应答时为 0
 */
public class HttpRequestUtil {

    public static OkHttpClient client = new OkHttpClient();

    /**
     * A null params map or a bad URL throws inside the try, so the caller still gets onError with
     * id 0, posted later rather than thrown.
     */
    public static void post(String url, Map<String, String> params, HttpcallBack callBack) {
        try {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            send(new Request.Builder().url(url).post(body.build()).build(), callBack);
        } catch (Exception e) {
            error(null, e, 0, callBack);
        }
    }

    public static void get(String url, HttpcallBack callBack) {
        try {
            send(new Request.Builder().url(url).build(), callBack);
        } catch (Exception e) {
            error(null, e, 0, callBack);
        }
    }

    private static void send(Request request, final HttpcallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, e, 0, callBack);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final int code = response.code();
                try {
                    // The body is read before the status check, so a non-2xx error can carry it in
                    // its message, for example HTTP 404 followed by the page text.
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        error(call, new IOException("HTTP " + code + " " + body), code, callBack);
                        return;
                    }
                    // OkHttp calls back on its own thread, so the result is posted to the main
                    // looper before the callback runs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(body, code);
                        }
                    });
                } catch (IOException e) {
                    // A failed body read keeps the real status code as the id instead of 0.
                    error(call, e, code, callBack);
                } finally {
                    // Closed on every path, including the early return for a non-2xx status.
                    response.close();
                }
            }
        });
    }

    private static void error(final Call call, final Exception e, final int id, final HttpcallBack callBack) {
        LogTools.e("网络请求失败: " + e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(call, e, id);
            }
        });
    }
}
