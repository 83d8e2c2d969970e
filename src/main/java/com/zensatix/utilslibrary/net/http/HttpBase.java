/*
 * Subclasses call these helpers from worker threads, and each helper posts one callback to a
 * Handler on the main looper. That Handler is shared by all instances, so listener code can touch
 * the UI and callbacks run in the order they were posted.
 */
package com.zensatix.utilslibrary.net.http;

import android.os.Handler;
import android.os.Looper;

/**
 * 把回调转到主线程；listener 为 null 时不回调
 */
public class HttpBase {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The null check runs on the calling thread, while the callback itself runs later, after this
     * method has returned.
     */
    protected void onStartThread(final HttpListioner<HttpRespose> listioner) {
        if (listioner == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listioner.onStart();
            }
        });
    }

    protected void onProgressThread(final HttpListioner<HttpRespose> listioner, final long now, final long total) {
        if (listioner == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listioner.onProgress(now, total);
            }
        });
    }

    protected void onResposeThread(final HttpListioner<HttpRespose> listioner, final HttpRespose respose) {
        if (listioner == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listioner.onRespose(respose);
            }
        });
    }
}
