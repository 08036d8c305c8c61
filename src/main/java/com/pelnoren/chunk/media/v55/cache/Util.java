/*
 * Provides static helpers for closing streams and copying one file to another. Both copy methods
 * call closeQuietly on every exit path to release their streams and channels. fileCopyTo streams
 * bytes through a buffer, while fileCopyQuick hands the whole length to a single FileChannel
 * transfer. Both delete any existing destination before writing and, when asked, remove a partial
 * destination on failure. The two Charset constants are package-level and are shared by other
 * classes in this package.
 */
package com.pelnoren.chunk.media.v55.cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

final class Util {
    static final Charset US_ASCII = Charset.forName("US-ASCII");
    static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Private constructor keeps the class static-only.
     */
    private Util() {
    }

    /**
     * Null is ignored. Checked exceptions thrown by close are swallowed, but a RuntimeException is
     * rethrown so that programming errors still reach the caller.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Returns false without touching dest when source is null or missing. Returns true only after
     * every byte has been written and flushed. On an IOException it closes both streams, deletes
     * dest if deleteDestOnFailed is set, and returns false; any other throwable gets the same
     * cleanup and is rethrown.
     */
    static boolean fileCopyTo(File source, File dest, boolean deleteDestOnFailed) {
        boolean result = false;
        if (source != null && source.exists()) {
            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            if (dest.exists()) {
                dest.delete();
            }
            try {
                inputStream = new FileInputStream(source);
                outputStream = new FileOutputStream(dest);
                // Copies in 32 KB chunks: a 70000-byte source is read as 32768, 32768 and 4464
                // bytes, after which read returns -1 and the loop ends.
                byte[] buffer = new byte[32768];
                while (true) {
                    int cacheSize = inputStream.read(buffer, 0, 32768);
                    if (cacheSize == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, cacheSize);
                }
                // result is set only after flush succeeds, so a failing flush still reports false.
                outputStream.flush();
                result = true;
            } catch (FileNotFoundException e) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                if (deleteDestOnFailed && dest.exists()) {
                    dest.delete();
                }
                return result;
            } catch (IOException e2) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                if (deleteDestOnFailed && dest.exists()) {
                    dest.delete();
                }
                return result;
            } catch (Throwable th) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                if (deleteDestOnFailed && dest.exists()) {
                    dest.delete();
                }
                throw th;
            }
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return result;
    }

    static boolean fileCopyQuick(File source, File dest, boolean deleteDestOnFailed) {
        boolean result = false;
        // Unlike fileCopyTo, a null dest is also rejected here and yields false.
        if (!(source == null || dest == null || !source.exists())) {
            FileInputStream sourceInStream = null;
            FileOutputStream sourceOutStream = null;
            FileChannel sourceInChannel = null;
            FileChannel sourceOutChannel = null;
            if (dest.exists()) {
                dest.delete();
            }
            try {
                sourceInStream = new FileInputStream(source);
                sourceOutStream = new FileOutputStream(dest);
                sourceInChannel = sourceInStream.getChannel();
                sourceOutChannel = sourceOutStream.getChannel();
                // transferFrom may move fewer bytes than requested, so the copy counts as a
                // success only when the returned count equals the source size. For example, 5000
                // of 5000 bytes gives true, while 4096 of 5000 leaves result false.
                long size = sourceInChannel.size();
                if (size == sourceOutChannel.transferFrom(sourceInChannel, 0, size)) {
                    result = true;
                }
            } catch (Exception e) {
                // Channels are closed before their streams; any Exception makes the method report
                // false after the optional removal of dest.
                closeQuietly(sourceInChannel);
                closeQuietly(sourceOutChannel);
                closeQuietly(sourceInStream);
                closeQuietly(sourceOutStream);
                if (deleteDestOnFailed && dest.exists()) {
                    dest.delete();
                }
                return result;
            } catch (Throwable th) {
                closeQuietly(sourceInChannel);
                closeQuietly(sourceOutChannel);
                closeQuietly(sourceInStream);
                closeQuietly(sourceOutStream);
                if (deleteDestOnFailed && dest.exists()) {
                    dest.delete();
                }
                throw th;
            }
            closeQuietly(sourceInChannel);
            closeQuietly(sourceOutChannel);
            closeQuietly(sourceInStream);
            closeQuietly(sourceOutStream);
            // A short transfer throws nothing, so in that case the partial destination is removed
            // here when deleteDestOnFailed is set.
            if (deleteDestOnFailed && !result && dest.exists()) {
                dest.delete();
            }
        }
        return result;
    }
}
