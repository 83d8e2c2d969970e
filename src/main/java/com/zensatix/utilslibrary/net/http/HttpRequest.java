/*
 * Mutable bean describing one request: its method, address, body, content type, timeout, caching,
 * download target and multipart parameters. Nothing is checked when a value is set, and the
 * setters keep the objects passed in. A map changed after setFileParems or setFileStringParens is
 * therefore seen through the request.
 */
package com.zensatix.utilslibrary.net.http;

import java.io.File;
import java.util.Map;

/**
 * 一个请求：方式、地址、请求体、内容类型、超时（-1 为默认）、缓存、下载文件，以及上传的文件与文本参数
 */
public class HttpRequest {

    /**
     * Defaults before any setter runs are GET, caching off and content type application/json; url,
     * parems, downloadFile and both maps start null.
     */
    private HttpMethod httpMethod = HttpMethod.GET;
    private String url;
    private String parems;
    private File downloadFile;
    private boolean useCaches = false;
    private int timeOut = -1;
    private String content_Type = "application/json";
    private Map<String, File> fileParems;
    private Map<String, String> fileStringParens;

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParems() {
        return parems;
    }

    public void setParems(String parems) {
        this.parems = parems;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getContent_Type() {
        return content_Type;
    }

    public void setContent_Type(String content_Type) {
        this.content_Type = content_Type;
    }

    public Map<String, File> getFileParems() {
        return fileParems;
    }

    public void setFileParems(Map<String, File> fileParems) {
        this.fileParems = fileParems;
    }

    public Map<String, String> getFileStringParens() {
        return fileStringParens;
    }

    public void setFileStringParens(Map<String, String> fileStringParens) {
        this.fileStringParens = fileStringParens;
    }
}
