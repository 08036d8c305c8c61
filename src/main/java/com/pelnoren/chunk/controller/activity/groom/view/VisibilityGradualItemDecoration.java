/*
 * Fades the top mHeight pixels of a RecyclerView's content from invisible to fully visible. onDraw
 * opens an offscreen layer before the items draw, and onDrawOver masks it with a DST_IN gradient
 * rectangle and restores it, so the two calls pair up each frame.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.BuglyManager;

public class VisibilityGradualItemDecoration extends RecyclerView.ItemDecoration {
    private final LinearGradient mShader;
    private final Xfermode mXfermode;
    private final Paint mPaint;
    private final int mHeight;

    public VisibilityGradualItemDecoration(int height) {
        mHeight = height;
        mPaint = new Paint();
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // Alpha runs from 0 at y = 0 to full at y = height, then clamps. Under DST_IN, content
        // keeps about half its alpha at height / 2.
        mShader = new LinearGradient(0, 0, 0, height, new int[]{0x00000000, 0xff000000}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    private int mSavedLayerId;
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        mPaint.setXfermode(mXfermode);
        c.drawRect(0, 0, parent.getRight(), mHeight, mPaint);
        // restoreToCount throws IllegalArgumentException for a count it cannot restore; the
        // exception is reported instead of breaking the draw.
        try {
            c.restoreToCount(mSavedLayerId);
        } catch (IllegalArgumentException e) {
            BuglyManager.report(e);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The same paint is passed to saveLayer, so the DST_IN mode set in the previous onDrawOver
        // is cleared first.
        mPaint.setXfermode(null);
        mSavedLayerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
    }
}
