/*
 * Clips an ImageFilterView's drawing to a rounded rectangle whose corner radius is set either as a
 * fraction of the shorter side or as a fixed value. Both setters build one shared Path and RectF
 * sized to the current view bounds. draw applies that path as a clip around the superclass
 * drawing. onSizeChanged replays whichever setter is active so the path follows new bounds, and a
 * nonzero percent takes precedence over a radius that is not NaN.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.utils.widget.ImageFilterView;

public class CustomImageFilterView extends ImageFilterView {

    public CustomImageFilterView(Context context) {
        super(context);
    }

    public CustomImageFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageFilterView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero means percent rounding is off; setRound stores -1 here only briefly to force a rebuild.
     */
    private float mRoundPercent = 0.0f;
    RectF mRect;
    /**
     * NaN means no fixed radius is set, while zero drops the path.
     */
    private float mRound = Float.NaN;
    private Path mPath;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // round holds the percent and roundPercent the fixed radius. Each stored value is reset
        // first so the setter sees a change, rebuilds the path for the new size and posts a
        // redraw.
        float round = mRoundPercent;
        float roundPercent = mRound;
        if (round != 0.0f) {
            mRoundPercent = 0f;
            setRoundPercent(round);
        } else if (!Float.isNaN(roundPercent)) {
            mRound = Float.NaN;
            setRound(roundPercent);
        }
    }

    @Override
    public void setRoundPercent(float round) {
        boolean change = mRoundPercent != round;
        mRoundPercent = round;
        if (mRoundPercent != 0.0f) {
            if (mPath == null) {
                mPath = new Path();
            }
            if (mRect == null) {
                mRect = new RectF();
            }
            // Before layout these are 0, so the path stays empty until onSizeChanged rebuilds it.
            int width = getWidth();
            int height = getHeight();
            // The radius is half the shorter side times the percent: a 200x100 view at 0.5 gives
            // 100*0.5/2 = 25, and 1.0 gives 50, which fully rounds the short ends.
            float r = (Math.min(width, height) * mRoundPercent / 2);
            mRect.set(0, 0, width, height);
            mPath.reset();
            mPath.addRoundRect(mRect, r, r,
                    Path.Direction.CW);
        } else {
            mRect = null;
            mPath = null;
        }
        if (change) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void setRound(float round) {
        // NaN turns the fixed radius off and falls back to percent mode. Forcing mRoundPercent to
        // -1 makes setRoundPercent see a change, so it rebuilds or drops the path and posts a
        // redraw.
        if (Float.isNaN(round)) {
            mRound = round;
            float old = mRoundPercent;
            mRoundPercent = -1;
            setRoundPercent(old);
            return;
        }

        boolean change = mRound != round;
        mRound = round;
        if (mRound != 0.0f) {
            if (mPath == null) {
                mPath = new Path();
            }
            if (mRect == null) {
                mRect = new RectF();
            }
            int width = getWidth();
            int height = getHeight();
            mRect.set(0, 0, width, height);
            mPath.reset();
            // Unlike percent mode, mRound is used directly as the corner radius in view pixels.
            mPath.addRoundRect(mRect, mRound, mRound,
                    Path.Direction.CW);
        } else {
            mRect = null;
            mPath = null;
        }
        if (change) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public float getRoundPercent() {
        return mRoundPercent;
    }

    @Override
    public float getRound() {
        return mRound;
    }

    @Override
    public void draw(Canvas canvas) {

        // A clip path built by either setter is applied. A path left from the super constructor,
        // whose values the field initializers reset, is not.
        boolean skip = mPath == null || (mRoundPercent == 0 && Float.isNaN(mRound));
        if (!skip) {
            // save and restore limit the clip to the superclass drawing, so later drawing on the
            // same canvas is not clipped.
            canvas.save();
            canvas.clipPath(mPath);
        }
        super.draw(canvas);

        if (!skip) {
            canvas.restore();
        }
    }
}
