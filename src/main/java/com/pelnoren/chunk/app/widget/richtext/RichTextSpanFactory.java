/*
 * Turns text into spannables by packing its flags into a style bitmask and passing the text, span
 * size, link color and forced font color to RichTextManager.replace. getInstance hands out one
 * shared instance, so setters called on it affect every user of that instance; other instances can
 * be created directly.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.text.Spannable;

import com.pelnoren.chunk.PelnoRenApplication;

public class RichTextSpanFactory extends Spannable.Factory {
    private final boolean hasFontParseBold;
    private static final RichTextSpanFactory ins = new RichTextSpanFactory();
    private boolean hasLinkClickable = true;
    private boolean hasLinkUnderLine;
    private boolean hasFontHighlight = false;
    private boolean hasFontParseSize = false;
    private int mSpanSize;
    private int linkColor;
    private boolean forceFontColorEnabled;
    private int forceFontColor;

    public RichTextSpanFactory() {
        hasFontParseBold = true;
    }

    public static Spannable.Factory getInstance() {
        return ins;
    }

    public Spannable newSpannable(CharSequence source) {

        // Bits: 1 clickable links, 2 underline, 4 highlight, 8 parse size, 0x10 parse bold, 0x20
        // forced color. With the defaults only 1 and 0x10 are set, giving 0x11 (17); turning on
        // underline and forced color as well gives 0x33 (51).
        int style = 0;
        if (this.hasLinkClickable) {
            style |= 1;
        }
        if (this.hasLinkUnderLine) {
            style |= 2;
        }
        if (this.hasFontHighlight) {
            style |= 4;
        }
        if (this.hasFontParseSize) {
            style |= 8;
        }
        if (this.hasFontParseBold) {
            style |= 0x10;
        }
        if (this.forceFontColorEnabled) {
            style |= 0x20;
        }

        return RichTextManager.getInstance().replace(PelnoRenApplication.getContext(),source, mSpanSize, style,linkColor,forceFontColor);
    }

    public void setHasLinkClickable(boolean hasURLSpan) {
        this.hasLinkClickable = hasURLSpan;
    }

    public void setHasFontHighlight(boolean hasFontHighlight) {
        this.hasFontHighlight = hasFontHighlight;
    }

    public void setFontParseSize(boolean fontParseSize) {
        this.hasFontParseSize = fontParseSize;
    }

    public Spannable getEmojiSpannable(CharSequence source) {
        // Style 0 clears every flag bit, so only the span size and the colors are passed along.
        return RichTextManager.getInstance().replace(PelnoRenApplication.getContext(),source.toString(), mSpanSize, 0,linkColor,forceFontColor);
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    public void setSpanSize(int mSpanSize) {
        // Calls on the shared instance are ignored, so its span size stays at the default 0; only
        // factories created separately keep a size that is set.
        if (ins != this) {
            this.mSpanSize = mSpanSize;
        }
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public boolean isHasLinkUnderLine() {
        return hasLinkUnderLine;
    }

    public void setHasLinkUnderLine(boolean hasLinkUnderLine) {
        this.hasLinkUnderLine = hasLinkUnderLine;
    }

    public void setForceFontColor(boolean forceColorEnabled,int forceFontColor){
        this.forceFontColorEnabled = forceColorEnabled;
        this.forceFontColor = forceFontColor;
    }
}
