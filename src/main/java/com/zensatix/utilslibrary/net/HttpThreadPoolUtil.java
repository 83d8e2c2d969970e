/*
 * Holds one eagerly created cached thread pool for the whole process; the pool starts threads on
 * demand and reuses idle ones, and every caller shares it.
 */
package com.zensatix.utilslibrary.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 作用：网络请求共用的线程池（单例）
 */
public class HttpThreadPoolUtil {

    private static HttpThreadPoolUtil instance = new HttpThreadPoolUtil();
    private ExecutorService pool = Executors.newCachedThreadPool();

    private HttpThreadPoolUtil() {
    }

    public static HttpThreadPoolUtil getInstands() {
        return instance;
    }

    public ExecutorService getPool() {
        return pool;
    }
}
