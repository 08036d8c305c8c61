// Stand-in for the app's own back end (the game's server that ServerConfig.getSerAPI() and
// ServerConfig.getDollAPI() name; it is not rebuilt). A plain HTTP server on 127.0.0.1 that answers
// every request in the app's envelope {errno, error, data, authorizeToken, serverTime, serverTimeMs}
// with errno 0 (unless a test asked for an error, failNext, or for data of its own, answerNext) and
// the plainest data that the app's parsing code reads for that call: a visitor login that gives a
// user and a token, empty lists, and {} for anything else. It verifies nothing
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
        // RoomMicSequenceModel: the room's mic queue (GET) and the queue left after a removal (DELETE)
        LIST_KEYS.put("/api/room/micqueues", new String[]{"micQueue"});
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

    /** The next reply for the path is {errno, error} in place of success, once (tests' use). */
    public static void failNext(String path, int errno, String error) {
        FAIL_NEXT.put(path, new Object[]{errno, error});
    }

    private static final Map<String, Object[]> FAIL_NEXT = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The next reply for the path carries this data (JSON text) in place of the stand-in's own,
     * once (tests' use: what the server holds for a user, such as conversations).
     */
    public static void answerNext(String path, String dataJson) {
        ANSWER_NEXT.put(path, new RawJson(dataJson));
    }

    private static final Map<String, RawJson> ANSWER_NEXT = new java.util.concurrent.ConcurrentHashMap<>();

    /** JSON text written as it is. */
    private record RawJson(String json) {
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
            // phone (SMS code), email and third-party logins answer as the visitor login does
            if ("/api/login/guest".equals(path) || "/api/login/telphone".equals(path)
                    || "/api/login/email".equals(path) || "/api/login/oauth".equals(path)) {
                int id = lastVisitorId.incrementAndGet();
                data = new LinkedHashMap<>();
                data.put("user", visitor(id));
                if ("/api/login/oauth".equals(path)) {
                    // the account takes the platform's nickname; without one the app asks the
                    // user to complete the profile
                    ((Map<String, Object>) data.get("user")).put("nickname", params.getOrDefault("nickname", ""));
                }
                // UserToken.valid() takes a token of three comma-separated parts.
                token = id + "," + (System.currentTimeMillis() / 1000) + ",visitor";
            } else if ("/api/user/information".equals(path) && "GET".equals(method)) {
                data = EMPTY;
                int id = parseId(params.get("userId"));
                if (id > 0 && id <= lastVisitorId.get()) {
                    data = visitor(id);
                }
            } else if ("/api/user/qrcode/card".equals(path)) {
                // UserQRCodeEntity: the user and the text of the user's card code
                data = EMPTY;
                int id = parseId(params.get("userId"));
                if (id > 0) {
                    data = visitor(id);
                    data.put("qrcodeCardData", "http://127.0.0.1:" + getPort() + "/card?userId=" + id);
                }
            } else if ("/v2/api/family/information".equals(path)) {
                // FamilyInformationEntity of the asked family, which the user may apply to join
                data = new LinkedHashMap<>();
                Map<String, Object> family = new LinkedHashMap<>();
                family.put("familyId", parseId(params.get("familyId")));
                family.put("name", "Family " + params.get("familyId"));
                family.put("imGroupId", "family" + params.get("familyId"));
                data.put("family", family);
                data.put("setting", Collections.singletonMap("maxMemberNum", 100));
                data.put("buttonStatus", 4);
            } else if ("/v2/api/family/members".equals(path) && "POST".equals(method)) {
                // FamilyHomeModel.requestJoinFamily: the application is sent (5, applied)
                data = new LinkedHashMap<>();
                data.put("result", 5);
            } else if ("/api/dress/v2/mine".equals(path)) {
                // DressMineInfo: the user's outfit (DressInfo needs a gender), nothing worn yet
                data = new LinkedHashMap<>();
                Map<String, Object> dressInfo = new LinkedHashMap<>();
                dressInfo.put("gender", 1);
                dressInfo.put("items", Collections.emptyList());
                data.put("dressInfo", dressInfo);
            } else if ("/api/config".equals(path)) {
                // Read by AppConfigData.onParse; lets LogoActivity and LoginActivity offer the
                // visitor login.
                data = new LinkedHashMap<>();
                data.put("isGuestLoginEnabled", 1);
            } else if ("/api/login/telphone/state".equals(path)) {
                // PhoneLoginStatus.look(state): every number is new here, so it logs in by SMS code
                data = new LinkedHashMap<>();
                data.put("state", "newUser");
            } else if ("/api/room/members".equals(path) && "POST".equals(method)) {
                // JumpRoomRequest enters a KTV room: RoomEntity of the asked room, whose IM group
                // the room joins (RoomManager sends nothing to a room without a group).
                String roomId = String.valueOf(params.get("roomId"));
                data = new LinkedHashMap<>();
                data.put("roomId", roomId);
                data.put("roomCode", roomId);
                data.put("name", "Room " + roomId);
                data.put("groupId", "room" + roomId);
            } else if ("/v3/api/room".equals(path) && "POST".equals(method)) {
                // CreateGuessRoomModel.createRoom: the id of the new room, which the app then enters
                data = new LinkedHashMap<>();
                data.put("roomId", String.valueOf(System.currentTimeMillis()));
            } else if ("/v3/api/room/members".equals(path) && "POST".equals(method)) {
                // VoiceChatRoomRequest enters a voice-chat room: VoiceChatRoomEntity.assertSelfNonNull
                // of the asked room, a free-seat chat room of eight seats on real-time audio.
                String roomId = String.valueOf(params.get("roomId"));
                data = new LinkedHashMap<>();
                data.put("roomId", roomId);
                data.put("roomCode", roomId);
                data.put("name", "Room " + roomId);
                data.put("trtcRoomId", roomId);
                data.put("pullAddr", roomId);
                data.put("pullType", "trtc");
                data.put("playMode", "chat");
                data.put("seatMode", "eight");
                data.put("gameSeatMode", "eight");
                data.put("groupId", "chat" + roomId);
                data.put("hasPassword", 0);
                data.put("seatPermission", 0);
                data.put("memberNum", 1);
                data.put("members", Collections.emptyList());
                data.put("lastUpdateTime", 0);
                data.put("watchUserUpdateTime", 0);
                data.put("singerduel", Collections.singletonMap("style", Collections.singletonMap("styleId", 1)));
            } else if ("/v3/api/room/seat/apply".equals(path) && "POST".equals(method)) {
                // VoiceChatRoomModel.requestChangeIdentityToPlayer in a free-seat room: taken at
                // once; the room's members are the token's user on the asked seat.
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                Map<String, Object> member = visitor(parseId(auth == null ? null : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8).split(",")[0]));
                member.put("seatNo", parseId(params.get("seatNo")));
                member.put("state", 1);
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("roomId", String.valueOf(params.get("roomId")));
                room.put("memberNum", 1);
                room.put("members", Collections.singletonList(member));
                room.put("lastUpdateTime", System.currentTimeMillis());
                room.put("watchUserUpdateTime", 0);
                room.put("seatMode", "eight");
                data = new LinkedHashMap<>();
                data.put("status", "successful");
                data.put("room", room);
            } else if ("/v3/api/room/config".equals(path)) {
                // VoiceChatRoomConfigEntity.assertSelfNonNull: switches off, a word-guess check,
                // and the speech and real-time audio accounts (both stand-ins on this machine).
                data = new LinkedHashMap<>();
                data.put("logSwitch", 0);
                data.put("screencapSwitch", 0);
                Map<String, Object> expose = new LinkedHashMap<>();
                expose.put("X", 1);
                expose.put("N", 1);
                Map<String, Object> guess = new LinkedHashMap<>();
                guess.put("exposeCheck", expose);
                guess.put("isActorSendMessage", 0);
                data.put("guessConfig", guess);
                data.put("leaveRoomDestroyTime", 0);
                data.put("voiceTimeoutTime", 0);
                Map<String, Object> asr = new LinkedHashMap<>();
                asr.put("secretId", "stand-in");
                asr.put("secretKey", "stand-in");
                asr.put("token", "stand-in");
                data.put("asr", asr);
                Map<String, Object> trtc = new LinkedHashMap<>();
                trtc.put("sdkAppId", 1);
                trtc.put("userSig", "stand-in");
                data.put("trtc", trtc);
            } else if ("/api/room/micqueues".equals(path) && "POST".equals(method)) {
                // MicSequenceData.requestMicSequence: the song's task, alone in the mic queue.
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("taskId", "task" + params.get("accompanyId"));
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                task.put("userId", parseId(auth == null ? null : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8).split(",")[0]));
                data = new LinkedHashMap<>();
                data.put("task", task);
                data.put("micQueue", Collections.singletonList(task));
                data.put("micQueueLen", 1);
            } else if ("/api/room/micqueues".equals(path) && "POST(DELETE)".equals(method)) {
                // RoomMicSequenceModel.deleteMicSequence: the asker's task is removed; the queue is empty.
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("taskId", String.valueOf(params.get("taskId")));
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                task.put("userId", parseId(auth == null ? null : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8).split(",")[0]));
                data = new LinkedHashMap<>();
                data.put("task", task);
                data.put("micQueue", Collections.emptyList());
                data.put("micQueueLen", 0);
            } else if ("/api/my/qcloud".equals(path)) {
                // IMManagerPartyData.IMLoginInfo: the IM account is the user of the token this
                // stand-in gave out (authorize-token is that token, URL-safe Base64).
                String auth = exchange.getRequestHeaders().getFirst("authorize-token");
                String tokenText = auth == null ? "" : new String(java.util.Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8);
                data = new LinkedHashMap<>();
                data.put("appId", 1);
                data.put("identifier", tokenText.split(",")[0]);
                data.put("sign", "stand-in");
                data.put("broadcastGroupId", "broadcast");
                data.put("showXiaoPa", 1); // the AI chat characters are on
                data.put("showChatAI", 1);
            } else if ("/v2/api/user/chat/messages".equals(path)) {
                // ConversationMessagesResponseEntity: no messages kept on the server, no VIP needed
                data = new LinkedHashMap<>();
                data.put("requireVip", 0);
                data.put("lastSendTime", 0);
                data.put("messages", Collections.emptyList());
            } else if ("/v2/api/group/chat/messages".equals(path)) {
                // ConversationGroupMessagesResponseEntity: no group messages on the server yet
                data = new LinkedHashMap<>();
                data.put("requireVip", 0);
                data.put("maxSeq", 0);
                data.put("messages", Collections.emptyList());
            } else if ("/api/trades".equals(path)) {
                // PayData.makePayOrderImp: the order made; payment itself is the billing service's
                data = new LinkedHashMap<>();
                data.put("transactionId", "trade-" + System.currentTimeMillis());
                Map<String, Object> google = new LinkedHashMap<>();
                google.put("obfuscatedAccountId", "account");
                google.put("obfuscatedProfileId", "profile");
                data.put("googleParameter", google);
            } else if ("/api/user/decorations/apply".equals(path)) {
                // IndividualDressData.onApplyDecorations: the decoration worn is now the one in use
                Map<String, Object> applied = new LinkedHashMap<>();
                applied.put("type", params.get("type"));
                applied.put("decorationId", parseId(params.get("decorationId")));
                data = new LinkedHashMap<>();
                data.put("applyingDecorations", Collections.singletonList(applied));
            } else if ("/api/product/gold".equals(path)) {
                // GoldCoinModel.getProductList: no products on sale, the balance of a new user
                data = new LinkedHashMap<>();
                data.put("nextRecharge", EMPTY);
                data.put("list", Collections.emptyList());
                data.put("gold", 0);
            } else if ("/api/gifts".equals(path)) {
                // PresentsListEntity: the room gift catalog (version 1) of one gift of 10 coins
                Map<String, Object> gift = new LinkedHashMap<>();
                gift.put("giftId", 1);
                gift.put("name", "Gift 1");
                gift.put("price", 10);
                data = new LinkedHashMap<>();
                data.put("version", 1);
                data.put("list", Collections.singletonList(gift));
            } else if ("/api/chat/v2/gifts".equals(path)) {
                // SendChatGiftListInfo: a catalog of one free gift
                Map<String, Object> gift = new LinkedHashMap<>();
                gift.put("giftId", "1");
                gift.put("name", "Gift 1");
                gift.put("price", 0);
                data = new LinkedHashMap<>();
                data.put("list", Collections.singletonList(gift));
            } else if ("/api/ai/chat/question".equals(path) || "/api/chatai/question".equals(path)) {
                // AIChatAskResponseEntity: the asked question as a stored chat (its id and time)
                long now = System.currentTimeMillis();
                Map<String, Object> chat = new LinkedHashMap<>();
                chat.put("chatId", now);
                chat.put("createTime", now / 1000);
                data = new LinkedHashMap<>();
                data.put("chat", chat);
                data.put("kd", 0);
                data.put("leftFreeTimes", 0);
            } else if ("/v2/api/feed".equals(path) && "POST".equals(method)) {
                // MoodMaterialsUpload: a qiniu transaction with one upload for each file that
                // filesInfo names (read back by QUploadInfo: fileName, key, token).
                data = new LinkedHashMap<>();
                data.put("transactionId", "feed" + System.currentTimeMillis());
                data.put("provider", "qiniu");
                List<Object> uploads = new ArrayList<>();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"fileName\":\"([^\"]*)\"")
                        .matcher(String.valueOf(params.get("filesInfo")));
                while (m.find()) {
                    Map<String, Object> upload = new LinkedHashMap<>();
                    upload.put("fileName", m.group(1).replace("\\/", "/"));
                    upload.put("key", "feed/" + uploads.size());
                    upload.put("token", "upload-token");
                    uploads.add(upload);
                }
                data.put("qiniu", uploads);
            } else if ("/v2/api/feed".equals(path) && "POST(PUT)".equals(method)) {
                // V2MoodUploadManger.onUploadComplete registers the feed: V2MoodUploadCompleteEntity.
                data = new LinkedHashMap<>();
                data.put("feedId", String.valueOf(params.get("transactionId")));
                data.put("cover", "feed/0");
            } else if ("/v2/api/feed".equals(path) && "GET".equals(method)) {
                // MoodData.moodDetail: BaseMoodInfo needs a feedId, a createTime and a user.
                data = new LinkedHashMap<>();
                data.put("feedId", String.valueOf(params.get("feedId")));
                data.put("createTime", System.currentTimeMillis() / 1000);
                data.put("type", 3);
                data.put("user", visitor(1));
            } else if ("/v2/api/feed/sing/chorus".equals(path)) {
                // ChorusMoodRecordActivity.requestChorusSing: ChorusSingEntity of the feed asked for.
                String feedId = String.valueOf(params.get("feedId"));
                Map<String, Object> original = new LinkedHashMap<>();
                original.put("url", "/chorus/" + feedId + "/original");
                original.put("md5", "0");
                Map<String, Object> chorus = new LinkedHashMap<>();
                chorus.put("begin", 0);
                chorus.put("end", 30000);
                chorus.put("smoothTime", 0);
                chorus.put("original", original);
                chorus.put("firstFeedId", feedId);
                chorus.put("parentFeedId", feedId);
                data = new LinkedHashMap<>();
                data.put("chorus", chorus);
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
            // A test may make the next reply of a path an error envelope (see failNext).
            Object[] failure = FAIL_NEXT.remove(path);
            if (failure == null && "/v3/api/room/gifts".equals(path)) {
                // VoiceChatRoomModel.requestSendGift: the users here have no coins (gold 0, see
                // /api/product/gold), so every gift of the catalog is refused as not enough coins
                failure = new Object[]{130002, "not enough coins"};
            }
            envelope.put("errno", failure == null ? 0 : failure[0]);
            envelope.put("error", failure == null ? "" : failure[1]);
            RawJson answer = ANSWER_NEXT.remove(path);
            envelope.put("data", answer != null ? answer : data);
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
        } else if (value instanceof RawJson) {
            sb.append(((RawJson) value).json());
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
