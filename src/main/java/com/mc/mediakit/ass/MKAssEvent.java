/*
 * One ASS subtitle event holding times in seconds, text, a style name, an optional effect, a
 * position and rotations. build serializes it as a Dialogue line whose fields follow the Format
 * line that common returns.
 */
package com.mc.mediakit.ass;

import java.util.Locale;

/****** Ass.Event ******/

public class MKAssEvent {

    public float begin = 0;
    public float end = 0;
    public String text = "";
    public String style = "Default";
    /**
     * When null, the Effect field is left empty.
     */
    public MKAssEffect effect = null;

    public int px = 0;
    public int py = 0;
    public int rx = 0;
    public int ry = 0;
    public int rz = 0;

    public MKAssEvent mkCopy() {
        MKAssEvent assEvent = new MKAssEvent();
        assEvent.begin = begin;
        assEvent.end = end;
        assEvent.style = style;
        // The effect is copied through mkCopy, so changing the copy's effect leaves the original
        // untouched.
        assEvent.effect = effect != null ? effect.mkCopy() : null;
        assEvent.text = text;
        assEvent.px = px;
        assEvent.py = py;
        assEvent.rx = rx;
        assEvent.ry = ry;
        assEvent.rz = rz;

        return assEvent;
    }

    /**
     * Layer is always 0, Name empty and the margins 0000. With defaults and text "hi" this gives
     * Dialogue:0,00:00:00.00,00:00:00.00,Default,,0000,0000,0000,,hi and a newline.
     */
    public String build() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Dialogue:");
        buffer.append(0);
        buffer.append(",");
        buffer.append(getTimeString(begin));
        buffer.append(",");
        buffer.append(getTimeString(end));
        buffer.append(",");
        buffer.append(style);
        buffer.append(",,0000,0000,0000,");

        if (effect != null) {
            buffer.append(effect.build());
        }

        buffer.append(",");

        StringBuffer styleBuffer = new StringBuffer();

        // The position tag is written only if either coordinate is nonzero, so a position of (0,0)
        // cannot be written explicitly.
        if (px != 0 || py != 0) {
            styleBuffer.append(String.format(Locale.getDefault(), "\\pos(%d,%d)", px, py));
        }

        if (rx != 0) {
            styleBuffer.append("\\frx");
            styleBuffer.append(rx);
        }

        if (ry != 0) {
            styleBuffer.append("\\fry");
            styleBuffer.append(ry);
        }

        if (rz != 0) {
            styleBuffer.append("\\frz");
            styleBuffer.append(rz);
        }

        // An override block is added only when at least one tag exists; px=10, py=20, rz=15 gives
        // {\pos(10,20)\frz15} ahead of the text.
        if (styleBuffer.length() > 0) {
            buffer.append("{");
            buffer.append(styleBuffer);
            buffer.append("}");
        }

        // A null text is written as one space, so the line still ends with a Text field.
        if (text != null) {
            buffer.append(text);
        } else {
            buffer.append(" ");
        }
        buffer.append("\n");

        return buffer.toString();
    }

    /**
     * Formats a time in seconds as h:mm:ss.ss, for example 3725.5 gives 01:02:05.50. Seconds are
     * zero-padded below 10 by the width 5 in %05.2f, so 5.5 comes out as "05.50". A point is
     * always used as the decimal separator.
     */
    public String getTimeString(float second) {
        int intSecond = (int) second;
        // Hours wrap at no limit and %02d only sets a minimum width, so 360000 seconds prints as
        // 100:00:00.00.
        int hour = intSecond / 60 / 60;
        int min = intSecond % 3600 / 60;
        float sec = intSecond % 60 + (second - intSecond);

        return String.format(Locale.US, "%02d:%02d:%05.2f", hour, min, sec);
    }

    /**
     * These field names must stay in the same order as the comma-separated fields written by
     * build.
     */
    public static String common() {
        return "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n";
    }

}
