/*
 * Fades the top and bottom edges of a lyric view. onDraw opens an offscreen layer for the content,
 * and onDrawOver masks it with a vertical gradient in DST_IN mode before restoring. The two must
 * be called in pairs each frame, because onDrawOver restores the layer id that onDraw saved.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.view.View;

import com.pelnoren.chunk.app.lyric.view.ItemDecoration;

public final class MoodRecordLyricViewDecoration implements ItemDecoration {
    private int mTopGradualHeight = 0;
    private int mBottomGradualHeight = 0;
    private int mGradualHeight;
    private LinearGradient mShader;
    private int mHeight;
    private final Paint mPaint = new Paint();
    private final Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private int mSavedLayerId;
    private boolean ignoreTopHeight;

    /**
     * A changed value clears the cached shader so the next onDraw rebuilds it; setting the same
     * value keeps the cache.
     */
    public void ignoreTopGradualHeight(boolean ignore) {
        if (ignoreTopHeight != ignore) {
            this.ignoreTopHeight = ignore;
            mShader = null;
        }
    }

    public void changeGradualHeight(int top, int bottom, int gradual) {
        if (mTopGradualHeight != top || mBottomGradualHeight != bottom || mGradualHeight != gradual) {
            this.mTopGradualHeight = top;
            this.mBottomGradualHeight = bottom;
            this.mGradualHeight = gradual;
            mShader = null;
        }
    }

    @Override
    public void onDrawOver(Canvas c, View v) {
        mPaint.setXfermode(mXfermode);
        // DST_IN keeps the drawn content only where the gradient is opaque, fading it toward the
        // transparent edges.
        c.drawRect(0, 0, v.getWidth(), v.getHeight(), mPaint);
        c.restoreToCount(mSavedLayerId);
    }

    @Override
    public void onDraw(Canvas c, View v) {
        buildShader(v.getHeight());
        mPaint.setXfermode(null);
        // The xfermode is cleared first so the layer itself composites normally on restore.
        mSavedLayerId = c.saveLayer(0, 0, v.getWidth(), v.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
    }

    private void buildShader(int height) {
        // Rebuilt only when parameters changed or the view height differs. With height 1000, top
        // 100, bottom 50 and gradual 80, the stops are 0, 0.1, 0.18, 0.87, 0.95 and 1: transparent
        // bands at the ends, ramps, and an opaque middle.
        if (mShader == null || height != mHeight) {
            this.mHeight = height;
            float topPercent;
            if (ignoreTopHeight) topPercent = 0;
            else topPercent = mTopGradualHeight * 1.0f / height;
            float bottomPercent = mBottomGradualHeight * 1.0f / height;
            float gradualPercent = mGradualHeight * 1.0f / height;
            int[] colors = {0, 0, 0xff000000, 0xff000000, 0, 0};
            float[] locations = {0, topPercent, topPercent + gradualPercent, 1 - bottomPercent - gradualPercent, 1 - bottomPercent, 1};
            mShader = new LinearGradient(0, 0, 0, height, colors, locations, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
        }
    }
}
