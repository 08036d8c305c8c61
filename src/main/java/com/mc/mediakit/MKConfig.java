/*
 * Static pass-through that hands a font directory and a font-name mapping straight to
 * mobile-ffmpeg's Config.setFontDirectory.
 */
package com.mc.mediakit;

import android.content.Context;

import com.arthenica.mobileffmpeg.Config;

import java.util.Map;

public class MKConfig {

    public static void setFontDirectory(Context context,
                                     String fontDirectoryPath,
                                     Map<String, String> fontNameMapping) {
        Config.setFontDirectory(context, fontDirectoryPath, fontNameMapping);
    }

}
