/*
 * A custom Android view draws a pill-shaped toggle: a rounded background, optional labels on each
 * side and a circular thumb. The background colour is blended between the off and on colours
 * according to where the thumb is. The constructor reads styling once. When the bounds change,
 * onLayout runs configDrawParams to work out the geometry and shorten the labels to fit. onDraw
 * moves the thumb by the time elapsed since the last frame and requests another frame until the
 * thumb reaches its target. kickBack flips the state and posts this view as a Runnable, so run()
 * flips it back later; setSwitchOn is ignored while that is pending.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.party.R;

public final class SwitchViewV2 extends View implements Runnable {
    /**
     * Width and height in pixels, filled by onLayout; both stay zero until the first layout that
     * reports a change.
     */
    private final int[] mWH = new int[2];

    private boolean isSwitchOn;

    private final RectF roundRect = new RectF();

    /**
     * False when the view is too narrow for the thumb to travel; the thumb is then centred, never
     * animated, and the background uses a solid colour.
     */
    private boolean thumbCouldMove;

    /**
     * The enable label area leaves room for the thumb on its right, and the disable label area
     * leaves room for it on its left.
     */
    private final RectF mEnableTextDrawRect = new RectF();
    private final RectF mDisableTextDrawRect = new RectF();
    /**
     * Text baseline that centres labels vertically in the background.
     */
    private float mTextDrawY;

    /**
     * just for calculate
     */
    private float disableThumbCenterX;
    /**
     * just for calculate
     */
    private float enableThumbCenterX;
    /**
     * the final used param
     */
    private float thumbCenterY, mCurrentThumbCenterX;
    /**
     * use for draw thumb
     */
    private long preDrawTimeMillis;

    /**
     * Gap between the thumb's edge and the view's edge at each end.
     */
    private float thumbMarginStartAndEnd;

    /**
     * the timing to move current thumb to new thumb
     */
    private long switchInterval;

    /**
     * Half the shorter side of the background rectangle, so the ends are fully round.
     */
    private float cornerRadius;

    /**
     * Labels truncated to fit their areas; each stays null if its source text is null or empty.
     */
    private String mEllipsizeEnableText, mEllipsizeDisableText;

    private final Paint mPaint;

    private final TextPaint mTextPaint;

    /**
     * Reused holder for the text paint's metrics, so layout allocates no new object.
     */
    private final Paint.FontMetrics mMetrics;

    private int mTextPadding;

    private int mTextSize;
    /**
     * background color when is in switch on state
     */
    private int enableColor;
    /**
     * background color when is not in switch on state
     */
    private int disableColor;

    private int mEnableTextColor, mDisableTextColor;

    private int thumbColor, strokeColor;

    private float strokeWidth, thumbRadius;

    private String mEnableText, mDisableText;

    public SwitchViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        (mPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setStrokeCap(Paint.Cap.ROUND);

        (mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG)).setTextAlign(Paint.Align.CENTER);

        mMetrics = new Paint.FontMetrics();

        // Starts true so setSwitchOn is accepted before any kickBack.
        isKickBackOver = true;

        // Must run after mTextPaint is created, because readAttrs sets its text size.
        readAttrs(context, attrs, defStyleAttr);
    }

    public SwitchViewV2(Context context) {
        this(context, null);
    }

    public SwitchViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns true only when the call is accepted and changes the state; while a kick-back is
     * pending it does nothing and returns false.
     */
    public boolean setSwitchOn(boolean switchOn) {
        boolean result = false;
        if (isKickBackOver) {
            result = (switchOn != isSwitchOn);
            setSwitchOnImp(switchOn);
        }
        return result;
    }

    public boolean isSwitchOn() {
        return isSwitchOn;
    }

    /**
     * Invalidates only on a real change; onDraw then moves the thumb toward its new side.
     */
    private void setSwitchOnImp(boolean switchOn) {
        if (isSwitchOn != switchOn) {
            isSwitchOn = switchOn;
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is rebuilt only when the bounds change.
        if (changed) {
            mWH[0] = right - left;
            mWH[1] = bottom - top;

            configDrawParams();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wall-clock time, so the step size follows the real time between frames.
        final long currentTimeMillis = System.currentTimeMillis();
        boolean postOnAnimation = false;

        final long singleSwitchInterval = switchInterval;

        // With a zero interval or a fixed thumb, the thumb jumps straight to its resting position.
        if (singleSwitchInterval > 0L && thumbCouldMove) {
            if (isSwitchOn) {
                if (0 != Float.compare(mCurrentThumbCenterX, enableThumbCenterX)) {
                    final long preDrawTimeMills = preDrawTimeMillis;
                    // A stored time of 0 or -1 marks the first frame of a move: the thumb does not
                    // move yet, and this frame's time is saved for the next one.
                    if (preDrawTimeMills > 0L) {
                        // Step equals travel times elapsed over interval, clamped so it never
                        // overshoots; e.g. positions 20 and 100, interval 250 and 50 ms elapsed
                        // move the thumb 80*50/250 = 16 px.
                        if ((mCurrentThumbCenterX +=
                                (enableThumbCenterX - disableThumbCenterX) *
                                ((float) (currentTimeMillis - preDrawTimeMills)) / ((float) singleSwitchInterval)) > enableThumbCenterX) {
                            mCurrentThumbCenterX = enableThumbCenterX;
                        }
                    }
                    // Another frame is needed only if the clamp did not land the thumb on its
                    // target.
                    if (0 != Float.compare(mCurrentThumbCenterX, enableThumbCenterX)) {
                        postOnAnimation = true;
                    }
                }
            } else {
                if (0 != Float.compare(mCurrentThumbCenterX, disableThumbCenterX)) {
                    final long preDrawTimeMills = preDrawTimeMillis;
                    if (preDrawTimeMills > 0L) {
                        if ((mCurrentThumbCenterX -=
                                (enableThumbCenterX - disableThumbCenterX) *
                                        ((float) (currentTimeMillis - preDrawTimeMills)) / ((float) singleSwitchInterval)) < disableThumbCenterX) {
                            mCurrentThumbCenterX = disableThumbCenterX;
                        }
                    }
                    if (0 != Float.compare(mCurrentThumbCenterX, disableThumbCenterX)) {
                        postOnAnimation = true;
                    }
                }
            }
        } else {
            // Snaps the thumb to the current state's position.
            mCurrentThumbCenterX = isSwitchOn ? enableThumbCenterX : disableThumbCenterX;
        }

        final int realBackgroundColor;
        if (thumbCouldMove) {
            // The fraction runs from 0 at the off position to 1 at the on position, e.g. 0.5
            // halfway. The divisor is positive because thumbCouldMove is only set when enable >
            // disable.
            realBackgroundColor = evaluate((mCurrentThumbCenterX - disableThumbCenterX) /
                            (enableThumbCenterX - disableThumbCenterX),
                    disableColor, enableColor);
        } else {
            realBackgroundColor = isSwitchOn ? enableColor : disableColor;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(realBackgroundColor);
        // Drawing order is fill, stroke, labels, then thumb, so the thumb stays on top.
        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, mPaint);

        // The stroke is centred on roundRect's edge, which is inset by half the stroke width, so
        // it stays inside the view.
        if (strokeWidth > 0f) {
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setColor(strokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, mPaint);
        }

        // Enable Text
        if (mEllipsizeEnableText != null && mEllipsizeEnableText.length() > 0) {
            canvas.save();
            // Clips the right edge at the thumb centre, so the enable label shows only to the left
            // of the thumb and is revealed as it slides right.
            canvas.clipRect(mEnableTextDrawRect.left, mEnableTextDrawRect.top,
                    Math.min(mEnableTextDrawRect.right, mCurrentThumbCenterX), mEnableTextDrawRect.bottom);

            mTextPaint.setColor(mEnableTextColor);
            canvas.drawText(mEllipsizeEnableText, mEnableTextDrawRect.centerX(), mTextDrawY, mTextPaint);

            canvas.restore();
        }
        // Disable Text
        if (mEllipsizeDisableText != null && mEllipsizeDisableText.length() > 0) {
            canvas.save();
            // Mirror of the enable clip: the disable label shows only to the right of the thumb
            // centre.
            canvas.clipRect(Math.max(mDisableTextDrawRect.left, mCurrentThumbCenterX), mDisableTextDrawRect.top,
                    mDisableTextDrawRect.right, mDisableTextDrawRect.bottom);

            mTextPaint.setColor(mDisableTextColor);
            canvas.drawText(mEllipsizeDisableText, mDisableTextDrawRect.centerX(), mTextDrawY, mTextPaint);

            canvas.restore();
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(thumbColor);
        canvas.drawCircle(mCurrentThumbCenterX, thumbCenterY, thumbRadius, mPaint);

        // While moving, this frame's time becomes the base for the next step; otherwise it resets
        // to -1 so the next move starts fresh.
        if (postOnAnimation) {
            preDrawTimeMillis = currentTimeMillis;
            postInvalidateOnAnimation();
        } else {
            preDrawTimeMillis = -1L;
        }
    }

    /**
     * Hard-coded defaults, then XML values where given. Both default label colours have zero
     * alpha, so labels stay invisible unless a colour is set.
     */
    private void readAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        enableColor = 0xFFFF583C;
        disableColor = 0xFF444444;
        thumbColor = 0xFFFFFFFF;
        strokeColor = 0x00000000;
        strokeWidth = 0f;
        thumbRadius = 20.0f;
        thumbMarginStartAndEnd = 0f;
        switchInterval = 250L;

        mDisableTextColor = 0x00FFFFFF;
        mEnableTextColor = 0x00FFFFFF;
        mTextSize = 20;
        mTextPadding = 5;

        // The single-argument constructor passes null attrs, so it keeps every default.
        if (context != null && attrs != null) {
            final TypedArray typedArray =
                    context.obtainStyledAttributes(attrs, R.styleable.SwitchView, defStyleAttr, 0);
            if (typedArray != null) {
                enableColor = typedArray.getColor(R.styleable.SwitchView_switchView_enableColor, enableColor);
                disableColor = typedArray.getColor(R.styleable.SwitchView_switchView_disableColor, disableColor);
                thumbColor = typedArray.getColor(R.styleable.SwitchView_switchView_thumbColor, thumbColor);
                strokeColor = typedArray.getColor(R.styleable.SwitchView_switchView_strokeColor, strokeColor);
                // Dimension values are rounded to whole pixels.
                strokeWidth = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switchView_strokeWidth, 0);
                thumbRadius = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switchView_thumbRadius, 20);
                thumbMarginStartAndEnd = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switchView_thumbMarginStartAndEnd, 0);
                switchInterval = typedArray.getInteger(R.styleable.SwitchView_switchView_switchInterval, 250);

                mEnableText = typedArray.getString(R.styleable.SwitchView_switchView_enableText);
                mDisableText = typedArray.getString(R.styleable.SwitchView_switchView_disableText);
                mEnableTextColor = typedArray.getColor(R.styleable.SwitchView_switchView_enableTextColor, mEnableTextColor);
                mDisableTextColor = typedArray.getColor(R.styleable.SwitchView_switchView_disableTextColor, mDisableTextColor);
                mTextSize = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switchView_textSize, mTextSize);
                mTextPadding = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switchView_textPadding, mTextPadding);

                // Returned to the pool after all values are read.
                typedArray.recycle();
            }
        }

        // Set here so the font metrics read in configDrawParams use this size.
        mTextPaint.setTextSize(mTextSize);
    }

    private void configDrawParams() {
        thumbCenterY = mWH[1] / 2.0f;
        //calculate center X when it is switch on and switch off
        if ((disableThumbCenterX = (thumbRadius + thumbMarginStartAndEnd)) >=
                (enableThumbCenterX = (mWH[0] - thumbRadius - thumbMarginStartAndEnd))) {
            // When both margins plus the thumb diameter fill the width, both positions collapse to
            // the centre; e.g. width 40, radius 20, margin 0 gives 20 and 20, so the thumb is
            // fixed.
            disableThumbCenterX =
                    enableThumbCenterX = mWH[0] / 2.0f;
            thumbCouldMove = false;
        } else {
            thumbCouldMove = true;
        }

        // Insets the background by half the stroke width so the centred stroke is not cut off at
        // the view edges.
        final float backgroundPadding = strokeWidth / 2.0f;

        roundRect.set(backgroundPadding, backgroundPadding,
                mWH[0] - backgroundPadding, mWH[1] - backgroundPadding);

        cornerRadius = Math.min(roundRect.width() / 2.0f, roundRect.height() / 2.0f);

        // Puts the thumb at the current state's resting position, dropping any partial move.
        mCurrentThumbCenterX = isSwitchOn ? enableThumbCenterX : disableThumbCenterX;

        // Each label area removes the thumb's diameter on the side where the thumb rests when that
        // label shows.
        mEnableTextDrawRect.set(roundRect.left + mTextPadding, roundRect.top,
                roundRect.right - mTextPadding - thumbRadius * 2.0f, roundRect.bottom);
        mDisableTextDrawRect.set(roundRect.left + mTextPadding + thumbRadius * 2.0f, roundRect.top,
                roundRect.right - mTextPadding, roundRect.bottom);
        mTextPaint.getFontMetrics(mMetrics);
        // Ascent is negative, so this centres the text's box: ascent -18 and descent 5 place the
        // baseline 6.5 px below centre.
        mTextDrawY = roundRect.centerY() + (-mMetrics.ascent - mMetrics.descent) / 2.0f;

        // Must follow the rectangle setup, because truncation uses their widths.
        processTextEllipsize();
    }

    private void processTextEllipsize() {
        if (mEnableText != null && mEnableText.length() > 0) {
            // Truncated at the end to the area's width plus half a pixel.
            mEllipsizeEnableText = (String) TextUtils.ellipsize(mEnableText, mTextPaint,
                    mEnableTextDrawRect.width() + 0.5f, TextUtils.TruncateAt.END);
        }
        if (mDisableText != null && mDisableText.length() > 0) {
            mEllipsizeDisableText = (String) TextUtils.ellipsize(mDisableText, mTextPaint,
                    mDisableTextDrawRect.width() + 0.5f, TextUtils.TruncateAt.END);
        }
    }

    /**
     * Blends two ARGB colours. RGB channels are raised to 2.2 to approximate linear light,
     * interpolated, then raised to 1/2.2; alpha is interpolated directly. Fraction 0 returns the
     * start colour and 1 the end colour.
     */
    private int evaluate(float fraction, int startColor, int endColor) {
        final float startA = ((startColor >> 24) & 0xff) / 255.0f;
        float startR = ((startColor >> 16) & 0xff) / 255.0f;
        float startG = ((startColor >> 8) & 0xff) / 255.0f;
        float startB = (startColor & 0xff) / 255.0f;

        float endR = ((endColor >> 16) & 0xff) / 255.0f;
        float endG = ((endColor >> 8) & 0xff) / 255.0f;
        float endB = (endColor & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);

        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (((endColor >> 24) & 0xff) / 255.0f - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range
        a = a * 255.0f;
        r = (float) Math.pow(r, 1.0 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0 / 2.2) * 255.0f;

        // Rounds each channel and packs them back into ARGB order.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);

    }

    /**
     * False between kickBack and its delayed run(), which blocks setSwitchOn.
     */
    public boolean isKickBackOver;

    /**
     * Flips the state at once, then posts this view to flip it back after 1.5 times the switch
     * interval, e.g. 375 ms for 250, after the forward move has finished.
     */
    public void kickBack() {
        setSwitchOnImp(!isSwitchOn);
        isKickBackOver = false;
        postDelayed(this, (int) (switchInterval * 1.5));
    }

    @Override
    public void run() {
        // Undoes the kickBack flip and accepts setSwitchOn calls again.
        setSwitchOnImp(!isSwitchOn);
        isKickBackOver = true;
    }
}
