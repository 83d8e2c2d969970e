/*
 * Performs one blocking HTTP request on the calling thread and reports the outcome to a listener
 * instead of returning it. send reads the method, URL, body string and optional download file from
 * the HttpRequest, configures an HttpURLConnection and writes the body when it is non-empty. A 200
 * response is then either buffered into a string or streamed to the file with progress callbacks.
 * Status, headers, body or path, and any caught exception go into one HttpRespose, which is handed
 * to the listener through the callback methods inherited from HttpBase. cancelled() may be called
 * from another thread to stop a file download between buffer reads.
 */
package com.zensatix.utilslibrary.net.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HttpSend extends HttpBase {
    String TAG = "HttpSend";

    /**
     * Set from another thread by cancelled(); it is checked only for a file download, so an
     * in-memory response is always read to the end.
     */
    private volatile boolean isCancelled = false;

    /**
     * The flag is never reset in this class, so after one cancel every later download on the same
     * instance stops at its first buffer.
     */
    public void cancelled() {
        isCancelled = true;
    }

    /**
     * Blocks until the whole response is read, so callers run it on a worker thread; the listener
     * gets a start call first and exactly one result call last.
     */
    public void send(@NonNull HttpRequest httpRequest, @NonNull HttpListioner<HttpRespose> httpListioner) {
        HttpMethod httpMethod = httpRequest.getHttpMethod();
        String urlStr = httpRequest.getUrl();
        String httpParems = httpRequest.getParems();
        File downFile = httpRequest.getDownloadFile();
        HttpRespose respose = new HttpRespose();

        //回调开始 重置回调 进度
        onStartThread(httpListioner);

        try {

            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The enum constant's name is sent as the HTTP verb, so the constants must be spelled
            // as valid verbs or a ProtocolException is caught below.
            urlConnection.setRequestMethod(httpMethod.name());

            if (httpMethod == HttpMethod.POST) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
            }

            urlConnection.setUseCaches(httpRequest.isUseCaches());

            // -1 means unset and selects 5000 ms for both timeouts; any other value passes
            // through, so 0 gives HttpURLConnection's infinite timeout.
            if (httpRequest.getTimeOut() != -1) {
                urlConnection.setReadTimeout(httpRequest.getTimeOut());
                urlConnection.setConnectTimeout(httpRequest.getTimeOut());
            } else {
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
            }

            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Type", httpRequest.getContent_Type());
            // Uses the same getBytes() encoding as the body write below, so header and body agree;
            // with UTF-8, "a=é" counts 4 bytes, not 3 characters.
            if (!TextUtils.isEmpty(httpParems))
                urlConnection.setRequestProperty("Content-Length", String.valueOf(httpParems.getBytes().length));
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0"); //模拟火狐浏览器

            if (!TextUtils.isEmpty(httpParems)) {
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(httpParems.getBytes());
                outputStream.flush();
            }
            // Sends the request if it has not gone yet and blocks until the status line arrives.
            int code = urlConnection.getResponseCode();

            respose.setResposeMap(getHttpResponseHeader(urlConnection));

            respose.setErroCode(code);
            // Only 200 counts as success; a 204 or 304 still sets msg "http erro" and leaves json
            // and path empty.
            if (code == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Is -1 when the server gives no length, for example a chunked reply, and is
                // passed to progress unchanged.
                long totalSize = urlConnection.getContentLength();
                long nowSize = 0;
                int len = 0;
                byte[] buffer = new byte[2048];
                if (downFile == null) {
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } else {
                    //下载到文件
                    FileOutputStream fos = new FileOutputStream(downFile);
                    while ((len = inputStream.read(buffer)) != -1) {
                        // A cancel leaves a partial file on disk, which is not reported as the
                        // path.
                        if (isCancelled) {
                            break;
                        }

                        fos.write(buffer, 0, len);
                        fos.flush();
                        nowSize += len;
                        // Reports cumulative bytes; a 5000-byte body read in full buffers gives
                        // 2048, 4096, then 5000.
                        onProgressThread(httpListioner, nowSize, totalSize);
                    }
                    fos.close();
                    if (isCancelled) {
                        respose.setMsg("cancelled");
                    } else {
                        respose.setPath(downFile.getPath());
                    }
                }
                inputStream.close();
                outputStream.close();
                // Decodes with the platform default charset, whatever the response declares.
                if (downFile == null)
                    respose.setJson(new String(outputStream.toByteArray()));
            } else {
                System.out.println("链接失败.........");
                Log.i(TAG, "send: code--->" + code);
                respose.setMsg("http erro");
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            respose.setE(e);
            Log.i(TAG, "send: ProtocolException [" + e + "]");
        } catch (IOException e) {
            e.printStackTrace();
            respose.setE(e);
            Log.i(TAG, "send: IOException [" + e + "]");
        } catch (Exception e) {
            respose.setE(e);
            Log.i(TAG, "send: Exception [" + e + "]");
        }
        // Reached on every path, so the listener always gets one result.
        onResposeThread(httpListioner, respose);
    }

    /**
     * Walks header fields by index until getHeaderField returns null. A field without a key is
     * stored under null, which a HashMap allows. Insertion order follows the server, and a
     * repeated header name keeps only its last value.
     */
    private HashMap<String, String> getHttpResponseHeader(HttpURLConnection http) throws UnsupportedEncodingException {
        HashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; ; i++) {
            String value = http.getHeaderField(i);
            if (value == null) {
                break;
            }
            String headerKey = http.getHeaderFieldKey(i);
            map.put(headerKey, value);
        }
        return map;
    }
}
