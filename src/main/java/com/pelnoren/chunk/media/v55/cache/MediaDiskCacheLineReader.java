package com.pelnoren.chunk.media.v55.cache;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 按行读取缓存记录文件：行以 "\n" 结束（其前的 "\r" 去掉），读完最后一个完整的行后再读抛出 EOFException。
 */
final class MediaDiskCacheLineReader implements Closeable {
    private final InputStream in;
    private final Charset charset;
    private final byte[] buf = new byte[8192];
    private int pos;
    private int end;

    MediaDiskCacheLineReader(InputStream in, Charset charset) {
        this.in = in;
        this.charset = charset;
    }

    /**
     * An unterminated last line counts as the end of the file, so a record cut off by a crash is
     * not read.
     */
    String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        while (true) {
            if (pos >= end) {
                pos = 0;
                end = in.read(buf, 0, buf.length);
                if (end == -1) {
                    end = 0;
                    throw new EOFException();
                }
            }
            byte b = buf[pos++];
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length;
                if (length > 0 && bytes[length - 1] == '\r') {
                    length--;
                }
                return new String(bytes, 0, length, charset);
            }
            line.write(b);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
