package com.pelnoren.plog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnoren.plog.http.HttpClientConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A login step logged by the app is uploaded to the monitor host, a plain server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PartyLogManagerTest {
    private HttpServer server;
    private final BlockingQueue<Map<String, String>> uploads = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> upload = new HashMap<>();
            upload.put("path", exchange.getRequestURI().getPath());
            upload.put("transactionID", exchange.getRequestHeaders().getFirst("transactionID"));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                upload.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] reply = "{\"errno\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            uploads.add(upload);
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loginEventIsUploaded() throws Exception {
        // as AbsApplication starts it with the monitor host
        PartyLogManager.getInstance().init(RuntimeEnvironment.getApplication());
        PartyLogManager.getInstance().initClient(new HttpClientConfig()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort()));
        // as LoginManager and LoginData log a visitor login
        PartyLogManager.newTransaction();
        String transactionId = PartyLogManager.getHeaderTransaction().values().iterator().next();
        PartyLogManager.logAutoMsg(1001, "LoginEnd", null, "visitor", "{}");

        Map<String, String> upload = uploads.poll(10, TimeUnit.SECONDS);
        assertNotNull(upload);
        assertEquals(transactionId, upload.get("transactionID"));
        assertEquals("1001", upload.get("user"));
        JSONArray events = new JSONArray(upload.get("events"));
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("Login", event.getString("name"));
        assertEquals(transactionId, event.getString("transactionID"));
        JSONObject ctx = event.getJSONObject("ctx");
        assertEquals("LoginEnd", ctx.getString("action"));
        assertEquals("ok", ctx.getString("result"));
        assertEquals("visitor", ctx.getString("vendor"));
    }
}
