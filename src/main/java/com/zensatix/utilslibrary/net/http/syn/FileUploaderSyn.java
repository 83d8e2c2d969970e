/*
 * Uploads one file as multipart/form-data on the calling thread and returns the result. The body
 * is built by hand around a random UUID boundary: optional text parts, then one file part, then
 * the closing delimiter. The file is copied in 1 KB chunks with progress calls. A cancel from
 * another thread stops the copy and is turned into an IOException, so it ends on the failure path.
 * The reply is read from the input or error stream into json for 200 and msg otherwise.
 */
package com.zensatix.utilslibrary.net.http.syn;

import android.support.annotation.NonNull;
import android.util.Log;

import com.zensatix.utilslibrary.net.http.HttpListioner;
import com.zensatix.utilslibrary.net.http.HttpMethod;
import com.zensatix.utilslibrary.net.http.HttpRequest;
import com.zensatix.utilslibrary.net.http.HttpRespose;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class FileUploaderSyn {

    private static final String TAG = "FileUploaderSyn";

    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "utf-8"; // 设置编码
    /**
     * Used when the request timeout is 0 or negative.
     */
    private static final int TIME_OUT = 10 * 1000;

    /**
     * True while the upload may go on; cancelled() sets it false.
     */
    private volatile boolean keepUploading = true;

    public FileUploaderSyn() {

    }

    public HttpRespose upload(@NonNull HttpRequest httpRequest, @NonNull HttpListioner<HttpRespose> httpListioner) {
        // Resetting here drops a cancel that came before the call, so cancelled() only acts during
        // an upload.
        keepUploading = true;

        String urlStr = httpRequest.getUrl();
        Map<String, File> fileParems = httpRequest.getFileParems();
        Map<String, String> fileStringParens = httpRequest.getFileStringParens();
        String contentType = httpRequest.getContent_Type();
        HttpMethod httpMethod = httpRequest.getHttpMethod();

        if (httpListioner != null)
            httpListioner.onStart();

        HttpRespose httpRespose = new HttpRespose();

        // A fresh UUID per call makes it unlikely that the boundary text occurs inside the file
        // bytes.
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
        if (fileParems != null && !fileParems.isEmpty()) {
            // Leaves key and file at the last entry in the map's iteration order, so only that one
            // file is sent even if the map holds several.
            Iterator<String> iterator = fileParems.keySet().iterator();

            File file = null;
            String key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                file = fileParems.get(key);
            }


            URL url = null;

            try {
                url = new URL(urlStr);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Unlike the senders, any value of 0 or less selects the default, so 0 gives 10000
                // ms here.
                if (httpRequest.getTimeOut() <= 0) {
                    conn.setReadTimeout(TIME_OUT);
                    conn.setConnectTimeout(TIME_OUT);
                } else {
                    conn.setReadTimeout(httpRequest.getTimeOut());
                    conn.setConnectTimeout(httpRequest.getTimeOut());
                }

                conn.setRequestMethod(httpMethod.name());
                if (httpMethod == HttpMethod.POST) {
                    conn.setRequestMethod("POST"); // 请求方式
                    conn.setDoOutput(true);   //允许输出流
                    conn.setDoInput(true);   //允许输入流
                }
                conn.setRequestProperty("Charset", CHARSET); // 设置编码
                conn.setRequestProperty("connection", "keep-alive");
                // The request's own content type is not sent here; it becomes the file part's
                // Content-Type below.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);//multipart/form-data;格式
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // A null file value sends nothing and returns a response with no code, message or
                // exception set.
                if (file != null) {
                    OutputStream dos = conn.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(dos);
                    StringBuffer sb = null;


                    sb = new StringBuffer();
                    // This CRLF comes before the first delimiter, which multipart parsers accept.
                    sb.append(LINE_END);

                    if (fileStringParens != null) {
                        // Each text part is a delimiter line, three header lines, a blank line,
                        // the value and CRLF; name "id" with value "7" ends in "\r\n\r\n7\r\n".
                        for (Map.Entry<String, String> em : fileStringParens.entrySet()) {
                            sb.append(PREFIX);
                            sb.append(BOUNDARY);
                            sb.append(LINE_END);
                            sb.append("Content-Disposition: form-data; name=\"" + em.getKey() + "\"" + LINE_END);
                            sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                            sb.append(LINE_END);
                            sb.append(em.getValue());
                            sb.append(LINE_END);
                        }
                    }

                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    sb.append("Content-Type: " + contentType + "; charset=" + CHARSET + LINE_END);
                    sb.append(LINE_END);

                    dataOutputStream.write(sb.toString().getBytes());

                    InputStream inputStream = new FileInputStream(file);
                    int len = 0;
                    byte[] bytes = new byte[1024];
                    // Progress total: a 3000-byte file read in full chunks reports 1024, 2048,
                    // then 3000.
                    long totalSize = file.length(); //获取总进度长度
                    Log.i("cky", "total=" + totalSize);

                    long currentSize = 0;


                    // The check runs after a read, so the chunk just read is dropped on cancel.
                    while ((len = inputStream.read(bytes)) != -1) {
                        // On cancel the body is left unclosed and the upload fails below.
                        if (!keepUploading) break;
                        currentSize += len;
                        dataOutputStream.write(bytes, 0, len);
                        dataOutputStream.flush();
                        if (httpListioner != null)
                            httpListioner.onProgress(currentSize, totalSize);
                    }

                    inputStream.close();
                    if (!keepUploading) {
                        // Routes the cancel into the IOException handler, which sets code -1 and
                        // the exception.
                        throw new IOException("upload cancelled");
                    }

                    dataOutputStream.write(LINE_END.getBytes());
                    // The closing delimiter is the boundary with "--" on both sides.
                    dataOutputStream.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
                    dataOutputStream.flush();


                    // Completes the request and blocks until the status line arrives.
                    int code = conn.getResponseCode();
                    sb.setLength(0);
                    // Error codes carry their body on the error stream, which is null when it is
                    // empty.
                    InputStream replyStream = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (replyStream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(replyStream));
                        String str = null;
                        // readLine strips line breaks, so a multi-line reply is joined without
                        // separators.
                        while ((str = reader.readLine()) != null) {
                            sb.append(str);
                        }
                    }

                    // Only 200 fills json; any other code, 201 included, puts the reply text in
                    // msg.
                    if (code == 200)
                        httpRespose.setJson(sb.toString());
                    else httpRespose.setMsg(sb.toString());

                    httpRespose.setErroCode(code);

                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
                httpRespose.setErroCode(-1);
                httpRespose.setE(e);
            } catch (IOException e) {
                e.printStackTrace();
                httpRespose.setErroCode(-1);
                httpRespose.setE(e);
            }


        } else {
            // Fails without opening a connection when the file map is null or empty.
            httpRespose.setErroCode(-1);
            httpRespose.setMsg("fileParams is null");
            httpRespose.setE(new NullPointerException("fileParams is null"));
        }
        return httpRespose;
    }

    public void cancelled() {
        keepUploading = false;
    }
}
