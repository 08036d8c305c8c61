package com.pelnoren.http.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A download resumed from a partial file, against a plain server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HcDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] content = new byte[3000];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 13);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A server that ignores Range answers 200 with the whole file.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fullReplyToRangeRequestCompletesTheFile() throws Exception {
        File target = new File(folder.getRoot(), "pack.zip");
        Files.write(target.toPath(), java.util.Arrays.copyOf(content, 1000));
        final List<String> outcome = new ArrayList<>();
        HcDownloader downloader = new HcDownloader();
        downloader.init(new HttpClientConfig());
        downloader.getBySync("http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip", target,
                new HcDownloader.IRequest() {
                    @Override
                    public void onSuccess() {
                        outcome.add("success");
                    }

                    @Override
                    public void onFail() {
                        outcome.add("fail");
                    }
                });

        assertEquals("[success]", outcome.toString());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }
}
