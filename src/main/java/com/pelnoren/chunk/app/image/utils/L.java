package com.pelnoren.chunk.app.image.utils;

import android.util.Log;

/**
 * 图片加载器的日志输出
 */
public final class L {
    private static final String TAG = "ImageLoader";

    private L() {
    }

    /**
     * message is a format string for args, as in {@link String#format}.
     */
    public static void d(String message, Object... args) {
        Log.d(TAG, args.length > 0 ? String.format(message, args) : message);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
