/*
 * Blocking counterpart of HttpSend that returns the HttpRespose instead of delivering it. The
 * listener is optional and is called directly on the calling thread for start and progress only.
 * isCancelled is reset at the start of each call, so one instance can be reused. Only
 * ProtocolException and IOException are caught, so any other exception thrown inside send
 * propagates to the caller with no response returned.
 */
package com.zensatix.utilslibrary.net.http.syn;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zensatix.utilslibrary.net.http.HttpListioner;
import com.zensatix.utilslibrary.net.http.HttpMethod;
import com.zensatix.utilslibrary.net.http.HttpRequest;
import com.zensatix.utilslibrary.net.http.HttpRespose;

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

public class HttpSendSyn {

    String tag = "HttpSendSyn";
    private volatile boolean isCancelled = false;

    public void cancelled() {
        isCancelled = true;
    }

    public HttpRespose send(@NonNull HttpRequest httpRequest, HttpListioner<HttpRespose> httpListioner) {
        HttpMethod httpMethod = httpRequest.getHttpMethod();
        String urlStr = httpRequest.getUrl();
        String httpParems = httpRequest.getParems();
        File downFile = httpRequest.getDownloadFile();
        HttpRespose respose = new HttpRespose();
        // A cancel from a previous call is cleared here; one arriving before this line is lost
        // too.
        isCancelled = false;

        //回调开始
        if (httpListioner != null)
            httpListioner.onStart();

        try {

            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(httpMethod.name());

            // Output is enabled only for POST, as in HttpSend, since with it Android sends a GET as
            // a POST.
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(httpMethod == HttpMethod.POST);

            // -1 selects 5000 ms; any other value passes through, and 0 means no timeout.
            if (httpRequest.getTimeOut() != -1) {
                urlConnection.setReadTimeout(httpRequest.getTimeOut());
                urlConnection.setConnectTimeout(httpRequest.getTimeOut());
            } else {
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
            }

            urlConnection.setUseCaches(httpRequest.isUseCaches());


            urlConnection.setRequestProperty("Connection", "keep-alive");
            urlConnection.setRequestProperty("Content-Type", httpRequest.getContent_Type());
            // Counted with the same getBytes() encoding as the write below, so length and body
            // match.
            if (!TextUtils.isEmpty(httpParems))
                urlConnection.setRequestProperty("Content-Length", String.valueOf(httpParems.getBytes().length));
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0"); //模拟火狐浏览器

            if (!TextUtils.isEmpty(httpParems)) {
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(httpParems.getBytes());
                outputStream.flush();
            }
            int code = urlConnection.getResponseCode();
            // The code is stored before the headers are read, so a failure while reading headers
            // still leaves the status recorded.
            respose.setErroCode(code);
            respose.setResposeMap(getHttpResponseHeader(urlConnection));
            // Only 200 is read; other codes set msg "http erro" without a body.
            if (code == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Is -1 when the length is unknown and is passed to progress as is.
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
                        //停止下载 退出下载
                        if (isCancelled) {
                            break;
                        }

                        fos.write(buffer, 0, len);
                        fos.flush();
                        nowSize += len;
                        // Called on the caller's thread with cumulative bytes, for example 2048,
                        // 4096, then 5000 for a 5000-byte file read in full buffers.
                        if (httpListioner != null)
                            httpListioner.onProgress(nowSize, totalSize);
                    }
                    fos.close();
                    // A cancelled download leaves a partial file, which is not reported as the
                    // path.
                    if (isCancelled) {
                        respose.setMsg("cancelled");
                    } else {
                        respose.setPath(downFile.getPath());
                    }
                }
                inputStream.close();
                outputStream.close();
                if (downFile == null) {
                    // Decoded with the platform default charset.
                    respose.setJson(new String(outputStream.toByteArray()));
                }
            } else {
                System.out.println("链接失败.........");
                respose.setMsg("http erro");
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
            respose.setE(e);
        } catch (IOException e) {
            e.printStackTrace();
            respose.setE(e);
        }
        return respose;

    }

    /**
     * Collects headers by index until getHeaderField returns null. A keyless field is stored under
     * null, and a repeated name keeps only its last value.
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
