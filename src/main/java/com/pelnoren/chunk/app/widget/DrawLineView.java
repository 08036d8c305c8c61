/*
 * Draws straight line segments over the view's laid-out area, each with optional dots at its start
 * and end. Paints, colors and sizes are read once from XML attributes in initSelf. Lines are added
 * through the append methods, either as fractions of the view size or as fixed pixel positions.
 * onDraw asks each line for its endpoints using the width and height cached in onLayout. A
 * repeating animator, built only when the start-dot offsets and duration allow it, grows and
 * shrinks every start dot; attach and detach start and cancel it and remember whether it was
 * running.
 */
package com.pelnoren.chunk.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * <p><b>Classname:</b> DrawLineView </p>
 * <p><b>Description:</b> 用以画线的自定义控件 </p>
 */
public class DrawLineView extends View {
    /**
     * The colors and sizes below are read from XML in initSelf; each is zero (false for autoAnim)
     * when no attribute set is given or the attribute is absent.
     */
    private int mLineColor;
    private int mLineStrokeColor;
    private int mLineWidth;
    private int mLineStrokeWidth;
    private float mStartPointRadius;
    private float mEndPointRadius;
    private int mStartPointStrokeWidth;
    private int mEndPointStrokeWidth;
    /**
     * How far the start dot's radius and ring width move at the animator's peak; either may be
     * negative, since the drawn sizes are checked for being above zero.
     */
    private float mStartPointAnimRadiusOffset;
    private int mStartPointAnimStrokeWidthOffset;
    /**
     * Half-cycle length in milliseconds of the start-dot animation; zero or less means no animator
     * is built.
     */
    private int mStartPointDuration;
    /**
     * Starts the dot animation on attach even if it was not running when the view was last
     * detached.
     */
    private boolean autoAnim;
    private Paint mLinePaint;
    private Paint mStrokePaint;
    private Paint mPointPaint;
    private ValueAnimator mPointAnimator;

    /**
     * Size from the most recent onLayout with changed bounds; relative lines scale by it, so they
     * use 0 until the first such layout.
     */
    private int mLaidOutWidth;
    private int mLaidOutHeight;

    /**
     * Current animator fraction, moving from 0 to 1 and back, used to scale the start-dot offsets.
     */
    private float mStartPointAnimValue;

    /**
     * Whether the animator was running at the last detach, so onAttachedToWindow can resume it;
     * stopPointAnim clears it.
     */
    private boolean lastDetachTimeAnimationRunning;

    /**
     * Lines drawn in this order; it mirrors the two kind-specific lists below, which onLayout uses
     * to rebuild it.
     */
    private final ArrayList<AbsLine> mWillDrawLines = new ArrayList<>();
    private final ArrayList<RelativelyLine> mRelativelyLines = new ArrayList<>();
    private final ArrayList<AbsolutelyLine> mAbsolutelyLines = new ArrayList<>();

    public DrawLineView(Context context) {
        super(context);
        initSelf(context, null, -1);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSelf(context, attrs, -1);
    }

