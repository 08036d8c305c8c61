package com.pelnoren.chunk.app.gif.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A gif downloaded under its cache name is found again by its URL, also after the cache is reopened. */
@RunWith(RobolectricTestRunner.class)
public class GifDiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedGifIsFoundByUrlAfterReopen() throws Exception {
        File dir = folder.newFolder("gif");
        String url = "https://img.example/a.gif";
        GifDiskCache cache = new GifDiskCache(dir);
        assertNull(cache.get(url));

        // GifImageDownloadManager downloads straight to dir/<file name of the url>, then saves it.
        File downloaded = new File(dir, cache.getFileName(url));
        Files.write(downloaded.toPath(), "GIF89a".getBytes(StandardCharsets.US_ASCII));
        cache.save(url, downloaded);
        assertEquals(downloaded.getCanonicalPath(), cache.get(url).getCanonicalPath());
        cache.close();

        assertEquals(downloaded.getCanonicalPath(), new GifDiskCache(dir).get(url).getCanonicalPath());
    }
}
