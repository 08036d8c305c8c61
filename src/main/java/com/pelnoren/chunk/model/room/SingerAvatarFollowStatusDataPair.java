/*
 * Groups the count, text and three drawables that a singer avatar view shows as one immutable
 * value.
 */
package com.pelnoren.chunk.model.room;

import android.graphics.drawable.Drawable;

/**
 * <p>
 *   集中表示歌手控件上显示的关注人数和字符串的所有控件数据
 * </p>
 */

public class SingerAvatarFollowStatusDataPair {
    public final int count;
    public final String text;
    public final Drawable textImage;
    public final Drawable cornerMark;
    public final Drawable bubbleBg;

    /**
     * Stores the references given. Any of the drawables or the text may be null if the caller
     * passes null.
     */
    public SingerAvatarFollowStatusDataPair (final int count, final String text, final Drawable textImage, final Drawable cornerMark, final Drawable bubbleBg) {
        this.count = count;
        this.text = text;
        this.textImage = textImage;
        this.cornerMark = cornerMark;
        this.bubbleBg = bubbleBg;
    }
}
