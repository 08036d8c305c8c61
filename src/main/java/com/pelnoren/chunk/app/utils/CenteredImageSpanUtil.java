/*
 * Builds a one-character Spannable that shows a lock icon. It uses a private ImageSpan subclass
 * that centers the drawable on the middle of the text line instead of sitting it on the baseline.
 */
package com.pelnoren.chunk.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.pelnoren.party.R;

public class CenteredImageSpanUtil {

    public static Spannable getLockSpan(Resources resources) {
        final Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.homepage_roomcard_lock);
        // The decoded bitmap is scaled to a fixed 30 by 30 pixels whatever the screen density. The
        // bounds below are set to that size because ImageSpan sizes its space from the drawable's
        // bounds.
        final Bitmap newBitmap = Bitmap.createScaledBitmap(bm, 30, 30, true);
        Drawable b = new BitmapDrawable(resources, newBitmap);
        b.setBounds(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        // U+FFFC, the object replacement character, is the single placeholder character the span
        // covers from 0 to 1.
        Spannable spannableString = new SpannableString("\uFFFC");
        spannableString.setSpan(new CenteredImageSpan(b), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    private static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();

            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            // y is the baseline, ascent is negative and descent is positive, so this is the middle
            // of the glyph box. Example: y 100, ascent -28 and descent 8 give centerY (108 + 72) /
            // 2 = 90. A 30-pixel-high drawable then gets transY 75 and spans 75 to 105, centered
            // on 90.
            int centerY = (y + metrics.descent + y + metrics.ascent) / 2;
            int transY = centerY - drawable.getBounds().bottom / 2;
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
