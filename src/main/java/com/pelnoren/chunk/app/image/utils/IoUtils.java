package com.pelnoren.chunk.app.image.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流的复制与关闭
 */
public final class IoUtils {
    public static final int BUFFER_SIZE = 32 * 1024;

    private IoUtils() {
    }

    /**
     * 复制进度监听
     */
    public interface CopyListener {
        /**
         * total is -1 when the length of the source is not known.
         *
         * @return false to stop copying
         */
        boolean onBytesCopied(int current, int total);
    }

    /**
     * Copies is to os until the end of is. Returns false if the listener stopped the copy.
     * Neither stream is closed.
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        int total = is.available();
        if (total <= 0) {
            total = -1;
        }
        int current = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
