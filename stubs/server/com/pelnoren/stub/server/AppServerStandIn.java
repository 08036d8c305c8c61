// Stand-in for the app's own back end (the game's server that ServerConfig.getSerAPI() and
// ServerConfig.getDollAPI() name; it is not rebuilt). A plain HTTP server on 127.0.0.1 that answers
// every request in the app's envelope {errno, error, data, authorizeToken, serverTime, serverTimeMs}
// with errno 0 and the plainest data that the app's parsing code reads for that call: a visitor
// login that gives a user and a token, empty lists, and {} for anything else. It verifies nothing
// (the _sign of a request cannot be checked here) and prints each request it takes.
package com.pelnoren.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppServerStandIn {

    private static final Map<String, Object> EMPTY = Collections.emptyMap();

    /**
     * Paths whose parsing code needs a list key to read the reply as an empty page (for example
     * RecentConversationsResponseEntity fails without "conversations"); the key is the one that
     * code reads. Any other path gets {}.
     */
    private static final Map<String, String[]> LIST_KEYS = new HashMap<>();

    static {
        LIST_KEYS.put("/api/login/histories", new String[]{"histories"});
        LIST_KEYS.put("/api/ai/chat/members", new String[]{"list"});
        LIST_KEYS.put("/api/room/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/room/tag/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/room/duet/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/room/family/recommendations", new String[]{"list", "tags"});
        LIST_KEYS.put("/api/parties", new String[]{"list"});
        LIST_KEYS.put("/api/notice", new String[]{"list"});
        LIST_KEYS.put("/v3/api/chat/rooms", new String[]{"rooms"});
        LIST_KEYS.put("/v3/api/gameplay/rooms", new String[]{"rooms"});
        LIST_KEYS.put("/v3/api/family/rooms", new String[]{"rooms"});
        LIST_KEYS.put("/v3/api/wantplay/summary", new String[]{"stat"});
        LIST_KEYS.put("/v2/api/feed/recommend", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/feed/news", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/feed/follows", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/feed/ranks", new String[]{"feeds"});
        LIST_KEYS.put("/v2/api/user/chat/conversations", new String[]{"conversations", "groups"});
        LIST_KEYS.put("/api/recommend/user", new String[]{"users"});
        LIST_KEYS.put("/v2/api/online/users", new String[]{"list"});
        LIST_KEYS.put("/api/my/banners", new String[]{"bannerPlays", "banners", "bannerSeats"});
        LIST_KEYS.put("/v2/api/user/activities", new String[]{"activities"});
    }

    private final HttpServer server;
    private final ExecutorService executor;
    /** The only state kept: the last visitor id given out. */
    private final AtomicInteger lastVisitorId = new AtomicInteger();

    private AppServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServerStandIn");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static AppServerStandIn start(int port) throws IOException {
        AppServerStandIn standIn = new AppServerStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServerStandIn standIn = start(port);
        System.out.println("AppServerStandIn listening on http://127.0.0.1:" + standIn.getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            // The app sends PUT, PATCH and DELETE as POST with the real method in this header.
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null && !override.isEmpty()) {
                method = method + "(" + override + ")";
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = readBody(exchange, params);
            System.out.println("[AppServerStandIn] " + method + " " + path + " " + params
                    + (body == null ? "" : " body=" + body));
            System.out.flush();

            if ("websocket".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Upgrade"))) {
                // No WebSocket here: com.sun.net.httpserver gives no raw stream after a 101.
                send(exchange, 501, new byte[0], null);
                return;
            }
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (last.indexOf('.') >= 0) {
                // Pages and pictures (agreement, privacy, icons) are not the API: there are none.
                send(exchange, 404, new byte[0], null);
                return;
            }

            String token = "";
            Map<String, Object> data;
            if ("/api/login/guest".equals(path)) {
                int id = lastVisitorId.incrementAndGet();
                data = new LinkedHashMap<>();
                data.put("user", visitor(id));
                // UserToken.valid() takes a token of three comma-separated parts.
                token = id + "," + (System.currentTimeMillis() / 1000) + ",visitor";
            } else if ("/api/user/information".equals(path) && "GET".equals(method)) {
                data = EMPTY;
                int id = parseId(params.get("userId"));
                if (id > 0 && id <= lastVisitorId.get()) {
                    data = visitor(id);
                }
            } else if ("/api/config".equals(path)) {
                // Read by AppConfigData.onParse; lets LogoActivity and LoginActivity offer the
                // visitor login.
                data = new LinkedHashMap<>();
                data.put("isGuestLoginEnabled", 1);
            } else {
                String[] keys = LIST_KEYS.get(path);
                data = EMPTY;
                if (keys != null) {
                    data = new LinkedHashMap<>();
                    for (String key : keys) {
                        data.put(key, Collections.emptyList());
                    }
                    if ("/v2/api/online/users".equals(path)) {
                        data.put("count", 0);
                    }
                }
            }

            long now = System.currentTimeMillis();
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("errno", 0);
            envelope.put("error", "");
            envelope.put("data", data);
            envelope.put("authorizeToken", token);
            envelope.put("serverTime", now / 1000);
            envelope.put("serverTimeMs", now);
            send(exchange, 200, toJson(envelope).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    /** The fields that LoginInfo and BaseUserEntity read for a user. */
    private static Map<String, Object> visitor(int id) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userId", id);
        user.put("nickname", "Visitor " + id);
        user.put("gender", 0);
        user.put("level", 0);
        user.put("portrait", "");
        user.put("vipExpires", 0);
        return user;
    }

    private static int parseId(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Form bodies go into params; any other body (JSON, multipart) is returned as text to print,
     * shortened when long.
     */
    private static String readBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        }
        if (out.size() == 0) {
            return null;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(out.toString("UTF-8"), params);
            return null;
        }
        if (type != null && type.startsWith("multipart/")) {
            return "<" + type + ", " + out.size() + " bytes>";
        }
        String text = out.toString("UTF-8");
        return text.length() > 2000 ? text.substring(0, 2000) + "..." : text;
    }

    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /**
     * Writes maps, lists, numbers and strings as JSON; text outside ASCII is escaped, as the app
     * reads some replies with the platform charset.
     */
    private static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            List<?> list = new ArrayList<>((List<?>) value);
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value == null) {
            sb.append("null");
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
