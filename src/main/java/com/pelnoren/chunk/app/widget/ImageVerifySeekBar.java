/*
 * Draws a horizontal seek bar as a rounded background track, a rounded progress bar from the track
 * start to the thumb centre, and a thumb drawable centred on the progress end. calculateDrawParams
 * computes the geometry after a size change and finishes through calculateProgressDrawParams.
 * Progress changes from code or touch recompute only the progress rect and thumb bounds, and
 * onDraw paints the cached shapes. A drag starts only when the finger lands inside the thumb's
 * enlarged hit box, and the listener then gets start, per-value seeking and end callbacks. While a
 * finger is down, progress set from code is ignored.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnoren.party.R;

public class ImageVerifySeekBar extends View {

    private OnSeekListener mSeekListener;

    /**
     * Touch state bits: FLAG_AVAILABLE_TOUCHING is set on every ACTION_DOWN, FLAG_TOUCH_DRAGGING
     * only when that down hit the thumb, and up or cancel clears both together.
     */
    private int mFlags;
    private final int FLAG_AVAILABLE_TOUCHING = 0x1;
    private final int FLAG_TOUCH_DRAGGING = 0x1 << 1;
    private final int MASK_ALL_TOUCH_FLAGS = FLAG_AVAILABLE_TOUCHING | FLAG_TOUCH_DRAGGING;

    private Paint mBackgroundPaint;
    private final RectF mBackgroundRectF = new RectF();
    private Paint mProgressPaint;
    private final RectF mProgressRectF = new RectF();

    private float mTouchDownX;
    private float mTouchDownY;

    /**
     * Horizontal range the thumb centre may travel, inset by padding plus the thumb radius on each
     * side so the thumb stays inside the view; mDrawWidth is that range truncated to whole pixels.
     */
    private float mDrawStartX;
    private float mDrawEndX;
    private int mDrawWidth;
    private float mProgressDrawStartY;
    private float mProgressDrawEndY;
    private float mBackgroundDrawStartY;
    private float mBackgroundDrawEndY;

    private int mLaidOutWidth;
    private int mLaidOutHeight;

    private int mProgressHeight;
    private int mBackgroundHeight;
    private float mProgressRadius;
    private float mBackgroundRadius;

    private Drawable mThumbDrawable;
    private float mThumbRadius;
    private int mThumbSize;
    private float mThumbDrawY;

    /**
     * Pixel x of the thumb centre and of the progress bar's right end, and the reference point for
     * the thumb hit test.
     */
    private int mProgressDrawX;

    private int mMax;
    private int mProgress;

    /**
     * Margin added on every side of the thumb square when testing whether a down event grabs it.
     */
    private float mThumbTouchExtraSize;

    public ImageVerifySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageVerifySeekBar(Context context) {
        this(context, null);
    }

    public ImageVerifySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize, heightSize;
        // A width the parent leaves open falls back to 480 px, and an open height falls back to
        // the rounded thumb diameter, e.g. a 40 px thumb gives (int) (20 * 2 + 0.5) = 40.
        widthSize = widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED
                ? 480
                : MeasureSpec.getSize(widthMeasureSpec);
        heightSize = heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED
                ? (int) (mThumbRadius * 2 + 0.5f)
                : MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is stored first because calculateDrawParams reads these fields rather than the
        // arguments.
        mLaidOutWidth = w;
        mLaidOutHeight = h;
        calculateDrawParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order gives the layering: the progress bar covers the track and the thumb covers
        // both.
        canvas.drawRoundRect(mBackgroundRectF, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint);
        canvas.drawRoundRect(mProgressRectF, mProgressRadius, mProgressRadius, mProgressPaint);
        mThumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        int actionMasked = event.getActionMasked();

        // Only a gesture whose down this view accepted is handled; other events return false.
        if (actionMasked != MotionEvent.ACTION_DOWN && (mFlags & FLAG_AVAILABLE_TOUCHING) == 0)
            return false;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                // A down outside the thumb still sets FLAG_AVAILABLE_TOUCHING, so the rest of the
                // gesture is consumed and setProgress is blocked, but nothing is dragged.
                if (isTouchingThumb(mTouchDownX, mTouchDownY)) {
                    mFlags |= FLAG_TOUCH_DRAGGING;
                    if (mSeekListener != null) mSeekListener.onSeekStart();
                }
                mFlags |= FLAG_AVAILABLE_TOUCHING;
                break;
            case MotionEvent.ACTION_MOVE:
                if ((mFlags & FLAG_TOUCH_DRAGGING) == FLAG_TOUCH_DRAGGING)
                    updateProgressByTouch(event.getX(), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up: the event's x becomes the final position and
                // onSeekEnd fires.
                if ((mFlags & FLAG_TOUCH_DRAGGING) == FLAG_TOUCH_DRAGGING)
                    updateProgressByTouch(event.getX(), false);
                mFlags &= ~MASK_ALL_TOUCH_FLAGS;
                break;
        }
        return true;
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // A negative max is ignored; 0 is accepted and pins the thumb at the track start.
        if (max < 0) return;
        if (max != mMax) {
            mMax = max;
            if (mProgress > max) mProgress = max;
            calculateProgressDrawParams();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Programmatic updates are dropped during any touch, even one that missed the thumb.
        if ((mFlags & FLAG_AVAILABLE_TOUCHING) == FLAG_AVAILABLE_TOUCHING) return;

        if (progress < 0)
            progress = 0;
        else if (progress > mMax)
            progress = mMax;

        if (mProgress != progress) {
            mProgress = progress;
            calculateProgressDrawParams();
        }
    }

    public void setProgressColor(int color) {
        if (mProgressPaint.getColor() != color) {
            mProgressPaint.setColor(color);
            postInvalidate();
        }
    }

    /**
     * Sets both values with one redraw, negatives becoming 0. Progress is replaced only when no
     * touch is active, but the clamp further down still cuts the current progress to the new max
     * either way. Any change runs the full geometry recompute.
     */
    public void set(int progress, int max) {
        if (progress < 0) progress = 0;
        boolean changed = false;
        if ((mFlags & FLAG_AVAILABLE_TOUCHING) != FLAG_AVAILABLE_TOUCHING && mProgress != progress) {
            mProgress = progress;
            changed = true;
        }
        if (max < 0) max = 0;
        if (max != mMax) {
            mMax = max;
            changed = true;
        }
        if (mProgress > max) mProgress = max;
        if (changed) {
            calculateDrawParams();
            postInvalidate();
        }
    }

    public void setSeekListener(OnSeekListener seekListener) {
        mSeekListener = seekListener;
    }

    /**
     * Reads pixel defaults and overrides them from styled attributes when given. The thumb
     * drawable comes only from those attributes, and drawing and layout use it without a check, so
     * the layout must supply one.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Default values
        mThumbSize = 4;
        mProgressHeight = 2;
        mBackgroundHeight = 2;
        mMax = 100;
        mProgress = 0;
        mThumbTouchExtraSize = 10f;

        int backgroundColor = 0xFFAAAAAA, progressColor = 0xFF000000;

        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageVerifySeekBar);
            if (ta != null) {
                progressColor = ta.getColor(4, 0xFF000000);
                backgroundColor = ta.getColor(0, 0xFFAAAAAA);
                mThumbDrawable = ta.getDrawable(6);
                mProgressHeight = ta.getDimensionPixelSize(5, mProgressHeight);
                mBackgroundHeight = ta.getDimensionPixelSize(5, mBackgroundHeight);
                mThumbSize = ta.getDimensionPixelSize(7, mThumbSize);
                mMax = ta.getInt(2, mMax);
                mProgress = ta.getInt(3, mProgress);
                mThumbTouchExtraSize = ta.getDimensionPixelSize(8, 10);
                ta.recycle();
            }
        }

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(backgroundColor);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(progressColor);

        // Radii are derived once here from the sizes read above.
        mThumbRadius = mThumbSize / 2f;
        mProgressRadius = mProgressHeight / 2f;
        mBackgroundRadius = mBackgroundHeight / 2f;
    }

    private void calculateProgressDrawParams() {
        // Maps progress linearly onto the track, e.g. start 20, width 460 and progress 50 of 100
        // give (int) (20 + 230 + 0.5) = 250. A max of 0 puts the thumb at the start.
        mProgressDrawX = mMax <= 0 ? (int) (mDrawStartX + 0.5f) : (int) (mDrawStartX + mDrawWidth * (mProgress * 1f / mMax) + 0.5f);
        // The rect extends one radius past the start and past the thumb centre, so its rounded
        // caps are centred on those two points.
        mProgressRectF.set(
                mDrawStartX - mProgressRadius,
                mProgressDrawStartY,
                mProgressDrawX + mProgressRadius,
                mProgressDrawEndY
        );

        // Thumb square of side mThumbSize centred on (mProgressDrawX, mThumbDrawY), each edge
        // rounded to the nearest pixel.
        mThumbDrawable.setBounds(
                (int) (mProgressDrawX - mThumbRadius + 0.5f),
                (int) (mThumbDrawY - mThumbRadius + 0.5f),
                (int) (mProgressDrawX + mThumbRadius + 0.5f),
                (int) (mThumbDrawY + mThumbRadius + 0.5f)
        );
        postInvalidate();
    }

    private void calculateDrawParams() {
        // E.g. width 500, no padding and thumb radius 20 give start 20, end 480 and width 460.
        mDrawStartX = getPaddingStart() + mThumbRadius;
        mDrawEndX = mLaidOutWidth - getPaddingEnd() - mThumbRadius;
        mDrawWidth = (int) (mDrawEndX - mDrawStartX);
        int drawHeight = mLaidOutHeight - getPaddingTop() - getPaddingBottom();
        mProgressDrawStartY = (drawHeight - mProgressHeight) / 2f + getPaddingTop();
        mProgressDrawEndY = mProgressDrawStartY + mProgressHeight;

        mBackgroundDrawStartY = (drawHeight - mBackgroundHeight) / 2f + getPaddingTop();
        mBackgroundDrawEndY = mBackgroundDrawStartY + mBackgroundHeight;
        // The track extends past both ends by the progress radius, so its ends line up with the
        // progress bar's rounded start.
        mBackgroundRectF.set(
                mDrawStartX - mProgressRadius, mBackgroundDrawStartY,
                mDrawEndX + mProgressRadius, mBackgroundDrawEndY
        );

        // Zero-length placeholder that calculateProgressDrawParams overwrites just below.
        mProgressRectF.set(
                mDrawStartX - mProgressRadius, mProgressDrawStartY,
                mDrawStartX + mProgressRadius, mProgressDrawEndY
        );
        // Must be set before calculateProgressDrawParams, which places the thumb at this y.
        mThumbDrawY = drawHeight / 2f + getPaddingTop();

        calculateProgressDrawParams();
    }

    private boolean isTouchingThumb(float x, float y) {
        // Square hit box around the thumb centre with half-side thumb radius plus extra size;
        // radius 20 and extra 10 accept touches within 30 px on both axes.
        return x <= (mProgressDrawX + mThumbRadius + mThumbTouchExtraSize) && x >= (mProgressDrawX - mThumbRadius - mThumbTouchExtraSize)
                && y <= (mThumbDrawY + mThumbRadius + mThumbTouchExtraSize) && y >= (mThumbDrawY - mThumbRadius - mThumbTouchExtraSize);
    }

    private void updateProgressByTouch(float x, boolean isDragging) {
        // Clamps x to the travel range so the thumb stops at the track ends when the finger goes
        // past them.
        x = x > mDrawEndX ? mDrawEndX : (x < mDrawStartX ? mDrawStartX : x);

        int progressDrawX = (int) (x + 0.5f);
        // Nothing is recomputed, redrawn or reported while the rounded pixel stays the same.
        if (progressDrawX != mProgressDrawX) {
            mProgressDrawX = progressDrawX;

            // Inverse of the drawing map: x 250, start 20, width 460, max 100 gives 230 / 460 *
            // 100 + 0.5 = 50.5, truncated to 50; the clamp after it guards rounding at the ends.
            int progress = (int) ((x - mDrawStartX) / mDrawWidth * mMax + 0.5f);
            progress = progress < 0 ? 0 : (progress > mMax ? mMax : progress);
            // onSeeking fires only when the integer value changes, not on every pixel moved.
            if (progress != mProgress) {
                mProgress = progress;
                if (mSeekListener != null) mSeekListener.onSeeking(mProgress);
            }

            mProgressRectF.set(
                    mDrawStartX - mProgressRadius,
                    mProgressDrawStartY,
                    mProgressDrawX + mProgressRadius,
                    mProgressDrawEndY
            );

            // During a drag the thumb follows the finger's pixel, not the position snapped to the
            // progress value.
            mThumbDrawable.setBounds(
                    (int) (mProgressDrawX - mThumbRadius + 0.5f),
                    (int) (mThumbDrawY - mThumbRadius + 0.5f),
                    (int) (mProgressDrawX + mThumbRadius + 0.5f),
                    (int) (mThumbDrawY + mThumbRadius + 0.5f)
            );
            postInvalidate();
        }

        // Every release of a drag reports the final progress, even when the position did not
        // change.
        if (!isDragging && mSeekListener != null) mSeekListener.onSeekEnd(mProgress);
    }

    /**
     * Callbacks from a thumb drag: start on the grabbing down, seeking on each value change, end
     * on up or cancel.
     */
    public interface OnSeekListener {

        void onSeekStart();

        void onSeeking(int progress);

        void onSeekEnd(int progress);
    }
}
