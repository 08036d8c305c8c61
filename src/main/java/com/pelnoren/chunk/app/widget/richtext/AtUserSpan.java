/*
 * Span that draws its text in the color passed to the constructor with underlining turned off, on
 * top of the pressed flag from BaseClickableSpan.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.text.TextPaint;
import android.view.View;

public class AtUserSpan extends BaseClickableSpan {

    private final int linkColor;
    public AtUserSpan(int linkColor) {
        this.linkColor = linkColor;
    }

    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }

    public void onClick(View widget) {

    }
}
