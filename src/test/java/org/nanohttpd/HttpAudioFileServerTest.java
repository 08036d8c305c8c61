package org.nanohttpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An accompaniment uploaded from the PC page reaches the import screen's listener as a file in its cache folder. */
@RunWith(RobolectricTestRunner.class)
public class HttpAudioFileServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadedFileLandsInTheCacheFolder() throws Exception {
        final File cacheDir = folder.newFolder("import_temp");
        final List<UploadTaskInfo> uploaded = new CopyOnWriteArrayList<>();
        HttpAudioFileServer.IExtendListener listener = new HttpAudioFileServer.IExtendListener() {
            @Override
            public void onStartException(Exception e) {
            }

            @Override
            public void onResponseHost(boolean isIpv6, String ip, int port) {
            }

            @Override
            public File getCacheDir() {
                return cacheDir;
            }

            @Override
            public boolean onImportValidParam(UploadTaskInfo info) {
                // as ImportPcAccompanyActivity accepts a valid name and singer
                info.setState(2);
                return true;
            }

            @Override
            public boolean checkValidAfterUpload(UploadTaskInfo info) {
                uploaded.add(info);
                return true;
            }
        };

        // newInstance() binds the phone's wlan address, which this host lacks: the same server
        // core is started on 127.0.0.1.
        Class<?> coreClass = Class.forName("org.nanohttpd.HttpAudioFileServer$HttpCore");
        Constructor<?> constructor = coreClass.getDeclaredConstructor(Context.class, String.class, int.class,
                HttpAudioFileServer.IExtendListener.class);
        constructor.setAccessible(true);
        NanoHTTPD core = (NanoHTTPD) constructor.newInstance(RuntimeEnvironment.getApplication(), "127.0.0.1", 0, listener);
        core.start();
        try {
            byte[] audio = new byte[64 * 1024];
            for (int i = 0; i < audio.length; i++) {
                audio[i] = (byte) (i * 31);
            }
            String boundary = "----partyBoundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String[] field : new String[][]{{"name", "Moon Song"}, {"singer", "Lin"}, {"lyric", "la la"}}) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                        + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"moon.mp3\"\r\n"
                    + "Content-Type: audio/mpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(audio);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + core.getListeningPort() + "/upload").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
            String reply;
            try (InputStream in = connection.getInputStream()) {
                reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }

            assertEquals("{\"errno\":\"0\"}", reply);
            assertEquals(1, uploaded.size());
            UploadTaskInfo info = uploaded.get(0);
            assertEquals("Moon Song", info.getName());
            assertEquals("Lin", info.getSinger());
            assertEquals(cacheDir, info.getFile().getParentFile());
            assertArrayEquals(audio, Files.readAllBytes(info.getFile().toPath()));
        } finally {
            core.stop();
        }
    }
}
