// Stand-in for the claw doll game server: the host that ServerConfig.getDollAPI() names, whose game
// socket (wss://<host>/api/portal/ws/game?roomId=..&pt=..) commands a real claw machine; it is not
// rebuilt. A plain server on 127.0.0.1 that speaks TLS with the server stand-in's certificate (the one
// the device trusts) and keeps one machine per room: a socket opened on a free machine starts a round
// ("connect" event, code 200, the round's id and end time and the player's misses); opened while
// another plays, it joins the room's queue ("connect", 201, the position). It takes the player's
// move, stop and down (claw) commands, and after a down, or when the round's time is up, sends the
// "result" event (caught or missed, the player's misses since the last catch, the queue) and ends the
// socket. The claw misses unless a test asked for a catch (catchNext); a test may have the next start
// answered with another code (failNextStart, e.g. 402: coins short). Every other request on this host
// (the doll REST calls) is passed to the server stand-in. WebSocket and TLS are NanoHTTPD's
// (nanohttpd-websocket); it prints each socket message it takes.
package com.pelnoren.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import fi.iki.elonen.NanoWSD;

public final class ClawDollGameStandIn extends NanoWSD {

    /** A round: seconds to get ready, then seconds to play before the claw goes down by itself. */
    public static final int READY_SECONDS = 3;
    public static final int PLAY_SECONDS = 30;
    /** Seconds after a result in which the player is offered the next round. */
    private static final int PRIORITY_SECONDS = 10;

    private static final AtomicReference<Object[]> FAIL_NEXT_START = new AtomicReference<>();
    private static final AtomicBoolean CATCH_NEXT = new AtomicBoolean();
    private static final List<String> COMMANDS = new CopyOnWriteArrayList<>();

