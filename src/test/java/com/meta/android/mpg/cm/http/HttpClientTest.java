/*
 * Runs HttpClient against a small local HTTP server and checks how each kind of answer reaches the
 * callback. Every reply has status 200; the outcome comes from a JSON envelope with return_code
 * and return_msg. Each request runs on its own thread, and results are read only after the main
 * looper is idled. That order is what shows the callbacks are posted to the main thread.
 */
package com.meta.android.mpg.cm.http;

import static org.junit.Assert.*;

import android.os.Looper;

import com.meta.android.mpg.cm.core.net.HttpRequest;
import com.meta.android.mpg.cm.core.net.HttpResponse;
import com.meta.android.mpg.cm.core.net.ResponseCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    HttpServer http;
    final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /ok echoes the request body as data.n under code 200, /refused returns code 403, and
            // every other path returns text that is not valid JSON.
            byte[] body = (path.equals("/ok") ? "{\"return_code\":200,\"return_msg\":\"ok\",\"data\":{\"n\":" + new String(exchange.getRequestBody().readAllBytes()) + "}}"
                    : path.equals("/refused") ? "{\"return_code\":403,\"return_msg\":\"no entry\"}" : "{broken").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    void request(String url) throws Exception {
        HttpRequest request = new HttpRequest() {
            public String getUrl() { return url; }
            public String getMethod() { return "POST"; }
            public int getConnectTimeout() { return 2000; }
            public int getReadTimeout() { return 2000; }
            public Map<String, String> getHeaders() { return null; }
            public String getBody() { return "7"; }
        };
        // The request is made off the main thread and joined, so the response has arrived; the
        // callback stays queued on the main looper until idle runs it.
        Thread thread = new Thread(() -> HttpClient.getInstance().request(() -> request, new ResponseCallback<HttpResponse<Object>>() {
            public void onSuccess(HttpResponse<Object> response) {
                results.add(response.getMessage() + " " + ((JSONObject) ((HttpResponseImpl<Object>) response).data).optInt("n"));
            }

            public void onFailure(int code, String message) {
                results.add(code + " " + message);
            }
        }));
        thread.start();
        thread.join();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void envelopeCodesAndFailuresReachTheCallbackOnTheMainThread() throws Exception {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        request(base + "/ok");
        request(base + "/refused");
        request(base + "/broken");
        http.stop(0);
        request(base + "/ok");
        // Body 7 comes back as n, 403 is passed on from the envelope, bad JSON gives 1001, and
        // once the server is stopped the failed connection gives 1000.
        assertEquals(Arrays.asList("ok 7", "403 no entry", "1001 parse data exception", "1000 network abnormal"), results);
        // Called directly on the test thread with null arguments, request throws.
        assertThrows(UnsupportedOperationException.class, () -> HttpClient.getInstance().request(null, null));
    }
}
