package com.mc.effectconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/** An effect file carries its config as Base64 zlib JSON between tags after the media bytes. */
@RunWith(RobolectricTestRunner.class)
public class FileConfigSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTaggedConfigAfterMediaBytes() throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput("{\"v\":1,\"name\":\"sparkle\"}".getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        byte[] buf = new byte[256];
        int n = deflater.deflate(buf);
        String payload = Base64.encodeToString(buf, 0, n, Base64.NO_WRAP);

        // 1000 bytes of media first, so the tag starts in the second 512-byte read
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[1000]);
        file.write(("yyeffectmp4json[[" + payload + "]]yyeffectmp4json").getBytes(StandardCharsets.UTF_8));
        File effect = tmp.newFile("effect.mp4");
        try (FileOutputStream out = new FileOutputStream(effect)) {
            file.writeTo(out);
        }

        JSONObject config = new FileConfigSource(effect).readConfig();
        assertEquals(1, config.getInt("v"));
        assertEquals("sparkle", config.getString("name"));

        assertNull(new FileConfigSource(tmp.newFile("plain.mp4")).readConfig());
    }

    @Test
    public void endTagSplitAcrossReadsIsFound() throws Exception {
        String payload = payload(false);
        // the start tag sits at byte 10, so its payload begins at byte 27 of the first read; the
        // end tag then starts at byte 505 (split over two reads) or at byte 512 (second read)
        for (int endAt : new int[]{505, 512}) {
            StringBuilder body = new StringBuilder("yyeffectmp4json[[").append(payload);
            while (body.length() < endAt - 10) {
                body.append('\n');
            }
            body.append("]]yyeffectmp4json");
            File effect = write("effect" + endAt + ".mp4", body.toString());

            JSONObject config = new FileConfigSource(effect).readConfig();
            assertEquals("sparkle", config.getString("name"));
        }
    }

    @Test
    public void truncatedPayloadGivesNull() throws Exception {
        File effect = write("cut.mp4", "yyeffectmp4json[[" + payload(true) + "]]yyeffectmp4json");

        JSONObject[] config = {new JSONObject()};
        Thread reader = new Thread(() -> config[0] = new FileConfigSource(effect).readConfig());
        reader.setDaemon(true);
        reader.start();
        reader.join(20000);
        assertFalse("reading the config hangs", reader.isAlive());
        assertNull(config[0]);
    }

    private static String payload(boolean truncated) {
        Deflater deflater = new Deflater();
        deflater.setInput("{\"v\":1,\"name\":\"sparkle\"}".getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        byte[] buf = new byte[256];
        int n = deflater.deflate(buf);
        return Base64.encodeToString(buf, 0, truncated ? n / 2 : n, Base64.NO_WRAP);
    }

    private File write(String name, String body) throws Exception {
        File effect = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(effect)) {
            out.write(new byte[10]);
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return effect;
    }
}
