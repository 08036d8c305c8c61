// Stand-in for opencc-android's ChineseConverter (not served by Maven Central; the original converts in a native library): hands the text to the platform's ICU Traditional/Simplified transliterators, which have no regional phrase tables.
package com.opencc.android;

import android.content.Context;
import android.icu.text.Transliterator;

public class ChineseConverter {

    private static Transliterator toSimplified;
    private static Transliterator toTraditional;

    public static synchronized void init(Context context) {
        if (toSimplified == null) {
            toSimplified = Transliterator.getInstance("Traditional-Simplified");
            toTraditional = Transliterator.getInstance("Simplified-Traditional");
        }
    }

    /** The original keeps dictionary files in app storage; this stand-in keeps none. */
    public static void clearDictDataFolder(Context context) {
    }

    public static String convert(String text, ConversionType type, Context context) {
        if (text == null || text.isEmpty() || type == null) {
            return text;
        }
        init(context);
        switch (type) {
            case T2S:
            case HK2S:
            case TW2SP:
                return toSimplified.transliterate(text);
            default:
                return toTraditional.transliterate(text);
        }
    }
}
