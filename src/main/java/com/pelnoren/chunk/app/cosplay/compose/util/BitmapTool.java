/*
 * Scales bitmaps through one shared anti-aliased, filtering Paint. calculateInSampleSize reads the
 * raw size that a BitmapFactory.Options decode pass left in outWidth and outHeight, and picks a
 * power-of-two shrink factor. resizeBitmap stretches a bitmap to an exact size and wraps the
 * result in BitmapWithTag, so the caller knows whether a new bitmap was made. The two methods
 * share only the Paint.
 */
package com.pelnoren.chunk.app.cosplay.compose.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * bitmap 编辑工具
 */

public class BitmapTool {

    /**
     * Built once per tool and reused by every resizeBitmap call; bitmap filtering smooths the
     * pixels when drawing through a scaling Matrix.
     */
    protected final Paint mPaint;

    public BitmapTool(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
    }

    /**
     * 计算bitmap应该缩小的比例
     *
     * @return 缩小的倍数
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The factor stays 1 when the image already fits on both axes. The loop also stops at once
        // when one side is larger but the other is already below its request.
        if (height > reqHeight || width > reqWidth) {

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width; the halving happens
            // after the loop.
            while ((height / inSampleSize) >= reqHeight
                    && (width / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        // The loop overshoots by one doubling, so halving gives the largest power of two that
        // keeps both sides at or above the request. Example: 4000x3000 with a 1000x750 request
        // doubles 1, 2, 4, 8. It stops when 3000/8 = 375 falls below 750, then returns 4, which
        // decodes to 1000x750.
        if(inSampleSize != 1){
            inSampleSize = inSampleSize>>1;
        }
        return  inSampleSize;
    }

    public BitmapWithTag resizeBitmap(Bitmap source, int desWidth, int desHeight){
        // Invalid input yields null rather than a wrapper, so callers must check the return before
        // reading its bitmap.
        if(source == null || source.isRecycled() || desWidth <= 0 || desHeight<= 0){
            return null;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // An exact size match returns the source itself, flagged false, so the caller can tell it
        // from a bitmap made here.
        if (sourceWidth == desWidth && sourceHeight == desHeight) {
            return new BitmapWithTag(source,false);
        }

        // Each axis scales on its own, so the aspect ratio is not kept. Example: 200x100 to
        // 100x100 gives 0.5 horizontally and 1.0 vertically.
        float scaleWidth = (desWidth * 1.0f) / sourceWidth ;
        float scaleHeight = (desHeight * 1.0f) / sourceHeight ;
        Matrix matrix = new Matrix() ;
        matrix.postScale(scaleWidth, scaleHeight) ;
        // The target is always a fresh ARGB_8888 bitmap, whatever the source's config, and the
        // scaled source is drawn onto it.
        Bitmap desBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(desBitmap);
        canvas.drawBitmap(source, matrix, mPaint);
        return new BitmapWithTag(desBitmap,true);
    }
}
