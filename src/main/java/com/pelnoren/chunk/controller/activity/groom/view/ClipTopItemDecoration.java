/*
 * Fades the top strip of a RecyclerView. `onDraw` opens an offscreen layer over the whole view
 * before the items are drawn. `onDrawOver` runs after the items and paints a vertical
 * transparent-to-black gradient in DST_IN mode over the top `mHeight` pixels, then restores the
 * layer. Content in that strip keeps the gradient's alpha, rising from 0 at the top edge to full
 * at `mHeight`. The two methods share `mSavedLayerId`, so each `onDrawOver` depends on the
 * `onDraw` of the same frame.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.BuglyManager;

public class ClipTopItemDecoration extends RecyclerView.ItemDecoration {
    private final Xfermode mXfermode;
    private final LinearGradient mShader;
    private final Paint mPaint;
    private final int mHeight;
    private int mSavedLayerId;

    public ClipTopItemDecoration(int height) {
        mHeight = height;
        mPaint = new Paint();

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mShader = new LinearGradient(0.0F, 0.0F, 0.0F, height, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        mPaint.setXfermode(mXfermode);
        canvas.drawRect(0.0F, 0.0F, parent.getRight(), mHeight, mPaint);
        try {
            // `restoreToCount` throws `IllegalArgumentException` for a count that isn't valid on
            // this canvas; the exception is reported rather than allowed to break the draw.
            canvas.restoreToCount(mSavedLayerId);
        } catch (IllegalArgumentException e) {
            BuglyManager.report(e);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Clears the DST_IN mode left by `onDrawOver`; otherwise it would be applied when the
        // layer is composited back.
        mPaint.setXfermode(null);
        mSavedLayerId = canvas.saveLayer(0.0F, 0.0F, parent.getWidth(), parent.getHeight(), mPaint, 31);
    }
}
