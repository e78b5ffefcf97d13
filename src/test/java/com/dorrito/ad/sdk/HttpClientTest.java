/*
 * Checks net.rentarex.HttpClient and RequestDispatcher against a local HttpServer that echoes,
 * space-separated, the method, raw query, body, X-Token header and Content-Type it received.
 * Comparing whole echo strings pins down how method 1 (GET) and method 2 (POST) carry a map, and
 * how the keys key_post_body and key_request_headers change a POST. It also checks that a 404
 * gives null, and that downloads write the body to a file and answer on the main looper's thread.
 */
package com.dorrito.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import net.rentarex.HttpClient;
import net.rentarex.RequestDispatcher;
import net.rentarex.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer echo;
    private String base;

    /**
     * Answers "method query body X-Token Content-Type", or 404 under /missing.
     */
    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the OS pick a free port; base reads it back after start.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            // Missing parts print as null, and an empty body leaves two spaces in a row.
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // Paths under /missing answer 404 so the failure path can be tested.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        base = "http://127.0.0.1:" + echo.getAddress().getPort();
    }

    @After
    public void stopEcho() {
        echo.stop(0);
    }

    @Test
    public void getAndPostSendTheirData() {
        HashMap query = new HashMap();
        query.put("q", "a b&c");
        // The URL's own x=1 comes before the map's pair and is stripped here, leaving q encoded as
        // StringUtil.toQueryString does; the double space is the empty body.
        assertEquals("GET q=a+b%26c  null null", HttpClient.request(base + "/get?x=1", 1, query).replace("x=1&", ""));

        HashMap post = new HashMap();
        post.put("key_post_body", "{\"k\":1}");
        // Header entries are name,value pairs split by ;, and the entry without a comma must not
        // stop X-Token: abc from going out.
        post.put("key_request_headers", "X-Token,abc;broken");
        // key_post_body is sent as the raw JSON body, and neither special key shows up in the
        // query or body.
        assertEquals("POST null {\"k\":1} abc application/json", HttpClient.request(base + "/post", 2, post));

        HashMap form = new HashMap();
        form.put("a", "1");
        // Without key_post_body the map is sent as a form body.
        assertEquals("POST null a=1 null application/x-www-form-urlencoded", HttpClient.request(base + "/post", 2, form));

        // A non-200 status gives null, not the error body.
        assertNull(HttpClient.request(base + "/missing", 1, null));
    }

    @Test
    public void downloadsToFileAndAnswersOnMainThread() throws Exception {
        // The d folder does not exist yet, so this passes only if download creates parent folders.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/file.txt");
        assertEquals("success", HttpClient.download(file, base + "/file"));
        assertEquals("GET null  null null", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        // The result is posted back, and waitUntil idles the main looper so the callback can run.
        RequestDispatcher.getInstance().download(base + "/again", file.getPath(), new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                thread.set(Thread.currentThread());
                result.set(data);
            }

            @Override
            public void onFailure(String msg) {
                result.set("failure");
            }
        });
        AdTestSupport.waitUntil(() -> result.get() != null);
        assertEquals("success", result.get());
        // The callback must run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
