package com.pelnoren.chunk.app.utils;

import android.text.TextUtils;

/**
 * Comparisons of dotted version names such as "2.7.10".
 */
public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Whether the version is lower than 2.8.0; null when it is no dotted version of numbers.
     */
    public static Boolean isL_2_8_0(String version) {
        Integer compared = compare(version, "2.8.0");
        return compared == null ? null : compared < 0;
    }

    /**
     * Negative, zero or positive as version is lower than, equal to or higher than other,
     * comparing number by number (a missing number counts as 0); null when either is unreadable.
     */
    private static Integer compare(String version, String other) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(other)) {
            return null;
        }
        String[] a = version.trim().split("\\.");
        String[] b = other.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                long x = i < a.length ? Long.parseLong(a[i]) : 0;
                long y = i < b.length ? Long.parseLong(b[i]) : 0;
                if (x != y) {
                    return x < y ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return 0;
    }
}
