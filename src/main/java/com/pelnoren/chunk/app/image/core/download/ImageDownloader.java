package com.pelnoren.chunk.app.image.core.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 根据图片URI获取图片数据流
 */
public interface ImageDownloader {
    /**
     * @param imageUri 图片URI, 其scheme见{@link Scheme}
     * @param extra    留给实现类的附加数据，可为null
     * @throws IODownloadException 服务器以非200状态码回应
     */
    InputStream getStream(String imageUri, Object extra) throws IOException, IODownloadException;

    /**
     * 支持的URI类型
     */
    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        /**
         * UNKNOWN for null or for a prefix not listed here. The match ignores case.
         */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        /** "/sdcard/a.png" becomes "file:///sdcard/a.png" */
        public String wrap(String path) {
            return uriPrefix + path;
        }

        /** "file:///sdcard/a.png" becomes "/sdcard/a.png" */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, uriPrefix));
            }
            return uri.substring(uriPrefix.length());
        }
    }
}
