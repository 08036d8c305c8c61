/*
 * Renders a targetWidth by targetHeight cover in layers. A diagonal three-color gradient fills the
 * canvas. The cover image is scaled to full height and center-cropped into the left half, and the
 * photo is scaled to a third of the width and centered in the right half. A translucent black wash
 * dims everything, and a MoodCoverView laid out at the same size draws the nickname, title and
 * style over it. Both input bitmaps are recycled along the way, so callers must not use them
 * afterward. Drawing failures are swallowed and the partly drawn bitmap is returned.
 */
package com.pelnoren.chunk.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.widget.MoodCoverView;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;

public class ImageSynthesisUtil {

    /**
     * 合成歌曲封面
     *
     * @param nickName        用户昵称
     * @param moodDraftName   歌曲名称
     * @param coverStyleIndex 封面样式
     * @param coverBitmap     封面图片
     * @param photoBitmap     用户头像
     * @return 合成图片
     */
    public static Bitmap compositeBitmap(Context context, int targetWidth, int targetHeight, String nickName, String moodDraftName, int coverStyleIndex, Bitmap coverBitmap, Bitmap photoBitmap) {
        // Both inputs are required; a missing one yields null before any bitmap is allocated.
        if (coverBitmap == null || photoBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            //cover
            int coverHeight = coverBitmap.getHeight();
            int[] mColors = {0xFF3E464E, 0xFF4F3E3E, 0xFF1F121A};// 背景的颜色渐变
            float[] mPositions = {0f, 0.6f, 1f};// 背景颜色渐变的位置
            Shader mShader = new LinearGradient(0, 0, targetWidth, targetHeight, mColors, mPositions, Shader.TileMode.CLAMP);
            paint.setShader(mShader);
            canvas.drawRect(new Rect(0, 0, targetWidth, targetHeight), paint);

            int coverWidth = targetWidth / 2;
            Bitmap scaledCoverBitmap = bitMapScale(coverBitmap, (targetHeight * 1.0f) / coverHeight);
            // Example: a 720x1280 target and a 1000x500 cover scale by 2.56 to 2560x1280, and
            // coverWidth is 360, so the crop starts at x 1100. A scaled cover narrower than 360
            // makes createBitmap throw, and the catch leaves just the gradient.
            int targetLeft = (scaledCoverBitmap.getWidth() - coverWidth) / 2;
            Bitmap newCoverBitmap = Bitmap.createBitmap(scaledCoverBitmap, targetLeft, 0, coverWidth, scaledCoverBitmap.getHeight());
            BitmapUtil.recycleBitmap(coverBitmap);
            BitmapUtil.recycleBitmap(scaledCoverBitmap);

            //hear
            int hearWidth = photoBitmap.getWidth();
            float v = (targetWidth * 1.0f) * 0.33333334f;
            float hearRate = v / hearWidth;
            Bitmap scaledPhotoBitmap = bitMapScale(photoBitmap, hearRate);
            int hearTop = targetHeight / 2 - (scaledPhotoBitmap.getHeight() / 2);
            // With width 720 the photo is scaled to 240 wide and placed at x 360 + (360 - 240) / 2
            // = 420, centering it in the right half.
            int hearLeft = targetWidth / 2 + (targetWidth / 2 - scaledPhotoBitmap.getWidth()) / 2;
            // The original photo is recycled only when scaling produced a different bitmap, since
            // otherwise it is the one still to be drawn.
            if (scaledPhotoBitmap != photoBitmap) {
                BitmapUtil.recycleBitmap(photoBitmap);
            }

            canvas.drawBitmap(newCoverBitmap, 0, 0, null);
            canvas.drawBitmap(scaledPhotoBitmap, hearLeft, hearTop, null);
            BitmapUtil.recycleBitmap(newCoverBitmap);
            BitmapUtil.recycleBitmap(scaledPhotoBitmap);
            canvas.drawColor(0x4c000000);

            MoodCoverView coverView = new MoodCoverView(context);
            coverView.setVideoSize(targetWidth, targetHeight);
            // The view is measured and laid out by hand at exactly the target size, so draw() can
            // render it onto this canvas without the view being attached to a window.
            coverView.measure(View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(targetHeight, View.MeasureSpec.EXACTLY));
            coverView.layout(0,0,coverView.getMeasuredWidth(),coverView.getMeasuredHeight());
            coverView.setShowGuideText(false);
            coverView.setCoverAlpha(1.0f);
            coverView.setNickname(nickName);
            coverView.setTitle(moodDraftName);
            coverView.setStyle(MoodCoverStyle.StaticParams.look(coverStyleIndex));
            coverView.setIgnoreMongolia(true);//处理封面蒙屏问题
            coverView.draw(canvas);
            canvas.save();
            canvas.restore();
        } catch (Error e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap bitMapScale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);//长和宽放大缩小的比例
        // A recycled bitmap cannot be copied, so it is returned unscaled; otherwise a new filtered
        // copy is created.
        if (bitmap.isRecycled()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
