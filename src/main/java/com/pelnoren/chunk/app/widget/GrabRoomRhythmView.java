/*
 * Draws a mirrored pair of light-pulse graphics, one on the left edge and one rotated 180 degrees
 * onto the right edge. Each side layers a background bitmap chosen by start(), a static line
 * bitmap and an animated light bitmap. Two default bitmaps are decoded off the UI thread on
 * attach. start() rescales all three to the measured height on a background task, then starts
 * three animators of equal duration on the UI thread. The alpha animator pulses the background and
 * drives redraws, while the two light animators only rewrite the light matrices that onDraw reads.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.party.R;

public class GrabRoomRhythmView extends View {
    private final Matrix matrixLeft = new Matrix();
    private final Matrix matrixRight = new Matrix();
    private final Matrix matrixLightLeft = new Matrix();
    private final Matrix matrixLightRight = new Matrix();
    /**
     * Alpha of mPaintBackground: rises from 0 to 255 and falls back to 0 over one duration, so
     * each start() gives a single pulse.
     */
    private final ValueAnimator mAnimPaintBackground = ValueAnimator.ofInt(0, 255, 0);
    /**
     * Vertical scale of the left light bitmap, shrinking from full height to nothing over one
     * duration.
     */
    private final ValueAnimator mAnimLightLeft = ValueAnimator.ofFloat(1f, 0f);
    private final ValueAnimator mAnimLightRight = ValueAnimator.ofFloat(1f, 0f);
    /**
     * Duration in milliseconds shared by all three animators; it is applied on each start().
     */
    private long mAnimatorDuration = 1000;
    /**
     * Zero until the first scale is applied; records the scale most recently applied.
     */
    private float lastScaleHeight;// 最后一次适配比例
    /**
     * 光的背景图
     */
    private final Paint mPaintBackground = new Paint();
    /**
     * 光的线条
     */
    private final Paint mPaintBackgroundLine;
    /**
     * 控件的测量大小
     */
    private int mViewRootWidth, mViewRootHeight;
    /**
     * 默认线条动画
     */
    private Bitmap mRhythmLightWhiteBitmap;
    /**
     * 默认光效动画
     */
    private Bitmap mRhythmLightLeftBitmap;
    /**
     * 左边和右边和波动条背景
     */
    private Bitmap mRhythmLightBitmap;

    public GrabRoomRhythmView(Context context) {
        this(context, null);
    }

    public GrabRoomRhythmView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GrabRoomRhythmView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaintBackground.setAntiAlias(true);
        mPaintBackgroundLine = new Paint();
        // Each frame sets the background alpha and shows the lines at full opacity. This
        // invalidate also repaints the light matrices, because the two light listeners never
        // invalidate.
        mAnimPaintBackground.addUpdateListener(animator -> {
            int color = (Integer) animator.getAnimatedValue();
            mPaintBackground.setAlpha(color);
            mPaintBackgroundLine.setAlpha(255);
            invalidate();
        });
        mAnimPaintBackground.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the lines once the pulse finishes; while it runs, the update listener
                // keeps them at 255.
                mPaintBackgroundLine.setAlpha(0);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Scales the light bitmap to a tenth of its width and s of its height about a pivot at
        // half the light bitmap's height. The pivot x moves right as s falls. Example: white width
        // 60 and s = 0.5 give (60 - 30) / 1.5 = 20.
        mAnimLightLeft.addUpdateListener(animation -> {
            float s = (float) animation.getAnimatedValue();
            Bitmap bitmapWhite = mRhythmLightWhiteBitmap;
            Bitmap bitmapLeft = mRhythmLightLeftBitmap;
            // Until both default bitmaps exist, the matrix is left as it was, which is identity at
            // first.
            if (bitmapWhite != null && bitmapLeft != null) {
                int mBitmapWidth = bitmapWhite.getWidth();
                int mBitmapHeight = bitmapLeft.getHeight() >> 1;
                float offsetWidth = (mBitmapWidth - mBitmapWidth * s) / 1.5f;
                matrixLightLeft.setScale(.1f, s, offsetWidth, mBitmapHeight);
            }
        });
        mAnimLightRight.addUpdateListener(animation -> {
            Bitmap bitmapWhite = mRhythmLightWhiteBitmap;
            Bitmap bitmapLeft = mRhythmLightLeftBitmap;
            if (bitmapWhite != null && bitmapLeft != null) {
                float s = (float) animation.getAnimatedValue();
                int mBitmapWidth = bitmapWhite.getWidth();
                int mBitmapHeight = bitmapLeft.getHeight() >> 1;
                // Mirrors the left pivot. It starts at the view width plus half the white width
                // and moves left by the same amount as the left pivot moves right. Example: view
                // width 400, white width 60 and s = 0.5 give 400 + 30 - 20 = 410.
                float offsetWidth = mViewRootWidth + (bitmapWhite.getWidth() >> 1) - (mBitmapWidth - mBitmapWidth * s) / 1.5f;
                matrixLightRight.setScale(.1f, s, offsetWidth, mBitmapHeight);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        int mWidth = getPaddingStart() + getPaddingEnd();
        int mHeight = (int) (getPaddingTop() + getPaddingBottom() + .5f);
        // Unless both axes are exact positive sizes, each axis is resolved on its own. An exact
        // size is used, AT_MOST is capped to the padding sum, and anything else keeps only the
        // padding. Example: AT_MOST 500 with 10 + 10 padding gives 20.
        if (specModeW != MeasureSpec.EXACTLY || specSizeW <= 0
                || specModeH != MeasureSpec.EXACTLY || specSizeH <= 0) {
            if (specModeW == MeasureSpec.EXACTLY && specSizeW > 0) {
                mWidth = specSizeW;
            } else if (specModeW == MeasureSpec.AT_MOST && specSizeW > 0) {
                mWidth = Math.min(specSizeW, mWidth);
            }
            if (specModeH == MeasureSpec.EXACTLY && specSizeH > 0) {
                mHeight = specSizeH;
            } else if (specModeH == MeasureSpec.AT_MOST && specSizeH > 0) {
                mHeight = Math.min(specSizeH, mHeight);
            }
        } else {
            mWidth = specSizeW;
            mHeight = specSizeH;
        }
        // Cached for scaling and drawing. start() scales bitmaps to mViewRootHeight, so a start()
        // before the first measure works with a height of 0.
        mViewRootWidth = mWidth;
        mViewRootHeight = mHeight;
        // Passing EXACTLY specs makes the default measurement record exactly mWidth by mHeight.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(childWidthSpec, childHeightSpec);
    }

    /**
     * 开始绘制
     */
    public void start(int resId) {
        // Decoding and scaling run on a background task. The animators are started from a nested
        // task posted to the UI thread only after all three fields are assigned. If the defaults
        // are still null here, they stay null and onDraw draws nothing.
        new Task(0, (task, taskId, params) -> {
            // Each default bitmap is scaled unless its height already matches the view height.
            mRhythmLightWhiteBitmap = adaptationBitmap(mRhythmLightWhiteBitmap);
            mRhythmLightLeftBitmap = adaptationBitmap(mRhythmLightLeftBitmap);
            // The resource bitmap is decoded fresh on every start() and is always rescaled,
            // skipping the height check.
            mRhythmLightBitmap = adaptationBitmap2(BitmapFactory.decodeResource(getResources(), resId));
            new Task(0, (uiTask, uiTaskId, uiParams) -> {
                // Cancelling first lets a repeated start() begin a fresh pulse from alpha 0.
                mAnimPaintBackground.cancel();
                mAnimPaintBackground.setDuration(mAnimatorDuration);
                mPaintBackground.setAlpha(0);
                mPaintBackgroundLine.setAlpha(0);
                mAnimPaintBackground.start();
                lightLeftAnimator();
                lightRightAnimator();
            }).postToUI();
        }).postToBackground();
    }

    /**
     * 停止绘制
     */
    public void stop() {
        // Zeroing both alphas and invalidating blanks the view at once. The bitmaps are kept for
        // the next start().
        if (mPaintBackground != null) {
            mPaintBackground.setAlpha(0);
        }
        if (mPaintBackgroundLine != null) {
            mPaintBackgroundLine.setAlpha(0);
        }
        mAnimPaintBackground.cancel();
        mAnimLightLeft.cancel();
        mAnimLightRight.cancel();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes each default only when absent. A reattach after onDetachedFromWindow cleared
        // them loads them again, while bitmaps already scaled by start() are kept.
        new Task(0, (task, taskId, params) -> {
            // 默认光效背景
            if (mRhythmLightWhiteBitmap == null) {
                mRhythmLightWhiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.atmosphere_light_line_static);
            }
            // 默认光效
            if (mRhythmLightLeftBitmap == null) {
                mRhythmLightLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.atmosphere_light_line_motional);
            }
        }).postToBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees only the two default bitmaps; the background bitmap from start() stays until
        // destroy().
        recycleBitmap();
    }

    /**
     * 动画时长
     */
    public GrabRoomRhythmView setAnimatorDuration(long animatorDuration) {
        // Takes effect at the next start(); animators already running keep their old duration.
        mAnimatorDuration = animatorDuration;
        return this;
    }

    /**
     * 左动画
     */
    private void lightLeftAnimator() {
        mAnimLightLeft.cancel();
        mAnimLightLeft.setDuration(mAnimatorDuration);
        mAnimLightLeft.start();
    }

    /**
     * 右动画
     */
    private void lightRightAnimator() {
        mAnimLightRight.cancel();
        mAnimLightRight.setDuration(mAnimatorDuration);
        mAnimLightRight.start();
    }

    /**
     * 为能显示全部的左右和波动条
     */
    private Bitmap adaptationBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Any exception while scaling returns null. Since onDraw needs all three bitmaps, it then
        // skips both sides until a later start() yields a bitmap again.
        try {
            int mBitmapHeight = bitmap.getHeight();
            int mBitmapWidth = bitmap.getWidth();
            // Example: view height 300 and a 100 x 150 bitmap give scale 2.0 and a 200 x 300 copy.
            // Width uses the same factor, so the aspect ratio is kept.
            float saceHeight = (float) mViewRootHeight / mBitmapHeight;// 高度等比例缩放
            // The bitmap is returned as it is when its height already matches the view height.
            if (mBitmapHeight == mViewRootHeight) {
                return bitmap;
            }
            // Recorded only when a rescale actually happens.
            lastScaleHeight = saceHeight;// 记录最后一次缩放比例
            Matrix matrix = new Matrix();
            matrix.postScale(saceHeight, saceHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, mBitmapWidth, mBitmapHeight, matrix, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 为能显示全部的左右和波动条
     */
    private Bitmap adaptationBitmap2(Bitmap bitmap) {
        // Same scaling as adaptationBitmap, but without the equal-height shortcut and without
        // updating lastScaleHeight. start() stores only the scaled copy.
        if (bitmap == null) {
            return null;
        }
        try {
            int mBitmapHeight = bitmap.getHeight();
            int mBitmapWidth = bitmap.getWidth();
            float saceHeight = (float) mViewRootHeight / mBitmapHeight;// 高度等比例缩放
            Matrix matrix = new Matrix();
            matrix.postScale(saceHeight, saceHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, mBitmapWidth, mBitmapHeight, matrix, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 左边的画
     */
    private void onDrawLeft(Canvas canvas) {
        Bitmap bitmapRhythm = mRhythmLightBitmap;
        Bitmap bitmapWhite = mRhythmLightWhiteBitmap;
        Bitmap bitmapLeft = mRhythmLightLeftBitmap;
        if (bitmapRhythm == null || bitmapWhite == null || bitmapLeft == null) {
            return;
        }
        // start() already scaled this bitmap to the view height, so this factor is normally close
        // to 1. It differs when the view height changes after start().
        int mBitmapHeight = bitmapRhythm.getHeight();
        matrixLeft.reset();
        float saceHeight = (float) mViewRootHeight / mBitmapHeight;// 高度等比例缩放
        matrixLeft.postScale(saceHeight, saceHeight);
        canvas.drawBitmap(mRhythmLightBitmap, matrixLeft, mPaintBackground);// 画自身的底部图
        // The white line bitmap shares matrixLeft, so it is scaled by the background bitmap's
        // factor, not by its own height.
        canvas.drawBitmap(bitmapWhite, matrixLeft, mPaintBackgroundLine);// 画左边线条的图
        // Uses the matrix last set by mAnimLightLeft, with the same line alpha as the white
        // bitmap.
        canvas.drawBitmap(bitmapLeft, matrixLightLeft, mPaintBackgroundLine);// 画光的图
    }

    /**
     * 右边的画
     */
    private void onDrawRight(Canvas canvas) {
        Bitmap bitmapRhythm = mRhythmLightBitmap;
        Bitmap bitmapWhite = mRhythmLightWhiteBitmap;
        Bitmap bitmapLeft = mRhythmLightLeftBitmap;
        if (bitmapRhythm == null || bitmapWhite == null || bitmapLeft == null) {
            return;
        }
        int mBitmapHeight = bitmapRhythm.getHeight();
        int mBitmapWidth = mRhythmLightBitmap.getWidth();
        float scaleWidth = (float) mViewRootHeight / mBitmapHeight;// 高度等比例缩放
        matrixRight.reset();
        matrixRight.postScale(scaleWidth, scaleWidth);
        // Scaled size of the background bitmap. Rotating 180 degrees about its centre and shifting
        // by the view width minus this width mirrors it flush against the right edge. Example: a
        // 100 x 300 bitmap in a 400-wide view at scale 1 is shifted by 300.
        int width = (int) (mBitmapWidth * scaleWidth);
        int height = (int) (mBitmapHeight * scaleWidth);
        matrixRight.postRotate(180f, width >> 1, height >> 1);
        matrixRight.postTranslate(mViewRootWidth - width, 0);
        canvas.drawBitmap(mRhythmLightBitmap, matrixRight, mPaintBackground);// 画自身的底部图
        // The white bitmap shares matrixRight, so it is rotated and shifted together with the
        // background.
        canvas.drawBitmap(bitmapWhite, matrixRight, mPaintBackgroundLine);// 画右边线条的图
        canvas.drawBitmap(bitmapLeft, matrixLightRight, mPaintBackgroundLine);// 画光的图
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Left is drawn before right, so where the two overlap the right side paints on top.
        onDrawLeft(canvas);// 画左边
        onDrawRight(canvas);// 画右边
    }

    /**
     * 回收数据
     */
    private void recycleBitmap() {
        // Clears the fields after recycling, so drawing and the light listeners skip these bitmaps
        // and the next attach decodes them again.
        if (mRhythmLightWhiteBitmap != null && !mRhythmLightWhiteBitmap.isRecycled()) {
            mRhythmLightWhiteBitmap.recycle();
        }
        mRhythmLightWhiteBitmap = null;
        if (mRhythmLightLeftBitmap != null && !mRhythmLightLeftBitmap.isRecycled()) {
            mRhythmLightLeftBitmap.recycle();
        }
        mRhythmLightLeftBitmap = null;
    }

    /**
     * 销毁实例对象
     */
    public void destroy() {
        // Also frees the bitmap from start() and stops all animators. Nothing draws again until
        // the view is reattached and start() is called.
        recycleBitmap();
        if (mRhythmLightBitmap != null && !mRhythmLightBitmap.isRecycled()) {
            mRhythmLightBitmap.recycle();
        }
        mRhythmLightBitmap = null;
        mAnimPaintBackground.cancel();
        mAnimLightLeft.cancel();
        mAnimLightRight.cancel();
    }
}
