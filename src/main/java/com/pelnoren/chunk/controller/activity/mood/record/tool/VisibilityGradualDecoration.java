package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;

import com.pelnoren.chunk.app.widget.VolumeView;

/**
 * 以中间位置为核心区，两端逐渐模糊
 */
public class VisibilityGradualDecoration implements VolumeView.DrawDecoration {

    /**
     * Fades both edges of a centered band mWidth wide: for width 400 the band's outer 100 pixels
     * on each side fade and the middle 200 pixels stay visible.
     */
    private final float mHalfWidth;
    private final Paint mPaint;
    private LinearGradient mShader;
    private final Xfermode mXfermode;
    private final int mWidth;
    private int mSavedLayerId;

    public VisibilityGradualDecoration(int width) {
        mWidth = width;
        mHalfWidth = (float) width / (float) 2;
        mPaint = new Paint();
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    public void onSizeChanged(int newVolumeViewWidth, int newVolumeViewHeight) {
        float pivot = newVolumeViewWidth / 2f;
        // With DST_IN, black keeps what is below and transparent erases it, so the band's middle
        // shows and its edges fade; outside the band CLAMP erases the content.
        mShader = new LinearGradient(pivot - mHalfWidth, 0f, pivot + mHalfWidth, 0f, new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    public void onDrawOver(Canvas canvas, VolumeView view) {
        mPaint.setXfermode(mXfermode);
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), mPaint);
        // Must follow onDraw on the same canvas, since it restores the layer saved there.
        canvas.restoreToCount(mSavedLayerId);
    }

    @Override
    public void onDraw(Canvas canvas, VolumeView view) {
        mPaint.setXfermode(null);
        // Draws the view into a separate layer so the DST_IN mask in onDrawOver affects only its
        // content.
        mSavedLayerId = canvas.saveLayer(0, 0, view.getWidth(), view.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
    }
}
