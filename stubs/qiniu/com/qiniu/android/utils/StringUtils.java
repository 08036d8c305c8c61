// Stand-in for Qiniu Android SDK 8.x's StringUtils (Maven Central serves only 7.5.2, whose API does not fit).
package com.qiniu.android.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static String toNonnullString(Object object) {
        return object == null ? "" : object.toString();
    }
}
