/*
 * Immutable holder pairing a percent with its display text and a drawable resource id.
 */
package com.pelnoren.chunk.controller.activity.mood;

public class MoodRecordProportion {
    public final int percent;
    public final String text;
    public final int drawableRes;

    public MoodRecordProportion(final int percent, final String text, final int drawableRes) {
        this.percent = percent;
        this.text = text;
        this.drawableRes = drawableRes;
    }
}
