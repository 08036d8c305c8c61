package org.nanohttpd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A small image the web page posts for sharing reaches the listener as a written file. */
@RunWith(RobolectricTestRunner.class)
public class LocalHttpFormServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void smallUploadedFileIsWrittenToDisk() throws Exception {
        final File shareDir = folder.newFolder("share_image");
        final List<byte[]> received = new CopyOnWriteArrayList<>();
        LocalHttpFormServer.IExtendListener listener = new LocalHttpFormServer.IExtendListener() {
            @Override
            public void onStartServerFailed(Exception e) {
            }

            @Override
            public void onStartServerSucceed(boolean isIpv6, String hostName, int port) {
            }

            @Override
            public File provideDownloadDirectory() {
                return shareDir;
            }

            @Override
            public boolean isRequestValid(HashMap<String, String> headers, HashMap<String, String> params,
                                          HashMap<String, LocalHttpFormServer.FormUploadedFile> files) {
                LocalHttpFormServer.FormUploadedFile file = files.get("file");
                try {
                    // as AbsJsBridgeWebPresenter renames the stored file into the share image
                    received.add(Files.readAllBytes(file.file.toPath()));
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
        };

        // newInstance() binds a random port of the device's address: the same core runs on 127.0.0.1.
        Class<?> coreClass = Class.forName("org.nanohttpd.LocalHttpFormServer$HttpCore");
        Constructor<?> constructor = coreClass.getDeclaredConstructor(String.class, int.class, String.class,
                LocalHttpFormServer.IExtendListener.class);
        constructor.setAccessible(true);
        NanoHTTPD core = (NanoHTTPD) constructor.newInstance("127.0.0.1", 0, "/share", listener);
        core.start();
        try {
            byte[] image = new byte[2 * 1024];
            for (int i = 0; i < image.length; i++) {
                image[i] = (byte) (i * 7);
            }
            String boundary = "----shareBoundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"roomId\"\r\n\r\n1001\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(image);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + core.getListeningPort() + "/share").openConnection();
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

            assertEquals(200, connection.getResponseCode());
            assertNotNull(reply);
            assertEquals(1, received.size());
            assertArrayEquals(image, received.get(0));
        } finally {
            core.stop();
        }
    }
}
