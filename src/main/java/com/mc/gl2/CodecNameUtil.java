/*
 * Returns a MediaCodec's name, "null" when the codec or its name is null, and a fixed marker
 * string when getName throws.
 */
package com.mc.gl2;

import android.media.MediaCodec;

public class CodecNameUtil {
    public static String getCodecName(MediaCodec codec) {
        String name = null;

        if (codec != null) {
            name = "getNamException";
            try {
                name = codec.getName();
            } catch (Exception e) {

            }
        }
        return name != null ? name : "null";
    }
}
