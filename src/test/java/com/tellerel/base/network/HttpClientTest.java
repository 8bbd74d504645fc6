/*
 * Exercises StringHttpClient and JsonHttpClient against a JDK HttpServer on an ephemeral loopback
 * port. start registers one handler per path and records the base URL every test builds on. The
 * handlers cover a 200 body, a 204 with no body, a 404, an echo of method, body and X-Test header,
 * and valid or malformed JSON. The tests check which getter carries the body on success or error,
 * form encoding, JSON parsing fallbacks, and how a refused connection is retried.
 */
package com.tellerel.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** StringHttpClient and JsonHttpClient against a server on this machine. */
public class HttpClientTest {

    /**
     * Shared by all tests: created and started once in start, stopped in stop.
     */
    private static HttpServer server;
    private static String base;

    /**
     * Sends the status with the exact UTF-8 byte length first, then writes the body; closing the
     * stream ends the exchange.
     */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", e -> reply(e, 200, "hello"));
        // A length of -1 tells HttpServer there is no body, as a 204 requires, so the exchange is
        // closed directly instead of through a body stream.
        server.createContext("/empty", e -> { e.sendResponseHeaders(204, -1); e.close(); });
        server.createContext("/missing", e -> reply(e, 404, "not here"));
        // Replies "METHOD body header"; a request without an X-Test header shows "null" in the
        // last position.
        server.createContext("/echo", e -> reply(e, 200, e.getRequestMethod() + " "
                + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " " + e.getRequestHeaders().getFirst("X-Test")));
        server.createContext("/object", e -> reply(e, 200, "{\"a\":1}"));
        server.createContext("/array", e -> reply(e, 200, "[1,2]"));
        server.createContext("/bad", e -> reply(e, 200, "{oops"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void getGivesTheBodyOnlyOn200() {
        StringHttpClient ok = new StringHttpClient(base + "/hello");
        assertEquals("hello", ok.getStringResponse());
        assertEquals(200, ok.getResponseCode());

        StringHttpClient missing = new StringHttpClient(base + "/missing").withTimeout(5000);
        // On 404 the normal response is empty and the body is only available through the error
        // getter.
        assertEquals("", missing.getStringResponse());
        assertEquals("not here", missing.getStringErrorResponse());
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void postPutAndHeadersReachTheServer() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("a", "1 2");
        // Entries with an empty or null key are left out of the form, so only a=1+2 is posted,
        // with the space encoded as plus; no X-Test header was set, hence "null".
        form.put("", "dropped");
        form.put(null, "dropped");
        assertEquals("POST a=1+2 null", new StringHttpClient(base + "/echo", form).getStringResponse());

        StringHttpClient put = new StringHttpClient(base + "/echo").withEntity(new StringEntity("payload"), HttpMode.PUT).withHeader("X-Test", "yes");
        assertEquals("PUT payload yes", put.getStringResponse());

        StringHttpClient noContent = new StringHttpClient(base + "/empty").withEntity(new StringEntity("payload"), HttpMode.PUT);
        // A 204 carries no body, so the error response is an empty string rather than null.
        assertEquals(204, noContent.getResponseCode());
        assertEquals("", noContent.getStringErrorResponse());
    }

    @Test
    public void jsonObjectsAndArrays() {
        assertEquals(1, new JsonHttpClient(base + "/object").getJsonResponse().optInt("a"));
        assertEquals(2, new JsonHttpClient(base + "/array").getJsonArrayResponse().length());
        // Malformed JSON gives an empty object from getJsonResponse but null from
        // getJsonArrayResponse; a 404 also gives null.
        assertEquals(0, new JsonHttpClient(base + "/bad").getJsonResponse().length());
        assertNull(new JsonHttpClient(base + "/bad").getJsonArrayResponse());
        assertNull(new JsonHttpClient(base + "/missing").getJsonResponse());
    }

    @Test
    public void aRefusedConnectionGivesNothingAndIsRetriedAsTheStrategySays() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port that is almost surely
        // unused, so connecting to it is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // A one-element array lets the anonymous class below update the count.
        final int[] attempts = new int[1];
        // Overrides shouldRetry only to count calls; with this three-entry delay array the client
        // asks three times, as asserted at the end.
        RetryStrategy threeSlots = new RetryStrategy(new long[] {0, 1, 1}) {
            @Override
            protected boolean shouldRetry(boolean tasksResult, Exception tasksException) {
                attempts[0]++;
                return super.shouldRetry(tasksResult, tasksException);
            }
        };
        StringHttpClient refused = new StringHttpClient("http://127.0.0.1:" + port + "/x", threeSlots);
        assertEquals("", refused.getStringResponse());
        // No response ever arrived, so the code stays 0 and the body is empty.
        assertEquals(0, refused.getResponseCode());
        assertEquals(3, attempts[0]);
    }
}