    public DrawLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSelf(context, attrs, defStyleAttr);
    }

    /**
     * Builds three paints: one for the line body, one for the wider outline drawn under it, and
     * one for every dot, whose color is switched between the outline and line colors.
     */
    private void initSelf(Context context, AttributeSet attrs, int defStyleAttr) {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setFilterBitmap(true);
        mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setFilterBitmap(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setFilterBitmap(true);
        mPointPaint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawLineView);
            if (typedArray != null) {
                mLineColor = typedArray.getColor(R.styleable.DrawLineView_drawLineView_lineColor, 0);
                mLineStrokeColor = typedArray.getColor(R.styleable.DrawLineView_drawLineView_lineStrokeColor, 0);
                mLineWidth = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_lineWidth, 0);
                mLineStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_lineStrokeWidth, 0);
                mStartPointRadius = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_startPointRadius, 0);
                mEndPointRadius = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_endPointRadius, 0);
                mStartPointStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_startPointStrokeWidth, 0);
                mEndPointStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_endPointStrokeWidth, 0);
                mStartPointAnimRadiusOffset = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_startPointAnimRadiusOffset, 0);
                mStartPointAnimStrokeWidthOffset = typedArray.getDimensionPixelSize(R.styleable.DrawLineView_drawLineView_startPointAnimStrokeWidthOffset, 0);
                mStartPointDuration = typedArray.getInteger(R.styleable.DrawLineView_drawLineView_startPointDuration, 0);
                autoAnim = typedArray.getBoolean(R.styleable.DrawLineView_drawLineView_autoAnim, false);

                typedArray.recycle();
            }
        }

        // The body paint uses FILL_AND_STROKE with a derived stroke width: a lineWidth of 5 gives
        // (5 - 1) / 2 = 2.0. A width of 0 or 1 leaves it at 0, which Android draws as a hairline.
        float lineStrokeWidth = 0;
        if (mLineWidth > 1) {
            lineStrokeWidth = (mLineWidth - 1) / 2.0f;
        }

        mLinePaint.setColor(mLineColor);
        mLinePaint.setStrokeWidth(lineStrokeWidth);

        mStrokePaint.setColor(mLineStrokeColor);
        // The outline paint adds the outline width to that base, so lineWidth 5 and
        // lineStrokeWidth 3 stroke at 5.0, showing around the body drawn on top.
        mStrokePaint.setStrokeWidth(lineStrokeWidth + mLineStrokeWidth);

        mPointPaint.setColor(mLineColor);

        // The animator exists only when some offset is non-zero and the duration is positive;
        // the start-point draw branches below test for null to pick the static or animated size.
        if (mStartPointAnimRadiusOffset != 0 || mStartPointAnimStrokeWidthOffset != 0) {
            if (mStartPointDuration > 0) {
                // Repeats forever in reverse mode, so the fraction runs 0 to 1 and back; each
                // update stores the fraction and requests a redraw.
                mPointAnimator = ValueAnimator.ofFloat(0f, 1f);
                mPointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mStartPointAnimValue = animation.getAnimatedFraction();
                        postInvalidate();
                    }
                });
                mPointAnimator.setDuration(mStartPointDuration);
                mPointAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mPointAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when the animator exists and either autoAnim is set or the animator was
        // running at detach.
        if (null != mPointAnimator && (lastDetachTimeAnimationRunning || autoAnim)) {
            mPointAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mPointAnimator) {
            // Records the running state before cancel, since isRunning would be false afterwards.
            lastDetachTimeAnimationRunning = mPointAnimator.isRunning();
            mPointAnimator.cancel();
        } else {
            lastDetachTimeAnimationRunning = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The draw list is rebuilt only when bounds change, putting all absolute lines before all
        // relative ones regardless of append order. Between such layouts, appends go straight to
        // the end of the draw list.
        if (changed) {
            mLaidOutWidth = right - left;
            mLaidOutHeight = bottom - top;

            mWillDrawLines.clear();
            mWillDrawLines.addAll(mAbsolutelyLines);
            mWillDrawLines.addAll(mRelativelyLines);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each line is drawn in this order: outline, start ring and fill, end ring and fill, then
        // the body last so it lies over the dots. An IndexOutOfBoundsException while walking the
        // list ends this frame's drawing without an error.
        try {
            int lineCount = mWillDrawLines.size();
            for (int i = 0; i < lineCount; i++) {
                AbsLine line = mWillDrawLines.get(i);
                if (line != null) {
                    float startX = line.startPointX(mLaidOutWidth, mLaidOutHeight);
                    float startY = line.startPointY(mLaidOutWidth, mLaidOutHeight);
                    float endX = line.endPointX(mLaidOutWidth, mLaidOutHeight);
                    float endY = line.endPointY(mLaidOutWidth, mLaidOutHeight);

                    // The outline is drawn only when an outline width was set, and it sits under
                    // every other part.
                    if (mLineStrokeWidth > 0) {
                        canvas.drawLine(startX, startY, endX, endY, mStrokePaint);
                    }

                    if (mStartPointRadius > 0) {
                        // The ring is a larger circle in the outline color painted before the
                        // fill; the fill then covers its centre, leaving a band as wide as the
                        // ring width.
                        if (mStartPointStrokeWidth > 0) {
                            mPointPaint.setColor(mLineStrokeColor);
                            if (null == mPointAnimator) {
                                canvas.drawCircle(startX, startY, mStartPointRadius + mStartPointStrokeWidth, mPointPaint);
                            } else {
                                // Animated ring: with ring width 2, offset 4 and fraction 0.5 the
                                // band is 2 + 4 * 0.5 = 4, so the outer circle's radius is
                                // mStartPointRadius + 4. A band of zero or less skips the ring.
                                float stokeRadius = mStartPointStrokeWidth + (mStartPointAnimStrokeWidthOffset * mStartPointAnimValue);
                                if (stokeRadius > 0) {
                                    canvas.drawCircle(startX, startY, mStartPointRadius + stokeRadius, mPointPaint);
                                }
                            }
                        }
                        // Restores the line color, because the ring branches leave the shared dot
                        // paint on the outline color.
                        mPointPaint.setColor(mLineColor);
                        if (null == mPointAnimator) {
                            canvas.drawCircle(startX, startY, mStartPointRadius, mPointPaint);
                        } else {
                            // Animated fill: radius 10, offset -4 and fraction 1 give 6; a result
                            // of zero or less draws nothing.
                            float radius = mStartPointRadius + (mStartPointAnimRadiusOffset * mStartPointAnimValue);
                            if (radius > 0) {
                                canvas.drawCircle(startX, startY, radius, mPointPaint);
                            }
                        }
                    }

                    if (mEndPointRadius > 0) {
                        if (mEndPointStrokeWidth > 0) {
                            mPointPaint.setColor(mLineStrokeColor);
                            // End dots are not animated, so they keep their static size whether or
                            // not the start point is animated.
                            canvas.drawCircle(endX, endY, mEndPointRadius + mEndPointStrokeWidth, mPointPaint);
                        }
                        mPointPaint.setColor(mLineColor);
                        canvas.drawCircle(endX, endY, mEndPointRadius, mPointPaint);
                    }

                    canvas.drawLine(startX, startY, endX, endY, mLinePaint);
                }
            }
        } catch (IndexOutOfBoundsException ignored){
        }
    }

    /**
     * The percent arguments are fractions of the view size (0.5 is the middle), not 0–100 values,
     * because RelativelyLine multiplies them directly by the width or height.
     */
    public void appendRelativelyLine(float startPointXPercent, float startPointYPercent, float endPointXPercent, float endPointYPercent) {
        appendRelativelyLine(new RelativelyLine(startPointXPercent, startPointYPercent, endPointXPercent, endPointYPercent));
    }

    /**
     * Null is ignored. A line goes into its kind list, so later layouts keep it, and into the draw
     * list, so it shows on the next frame.
     */
    public void appendRelativelyLine(RelativelyLine drawLine) {
        if (drawLine != null) {
            mRelativelyLines.add(drawLine);
            mWillDrawLines.add(drawLine);
            postInvalidate();
        }
    }

    /**
     * Coordinates are pixels from the view's top-left corner and do not follow size changes.
     */
    public void appendAbsolutelyLine(int startPointX, int startPointY, int endPointX, int endPointY) {
        appendAbsolutelyLine(new AbsolutelyLine(startPointX, startPointY, endPointX, endPointY));
    }

    public void appendAbsolutelyLine(AbsolutelyLine drawLine) {
        if (drawLine != null) {
            mAbsolutelyLines.add(drawLine);
            mWillDrawLines.add(drawLine);
            postInvalidate();
        }
    }

    /**
     * Empties all three lists, so nothing is drawn until new lines are appended.
     */
    public void clearLines() {
        mRelativelyLines.clear();
        mAbsolutelyLines.clear();

        mWillDrawLines.clear();
        postInvalidate();
    }

    /**
     * Cancels only a running animator and clears the resume flag, so the next attach restarts it
     * only if autoAnim is true.
     */
    public void stopPointAnim() {
        if (null != mPointAnimator && mPointAnimator.isRunning()) {
            mPointAnimator.cancel();
            lastDetachTimeAnimationRunning = false;
        }
    }

    /**
     * Takes effect at the next attach; it does not start or stop an animator that is already
     * running.
     */
    public void setAutoAnim(boolean autoAnim) {
        this.autoAnim = autoAnim;
    }

    /**
     * Endpoint contract for drawn lines: each coordinate is computed from the laid-out width and
     * height, which onDraw passes on every frame.
     */
    abstract static class AbsLine {
        abstract float startPointX(int width, int height);

        abstract float startPointY(int width, int height);

        abstract float endPointX(int width, int height);

        abstract float endPointY(int width, int height);
    }

    /**
     * Endpoints are fractions of the view size, so the line rescales with layout, and the end
     * point is shifted by half a pixel. Example: width 200 with start 0.25 and end 0.75 gives x
     * from 50 to 150.5.
     */
    public static class RelativelyLine extends AbsLine {
        private final float startPointXPercent;
        private final float startPointYPercent;
        private final float endPointXPercent;
        private final float endPointYPercent;

        RelativelyLine(float startPointXPercent, float startPointYPercent, float endPointXPercent, float endPointYPercent) {
            this.startPointXPercent = startPointXPercent;
            this.startPointYPercent = startPointYPercent;
            this.endPointXPercent = endPointXPercent;
            this.endPointYPercent = endPointYPercent;
        }

        @Override
        float startPointX(int width, int height) {
            return width * startPointXPercent;
        }

        @Override
        float startPointY(int width, int height) {
            return height * startPointYPercent;
        }

        @Override
        float endPointX(int width, int height) {
            return width * endPointXPercent + 0.5f;
        }

        @Override
        float endPointY(int width, int height) {
            return height * endPointYPercent + 0.5f;
        }
    }

    /**
     * Fixed pixel endpoints; the width and height arguments are ignored.
     */
    public static class AbsolutelyLine extends AbsLine {
        private final float startPointX;
        private final float startPointY;
        private final float endPointX;
        private final float endPointY;

        AbsolutelyLine(float startPointX, float startPointY, float endPointX, float endPointY) {
            this.startPointX = startPointX;
            this.startPointY = startPointY;
            this.endPointX = endPointX;
            this.endPointY = endPointY;
        }

        @Override
        float startPointX(int width, int height) {
            return startPointX;
        }

        @Override
        float startPointY(int width, int height) {
            return startPointY;
        }

        @Override
        float endPointX(int width, int height) {
            return endPointX;
        }

        @Override
        float endPointY(int width, int height) {
            return endPointY;
        }
    }
}
