/*
 * Lyric constants shared by the lyric code, plus two Context-based helpers: a dot radius of 3dp
 * converted to pixels for the current display, and the localized text shown when there are no
 * lyrics.
 */
package com.pelnoren.chunk.app.lyric.dataset;

import android.content.Context;
import android.util.TypedValue;

import com.pelnoren.party.R;

public final class NewLrcConfig {

    private NewLrcConfig() {}

    public static final int LYRIC_TYPE_WORD = 0;// 逐字歌词
    public static final int LYRIC_TYPE_LINE = 1;// 逐行歌词
    public static final int LYRIC_TYPE_TEXT = 2;// 纯文本歌词

    /**
     * -1 stands for an absent time or row index in place of a real value.
     */
    public static final int INVALID_TIME = -1;
    public static final int INVALID_ROW_INDEX = -1;
    public static final int AUTO_FEED_LINE_MAX_INDEX = 1;

    public static int getPointRadius(Context context) {
        // The float result is cast to int, which drops the fraction: at density 2.0, 3dp gives 6.0
        // and so 6 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Text drawn when there are no lyrics to show.
     */
    public static String getEmptyText(Context context) {
        return context.getString(R.string.no_lyrics);
    }
}
