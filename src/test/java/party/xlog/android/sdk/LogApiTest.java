package party.xlog.android.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.log.EventStore;
import app.logger.DeviceInfo;
import party.xlog.android.sdk.data.DataContentProvider;

/**
 * The event pipeline as the app drives it: LogApi.init with a LogApiOption, then LogApi.ins().log.
 * The collector is a server on 127.0.0.1 started here; the log provider is registered under the
 * authority LogUris uses. A plain Application keeps the app's own start-up out of these runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogApiTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final Queue<Integer> replyCodes = new ConcurrentLinkedQueue<>();
    private HttpServer collector;
    private Application app;
    private Uri eventsUri;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        String authority = app.getPackageName() + ".LogProviderAuth";
        Robolectric.setupContentProvider(DataContentProvider.class, authority);
        eventsUri = Uri.parse("content://" + authority + "/events");

        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/api/app/event", exchange -> {
            received.add(readAll(exchange.getRequestBody()));
            Integer code = replyCodes.poll();
            byte[] reply = "{\"errno\":0}".getBytes(UTF_8);
            exchange.sendResponseHeaders(code == null ? 200 : code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        collector.start();
        // Clients are kept per application context for the process; each test is a fresh start.
        LogApi.getInstances().clear();
    }

    @After
    public void tearDown() {
        collector.stop(0);
    }

    @Test
    public void loggedEventIsStoredThenSentToCollector() throws Exception {
        start();
        LogApi.ins().log(Event.BUSINESS, "{\"page\":\"home\"}");

        String body = received.poll(10, SECONDS);
        assertNotNull("collector got no batch", body);
        JSONObject batch = new JSONObject(body);
        assertEquals("party", batch.getString("service"));
        JSONObject event = batch.getJSONArray("events").getJSONObject(0);
        assertEquals("business", event.getString("event"));
        assertEquals("home", event.getJSONObject("details").getString("page"));
        assertStoredEventsBecome(0);
    }

    @Test
    public void failedSendKeepsEventForNextTry() throws Exception {
        replyCodes.add(500);
        start();
        LogApi.ins().log(Event.LOGIN, "{\"step\":\"first\"}");
        assertNotNull("collector got no batch", received.poll(10, SECONDS));
        assertStoredEventsBecome(1);

        LogApi.ins().log(Event.LOGIN, "{\"step\":\"second\"}");
        String body = received.poll(10, SECONDS);
        assertNotNull("the kept event was not sent again", body);
        JSONArray events = new JSONObject(body).getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("first", events.getJSONObject(0).getJSONObject("details").getString("step"));
        assertStoredEventsBecome(0);
    }

    @Test
    public void deviceIdStaysTheSameAcrossRestarts() {
        start();
        String deviceId = DeviceInfo.INSTANCE.getDeviceId();
        LogApi.getInstances().clear();
        start();

        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, DeviceInfo.INSTANCE.getDeviceId());
    }

    @Test
    public void blankLastRowStillClosesTheBatch() throws Exception {
        start();
        ContentValues row = new ContentValues();
        row.put("data", "{\"page\":\"home\"}");
        row.put("time", 1L);
        app.getContentResolver().insert(eventsUri, row);
        row.put("data", "");
        row.put("time", 2L);
        app.getContentResolver().insert(eventsUri, row);

        String[] batch = new EventStore(app).queryIds(eventsUri, 5);
        assertEquals(1, new JSONObject(batch[1]).getJSONArray("events").length());
    }

    private void start() {
        LogApi.init(app, new LogApiOption.Builder("http://127.0.0.1:" + collector.getAddress().getPort())
                .withAppKey("party")
                .withLog(false)
                .build());
    }

    private void assertStoredEventsBecome(int expected) throws InterruptedException {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            Thread.sleep(100);
            try (Cursor cursor = app.getContentResolver().query(eventsUri, null, null, null, null)) {
                count = cursor == null ? -1 : cursor.getCount();
            }
        }
        assertEquals(expected, count);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
