package com.zensatix.utilslibrary.net.http;

/**
 * 请求方式；name() 即 HttpURLConnection 的请求方法
 */
public enum HttpMethod {
    GET, POST
}
