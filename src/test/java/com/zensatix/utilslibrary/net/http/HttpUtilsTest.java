/*
 * Tests HttpUtils and HttpSend against a local HttpServer with four paths. /echo answers with the
 * request's method, content type and body; /missing returns 404 with body gone; /file returns
 * 10000 counting bytes; and /big returns 4 MiB. Recorder captures each listener call and whether
 * it ran on the main looper. send answers through posted tasks, so await drives the main looper,
 * while sendSyn returns the response directly. The cases cover JSON posts, downloads with
 * progress, error codes, multipart uploads and cancellation from a progress callback.
 */
package com.zensatix.utilslibrary.net.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] download = new byte[10000];
    /**
     * 4 << 20 is 4194304 bytes, large enough that a download cancelled on its first progress
     * leaves the file only partly written.
     */
    private final byte[] big = new byte[4 << 20];

    /**
     * Records what the listener is told, and on which thread.
     */
    private static class Recorder implements HttpListioner<HttpRespose> {
        /**
         * Synchronized lists and volatile fields are used because callbacks may run on a different
         * thread from the one reading them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final List<long[]> progress = Collections.synchronizedList(new ArrayList<long[]>());
        volatile HttpRespose respose;
        /**
         * Starts true and is ANDed with each call's looper check, so a single call off the main
         * looper leaves it false.
         */
        volatile boolean onMainThread = true;

        private void on(String call) {
            calls.add(call);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onStart() {
            on("start");
        }

        @Override
        public void onProgress(long current, long total) {
            on("progress");
            progress.add(new long[]{current, total});
        }

        @Override
        public void onRespose(HttpRespose respose) {
            on("respose");
            this.respose = respose;
        }

        /** Runs the main looper until the result is posted. */
        HttpRespose await() throws InterruptedException {
            // Polls up to 500 times at 10 ms, about 5 s, running due main-looper tasks each time;
            // returns null if no result arrived.
            for (int i = 0; i < 500 && respose == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return respose;
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        // HttpServer takes -1 as no body, while 0 would mean a chunked reply of unknown length.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < download.length; i++) {
            // The download body counts through 0 to 255 repeatedly, so a lost or misplaced chunk
            // changes the file.
            download[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes method, content type and body
        server.createContext("/echo", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            exchange.getResponseHeaders().add("X-Echo", "yes");
            reply(exchange, 200, (exchange.getRequestMethod() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes("UTF-8"));
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "gone".getBytes()));
        server.createContext("/file", exchange -> reply(exchange, 200, download));
        // Writing 4 MiB fails once the client stops reading and closes the connection; the
        // exception is caught and the exchange closed.
        server.createContext("/big", exchange -> {
            try {
                reply(exchange, 200, big);
            } catch (java.io.IOException closedByClient) {
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private HttpRequest request(String path) {
        HttpRequest request = new HttpRequest();
        request.setUrl(base + path);
        return request;
    }

    @Test
    public void sendRunsOnThePoolAndAnswersOnTheMainThread() throws Exception {
        HttpRequest request = request("/echo");
        request.setHttpMethod(HttpMethod.POST);
        // The body is sent as text, and the echo shows application/json as its content type.
        request.setParems("{\"a\":1}");
        Recorder recorder = new Recorder();
        new HttpUtils().send(request, recorder);

        HttpRespose respose = recorder.await();
        assertEquals(200, respose.getErroCode());
        assertEquals("POST application/json {\"a\":1}", respose.getJson());
        assertTrue(respose.getResposeMap().containsValue("yes"));
        // A plain request reports only start and the response, with no progress, all on the main
        // looper.
        assertEquals(Arrays.asList("start", "respose"), recorder.calls);
        assertTrue(recorder.onMainThread);
    }

    @Test
    public void aDownloadGoesToItsFileWithProgress() throws Exception {
        HttpRequest request = request("/file");
        File file = temp.newFile("download.bin");
        request.setDownloadFile(file);
        Recorder recorder = new Recorder();
        // sendSyn returns the response on the calling thread, and the listener still receives
        // progress.
        HttpRespose respose = new HttpUtils().sendSyn(request, recorder);

        assertEquals(200, respose.getErroCode());
        assertEquals(file.getPath(), respose.getPath());
        assertNull(respose.getJson());
        assertArrayEquals(download, Files.readAllBytes(file.toPath()));
        assertTrue(recorder.progress.size() > 1);
        // Progress is reported more than once and ends at 10000 of 10000. The body goes to the
        // file, so getJson is null and getPath names the file.
        assertArrayEquals(new long[]{10000, 10000}, recorder.progress.get(recorder.progress.size() - 1));
    }

    @Test
    public void aReplyOtherThan200GivesItsCodeAndNoBody() {
        // A null listener is accepted. A 404 is reported with its code and the message http erro
        // rather than the body.
        HttpRespose respose = new HttpUtils().sendSyn(request("/missing"), null);
        assertEquals(404, respose.getErroCode());
        assertEquals("http erro", respose.getMsg());
        assertNull(respose.getJson());
    }

    @Test
    public void filesAreUploadedAsMultipart() throws Exception {
        File file = temp.newFile("a.txt");
        Files.write(file.toPath(), "file text".getBytes("UTF-8"));
        HttpRequest request = request("/echo");
        request.setHttpMethod(HttpMethod.POST);
        // The content type set here appears on the file part, while the request itself goes out as
        // multipart/form-data with a generated boundary.
        request.setContent_Type("text/plain");
        request.setFileParems(Collections.singletonMap("upload", file));
        request.setFileStringParens(Collections.singletonMap("note", "hi"));
        Recorder recorder = new Recorder();
        new HttpUtils().send(request, recorder);

        HttpRespose respose = recorder.await();
        assertEquals(200, respose.getErroCode());
        String json = respose.getJson();
        // The boundary is read back from the echoed content type, between boundary= and the next
        // space.
        String boundary = json.substring(json.indexOf("boundary=") + 9, json.indexOf(' ', json.indexOf("boundary=")));
        assertTrue(json.startsWith("POST multipart/form-data;boundary=" + boundary + " --" + boundary));
        // The expected text has no line breaks between header lines and content; for example, the
        // note part reads 8bithi directly followed by the boundary.
        assertTrue(json.contains("Content-Disposition: form-data; name=\"note\"")
                && json.contains("Content-Transfer-Encoding: 8bithi--" + boundary));
        assertTrue(json.contains("Content-Disposition: form-data; name=\"upload\"; filename=\"a.txt\""
                + "Content-Type: text/plain; charset=utf-8file text--" + boundary + "--"));
        assertEquals(Arrays.asList("start", "progress", "respose"), recorder.calls);
        // The 9 bytes of file text are reported once, as 9 of 9.
        assertArrayEquals(new long[]{9, 9}, recorder.progress.get(0));
        assertTrue(recorder.onMainThread);
    }

    @Test
    public void anErrorReplyToAnUploadGivesItsCodeAndBody() throws Exception {
        File file = temp.newFile("a.txt");
        HttpRequest request = request("/missing");
        request.setHttpMethod(HttpMethod.POST);
        request.setFileParems(Collections.singletonMap("upload", file));
        HttpRespose respose = new HttpUtils().sendSyn(request, null);
        // For an upload, the error body gone becomes the message, unlike the plain request's http
        // erro.
        assertEquals(404, respose.getErroCode());
        assertEquals("gone", respose.getMsg());
    }

    @Test
    public void cancelledStopsAnUploadBeforeItIsSent() throws Exception {
        File file = temp.newFile("a.bin");
        Files.write(file.toPath(), download);
        HttpRequest request = request("/echo");
        request.setHttpMethod(HttpMethod.POST);
        request.setFileParems(Collections.singletonMap("upload", file));
        final HttpUtils utils = new HttpUtils();
        HttpRespose respose = utils.sendSyn(request, new Recorder() {
            @Override
            public void onProgress(long current, long total) {
                // Cancelling on the first progress stops the upload: the code is -1 and there is
                // no body.
                utils.cancelled();
            }
        });
        assertEquals(-1, respose.getErroCode());
        assertNull(respose.getJson());
    }

    @Test
    public void cancelledStopsADownload() throws Exception {
        HttpRequest request = request("/big");
        File file = temp.newFile("big.bin");
        request.setDownloadFile(file);
        final HttpUtils utils = new HttpUtils();
        HttpRespose respose = utils.sendSyn(request, new Recorder() {
            @Override
            public void onProgress(long current, long total) {
                utils.cancelled();
            }
        });

        // Cancelling on the first progress leaves no path, the message cancelled, and a file
        // written only in part.
        assertNull(respose.getPath());
        assertEquals("cancelled", respose.getMsg());
        assertTrue(file.length() > 0 && file.length() < big.length);

        // the same on the pool's sender
        HttpSend send = new HttpSend() {
            @Override
            protected void onProgressThread(HttpListioner<HttpRespose> listioner, long now, long total) {
                cancelled();
            }
        };
        Recorder recorder = new Recorder();
        send.send(request, recorder);
        respose = recorder.await();
        assertNull(respose.getPath());
        assertEquals("cancelled", respose.getMsg());
        assertTrue(file.length() > 0 && file.length() < big.length);
    }
}
