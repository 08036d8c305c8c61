/*
 * Maps a whole file read-only into memory and preloads its pages, closing the channel and the file
 * on both success and failure.
 */
package com.mc.gl2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public final class MappedFiles {

    public static ByteBuffer mapFile(File file) throws IOException {
        RandomAccessFile raf = null;
        FileChannel fileChannel = null;
        try {
            long fileSize = file.length();
            // FileChannel.map cannot map more than Integer.MAX_VALUE bytes, and empty files are
            // rejected as well.
            if (fileSize > 2147483647L) {
                throw new IOException("File too large to map into memory");
            } else if (fileSize == 0) {
                throw new IOException("File unsuitable for memory mapping");
            }
            raf = new RandomAccessFile(file, "r");
            fileChannel = raf.getChannel();
            MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0L, fileSize);
            // load asks the OS to bring the mapped content into physical memory now rather than on
            // first access.
            byteBuffer.load();
            return byteBuffer;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
    }

    static {
        new AtomicReference<>();
    }
}
