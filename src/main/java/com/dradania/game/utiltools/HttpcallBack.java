/*
 * Implemented by callers of HttpRequestUtil; exactly one method fires per request.
 */
package com.dradania.game.utiltools;

import okhttp3.Call;

/**
 * 网络请求的回调，在主线程调用
 */
public interface HttpcallBack {

    void onResponse(String response, int id);

    void onError(Call call, Exception e, int id);
}
