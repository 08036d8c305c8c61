/*
 * Fades the left and right edges of a RecyclerView by drawing its items into an offscreen layer
 * and then masking that layer with a horizontal alpha gradient. onDraw runs before the items are
 * drawn: it builds the gradient and opens the layer, keeping its id in mSavedLayerId. onDrawOver
 * runs after the items: it draws a DST_IN rectangle through the gradient and restores to that id.
 * The two calls therefore pair up within each frame and share one Paint whose xfermode is switched
 * between them.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.image;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;

import androidx.recyclerview.widget.RecyclerView;

public class MoodEditImageComponentTabItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Fade width in pixels for each edge; 0 selects a fixed 10% fade on each side instead.
     */
    private final int mLeftSpace;
    private int mWidth;
    private final Paint mPaint;
    private final Xfermode mXfermode;
    private LinearGradient mShader;
    private int mSavedLayerId;

    public MoodEditImageComponentTabItemDecoration() {
        this(0);
    }

    public MoodEditImageComponentTabItemDecoration(int leftSpace) {
        mLeftSpace = leftSpace;
        mPaint = new Paint();
        // DST_IN keeps the drawn items and scales their alpha by the gradient's alpha, so
        // transparent stops erase the edges.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        mPaint.setXfermode(mXfermode);
        c.drawRect(0, 0, parent.getWidth(), parent.getHeight(), mPaint);
        //  恢复画布
        c.restoreToCount(mSavedLayerId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        buildShader(parent.getWidth());
        // The xfermode is cleared so the layer's paint does not apply DST_IN when the layer is
        // composited back.
        mPaint.setXfermode(null);
        //  创建一个离屏缓存
        mSavedLayerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
    }

    private void buildShader(int width) {
        if (mLeftSpace == 0) {
            // The shader is rebuilt only on first use or a width change. For example, width 1000
            // gives fades over 0–100 px and 900–1000 px.
            if (mShader == null || width != mWidth) {
                mWidth = width;
                mShader = new LinearGradient(0, 0, mWidth, 0, new int[]{0x00000000, 0xFF000000, 0xFF000000, 0x00000000},
                        new float[]{0f, 0.1f, 0.9f, 1.0f}, Shader.TileMode.CLAMP);
                mPaint.setShader(mShader);
            }
        } else if (mLeftSpace > 0) {
            if (mShader == null || width != mWidth) {
                mWidth = width;
                // For example, mLeftSpace 50 and width 1000 give leftScale 0.05, so the stops are
                // 0, 0.05, 0.95 and 1.
                float leftScale = mLeftSpace * 1.0f / mWidth;
                mShader = new LinearGradient(0, 0, mWidth, 0, new int[]{0x00000000, 0xFF000000, 0xFF000000, 0x00000000},
                        new float[]{0f, leftScale, 1.0f - leftScale, 1.0f}, Shader.TileMode.CLAMP);
                mPaint.setShader(mShader);
            }
        }
    }
}