    private final int restPort;
    private final Map<String, Machine> machines = new ConcurrentHashMap<>();
    /** Per player (the pt of its socket): misses since the last catch. */
    private final Map<String, Integer> misses = new ConcurrentHashMap<>();
    private final AtomicInteger lastRoundId = new AtomicInteger();
    private final AtomicInteger lastAwardId = new AtomicInteger();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ClawDollGameStandIn");
        t.setDaemon(true);
        return t;
    });

    /** One claw machine: the player of its round (null: free), and the users waiting. */
    private static final class Machine {
        String player;
        int roundId;
        long endAt;
        GameSocket socket;
        ScheduledFuture<?> timeUp;
        final List<String> queue = new ArrayList<>();
    }

    private ClawDollGameStandIn(int restPort) {
        super("127.0.0.1", 0);
        this.restPort = restPort;
    }

    /** Starts beside the server stand-in, with its key; any free port of 127.0.0.1. */
    public static ClawDollGameStandIn start(AppServerStandIn rest) throws IOException {
        ClawDollGameStandIn standIn = new ClawDollGameStandIn(rest.getPort());
        standIn.makeSecure(rest.tls().getServerSocketFactory(), null);
        // no read time-out: a game socket waits for the player's commands
        standIn.start(0, true);
        return standIn;
    }

    public int getPort() {
        return getListeningPort();
    }

    /** The next start is answered with this code and message in place of a round, once (tests' use). */
    public static void failNextStart(int code, String message) {
        FAIL_NEXT_START.set(new Object[]{code, message});
    }

    /** The next claw catches the doll (tests' use); otherwise it misses. */
    public static void catchNext() {
        CATCH_NEXT.set(true);
    }

    /** The commands taken so far, in order ("move 1", "stop", "down"). */
    public static List<String> commands() {
        return Collections.unmodifiableList(new ArrayList<>(COMMANDS));
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new GameSocket(handshake);
    }

    /** The doll REST calls: passed to the server stand-in as they came. */
    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            String query = session.getQueryParameterString();
            URL url = new URL("http://127.0.0.1:" + restPort + session.getUri() + (query == null ? "" : "?" + query));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod(session.getMethod().name());
            for (Map.Entry<String, String> h : session.getHeaders().entrySet()) {
                if (!h.getKey().matches("host|content-length|connection|remote-addr|http-client-ip")) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            String length = session.getHeaders().get("content-length");
            if (length != null && Integer.parseInt(length) > 0) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(session.getInputStream().readNBytes(Integer.parseInt(length)));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            Response.Status status = Response.Status.lookup(code);
            return newFixedLengthResponse(status == null ? Response.Status.INTERNAL_ERROR : status, c.getContentType(),
                    new ByteArrayInputStream(body), body.length);
        } catch (IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    /** A start on the socket's machine: a round, a place in the queue, or the code a test asked for. */
    private synchronized void onStart(GameSocket socket) {
        Object[] fail = FAIL_NEXT_START.getAndSet(null);
        if (fail != null) {
            JsonObject data = new JsonObject();
            if ((int) fail[0] == 489) {
                // UserBanMsg: the reason of the ban
                JsonObject ban = new JsonObject();
                ban.addProperty("reason", (String) fail[1]);
                data.add("ban", ban);
            }
            socket.replyAndEnd(event("connect", (int) fail[0], (String) fail[1], data));
            return;
        }
        Machine machine = machines.computeIfAbsent(socket.roomId, id -> new Machine());
        if (machine.player == null) {
            machine.queue.remove(socket.player);
            machine.player = socket.player;
            machine.roundId = lastRoundId.incrementAndGet();
            machine.endAt = System.currentTimeMillis() / 1000 + READY_SECONDS + PLAY_SECONDS;
            // time up: the claw goes down by itself
            machine.timeUp = timer.schedule(() -> onDown(machine, socket.player), READY_SECONDS + PLAY_SECONDS, TimeUnit.SECONDS);
        }
        if (socket.player.equals(machine.player)) {
            // StartGameMsg: the round (a player coming back gets its round again)
            machine.socket = socket;
            JsonObject round = new JsonObject();
            round.addProperty("id", machine.roundId);
            round.addProperty("endAt", machine.endAt);
            round.addProperty("missCount", misses.getOrDefault(socket.player, 0));
            JsonObject data = new JsonObject();
            data.add("round", round);
            socket.reply(event("connect", 200, "", data));
        } else {
            // QueueSuccessMsg: the place in the queue
            if (!machine.queue.contains(socket.player)) {
                machine.queue.add(socket.player);
            }
            JsonObject queue = new JsonObject();
            queue.addProperty("position", machine.queue.indexOf(socket.player) + 1);
            JsonObject data = new JsonObject();
            data.add("queue", queue);
            socket.replyAndEnd(event("connect", 201, "", data));
        }
    }

    /** The claw goes down for the player's round: the result to the player, and the machine is free. */
    private synchronized void onDown(Machine machine, String player) {
        if (!player.equals(machine.player)) {
            return;
        }
        machine.timeUp.cancel(false);
        machine.player = null;
        boolean caught = CATCH_NEXT.getAndSet(false);
        int missCount = caught ? 0 : misses.getOrDefault(player, 0) + 1;
        misses.put(player, missCount);
        // GameResultMsg: the grab's result, the misses, the queue; the player is off the machine
        JsonObject data = new JsonObject();
        data.addProperty("result", caught ? 1 : 0);
        data.addProperty("missCount", missCount);
        data.addProperty("isPromise", 0);
        data.addProperty("promiseCount", 0);
        data.addProperty("off", 1);
        data.addProperty("queueTotal", machine.queue.size());
        data.addProperty("priorityAt", System.currentTimeMillis() / 1000 + PRIORITY_SECONDS);
        if (caught) {
            JsonObject award = new JsonObject();
            award.addProperty("playAwardId", lastAwardId.incrementAndGet());
            data.add("playAward", award);
        }
        GameSocket socket = machine.socket;
        machine.socket = null;
        if (socket != null) {
            socket.replyAndEnd(event("result", 200, "", data));
        }
    }

    private synchronized void onCommand(GameSocket socket, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String command = message.get("command").getAsString();
        JsonObject params = message.getAsJsonObject("params");
        COMMANDS.add("move".equals(command) ? command + " " + params.get("direction").getAsInt() : command);
        Machine machine = machines.get(socket.roomId);
        if ("down".equals(command) && machine != null) {
            onDown(machine, socket.player);
        }
    }

    private static String event(String event, int code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        JsonObject pack = new JsonObject();
        pack.addProperty("event", event);
        pack.add("data", body);
        return pack.toString();
    }

    /** A player's game socket on a room's machine. */
    private final class GameSocket extends WebSocket {
        final String roomId;
        /** The player, told apart by the token it gave (pt), which is not read. */
        final String player;

        GameSocket(IHTTPSession handshake) {
            super(handshake);
            roomId = String.valueOf(handshake.getParms().get("roomId"));
            player = String.valueOf(handshake.getParms().get("pt"));
        }

        @Override
        protected void onOpen() {
            System.out.println("[ClawDollGameStandIn] start in room " + roomId);
            onStart(this);
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            System.out.println("[ClawDollGameStandIn] room " + roomId + ": " + frame.getTextPayload());
            onCommand(this, frame.getTextPayload());
        }

        void reply(String text) {
            try {
                System.out.println("[ClawDollGameStandIn] sends " + text);
                send(text);
            } catch (IOException e) {
                System.out.println("[ClawDollGameStandIn] " + e);
            }
        }

        /** The last message of the socket: sent, then the socket is closed. */
        void replyAndEnd(String text) {
            reply(text);
            try {
                close(WebSocketFrame.CloseCode.NormalClosure, "", false);
            } catch (IOException e) {
                System.out.println("[ClawDollGameStandIn] " + e);
            }
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
        }
    }
}
