/*
 * Callbacks for one request, typed by its result.
 */
package com.zensatix.utilslibrary.net.http;

/**
 * 请求的回调：开始、进度（total 未知时为 -1）、结果
 */
public interface HttpListioner<T> {

    void onStart();

    void onProgress(long current, long total);

    void onRespose(T respose);
}
