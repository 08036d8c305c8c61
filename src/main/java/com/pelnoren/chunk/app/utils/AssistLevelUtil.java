/*
 * Maps a grade letter to its avatar grade drawable. Input is upper-cased in the English locale, so
 * "ss" matches "SS". Null, empty or unknown grades all fall back to the C drawable.
 */
package com.pelnoren.chunk.app.utils;

import com.pelnoren.party.R;

import java.util.Locale;

/**
 *  段位对应的图片资源转化
 */

public class AssistLevelUtil {
    public static int getLevelResId(String level) {
        level = level == null ? "" : level.toUpperCase(Locale.ENGLISH);
        switch (level) {
            case "C":
                return R.drawable.avatar_currency_grade_c;
            case "B":
                return R.drawable.avatar_currency_grade_b;
            case "A":
                return R.drawable.avatar_currency_grade_a;
            case "S":
                return R.drawable.avatar_currency_grade_s;
            case "SS":
                return R.drawable.avatar_currency_grade_ss;
            default:
                return R.drawable.avatar_currency_grade_c;
        }
    }
}
