package com.pelnoren.chunk.danmuku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image of a fixed size drawn centred on the text line it sits in (a barrage's avatar).
 */
public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, Drawable drawable, int width, int height) {
        super(sized(drawable, width, height));
    }

    public VerticalImageSpan(Context context, Bitmap bitmap, int width, int height) {
        super(sized(new BitmapDrawable(context.getResources(), bitmap), width, height));
    }

    private static Drawable sized(Drawable drawable, int width, int height) {
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Widens the line's ascent and descent when the image is taller than the text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        int imageHeight = drawable.getBounds().height();
        if (fm != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.descent - fontMetrics.ascent;
            if (imageHeight > fontHeight) {
                int centre = fontMetrics.ascent + fontHeight / 2;
                fm.ascent = fm.top = centre - imageHeight / 2;
                fm.descent = fm.bottom = centre + imageHeight / 2;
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
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int centreY = y + (metrics.descent + metrics.ascent) / 2;
        canvas.save();
        canvas.translate(x, centreY - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
