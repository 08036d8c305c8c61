package com.pelnoren.chunk.app.gif.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size- and count-bounded LRU cache of files in one directory. Each key owns valueCount files named
 * after the key (the key itself when valueCount is 1, else key.index), so a file downloaded straight
 * to its key's name is taken into the cache in place. Entries are listed in a journal file; files
 * the journal does not list are never returned.
 */
final class GifDiskLruCache implements Closeable {

    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_FILE_TEMP = "journal.tmp";
    private static final String MAGIC = "com.pelnoren.chunk.GifDiskLruCache";

    private final File directory;
    private final String appVersion;
    private final int valueCount;
    private final long maxSize;
    private final int maxFileCount;

    private long size = 0;
    private int fileCount = 0;
    private boolean closed = false;
    // access-order: iteration starts at the least recently used entry
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    private final Map<String, Editor> editing = new LinkedHashMap<>();

    private GifDiskLruCache(File directory, String appVersion, int valueCount, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    /**
     * Opens the cache in directory, creating it when needed. A journal written by another version or
     * value count is discarded and the cache starts empty.
     */
    static GifDiskLruCache open(File directory, String appVersion, int valueCount, long maxSize, int maxFileCount) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (maxFileCount <= 0) {
            throw new IllegalArgumentException("maxFileCount <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs() || !directory.isDirectory()) {
            throw new IOException("cannot create cache directory " + directory);
        }
        GifDiskLruCache cache = new GifDiskLruCache(directory, appVersion, valueCount, maxSize, maxFileCount);
        cache.readJournal();
        cache.writeJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        File journal = new File(directory, JOURNAL_FILE);
        if (!journal.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journal), StandardCharsets.UTF_8))) {
            String header = reader.readLine();
            if (!(MAGIC + " " + appVersion + " " + valueCount).equals(header)) {
                return;
            }
            String line;
            while ((line = reader.readLine()) != null) {
                int space = line.lastIndexOf(' ');
                if (space <= 0) {
                    continue;
                }
                String key = line.substring(0, space);
                long length;
                try {
                    length = Long.parseLong(line.substring(space + 1));
                } catch (NumberFormatException e) {
                    continue;
                }
                // an entry whose files have gone missing is dropped
                if (filesExist(key)) {
                    entries.put(key, length);
                    size += length;
                    fileCount += valueCount;
                }
            }
        }
    }

    private void writeJournal() throws IOException {
        File temp = new File(directory, JOURNAL_FILE_TEMP);
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8))) {
            writer.write(MAGIC + " " + appVersion + " " + valueCount + "\n");
            for (Map.Entry<String, Long> entry : entries.entrySet()) {
                writer.write(entry.getKey() + " " + entry.getValue() + "\n");
            }
        }
        File journal = new File(directory, JOURNAL_FILE);
        if (journal.exists() && !journal.delete() || !temp.renameTo(journal)) {
            throw new IOException("cannot write journal in " + directory);
        }
    }

    private boolean filesExist(String key) {
        for (int i = 0; i < valueCount; i++) {
            if (!getEntryFile(key, i).exists()) {
                return false;
            }
        }
        return true;
    }

    private File getEntryFile(String key, int index) {
        return new File(directory, valueCount == 1 ? key : key + "." + index);
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    File getDirectory() {
        return directory;
    }

    long getMaxSize() {
        return maxSize;
    }

    int getMaxFileCount() {
        return maxFileCount;
    }

    /**
     * Returns a snapshot of the entry for key, or null when key is not cached.
     */
    synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        if (entries.get(key) == null) {
            return null;
        }
        if (!filesExist(key)) {
            remove(key);
            return null;
        }
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = getEntryFile(key, i);
        }
        return new Snapshot(files);
    }

    /**
     * Returns an editor for key, or null when another edit of key is in progress.
     */
    synchronized Editor edit(String key) {
        checkNotClosed();
        if (editing.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editing.put(key, editor);
        return editor;
    }

    /**
     * Drops the entry for key and deletes its files; false when key was not cached.
     */
    synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Long length = entries.remove(key);
        if (length == null) {
            return false;
        }
        deleteEntryFiles(key);
        size -= length;
        fileCount -= valueCount;
        writeJournal();
        return true;
    }

    private void deleteEntryFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            File file = getEntryFile(key, i);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        editing.remove(editor.key);
        if (!success) {
            return;
        }
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            if (editor.written[i] == null) {
                throw new IllegalStateException("edit of " + editor.key + " did not set value " + i);
            }
            length += getEntryFile(editor.key, i).length();
        }
        Long old = entries.put(editor.key, length);
        if (old != null) {
            size -= old;
        } else {
            fileCount += valueCount;
        }
        size += length;
        trimToSize();
        writeJournal();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> iterator = entries.entrySet().iterator();
        while ((size > maxSize || fileCount > maxFileCount) && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            deleteEntryFiles(eldest.getKey());
            size -= eldest.getValue();
            fileCount -= valueCount;
            iterator.remove();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        editing.clear();
        writeJournal();
        closed = true;
    }

    /**
     * Closes the cache and deletes every file in its directory.
     */
    synchronized void delete() throws IOException {
        closed = true;
        editing.clear();
        entries.clear();
        size = 0;
        fileCount = 0;
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + directory);
        }
        for (File file : files) {
            if (file.isFile() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    /** The files of one entry as they were when get() was called. */
    static final class Snapshot implements Closeable {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        File getFile(int index) {
            return files[index];
        }

        @Override
        public void close() {
        }
    }

    /** Sets the values of one entry; ends with commit() or abort(). */
    final class Editor {
        private final String key;
        private final File[] written = new File[valueCount];

        private Editor(String key) {
            this.key = key;
        }

        /**
         * Takes file as value 0 of the entry: a file already at the entry's name is kept in place,
         * any other is copied there. False when file is missing or empty.
         */
        boolean check(File file) throws IOException {
            if (file == null || !file.isFile() || file.length() == 0) {
                return false;
            }
            File target = getEntryFile(key, 0);
            if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            written[0] = target;
            return true;
        }

        void commit() throws IOException {
            completeEdit(this, true);
        }

        void abort() throws IOException {
            completeEdit(this, false);
        }
    }
}
