/*
 * Draws the superclass background with its left strip, of width mRadius, clipped away. It then
 * fills that strip with mPaint, so the left edge comes out square while the rest keeps the
 * superclass drawing.
 */
package com.pelnoren.chunk.controller.activity.claw.room.round;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class FamilyNameplateBgDrawable extends RoundedRectDrawable {
    private RectF mLeftRect;
    private Rect mCanvasClipBounds;

    public FamilyNameplateBgDrawable(Bitmap bitmap, float radius, Matrix.ScaleToFit scaleToFit) {
        super(bitmap, radius, scaleToFit);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        RectF leftRect = getLeftRect();

        if (null == mCanvasClipBounds) {
            mCanvasClipBounds = new Rect();
        }
        // getClipBounds returns false when the clip is empty. In that case the drawable's own
        // bounds size the clip instead.
        boolean resultClip = canvas.getClipBounds(mCanvasClipBounds);

        canvas.save();
        if (resultClip) {
            // The clip begins mRadius to the right of the current clip's left edge, so a clip left
            // of 0 with radius 12 gives 12.
            canvas.clipRect(mCanvasClipBounds.left + leftRect.right, 0, mCanvasClipBounds.right, mCanvasClipBounds.bottom);
        } else {
            Rect bounds = getBounds();
            canvas.clipRect(leftRect.right, 0, bounds.width(), bounds.height());
        }
        super.draw(canvas);
        canvas.restore();

        // Drawn after restore, so the strip is no longer clipped out and covers the left part with
        // flat colour.
        canvas.drawRect(leftRect, mPaint);
    }

    private synchronized RectF getLeftRect() {
        if (null == mLeftRect) {
            mLeftRect = new RectF();
        }
        mLeftRect.left = mBoundsF.left;
        mLeftRect.top = mBoundsF.top;
        mLeftRect.right = mBoundsF.left + mRadius;
        mLeftRect.bottom = mBoundsF.bottom;
        return mLeftRect;
    }

    protected int getColor() {
        return mPaint.getColor();
    }
}
