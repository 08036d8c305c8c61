/*
 * Keeps a disk cache of media files, keyed by short lowercase keys, with each entry also tagged by
 * a media type and id, and limits it by age and by file count. An access-ordered in-memory map of
 * entries mirrors a text journal named snapshot: a four-line header, then one CLEAN or TEMP line
 * per entry giving state, key, type, id, length and progress. open() reads and checks that
 * journal, drops entries left unfinished, and then either appends to it or rewrites it. Data is
 * downloaded into key.tmp while its length and progress are held on the entry. Committing through
 * the entry's Editor copies the data to key.hcc and appends a CLEAN line. Trimming by age and by
 * file count runs on one background thread under the cache's lock, and most lookups and edits
 * throw IllegalStateException until a journal writer exists.
 */
package com.pelnoren.chunk.media.v55.cache;

import android.text.TextUtils;

import com.pelnoren.chunk.media.v55.MediaType;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 多媒体缓存
 *
 */
class MediaDiskLruCache {
    // 日志文件
    private static final String    SNAPSHOT_FILE      = "snapshot";
    /**
     * Journal rewrites are written here first and then renamed over snapshot, so a half-written
     * rewrite never replaces the live journal.
     */
    private final        String    SNAPSHOT_FILE_TEMP = "snapshot.tmp";
    // 日志文件备份
    private static final String    SNAPSHOT_FILE_BACKUP = "snapshot.bak";
    /**
     * Keys may only use lowercase letters, digits, underscore and hyphen, 1 to 64 characters;
     * "abc_1" passes and "Abc" does not.
     */
    private final        Pattern LEGAL_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,64}");
    /**
     * First header line of the journal; readSnapshot rejects any journal whose first line differs.
     */
    private final        String    MAGIC              = "pelnoren.io.DiskLruCache";
    /**
     * Line prefix for an entry whose data has been committed to its .hcc file.
     */
    private final        String CLEAN = "CLEAN";
    /**
     * Line prefix for an entry that still has an open Editor, meaning its download was not
     * committed.
     */
    private final        String TEMP  = "TEMP";
    private final        String VERSION = "1.1";

    /**
     * The third constructor argument, true, makes every get() move the entry to the end, so
     * iteration runs from least to most recently accessed.
     */
    private final LinkedHashMap<String, Entry>    lruEntries = new LinkedHashMap<>(0, 0.75f, true);     //用于存储 Entry 对象的列表
    /**
     * Built in the constructor with a core size of 0, at most 1 thread and an unbounded queue, so
     * queued cleanups run one after another on a single thread that exits after 60 s idle.
     */
    private final ThreadPoolExecutor              executorService;  //用于执行缓存清理操作的线程池
    //用于实现对缓存的淘汰策略完成清理操作
    private final CleanupCallable                 cleanupCallable = new CleanupCallable();

    /**
     * Zero means no entry age is known yet; otherwise it is a millisecond timestamp that
     * journalRebuildRequired compares against maxLifeCycle.
     */
    private long    minCacheLastModified = 0;    // 当前缓存中修改时间最小值

    // 缓存最大生命周期
    private final long maxLifeCycle;

    private final File    directory;   //缓存路径
    private final File    journalFile; //日志文件，记录缓存条目
    private final File    journalFileTmp;
    // 日志文件备份
    private final File    journalFileBackup;
    private final String  appVersion; //版本号

    /**
     * Sum of the lengths of committed entries: journal lengths on open, the copied .hcc length on
     * each commit, less each removed entry's length.
     */
    private long  size                = 0;//当前总存储大小
    // 当前文件数量
    private int fileCount;
    // 最大文件数
    private final int  maxFileCount;
    /**
     * Handed out and incremented by each successful commit.
     */
    private long  nextSequenceNumber  = 0;
    /**
     * Journal lines that no longer match a live entry. It is set on read to lines minus entries,
     * grows by one on each completeEdit, and is reset to 0 after each rebuild.
     */
    private int                   redundantOpCount;
    /**
     * Opened in append mode over snapshot, so each completeEdit adds a line instead of rewriting
     * the file.
     */
    private Writer                journalWriter; //日志写操作Writer，写cache操作

    /**
     * Only computes the three journal paths and stores limits; no file is touched until open()
     * reads or rebuilds the journal.
     */
    private MediaDiskLruCache(File directory, String appVersion, long maxLifeCycle, int maxFileCount) {
        executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Worker threads are numbered from 1 by the shared counter and run at maximum
                // priority.
                Thread t = new Thread(r, "pa-media-cache-l-" + mCount.getAndIncrement());
                t.setPriority(Thread.MAX_PRIORITY);
                return t;
            }
        });
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, SNAPSHOT_FILE);
        this.journalFileTmp = new File(directory, SNAPSHOT_FILE_TEMP);
        this.journalFileBackup = new File(directory, SNAPSHOT_FILE_BACKUP);
        this.maxLifeCycle = maxLifeCycle;
        this.maxFileCount = maxFileCount;
    }

    /**
     * Opens the cache in {@code directory}, creating a cache if none exists
     * there.
     *
     * @param directory              缓存文件目录
     * @param appVersion             Application version
     * @param maxLifeCycle             Value maximum lifeCycle
     * @param maxFileCount     The maximum number of files
     * @throws IllegalArgumentException if {@code appVersion} is null, or {@code maxLifeCycle} or {@code maxFileCount} is &lt;= 0
     * @throws IOException              if reading or writing the cache directory fails
     */
    public static MediaDiskLruCache open(File directory, String appVersion, long maxLifeCycle, int maxFileCount) throws IOException {
        // Argument checks come before any file work, so a bad limit fails without touching the
        // directory.
        if (appVersion == null)
            throw new IllegalArgumentException("appVersion is null");

        if (maxLifeCycle <= 0)
            throw new IllegalArgumentException("cacheMaxLifeCycle <= 0");

        if (maxFileCount <= 0)
            throw new IllegalArgumentException("cacheMaxFileCount <= 0");

        // prefer to pick up where we left off
        File backupFile = new File(directory, SNAPSHOT_FILE_BACKUP);   // snapshot.bak 日志文件备份
        // A leftover snapshot.bak means a rebuildJournal was interrupted between its renames; the
        // live journal wins if it exists, otherwise the backup becomes the journal.
        if (backupFile.exists()) {  //如果存在这个日志文件的备份
            File journalFile = new File(directory, SNAPSHOT_FILE); //拿到原来的snapshot文件
            if (journalFile.exists()) {
                backupFile.delete(); //如果有原来的文件，删除备份文件，继续使用原来的文件
            } else {
                fileRenameTo(backupFile, journalFile, false); //没有的话，将备份的重命名为原来的
            }
        }
        // This first instance only tries to reuse the existing journal; on any IOException its
        // files are wiped and a second instance starts empty.
        MediaDiskLruCache cache = new MediaDiskLruCache(directory, appVersion, maxLifeCycle, maxFileCount);
        if (cache.journalFile.exists()) { //看看日志文件是否存在，存在的话，表示非第一次使用
            try {
                boolean snapshotValid = cache.readSnapshot(); //读取snapshot文件，并将所有key添加到内存中
                // Returns false when any TEMP entry was dropped, so the journal is rewritten to
                // omit those lines.
                boolean entriesKept = cache.processSnapshot();
                if (snapshotValid && entriesKept) {
                    //以追加方式打开日志文件
                    cache.journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cache.journalFile, true), Util.US_ASCII));
                } else {
                    cache.rebuildJournal();//存在无效记录，重建Journal日志
                }
                // The reuse path returns here, so the .tmp sweep below runs only for a fresh or
                // wiped cache.
                return cache;
            } catch (IOException journalIsCorrupt) {
                //如果读取日志文件异常,那么删除当前缓存目录所有文件
                cache.delete();
            }
        }
        //创建缓冲目录，并且重建cache
        directory.mkdirs();
        // A new instance is needed because the failed one may already hold entries, size and
        // counts read from the corrupt journal.
        cache = new MediaDiskLruCache(directory, appVersion, maxLifeCycle, maxFileCount);
        cache.rebuildJournal();
        //清除遗留的 .tmp 文件
        if (directory.exists() && directory.canRead() && directory.canWrite()) {
            // Leftover downloads from a wiped or first-time cache have no entry to resume, so
            // every non-directory .tmp file directly in the directory is deleted.
            File[] files = directory.listFiles(new TempCacheFileFilter());
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
        return cache;
    }

    /**
     * 删除已存在的文件
     *
     * @param file 文件
     * @throws IOException
     */
    private static void fileDeleteIfExists(File file) throws IOException {
        // A missing file is not an error; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new IOException();
        }
    }

    /**
     * 重命名文件
     *
     * @param fromFile   原文件
     * @param toFile     目标文件
     * @param deleteDest 是否删除目标文件
     * @throws IOException
     */
    private static void fileRenameTo(File fromFile, File toFile, boolean deleteDest) throws IOException {
        // With deleteDest true an existing target is removed first, so the rename can replace it.
        if (deleteDest) {
            fileDeleteIfExists(toFile);
        }
        // File.renameTo reports failure by returning false, which is turned into an IOException
        // here.
        if (!fromFile.renameTo(toFile)) {
            throw new IOException();
        }
    }

    /**
     * 是否需要重建Journal日志
     *
     * @return
     */
    private boolean journalRebuildRequired() {
        // True once there are at least 1000 stale lines and no fewer than the live entries, for
        // example 1200 stale against 800 entries.
        final boolean earlyReturn = (redundantOpCount >= 1000 && redundantOpCount >= lruEntries.size());
        // When that count rule does not apply and an oldest time is known, the answer is whether
        // that oldest entry is older than maxLifeCycle ms. For example, with the oldest entry 5000
        // ms old and maxLifeCycle 3000, the answer is true. If neither rule applies, the answer is
        // false.
        return !earlyReturn && minCacheLastModified > 0 ? (System.currentTimeMillis() - minCacheLastModified) > maxLifeCycle : earlyReturn;
    }

    /**
     * 校验snapshot文件是否合法，并将所有缓存记录，读取到内存中
     *
     * @return
     * @throws IOException
     */
    private boolean readSnapshot() throws IOException {
        boolean isValid = true;
        MediaDiskCacheLineReader reader = new MediaDiskCacheLineReader(new FileInputStream(journalFile), Util.US_ASCII);
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appV = reader.readLine();
            String blank = reader.readLine();
            // All four header lines must match exactly, including the app version, so changing
            // appVersion discards the whole cache through the IOException path in open().
            if (!MAGIC.equals(magic)
                    || !VERSION.equals(version)
                    || !appVersion.equals(appV)
                    || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", " + ", " + blank + "]");
            }
            int lineCount = 0;
            //读取cache记录
            try {
                // The loop ends only when reading past the last line throws EOFException. An
                // IOException from a malformed line instead propagates to open(), which wipes the
                // cache.
                while (true) {
                    String line = reader.readLine();
                    if (readSnapshotLine(line)) {
                        lineCount++;
                    } else if (isValid) {
                        // A rejected line does not stop the read; it only marks the journal for
                        // rewriting once all lines are read.
                        isValid = false;
                    }
                }
            } catch (EOFException endOfJournal) {
                // Lines counted here were accepted; subtracting the distinct entries gives how
                // many lines repeat a key, for example 10 lines for 7 keys gives 3.
                redundantOpCount = lineCount - lruEntries.size();
            }
        } finally {
            Util.closeQuietly(reader);
        }
        return isValid;
    }

    /**
     * Returns null instead of throwing when the text is not a number. An endIndex of -1 parses to
     * the end of the line, which is how the last field, progress, is read.
     */
    private Long parseLong(String line, int startIndex, int endIndex) {
        Long time = null;
        try {
            time = endIndex > -1 ? Long.parseLong(line.substring(startIndex, endIndex))
                    : Long.parseLong(line.substring(startIndex));
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Parses "STATE key type id length progress", for example "CLEAN abc 1 42 1000 1000". It
     * returns true when the line was stored as an entry. It returns false after dropping the key
     * and deleting its files when the line is not acceptable.
     */
    private boolean readSnapshotLine(String line) throws IOException {
        boolean ret = false;
        String key = null;
        String hcId = null;
        long length = 0;
        boolean isClean = false;
        long progress = 0;
        boolean isTemp = false;
        int hcType = 0;
        int firstSpace = line.indexOf(' ');
        if (firstSpace == -1) {
            throw new IOException("unexpected journal line: " + line);
        } else {
            int keyBegin = firstSpace + 1;
            int secondSpace = line.indexOf(' ', keyBegin);
            if (secondSpace == -1) {
                key = line.substring(keyBegin);
            } else {
                key = line.substring(keyBegin, secondSpace);
            }
            // The state word must be exactly the first token, so "CLEANX abc" matches neither
            // CLEAN nor TEMP.
            isClean = firstSpace == CLEAN.length() && line.startsWith(CLEAN);
            isTemp = firstSpace == TEMP.length() && line.startsWith(TEMP);
            if (!TextUtils.isEmpty(key) && (isClean || isTemp)) {
                int typeBegin = secondSpace + 1;
                int thirdSpace = line.indexOf(' ', typeBegin);
                if (thirdSpace > -1) {
                    try {
                        hcType = Integer.parseInt(line.substring(typeBegin, thirdSpace));
                    } catch (NumberFormatException e) {
                        throw new IOException("unexpected journal line: " + line);
                    }
                }
                // Only types that MediaType.verify accepts go on to the id, length and progress
                // fields; any other type rejects the line.
                if (MediaType.verify(hcType)) {
                    int hcIdBegin = thirdSpace + 1;
                    int hcIdSpace = line.indexOf(' ', hcIdBegin);
                    if (hcIdSpace > -1) {
                        hcId = line.substring(hcIdBegin, hcIdSpace);
                    }
                    if (!TextUtils.isEmpty(hcId)) {
                        int lengthBegin = hcIdSpace + 1;
                        int lengthSpace = line.indexOf(' ', lengthBegin);

                        if (lengthSpace > -1) {
                            // If length is missing or not numeric, both length and progress stay
                            // 0, which the checks below treat as a rejected line.
                            Long len = parseLong(line, lengthBegin, lengthSpace);
                            if (len != null) {
                                length = len;
                                int begin = lengthSpace + 1;
                                int end = line.indexOf(' ', begin);
                                Long pro = parseLong(line, begin, end);
                                progress = pro != null ? pro : 0;
                            }
                        }
                        if (isClean) {
                            // A CLEAN line is accepted only when the download was complete: "1000
                            // 1000" passes, while "1000 500" and "0 0" leave ret false.
                            if (length != 0 && progress != 0 && length == progress) {
                                //满足条件
                                ret = true;
                            } else if (length == 0 || progress == 0) {
                                ret = false;
                            }
                        } else if (isTemp) {
                            // A TEMP line needs a known non-zero length; its progress may be
                            // anything.
                            if (length == 0) {
                                ret = false;
                            } else {
                                ret = true;
                            }
                        }
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
            // Removing the key here also discards an entry that an earlier line for the same key
            // had already created.
            if (!ret && !TextUtils.isEmpty(key)) {
                lruEntries.remove(key);
                delete(key);
                return false;
            }
            try {
                readSnapshotLineToEntry(key, hcType, hcId, secondSpace, isClean, length, progress, isTemp);
                return true;
            } catch (DataStructureException e) {
                throw new IOException("unexpected journal line: " + line, e.getCause());
            }
        }
    }

    /**
     * Repeated lines for the same key update one Entry, so the last line read decides its state,
     * length and progress.
     */
    private void readSnapshotLineToEntry(String key, int hcType, String hcId, int secondSpace, boolean isClean, long length,
            long progress, boolean isTemp) throws IOException {
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key, hcType, hcId, directory);
            lruEntries.put(key, entry);
        }
        // CLEAN records become readable entries, and any .tmp file left for them is removed. TEMP
        // records are accepted whatever follows the key. Any other combination is a structural
        // error.
        if (secondSpace != -1 && isClean) {
            entry.readable = true;
            entry.currentEditor = null;
            entry.setHcSubContent(length, progress);
            long lastModified = entry.lastModified();
            // minCacheLastModified keeps the oldest .hcc modification time seen while reading, for
            // example 300 after files stamped 500 and 300.
            if (lastModified > 0 && (minCacheLastModified == 0 || lastModified < minCacheLastModified)) {
                minCacheLastModified = lastModified;
            }
            fileDeleteIfExists(entry.getTempFile());
        } else if (isTemp) {
            entry.currentEditor = new Editor(entry, this);
            entry.setHcSubContent(length, progress);
        } else {
            throw new DataStructureException();
        }

    }

    /**
     * A .tmp journal left by an interrupted rebuild is stale and removed first.
     */
    private boolean processSnapshot() throws IOException {
        fileDeleteIfExists(journalFileTmp);

        boolean needRebuild = true;
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            // Committed entries are counted into size and fileCount; entries still holding an
            // Editor came from TEMP lines, which cannot be resumed after a restart, so their files
            // and map entries are removed.
            if (entry.currentEditor == null) {
                size += entry.length;
                fileCount++;
                continue;
            }
            entry.currentEditor = null;
            fileDeleteIfExists(entry.getCompleteFile());
            fileDeleteIfExists(entry.getTempFile());
            i.remove();
            if (needRebuild) {
                needRebuild = false;
            }
        }
        // True when no entry had to be dropped; open() rewrites the journal when this is false.
        return needRebuild;
    }

    /**
     * Writes the full journal from the in-memory map to snapshot.tmp, then swaps it in. The old
     * journal is kept as snapshot.bak until the new one is in place, so open() can recover from a
     * crash between the two renames.
     */
    private void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }

        File f = new File(journalFileTmp.getAbsolutePath());
        if (!f.exists()) {
            f.createNewFile();
        }
        // Not opened in append mode, so the temporary journal always starts empty.
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), Util.US_ASCII));
        try {
            writer.write(MAGIC);
            writer.write("\n");
            writer.write(VERSION);
            writer.write("\n");
            writer.write(appVersion);
            writer.write("\n");
            writer.write("\n");
            // Entries are written in map order, least recently accessed first, with TEMP for those
            // holding an Editor.
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor != null) {
                    writer.write(TEMP + " " + entry.getHcKey() + " " + entry.getHcSubContent() + "\n");
                } else {
                    writer.write(CLEAN + " " + entry.getHcKey() + " " + entry.getHcSubContent() + "\n");
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            writer.close();
        }

        if (journalFile.exists()) {
            //将 snapshot文件，命名为snapshot.bak
            fileRenameTo(journalFile, journalFileBackup, true);
        }

        //重建后的日志文件，snapshot.tmp改名为 snapshot
        fileRenameTo(journalFileTmp, journalFile, false);
        //删除snapshot.bak
        journalFileBackup.delete();

        //赋值给顶层
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), Util.US_ASCII));
    }

    /**
     * 删除最后修改时间早于 minCacheLastModified 的条目，并将其更新为其余条目中最早的修改时间
     * @throws IOException
     */
    private void trimToLifeCycle() throws IOException {
        // The loop removes every entry whose .hcc time is earlier than minCacheLastModified, and
        // among the rest keeps the smallest time as the new minimum. Example: minimum 100 and
        // entries stamped 90, 150 and 120; 90 is removed, 150 then 120 are kept, and the minimum
        // becomes 120.
        if (minCacheLastModified < 0) {
            return;
        }
        long lastModifyTime = 0;
        // Iterates a copy because remove() deletes from lruEntries and would otherwise break the
        // live iterator.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry != null) {
                long modify = entry.lastModified();
                if (modify > 0) {
                    if (modify < minCacheLastModified) {
                        remove(entry.getKey());
                        continue;
                    } else if (lastModifyTime != 0 && lastModifyTime <= modify) {
                        continue;
                    }
                    lastModifyTime = modify;
                }
            }
        }
        if (lastModifyTime > 0) {
            minCacheLastModified = lastModifyTime;
        }
    }
    
    private void trimToFileCount() throws IOException {
        // The head of the access-ordered map is the least recently used entry, so it is evicted
        // first until the count fits. Entries under edit are passed over by remove().
        Iterator<Entry> it = new ArrayList<>(lruEntries.values()).iterator();
        while (fileCount > maxFileCount && it.hasNext()) {
            Entry toEvict = it.next();
            remove(toEvict.getKey());
        }
    }

    /**
     * Returns true both when the key is unknown and when the entry is being edited, so the result
     * does not say whether anything was deleted.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return true;
        }
        File file = entry.getCompleteFile();
        if (file.exists() && !file.delete()) {
            throw new IOException("failed to delete " + file);
        }
        // size and fileCount are reduced before the journal rewrite so the counts match the map it
        // is built from.
        size -= entry.length;
        fileCount--;
        entry.length = 0;
        entry.progress = 0;
        lruEntries.remove(key);
        // The journal is rewritten without the key, so its old CLEAN line is not read back on the
        // next open.
        rebuildJournal();
        redundantOpCount = 0;
        // A cleanup is still scheduled when the age rule asks for one.
        if (journalRebuildRequired()) {
            executorService.submit(cleanupCallable);
        }
        return true;
    }

    /**
     * 处理editor置空
     *
     * @param editor
     * @param success
     * @return
     * @throws IOException
     */
    private synchronized boolean completeEdit(Editor editor, boolean success) throws IOException {
        // Only the Editor currently attached to the entry may finish it; a stale Editor throws.
        Entry entry = editor.entry;
        boolean ret = false;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }

        // 首次创建条目时，必须已写入临时文件
        if (success && !entry.readable) {
            // written is true when the Editor was made while the entry was not yet readable; a new
            // entry without that, or without a .tmp file, is aborted.
            if (!editor.written) {
                editor.abort();
                throw new IllegalStateException("Newly created entry didn't create value");
            } else {
                File f = entry.getTempFile();
                if (!f.exists()) {
                    return editor.abort();
                }
            }
        }
        Boolean isCopy = false;
        File f = entry.getTempFile();
        if (success) {
            if (f.exists()) {
                File copyFile = entry.getCompleteFile();
                // The .tmp file is copied to .hcc, and the entry's length is then taken from the
                // copied file, not from the value set earlier. Example: size 5000, old length 0
                // and a 1200-byte copy give size 6200 and one more file.
                isCopy = Util.fileCopyQuick(f, copyFile, true);
                if (isCopy) {
                    entry.readable = true;
                    long oldLength = entry.length;
                    long newLength = copyFile.length();
                    entry.length = newLength;
                    size = size - oldLength + newLength;
                    fileCount++;
                    ret = true;
                } else {
                    entry.readable = false;
                }
            }
        } else {
            fileDeleteIfExists(f);
        }
        redundantOpCount++;
        entry.currentEditor = null;
        // The non-short-circuit OR checks both: a successful commit, or an entry that was already
        // readable, is recorded with a CLEAN line. Otherwise the entry leaves the map and its .tmp
        // and .hcc files are deleted.
        if (entry.readable | success) {
            entry.readable = true;
            journalWriter.write(CLEAN + " " + entry.getHcKey() + " " + entry.getHcSubContent() + "\n");
            if (success) {
                entry.sequenceNumber = nextSequenceNumber++;
            }
        } else {
            lruEntries.remove(entry.hcKey);
            delete(entry.hcKey);
        }
        // Flushed on every edit so the appended line reaches the file even if the process dies
        // before the next write.
        journalWriter.flush();
        // A cleanup is queued when the count limit is exceeded or the rebuild rule holds; it runs
        // later on the executor thread under this lock.
        if (fileCount > maxFileCount || journalRebuildRequired()) {
            executorService.submit(cleanupCallable);
        }
        return ret;
    }

    /**
     * 返回缓存后文件
     *
     * @param key
     * @param hcType
     * @param hcId
     * @return
     */
    synchronized File getCleanFile(String key, int hcType, String hcId) {
        checkNotClosed();

        //首先判断是从缓存中获取，还是从内存中判断
        Entry entry = null;
        File file = null;
        // A key lookup also marks the entry as recently used, because of the access-ordered map.
        if (!TextUtils.isEmpty(key)) {
            validateKey(key);
            entry = lruEntries.get(key);
            if (entry != null && entry.readable) {
                file = entry.getCompleteFile();
            }
        }
        // The type and id scan runs only when no entry exists for the key. An unreadable entry
        // found by key returns null without the scan.
        if (entry == null && file == null) {
            //按key未找到时，遍历所有数据 根据mediaType mediaId 获取值，如果有直接返回
            for (Entry temp : lruEntries.values()) {
                // The first entry with the same id and type ends the scan; null is returned if
                // that entry has not been committed yet.
                if (temp != null && TextUtils.equals(temp.getHcId(), hcId) && temp.getHcType() == hcType) {
                    entry = temp;
                    if (entry.readable) {
                        file = entry.getCompleteFile();
                    }
                    break;
                }
            }
        }
        return file;
    }

    /**
     * 获取实体
     *
     * @param key 索引key
     * @param hcType 内容类型
     * @param hcId 内容ID
     * @param create 没有的时候是否创建
     * @return
     */
    private synchronized Entry getItem(String key, int hcType, String hcId, boolean create){
        checkNotClosed();
        Entry entry = null;
        // An empty key means a search by type and id, which never creates an entry.
        if (TextUtils.isEmpty(key)) {
            //遍历所有数据 根据mediaType mediaId 获取值
            Entry temp = null;
            for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
                temp = i.next();
                if (temp != null && TextUtils.equals(temp.getHcId(), hcId) && temp.getHcType() == hcType) {
                    entry = temp;
                    break;
                }
            }
        } else {
            validateKey(key);
            entry = lruEntries.get(key);
            // A newly created entry gets an Editor at once, so it counts as a download in progress
            // and is written as TEMP until it is committed.
            if (entry == null && create) {
                Entry newEntry = new Entry(key, hcType, hcId, directory);
                newEntry.currentEditor = new Editor(newEntry, this);
                lruEntries.put(key, newEntry);
                entry = newEntry;
            }
        }
        return entry;
    }

    /**
     * 获取临时缓存文件
     *
     * @param key
     * @param hcType
     * @param hcId
     * @param create
     * @return
     */
    synchronized File getTempFile(String key, int hcType, String hcId, boolean create){
        // Returns the path of key.tmp whether or not that file exists yet; null only when no entry
        // is found or created.
        Entry entry = getItem(key, hcType, hcId, create);
        return entry != null ? entry.getTempFile() : null;
    }

    /**
     * 获取进度
     *
     * @param key
     * @param hcType
     * @param hcId
     * @return
     */
    protected synchronized long getProgress(String key, int hcType, String hcId) {
        Entry entry = getItem(key, hcType, hcId, false);
        long ret = 0;
        if (entry != null) {
            File file = entry.getTempFile();
            // A stored progress is reported only while the .tmp file still exists, so a deleted
            // partial download resumes from 0.
            if (entry.getProgress() > 0 && file.exists()) {
                ret = entry.getProgress();
            }
        }
        return ret;
    }

    /**
     * 获取总长度
     *
     * @param key
     * @param hcType
     * @param hcId
     * @return
     */
    synchronized long getLength(String key, int hcType, String hcId) {
        Entry entry = getItem(key, hcType, hcId, false);
        return entry != null ? entry.getLength() : 0;
    }

    /**
     * 设置总长度
     *
     * @param key
     * @param hcType
     * @param hcId
     * @param length
     * @return
     */
    synchronized boolean setLength(String key, int hcType, String hcId, long length) {
        // Creates the entry when it is missing, so setting the length is what starts a new
        // download record. The value is kept in memory and reaches the journal only on commit or
        // rebuild.
        Entry entry = getItem(key, hcType, hcId, true);
        boolean ret = false;
        if (entry != null) {
            entry.setLength(length);
            ret = true;
        }
        return ret;
    }

    /**
     * 设置下载进度
     *
     * @param key
     * @param hcType
     * @param hcId
     * @param progress
     * @return
     */
    public synchronized boolean setProgress(String key, int hcType, String hcId, long progress) {
        // Unlike setLength, this never creates an entry, so progress for an unknown key is ignored
        // and false is returned.
        Entry entry = getItem(key, hcType, hcId, false);
        boolean ret = false;
        if (entry != null) {
            entry.setProgress(progress);
            ret = true;
        }
        return ret;
    }

    /**
     * 保存视频信息
     *
     * @param key
     * @param hcType
     * @param hcId
     * @return
     */
    public synchronized boolean save(String key, int hcType, String hcId) {
        Entry entry = getItem(key, hcType, hcId, false);
        // Only an entry with an open Editor can be committed; an already committed entry returns
        // false.
        return entry != null && entry.currentEditor != null ? entry.currentEditor.commit() : false;
    }

    /**
     * 文件根目录
     * @return
     */
    public File getDirectory() {
        return directory;
    }

    /**
     * 获取本地file
     * @return
     */
    File getMapFile() {
        return this.journalFile;
    }

    /**
     * Matches only a .tmp file directly inside the cache directory, comparing absolute paths
     * without regard to case.
     */
    boolean isTempFile(File file) {
        if (file != null) {
            String fileName = file.getAbsolutePath();
            if (fileName.endsWith(".tmp")) {
                File parent = file.getParentFile();
                if (parent != null && directory.getAbsolutePath().equalsIgnoreCase(parent.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 验证key值
     * @param key
     */
    private void validateKey(String key) {
        Matcher matcher = LEGAL_KEY_PATTERN.matcher(key);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("keys must match regex " + "[a-z0-9_-]{1,64}" + ": \"" + key + "\"");
        }
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Deletes every file directly in the cache directory, including the journal, without changing
     * the in-memory map; open() uses it after a corrupt journal.
     */
    private void delete(){
        synchronized (this) {
            if (directory != null && directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }

    }

    /**
     * 根据key，删除缓存文件
     * @param key
     */
    private void delete(String key) {
        // Removes only the files on disk; size, fileCount and the map are left for the caller to
        // update.
        if (directory != null && directory.isDirectory() && !TextUtils.isEmpty(key)) {
            File tempFile = new File(directory, key + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            File file = new File(directory, key + ".hcc");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除指定内容
     *
     * @param key 内容索引键
     * @param hcType 内容类型
     * @param hcId 内容ID
     * @return 成功删除返回true,否则返回false
     */
    synchronized boolean delete(String key, int hcType, String hcId) {
        checkNotClosed();
        boolean ret = false;
        // First removes the entry named by the key, then removes at most one further entry
        // matching the type and id; the return value reflects only the key removal.
        if (!TextUtils.isEmpty(key)) {
            validateKey(key);
            Entry entry = lruEntries.get(key);
            if (entry != null) {
                try {
                    ret = remove(key);
                } catch (IOException e) {
                }
            }
        }
        Entry entry = null;
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            entry = i.next();
            if (entry != null && TextUtils.equals(entry.getHcId(), hcId) && entry.getHcType() == hcType) {
                try {
                    remove(entry.getKey());
                } catch (IOException e) {
                    return false;
                }
                // Stops right after remove(), which changes lruEntries, so the iterator is not
                // advanced over a modified map.
                break;
            }
        }
        return ret;
    }

    /**
     * Edits the values for an entry.
     */
    public static final class Editor {
        /**
         * An Editor is tied to one entry and one cache. Both commit and abort go through
         * completeEdit, which clears the entry's currentEditor.
         */
        private final Entry entry;
        private final MediaDiskLruCache        cache;
        private final boolean   written;
        private final boolean   hasErrors;

        private Editor(Entry entry, MediaDiskLruCache cache) {
            this.hasErrors = false;
            this.entry = entry;
            this.cache = cache;
            this.written = !entry.readable;
        }

        /**
         * An IOException from completeEdit is swallowed and reported as false.
         */
        public boolean commit(){
            boolean isAppent = false;
            try {
                isAppent = this.cache.completeEdit(this, true);
            } catch (IOException e) {
            }
            return isAppent;
        }

        /**
         * Called from completeEdit while the cache lock is held; the lock is reentrant, so the
         * nested completeEdit(false) call proceeds.
         */
        boolean abort(){
            boolean isAppent = false;
            try {
                isAppent = this.cache.completeEdit(this, false);
            } catch (IOException e) {
            }
            return isAppent;
        }
    }

    private final class CleanupCallable implements Callable<Void> {
        /**
         * Runs on the executor thread and takes the cache lock, so trimming never overlaps a
         * commit, lookup or removal.
         */
        @Override public Void call() throws Exception {
            synchronized (MediaDiskLruCache.this) {
                // Does nothing when no journal writer exists.
                if (journalWriter == null) {
                    return null;
                }
                // 先按生命周期清理，再按文件数量清理
                trimToLifeCycle();
                trimToFileCount();
                // remove() in the trims already rewrites the journal; this handles the case where
                // the rebuild rule still holds afterwards.
                if (journalRebuildRequired()) {
                    rebuildJournal();
                    redundantOpCount = 0;
                }
            }
            return null;
        }
    }

    /**
     * One cached media item. Its key names both files, key.tmp while downloading and key.hcc once
     * committed, and currentEditor is non-null while a download is in progress.
     */
    private static final class Entry {
        private final String hcKey;
        private final int    hcType;
        private final String hcId;

        /** Lengths of this entry's files. */
        private volatile long length;
        private volatile long progress;
        private volatile Editor currentEditor;
        private volatile boolean readable;
        /**
         * Assigned from nextSequenceNumber on each successful commit.
         */
        private volatile long sequenceNumber;
        private volatile long lastModified;
        private final   File   directory;   // 缓存文件目录

        Entry(String hcKey, int mediaType, String mediaId, File directory) {
            this.lastModified = 0;
            this.length = 0;
            this.progress = 0;
            this.readable = false;
            this.hcKey = hcKey;
            this.hcType = mediaType;
            this.hcId = mediaId;
            this.directory = directory;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }

        String getHcKey() {
            // Forms the "key type id" middle of a journal line, matching the field order
            // readSnapshotLine parses.
            return hcKey + " " + hcType + " " + hcId;
        }

        public String getKey() {
            return hcKey;
        }

        String getHcSubContent() {
            // Forms the "length progress" tail of a journal line.
            return String.valueOf(length) + " " + progress;
        }

        File getCompleteFile() {
            return new File(directory, hcKey + ".hcc");
        }

        File getTempFile() {
            return new File(directory, hcKey + ".tmp");
        }

        long lastModified() {
            // Reads the .hcc file's modification time once and caches it. While the file is absent
            // it stays 0, which callers treat as unknown age.
            if (lastModified == 0){
                File file = getCompleteFile();
                if (file.exists()) {
                    lastModified = file.lastModified();
                }
            }
            return lastModified;
        }

        void setHcSubContent(long len, long pro) {
            length = len;
            progress = pro;
        }

        String getHcId() {
            return hcId;
        }

        int getHcType() {
            return hcType;
        }
    }

    /**
     * Accepts non-directory names ending in .tmp; open() uses it to clear leftover downloads.
     */
    static final class TempCacheFileFilter implements FileFilter {

        @Override public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            } else {
                String name = pathname.getName();
                return name.endsWith(".tmp");
            }
        }
    }

    /**
     * Thrown by readSnapshotLineToEntry for a line that is neither CLEAN with a field after the
     * key nor TEMP; readSnapshotLine rethrows it as an IOException.
     */
    static class DataStructureException extends IOException {

    }
}
