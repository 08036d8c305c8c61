/*
 * Contract for a text layout: size and column-count queries, whether each dimension wraps its
 * content, relayout with new text or settings, drawing, and a highlighted selection range with its
 * colour.
 */
package com.pelnoren.chunk.app.widget.textview.vector;

import android.graphics.Canvas;
import android.text.TextPaint;

interface TextLayout {

    int getWidth();

    int getHeight();

    int getLineCount();

    boolean isWidthWrap();

    boolean isHeightWrap();

    void replaceWith(CharSequence text);

    void replaceWith(CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxColumns, int columnPadding, int rowPadding, boolean isRtl);

    void draw(Canvas canvas);

    void setSelection(int startIndex, int endIndex, int color);
}
