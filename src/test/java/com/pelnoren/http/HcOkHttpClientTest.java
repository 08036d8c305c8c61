package com.pelnoren.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelnoren.http.client.HcOkHttpClient;
import com.pelnoren.http.client.HttpClientConfig;
import com.pelnoren.http.client.handler.StringHttpResponseHandler;
import com.pelnoren.http.client.interfaces.HttpClient;
import com.pelnoren.http.client.interfaces.ResponseHandlerInterface;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.request.HttpFormRequest;
import com.pelnoren.party.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's HTTP client against a plain server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HcOkHttpClientTest {
    private HttpServer server;
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] reply = "{\"errno\":0,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result extends StringHttpResponseHandler {
        String body;
        Throwable error;
        boolean finished;

        Result() {
            super(ResponseHandlerInterface.ParseType.Restful);
        }

        @Override
        protected void onSuccess(int statusCode, int failureCount, HashMap<String, String> headers, String response, long size) {
            body = response;
        }

        @Override
        protected void onFailure(int statusCode, HashMap<String, String> headers, byte[] responseBody, Throwable error) {
            this.error = error;
        }

        @Override
        protected void onRetry(int retryNo) {
        }

        @Override
        protected void onRetry(int retryNo, String url) {
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    private static void await(Result result) {
        AppStart.waitFor(() -> result.finished);
        assertTrue("request finished", result.finished);
    }

    private HttpClient client(String baseUrl) {
        return HcOkHttpClient.create(new HttpClientConfig().withHost(baseUrl));
    }

    @Test
    public void getWithParamsAndFormPostReachTheServerAndTheCallback() throws Exception {
        HttpClient client = client("http://127.0.0.1:" + server.getAddress().getPort());

        Result get = new Result();
        client.enqueue("get", HttpFormRequest.getBuilder().api("/v2/api/room/list").method(HttpMethodEnum.GET)
                .addParam("page", "1").build(), get);
        await(get);
        assertEquals("{\"errno\":0,\"data\":{}}", get.body);

        Result post = new Result();
        client.enqueue("post", HttpFormRequest.getBuilder().api("/v2/api/user/login").method(HttpMethodEnum.POST)
                .addParam("name", "visitor").build(), post);
        await(post);
        assertNotNull(post.body);

        assertTrue(seen.toString(), seen.get(0).startsWith("GET /v2/api/room/list?page=1"));
        assertTrue(seen.toString(), seen.get(1).startsWith("POST /v2/api/user/login name=visitor"));
    }

    @Test
    public void aHostThatRefusesReachesTheErrorCallback() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        Result result = new Result();
        client("http://127.0.0.1:" + port).enqueue("x", HttpFormRequest.getBuilder().api("/v2/api/x")
                .method(HttpMethodEnum.GET).build(), result);
        await(result);
        assertNotNull(result.error);
        assertEquals(null, result.body);
    }

    @Test
    public void aReplyCutShortReachesTheErrorCallback() throws Exception {
        // the server promises 100 bytes and hangs up after 10
        server.createContext("/cut", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            OutputStream out = exchange.getResponseBody();
            out.write("{\"errno\":0".getBytes(StandardCharsets.UTF_8));
            out.flush();
            exchange.close();
        });
        Result result = new Result();
        client("http://127.0.0.1:" + server.getAddress().getPort()).enqueue("cut", HttpFormRequest.getBuilder().api("/cut")
                .method(HttpMethodEnum.GET).build(), result);
        await(result);
        assertNotNull(result.error);
        assertEquals(null, result.body);
    }
}
