/*
 * Chooses between a multipart upload and a plain request, either queued on the shared thread pool
 * or run on the caller's thread. A request with a non-empty file map goes to an uploader, any
 * other request goes to a sender. Each call stores a new instance in the field for its kind, so
 * cancelled() reaches only the latest instance of each kind.
 */
package com.zensatix.utilslibrary.net.http;

import com.zensatix.utilslibrary.net.HttpThreadPoolUtil;
import com.zensatix.utilslibrary.net.http.syn.FileUploaderSyn;
import com.zensatix.utilslibrary.net.http.syn.HttpSendSyn;

public class HttpUtils {

    private FileUploader fileUploader;
    private HttpSend httpSend;
    private FileUploaderSyn fileUploaderSyn;
    private HttpSendSyn httpSendSyn;

    /**
     * Returns at once; the result arrives only through the listener, on the pool thread.
     */
    public void send(HttpRequest request, HttpListioner<HttpRespose> listioner) {
        if (request.getFileParems() != null && !request.getFileParems().isEmpty()) {
            fileUploader = new FileUploader();
            HttpThreadPoolUtil.getInstands().getPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the task runs, so if send is called again before then,
                    // the queued task uses the newer uploader instance.
                    fileUploader.upload(request, listioner);
                }
            });
        } else {
            httpSend = new HttpSend();
            HttpThreadPoolUtil.getInstands().getPool().execute(new Runnable() {
                @Override
                public void run() {
                    httpSend.send(request, listioner);
                }
            });
        }
    }

    /**
     * Blocks the calling thread and returns the result, so on Android it must not be called from
     * the main thread.
     */
    public HttpRespose sendSyn(HttpRequest request, HttpListioner<HttpRespose> listioner) {
        if (request.getFileParems() != null && !request.getFileParems().isEmpty()) {
            fileUploaderSyn = new FileUploaderSyn();
            return fileUploaderSyn.upload(request, listioner);
        } else {
            httpSendSyn = new HttpSendSyn();
            return httpSendSyn.send(request, listioner);
        }
    }

    /**
     * Each field is null until a call of its kind has run, hence the separate checks.
     */
    public void cancelled() {
        if (httpSend != null) httpSend.cancelled();
        if (fileUploader != null) fileUploader.cancelled();
        if (httpSendSyn != null) httpSendSyn.cancelled();
        if (fileUploaderSyn != null) fileUploaderSyn.cancelled();
    }

}
