/*
 * Renders the text the delegate supplies for one TEXT effect item into an ARGB_8888 bitmap the
 * size of the item's effect width and height. The bitmap is added as a FitCenter BitmapTexture to
 * the pending list shared with applyEffectConfig. The text is drawn bold and filled, cut to the
 * bitmap width with a trailing ellipsis, centred vertically, and placed left, right or centred
 * according to the requested alignment.
 */
package com.mc.effect2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.mc.effect3.EffectItem;
import com.mc.texture3.BitmapTexture;
import com.mc.texture3.GpuResource;
import com.mc.videokit.kit.animation.effect.config.ScaleMode;
import com.mc.videokit.kit.animation.effect.config.TextAlign;
import com.mc.videokit.kit.animation.effect.delegate.MCVideoEffectDelegate;

import java.util.ArrayList;

public class TextEffectDelegator implements MCVideoEffectDelegate.TextDelegator {
    public final EffectItem item;
    public final ArrayList<GpuResource> bitmaps;

    @Override
    public void delegateText(
            CharSequence text
            , TextAlign align
            , Integer colorInt) {
        // Null or empty text adds nothing, so the item contributes no texture to the filter.
        if (text != null && text.length() > 0) {
            int perfWidth = this.item.effectWidth;
            int perfHeight = this.item.effectHeight;
            // draw text //
            Bitmap image = Bitmap.createBitmap(perfWidth, perfHeight
                    , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            Rect bounds = new Rect(0, 0, perfWidth, perfHeight);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(this.item.fontSize);
            paint.setStyle(Paint.Style.FILL);
            if (colorInt != null) {
                paint.setColor(colorInt);
            } else try {
                paint.setColor(Color.parseColor(this.item.fontColor));
            } catch (Exception ignore) {
                /* no op */
            }
            paint.setFakeBoldText(true);
            // ellipsize text and calculate baseline ///
            CharSequence usedText = TextUtils.ellipsize(text, paint, perfWidth, TextUtils.TruncateAt.END);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Vertically centres the glyph box. top is negative, so a 100-pixel-high bitmap with
            // top -30 and bottom 8 gives 50 + 15 - 4 = 61.
            int baseline = bounds.centerY() - fm.top / 2 - fm.bottom / 2;
            if (align == TextAlign.LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(usedText, 0, usedText.length()
                        , bounds.left, baseline, paint);
            } else if (align == TextAlign.RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(usedText, 0, usedText.length()
                        , bounds.right, baseline, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(usedText, 0, usedText.length()
                        , bounds.centerX(), baseline, paint);
            }// collect the rendered image ///
            if (image != null && !image.isRecycled()) {
                this.bitmaps.add(new BitmapTexture(image, item, ScaleMode.FitCenter.frameworkCode));
            }
        }
    }

    public TextEffectDelegator(VideoEffectController manager, EffectItem item, ArrayList<GpuResource> pendingBitmaps) {
        this.item = item;
        this.bitmaps = pendingBitmaps;
    }
}
