/*
 * Fills mBoundsF with mPaint through a clip path built from four corner pieces, the edge strips
 * and a central block. Each corner piece is a quarter-circle wedge of radius mRadius or a plain
 * square. draw asks the four corner getters for squares of side mRadius at the corners of
 * mBoundsF. Each corner's flag then picks the piece, which is added together with the edge strip
 * that follows that corner clockwise. The show methods set those flags from outside, so callers
 * can mix round and square corners, and the change appears on the next draw.
 */
package com.pelnoren.chunk.controller.activity.claw.room.round;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class CustomRoundedRectDrawable extends RoundedRectDrawable {
    private RectF mLeftTopRect;
    private RectF mRightTopRect;
    private RectF mRightBottomRect;
    private RectF mLeftBottomRect;
    /**
     * When true, the matching corner is drawn square instead of rounded. All four start false, so
     * every corner is rounded by default.
     */
    private boolean leftTopRect = false;
    private boolean rightTopRect = false;
    private boolean leftBottomRect = false;
    private boolean rightBottomRect = false;

    public CustomRoundedRectDrawable(int color, float radius) {
        super(color, radius);
    }

    public CustomRoundedRectDrawable(Bitmap bitmap, float radius, Matrix.ScaleToFit scaleToFit) {
        super(bitmap, radius, scaleToFit);
    }

    /**
     * Skips a null path and any rectangle with zero width or height, as happens with a radius of
     * 0.
     */
    private void addRect(Path path, float left, float top, float right, float bottom, Path.Direction direction) {
        if (path != null && left != right && top != bottom) {
            path.addRect(left, top, right, bottom, direction);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // save and restore keep the clip from this path limited to this one draw call.
        canvas.save();

        RectF leftTopRect = getLeftTopRect();
        RectF rightTopRect = getRightTopRect();
        RectF rightBottomRect = getRightBottomRect();
        RectF leftBottomRect = getLeftBottomRect();

        Path path = new Path();

        // Square top-left: one rectangle covers the corner and the top strip up to the top-right
        // square. For example, bounds 0..100 by 0..40 with radius 10 give 0..90 by 0..10.
        if (this.leftTopRect) {
            addRect(path, leftTopRect.left, leftTopRect.top, rightTopRect.left, rightTopRect.bottom, Path.Direction.CW);
        } else {
            // The path starts at the centre of the oval, and arcTo does not force a move, so a
            // line runs to the arc start and the contour closes into a quarter-circle wedge. The
            // oval is twice the corner square, so its 180 to 270 degree quarter fills that square.
            path.moveTo(leftTopRect.right, leftTopRect.bottom);
            path.arcTo(leftTopRect.left, leftTopRect.top, leftTopRect.right + leftTopRect.width(), leftTopRect.bottom + leftTopRect.height(), 180, 90, false);
            // Top strip between the two top corner squares.
            addRect(path, leftTopRect.right, leftTopRect.top, rightTopRect.left, leftTopRect.bottom, Path.Direction.CW);
        }

        // Each branch below adds its corner plus the next strip clockwise: the right strip, then
        // the bottom strip, then the left strip.
        if (this.rightTopRect) {
            addRect(path, rightTopRect.left, rightTopRect.top, rightTopRect.right, rightBottomRect.top, Path.Direction.CW);
        } else {
            path.moveTo(rightTopRect.left, rightTopRect.bottom);
            path.arcTo(rightTopRect.left - rightTopRect.width(), rightTopRect.top, rightTopRect.right, rightTopRect.bottom + rightTopRect.height(), 270, 90, false);
            addRect(path, rightTopRect.left, rightTopRect.bottom, rightTopRect.right, rightBottomRect.top, Path.Direction.CW);
        }

        if (this.rightBottomRect) {
            addRect(path, leftBottomRect.right, rightBottomRect.top, rightBottomRect.right, rightBottomRect.bottom, Path.Direction.CW);
        } else {
            path.moveTo(rightBottomRect.left, rightBottomRect.top);
            path.arcTo(rightBottomRect.left - rightBottomRect.width(), rightBottomRect.top - rightBottomRect.height(), rightBottomRect.right, rightBottomRect.bottom, 0, 90, false);
            addRect(path, leftBottomRect.right, rightBottomRect.top, rightBottomRect.left, rightBottomRect.bottom, Path.Direction.CW);
        }

        if (this.leftBottomRect) {
            addRect(path, leftBottomRect.left, leftTopRect.bottom, rightBottomRect.left, leftBottomRect.bottom, Path.Direction.CW);
        } else {
            path.moveTo(leftBottomRect.right, leftBottomRect.top);
            path.arcTo(leftBottomRect.left, leftBottomRect.top - leftBottomRect.height(), leftBottomRect.right + leftBottomRect.width(), leftBottomRect.bottom, 90, 90, false);
            addRect(path, leftTopRect.left, leftTopRect.bottom, leftBottomRect.right, leftBottomRect.top, Path.Direction.CW);
        }
        // Central block running from the top down to the bottom corner squares, between the left
        // and right strips. With the example bounds it is 10..90 by 0..30.
        path.addRect(leftTopRect.right, leftTopRect.top, rightBottomRect.left, rightBottomRect.top, Path.Direction.CW);

        canvas.clipPath(path);
        // Only the area inside the clip path shows this fill.
        canvas.drawRect(mBoundsF, mPaint);
        canvas.restore();
    }

    /**
     * Rebuilt from mBoundsF and mRadius on every call, so changes to bounds or radius show on the
     * next draw. The same RectF object is reused across calls.
     */
    private synchronized RectF getLeftTopRect() {
        if (null == mLeftTopRect) {
            mLeftTopRect = new RectF();
        }
        mLeftTopRect.left = mBoundsF.left;
        mLeftTopRect.top = mBoundsF.top;
        mLeftTopRect.right = mBoundsF.left + mRadius;
        mLeftTopRect.bottom = mBoundsF.top + mRadius;
        return mLeftTopRect;
    }

    private synchronized RectF getRightTopRect() {
        if (null == mRightTopRect) {
            mRightTopRect = new RectF();
        }
        mRightTopRect.left = mBoundsF.right - mRadius;
        mRightTopRect.top = mBoundsF.top;
        mRightTopRect.right = mBoundsF.right;
        mRightTopRect.bottom = mBoundsF.top + mRadius;
        return mRightTopRect;
    }

    private synchronized RectF getRightBottomRect() {
        if (null == mRightBottomRect) {
            mRightBottomRect = new RectF();
        }
        mRightBottomRect.left = mBoundsF.right - mRadius;
        mRightBottomRect.top = mBoundsF.bottom - mRadius;
        mRightBottomRect.right = mBoundsF.right;
        mRightBottomRect.bottom = mBoundsF.bottom;
        return mRightBottomRect;
    }

    private synchronized RectF getLeftBottomRect() {
        if (null == mLeftBottomRect) {
            mLeftBottomRect = new RectF();
        }
        mLeftBottomRect.left = mBoundsF.left;
        mLeftBottomRect.top = mBoundsF.bottom - mRadius;
        mLeftBottomRect.right = mBoundsF.left + mRadius;
        mLeftBottomRect.bottom = mBoundsF.bottom;
        return mLeftBottomRect;
    }

    protected int getColor() {
        return mPaint.getColor();
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }

    @Override
    public void setRadius(float mRadius) {
        super.setRadius(mRadius);
    }

    /**
     * Passing true makes the top-left corner square on the next draw. The getter recreates the
     * cleared rect.
     */
    public synchronized void showLeftTopRect(boolean show) {
        leftTopRect = show;
        mLeftTopRect = null;
    }

    public synchronized void showRightTopRect(boolean show) {
        rightTopRect = show;
        mRightTopRect = null;
    }

    public synchronized void showRightBottomRect(boolean show) {
        rightBottomRect = show;
        mRightBottomRect = null;
    }

    public synchronized void showLeftBottomRect(boolean show) {
        leftBottomRect = show;
        mLeftBottomRect = null;
    }

}
