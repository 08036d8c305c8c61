/*
 * Builds round, badge-style bitmaps. compositeBitmap fills a circle of the given color across a
 * square box. It then draws the source on top, cut to a circle by toRoundBitmap and inset by
 * padding. toRoundBitmap crops the source to a square and masks it to a circle with SRC_IN
 * blending. Any Exception or Error while drawing is swallowed, so the caller still gets the box,
 * possibly showing only the colored circle.
 */
package com.pelnoren.chunk.app.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageGuessSongTopicResultUtil {
    /**
     * The circle's center and radius use integer halves, so boxSize 101 gives center 50 and radius
     * 50. The result is always a boxSize square, and a null source leaves only the colored circle.
     */
    public static Bitmap compositeBitmap(Bitmap sourceBitmap, int boxSize, int padding,int color) {
        Bitmap bitmap = Bitmap.createBitmap(boxSize, boxSize, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(boxSize / 2, boxSize / 2, boxSize / 2, paint);
            canvas.save();
            if(sourceBitmap != null) {
                Bitmap newSourceBitmap = toRoundBitmap(sourceBitmap);
                Rect srcRect = new Rect();
                RectF dstRect = new RectF();
                srcRect.left = 0;
                srcRect.right = newSourceBitmap.getWidth();
                srcRect.top = 0;
                srcRect.bottom = newSourceBitmap.getHeight();
                // The destination is the box shrunk by padding on every side. For example, boxSize
                // 100 and padding 10 give 10..90, an 80-pixel square that the round source is
                // scaled into.
                dstRect.left = padding;
                dstRect.right = boxSize - dstRect.left;
                dstRect.top = dstRect.left;
                dstRect.bottom = dstRect.right;
                Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setAntiAlias(true);//抗锯齿
                backgroundPaint.setFilterBitmap(true);
                canvas.drawBitmap(newSourceBitmap, srcRect, dstRect, backgroundPaint);
                canvas.save();
            }
            canvas.restore();
        } catch (Error e){
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // 图片宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 圆角半径
        float roundPx;
        // 源图裁剪区域的左右边
        float left;
        float right;
        // 正方形的边长
        float edge;
        // 取最短边做边长，宽大于高时取中间部分
        if (width <= height) {
            roundPx = width / 2;
            right = width;
            left = 0;
            edge = right;
        } else {
            roundPx = height / 2;
            left = (width - height) / 2;
            edge = height;
            right = width - left;
            width = height;
        }
        // 构建一个bitmap
        Bitmap backgroundBmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        // new一个Canvas，在backgroundBmp上画图
        Canvas canvas = new Canvas(backgroundBmp);
        Paint paint = new Paint();
        final Rect src = new Rect((int) left, 0, (int) right, (int) edge);
        final Rect dst = new Rect(0, 0, (int) edge, (int) edge);
        RectF rect = new RectF(dst);

        // 设置边缘光滑，去掉锯齿
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so pixels outside the circle stay transparent after
        // SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // 通过制定的rect画一个圆角矩形，当圆角X轴方向的半径等于Y轴方向的半径时，
        // 且都等于rect高度的一半，即画出圆
        canvas.drawRoundRect(rect, roundPx, roundPx, paint);
        // 设置当两个图形相交时的模式，SRC_IN为取SRC图形相交的部分，多余的将被去掉
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // canvas将bitmap画在backgroundBmp上
        canvas.drawBitmap(bitmap, src, dst, paint);
        return backgroundBmp;
    }
}
