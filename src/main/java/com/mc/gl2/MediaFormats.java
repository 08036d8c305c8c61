/*
 * Reads an int or string from a MediaFormat and falls back to the given default when the format is
 * null, the key is absent, or the getter throws.
 */
package com.mc.gl2;

import android.media.MediaFormat;

public final class MediaFormats {

    public static int getIntOrDefault(MediaFormat mediaFormat, String key, int defValue) {
        int value = defValue;
        if (mediaFormat != null) {
            if (mediaFormat.containsKey(key)) {
                try {
                    value = mediaFormat.getInteger(key);
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    public static String getStringOrDefault(MediaFormat mediaFormat, String key, String defValue) {
        String value = defValue;
        if (mediaFormat != null) {
            if (mediaFormat.containsKey(key)) {
                try {
                    value = mediaFormat.getString(key);
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

}
