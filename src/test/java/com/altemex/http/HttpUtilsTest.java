/*
 * Runs HttpUtils against a local HTTP server created before each test and stopped after it. GET
 * parameters must arrive in the query, and the JSON answer must be decoded into the callback's
 * generic type and delivered on the main thread. A POST that gets status 500 must end in onError.
 * Callbacks run on the main looper, which Robolectric only runs when idled, so await idles it
 * while polling the reference a callback fills.
 */
package com.altemex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // answers GET with the query in a nested JSON, POST with 500
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getQuery gives the decoded query, so the test sees the parameter as sent, not
            // percent-encoded.
            String query = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"items\":[{\"query\":\"" + query + "\"}]}").getBytes(StandardCharsets.UTF_8);
            // The method alone picks the status; the body is the same nested JSON either way.
            exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 lets the system choose a free port, read back here; the path /t is served by the
        // root context.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, freeing the port.
        server.stop(0);
    }

    /**
     * Polls for up to 10 s and returns quietly on timeout, leaving the assertions after it to fail
     * on the empty reference.
     */
    private static void await(AtomicReference<?> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main looper, where the callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void answerIsDecodedIntoTheCallbacksTypeOnTheMainThread() throws Exception {
        final AtomicReference<String> query = new AtomicReference<String>();
        final AtomicReference<Boolean> onMain = new AtomicReference<Boolean>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("requestText", "你好 华仔");
        // The callback's type parameter is what the JSON is decoded into: items maps to a list of
        // string maps, and the first map holds query.
        HttpUtils.get("test", url, params, true, new ResponseCallBack<Map<String, List<Map<String, String>>>>() {
            @Override
            public void onResponse(Map<String, List<Map<String, String>>> response) {
                query.set(response.get("items").get(0).get("query"));
                onMain.set(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onError(String message) {
                // An error puts its message where the query is expected, so it shows in the failed
                // assertion; onMain stays empty, so await first runs its full 10 s.
                query.set(message);
            }
        });
        await(onMain);
        // The space and the Chinese text survive the trip: HttpUtils encodes them and getQuery
        // decodes them.
        assertEquals("requestText=你好 华仔", query.get());
        assertTrue(onMain.get());
    }

    @Test
    public void failedPostReachesOnError() throws Exception {
        final AtomicReference<String> error = new AtomicReference<String>();
        HttpUtils.post("test", url, Collections.singletonMap("K", "key"), HttpUtils.MEDIA_TYPE_STREAM, new byte[]{1, 2},
                false, new ResponseCallBack<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // An unexpected success also ends the wait, and this marker then fails the
                        // check below.
                        error.set("answered");
                    }

                    @Override
                    public void onError(String message) {
                        error.set(message);
                    }
                });
        await(error);
        // The message is also the assertion's failure text, so a wrong error is shown as received.
        assertTrue(error.get(), error.get().startsWith("http 500"));
    }
}
