/*
 * Mutable result bean in which only erroCode starts with a value, -1, so a result whose code was
 * never set reads as no reply. Headers, body, path, message and exception stay null until set.
 */
package com.zensatix.utilslibrary.net.http;

import java.util.Map;

/**
 * 一个请求的结果：状态码（未收到回复时为 -1）、回复头、回复体或下载文件路径、错误信息与异常
 */
public class HttpRespose {

    private int erroCode = -1;
    /**
     * Maps each header name to a single string value.
     */
    private Map<String, String> resposeMap;
    private String json;
    private String path;
    private String msg;
    private Exception e;

    public int getErroCode() {
        return erroCode;
    }

    public void setErroCode(int erroCode) {
        this.erroCode = erroCode;
    }

    public Map<String, String> getResposeMap() {
        return resposeMap;
    }

    public void setResposeMap(Map<String, String> resposeMap) {
        this.resposeMap = resposeMap;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Exception getE() {
        return e;
    }

    public void setE(Exception e) {
        this.e = e;
    }
}
