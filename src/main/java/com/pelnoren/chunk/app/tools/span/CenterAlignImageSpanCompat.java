package com.pelnoren.chunk.app.tools.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * An image span drawn centred on the text line, on every API level (ImageSpan.ALIGN_CENTER only
 * exists from API 29). The line grows when the image is taller than the text.
 */
public class CenterAlignImageSpanCompat extends ImageSpan {

    public CenterAlignImageSpanCompat(@NonNull Context context, @NonNull Bitmap bitmap) {
        super(context, bitmap);
    }

    public CenterAlignImageSpanCompat(@NonNull Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int imageHeight = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.descent - fontMetrics.ascent;
            if (imageHeight > fontHeight) {
                int centre = fontMetrics.ascent + fontHeight / 2;
                fm.ascent = fm.top = centre - imageHeight / 2;
                fm.descent = fm.bottom = centre + (imageHeight - imageHeight / 2);
            } else {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
                fm.top = fontMetrics.top;
                fm.bottom = fontMetrics.bottom;
            }
        }
        return drawable.getBounds().right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Middle of the text between ascent and descent, relative to the baseline y.
        int centreY = y + (metrics.descent + metrics.ascent) / 2;
        canvas.save();
        canvas.translate(x, centreY - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
