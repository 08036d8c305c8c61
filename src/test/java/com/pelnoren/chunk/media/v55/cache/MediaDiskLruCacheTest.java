package com.pelnoren.chunk.media.v55.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaDiskLruCacheTest {

    private static final String VERSION = "3.6.0";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A download still in progress when the journal was written does not wipe the finished media. */
    @Test
    public void inProgressEntryDoesNotWipeFinishedFiles() throws Exception {
        File dir = folder.newFolder("media");
        Files.write(new File(dir, "aaa.hcc").toPath(), new byte[100]);
        Files.write(new File(dir, "bbb.tmp").toPath(), new byte[40]);
        String journal = "pelnoren.io.DiskLruCache\n1.1\n" + VERSION + "\n\n"
                + "CLEAN aaa 10 song1 100 100\n"
                + "TEMP bbb 10 song2 100 40\n";
        Files.write(new File(dir, "snapshot").toPath(), journal.getBytes(StandardCharsets.US_ASCII));

        MediaDiskLruCache cache = MediaDiskLruCache.open(dir, VERSION, 7L * 24 * 60 * 60 * 1000, 200);

        File file = cache.getCleanFile("aaa", 10, "song1");
        assertNotNull(file);
        assertTrue(file.exists());
    }

    /** Media deleted from the cache stays gone after a restart, and downloading it again keeps the new file. */
    @Test
    public void deletedEntryStaysGoneAndRedownloadSurvivesReopen() throws Exception {
        File dir = folder.newFolder("media");
        long life = 7L * 24 * 60 * 60 * 1000;
        MediaDiskLruCache cache = MediaDiskLruCache.open(dir, VERSION, life, 200);
        download(cache, "ccc");
        cache.delete("ccc", 10, "song3");

        cache = MediaDiskLruCache.open(dir, VERSION, life, 200);
        assertNull(cache.getCleanFile("ccc", 10, "song3"));

        download(cache, "ccc");
        cache.delete("ccc", 10, "song3");
        download(cache, "ccc");
        cache = MediaDiskLruCache.open(dir, VERSION, life, 200);
        File file = cache.getCleanFile("ccc", 10, "song3");
        assertNotNull(file);
        assertTrue(file.exists());
    }

    private static void download(MediaDiskLruCache cache, String key) throws Exception {
        cache.setLength(key, 10, "song3", 50);
        File tmp = cache.getTempFile(key, 10, "song3", false);
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(new byte[50]);
        }
        cache.setProgress(key, 10, "song3", 50);
        assertTrue(cache.save(key, 10, "song3"));
    }
}
