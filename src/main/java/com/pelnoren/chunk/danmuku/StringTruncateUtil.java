/*
 * Cuts a string to at most maxLength characters and appends the suffix only when it cut;
 * ("abcdef", 3, "...") gives "abc...", and an empty or null input returns the suffix itself.
 */
package com.pelnoren.chunk.danmuku;

import android.text.TextUtils;

public class StringTruncateUtil {
    public static String StringTruncate(String originalStr, int maxLength, String truncateStr) {
        if(TextUtils.isEmpty(originalStr)) {
            return truncateStr;
        }
        String result = originalStr;
        final int length = originalStr.length();
        if(length > maxLength) {
            result = originalStr.substring(0, maxLength);
            if(!TextUtils.isEmpty(truncateStr))
                result = result + truncateStr;
        }
        return result;
    }
}
