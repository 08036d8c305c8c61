package com.pelnoren.chunk.app.image;

import android.net.Uri;

import java.util.Locale;

/**
 * 图片URL的判断
 */
public class ImageUtil {

    /**
     * True when the URL's path ends in ".gif", ignoring case and any query, e.g.
     * "https://a/b.GIF?x=1". Null or empty is false.
     */
    public static boolean isGif(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }
}
