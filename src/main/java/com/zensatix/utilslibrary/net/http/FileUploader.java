package com.zensatix.utilslibrary.net.http;

import com.zensatix.utilslibrary.net.http.syn.FileUploaderSyn;

/**
 * Asynchronous twin of FileUploaderSyn, as HttpSend is of HttpSendSyn: the same multipart upload,
 * with start, progress and result handed to the listener on the main thread through HttpBase.
 */
public class FileUploader extends HttpBase {

    private FileUploaderSyn fileUploaderSyn = new FileUploaderSyn();

    public FileUploader() {

    }

    public void upload(HttpRequest httpRequest, final HttpListioner<HttpRespose> httpListioner) {
        HttpRespose respose = fileUploaderSyn.upload(httpRequest, new HttpListioner<HttpRespose>() {
            @Override
            public void onStart() {
                onStartThread(httpListioner);
            }

            @Override
            public void onProgress(long current, long total) {
                onProgressThread(httpListioner, current, total);
            }

            @Override
            public void onRespose(HttpRespose respose) {
            }
        });
        onResposeThread(httpListioner, respose);
    }

    public void cancelled() {
        fileUploaderSyn.cancelled();
    }
}
