/*
 * Abstract clickable span that draws its text in a fixed color, underlined or not as chosen at
 * construction, and can carry an arbitrary tag object for callers to read back later.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.text.TextPaint;

public abstract class CustomStyleClickableSpan extends BaseClickableSpan {

    private final int linkColor;
    private final boolean hasUnderLine;
    /**
     * Mutable and null until setTag is called.
     */
    private Object tag;

    public CustomStyleClickableSpan(int linkColor, boolean hasUnderLine) {
        super();
        this.linkColor = linkColor;
        this.hasUnderLine = hasUnderLine;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The base styling is applied first so that the color and underline set below override it.
        super.updateDrawState(paint);
        paint.setColor(linkColor);
        paint.setUnderlineText(hasUnderLine);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
