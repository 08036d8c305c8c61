/*
 * Draws a two-state toggle switch as a pill-shaped track, optional labels on each side and a round
 * or rounded-rectangle thumb that slides between two end positions. Attributes are read once in
 * the constructor. A changed layout recomputes all geometry through configDrawParams and
 * processTextEllipsize. setSwitchOn only flips the state and requests a frame. onDraw then moves
 * the thumb by elapsed time, blends the track color from the thumb position, and keeps posting
 * frames until the thumb reaches the end that matches the state.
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

/**
 * description ：Switch按钮组件 <br>
 */
public final class SwitchView extends View {

    /**
     * Width and height from the last changed layout; configDrawParams derives every position from
     * these two values.
     */
    private final int[] mWH = new int[2];
    private final RectF roundRect = new RectF();
    private final RectF mEnableTextDrawRect = new RectF();
    private final RectF mDisableTextDrawRect = new RectF();
    private final Paint mPaint;
    private final TextPaint mTextPaint;
    private boolean isSwitchOn;
    private float thumbHalfWidth;
    private float thumbHalfHeight;
    private float thumbCenterY;
    private float enableThumbCenterX;
    private float disableThumbCenterX;
    /**
     * Thumb center actually drawn; onDraw moves it between disableThumbCenterX and
     * enableThumbCenterX and clamps it there.
     */
    private float mCurrentThumbCenterX;
    /**
     * Milliseconds for one full travel of the thumb; zero or negative makes onDraw jump straight
     * to the end position.
     */
    private long switchInterval;
    /**
     * False when the thumb does not fit to move; the thumb then stays centered and the track uses
     * the plain state color.
     */
    private boolean thumbCouldMove;
    /**
     * Time of the previous animated frame, or -1 when idle, so the first frame after a toggle
     * measures no elapsed time.
     */
    private long preDrawTimeMillis;
    private int enableColor;
    private int disableColor;
    private int thumbColor;
    private int strokeColor;
    private float strokeWidth;
    private float thumbRadius;
    private float cornerRadius;
    private float thumbMarginStartAndEnd;

    private String mEnableText;
    private String mDisableText;
    private int mEnableTextColor;
    private int mDisableTextColor;
    private int mTextSize;
    private int mTextPadding;

    private float mTextDrawY;
    private final Paint.FontMetrics mMetrics;
    /**
     * Label texts cut to fit their areas; they stay null when no text attribute was given, and
     * onDraw then skips that label.
     */
    private String mEllipsizeEnableText;
    private String mEllipsizeDisableText;
    private boolean isOvalThumb;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mMetrics = new Paint.FontMetrics();
        // readAttrs sets the text size on mTextPaint, so both paints must exist before it runs.
        readAttrs(context, attrs, defStyleAttr);
    }

    public boolean isSwitchOn() {
        return isSwitchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        // Setting the same value again does no redraw; no listener is notified on a change.
        if (isSwitchOn != switchOn) {
            isSwitchOn = switchOn;
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry is rebuilt only when the bounds change, so a layout pass with the same size
        // keeps the current thumb position.
        if (changed) {
            mWH[0] = right - left;
            mWH[1] = bottom - top;
            configDrawParams();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final long current = System.currentTimeMillis();
        // Animate only when the travel time is positive and the thumb has room; otherwise snap to
        // the end for the current state.
        boolean invalidate = switchInterval > 0 && thumbCouldMove;
        if (!invalidate) {
            mCurrentThumbCenterX = this.isSwitchOn ? enableThumbCenterX : disableThumbCenterX;
        } else {
            if (isSwitchOn) {
                invalidate = Float.compare(mCurrentThumbCenterX, enableThumbCenterX) != 0;
                // On the first frame after idle, preDrawTimeMillis is -1, so the thumb stays put;
                // invalidate is still true, so this frame's time is stored and movement starts on
                // the next frame. A toggle during a slide reverses from the current position.
                if (invalidate && preDrawTimeMillis > 0) {
                    // Step is travel times the fraction of the interval that elapsed: with centers
                    // 20 and 180, interval 250 and a 16 ms frame, the thumb moves 160 * 16 / 250 =
                    // 10.24 px.
                    mCurrentThumbCenterX = mCurrentThumbCenterX + (enableThumbCenterX - disableThumbCenterX) * (current - preDrawTimeMillis) / switchInterval;
                    if (mCurrentThumbCenterX > enableThumbCenterX) {
                        mCurrentThumbCenterX = enableThumbCenterX;
                    }
                }
                // Checked again after the clamp, so reaching the end stops the frame loop.
                invalidate = Float.compare(mCurrentThumbCenterX, enableThumbCenterX) != 0;
            } else {
                invalidate = Float.compare(mCurrentThumbCenterX, disableThumbCenterX) != 0;
                if (invalidate && preDrawTimeMillis > 0) {
                    mCurrentThumbCenterX = mCurrentThumbCenterX - (enableThumbCenterX - disableThumbCenterX) * (current - preDrawTimeMillis) / switchInterval;
                    if (mCurrentThumbCenterX < disableThumbCenterX) {
                        mCurrentThumbCenterX = disableThumbCenterX;
                    }
                }
                invalidate = Float.compare(mCurrentThumbCenterX, disableThumbCenterX) != 0;
            }
        }

        // Fraction runs from 0 at the off end to 1 at the on end: thumb at 100 between 20 and 180
        // gives 0.5. When the thumb cannot move, both centers are equal, so this branch avoids
        // dividing by zero.
        final int backgroundColor = thumbCouldMove ? evaluate((mCurrentThumbCenterX - disableThumbCenterX) / (enableThumbCenterX - disableThumbCenterX), this.disableColor, this.enableColor) : (this.isSwitchOn ? this.enableColor : this.disableColor);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(backgroundColor);

        canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, mPaint);

        // The stroke is drawn over the same rectangle as the fill, so half of its width falls
        // inside the track.
        if (strokeWidth > 0) {  //draw border when need
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setColor(strokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, mPaint);
        }

        //draw text
        if (mEllipsizeEnableText != null && mEllipsizeEnableText.length() > 0) {
            canvas.save();
            // The left label is clipped at the thumb center, so it is hidden as the thumb slides
            // over it toward the off end.
            canvas.clipRect(mEnableTextDrawRect.left, mEnableTextDrawRect.top, Math.min(mEnableTextDrawRect.right,mCurrentThumbCenterX),
                    mEnableTextDrawRect.bottom);
            mTextPaint.setColor(mEnableTextColor);
            canvas.drawText(mEllipsizeEnableText, mEnableTextDrawRect.centerX(), this.mTextDrawY, mTextPaint);
            canvas.restore();
        }

        if (mEllipsizeDisableText != null && mEllipsizeDisableText.length() > 0) {
            canvas.save();
            // Mirror of the left label: the right label is clipped from the thumb center, so it is
            // hidden as the thumb moves right.
            canvas.clipRect(Math.max(mDisableTextDrawRect.left,mCurrentThumbCenterX),
                    mDisableTextDrawRect.top, mDisableTextDrawRect.right, mDisableTextDrawRect.bottom);
            mTextPaint.setColor(mDisableTextColor);
            canvas.drawText(mEllipsizeDisableText, this.mDisableTextDrawRect.centerX(), this.mTextDrawY, mTextPaint);
            canvas.restore();
        }

        //draw thumb
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(thumbColor);
        // A round thumb uses thumbRadius as its size; a rectangular thumb uses the half sizes and
        // uses thumbRadius only as its corner radius.
        if (isOvalThumb){
            canvas.drawCircle(mCurrentThumbCenterX, thumbCenterY, thumbRadius, mPaint);
        }else {
            canvas.drawRoundRect(mCurrentThumbCenterX-thumbHalfWidth,thumbCenterY-thumbHalfHeight,
                    mCurrentThumbCenterX+thumbHalfWidth,thumbCenterY+thumbHalfHeight,
                    thumbRadius,thumbRadius,mPaint);
        }

        // While the thumb is short of its target, store this frame time for the next step and
        // request another frame; otherwise reset to idle.
        if (invalidate) {
            preDrawTimeMillis = current;
            postInvalidateOnAnimation();
        } else {
            preDrawTimeMillis = -1;
        }
    }

    //========================================Assistant Method
    private void readAttrs(Context c, AttributeSet attrs, int style) {
        // Defaults are raw pixels. Both text colors have alpha 0, so labels are invisible unless
        // their colors are set.
        enableColor = 0xFFFF583C;
        disableColor = 0xFF444444;
        thumbColor = 0xFFFFFFFF;
        strokeColor = 0;
        strokeWidth = 0;
        thumbRadius = 20;
        thumbHalfHeight = 20;
        thumbHalfWidth = 20;
        thumbMarginStartAndEnd = 0;
        switchInterval = 250;
        mDisableTextColor = 0x00FFFFFF;
        mEnableTextColor = 0x00FFFFFF;
        mTextSize = 20;
        mTextPadding = 5;
        isOvalThumb = true;
        if (c != null && attrs != null) {
            TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.SwitchView, style, 0);
            if (ta != null) {
                enableColor = ta.getColor(R.styleable.SwitchView_switchView_enableColor, enableColor);
                disableColor = ta.getColor(R.styleable.SwitchView_switchView_disableColor, disableColor);
                thumbColor = ta.getColor(R.styleable.SwitchView_switchView_thumbColor, thumbColor);
                strokeColor = ta.getColor(R.styleable.SwitchView_switchView_strokeColor, strokeColor);
                // thumbHalfWidth and thumbHalfHeight are not read here; configDrawParams
                // overwrites them from the view size.
                strokeWidth = ta.getDimensionPixelSize(R.styleable.SwitchView_switchView_strokeWidth, 0);
                thumbRadius = ta.getDimensionPixelSize(R.styleable.SwitchView_switchView_thumbRadius, 20);
                thumbMarginStartAndEnd = ta.getDimensionPixelSize(R.styleable.SwitchView_switchView_thumbMarginStartAndEnd, 0);
                switchInterval = ta.getInteger(R.styleable.SwitchView_switchView_switchInterval, 250);
                mEnableText = ta.getString(R.styleable.SwitchView_switchView_enableText);
                mDisableText = ta.getString(R.styleable.SwitchView_switchView_disableText);
                mEnableTextColor = ta.getColor(R.styleable.SwitchView_switchView_enableTextColor, mEnableTextColor);
                mDisableTextColor = ta.getColor(R.styleable.SwitchView_switchView_disableTextColor, mDisableTextColor);
                mTextSize = ta.getDimensionPixelSize(R.styleable.SwitchView_switchView_textSize, this.mTextSize);
                mTextPadding = ta.getDimensionPixelSize(R.styleable.SwitchView_switchView_textPadding, mTextPadding);
                isOvalThumb = ta.getBoolean(R.styleable.SwitchView_switchView_isOvalThumb, isOvalThumb);
                ta.recycle();
            }
        }
        // Runs on both the default and the styled path, and before configDrawParams reads the font
        // metrics.
        mTextPaint.setTextSize(mTextSize);
    }

    private void configDrawParams() {
        thumbCenterY = mWH[1] / 2f;
        if (isOvalThumb){
            thumbHalfHeight = thumbRadius;
            thumbHalfWidth = thumbRadius;
            // Example: width 200, radius 20 and margin 4 give an off center of 24 and an on center
            // of 176.
            disableThumbCenterX = thumbRadius + thumbMarginStartAndEnd;
            enableThumbCenterX = mWH[0] - thumbRadius - thumbMarginStartAndEnd;
        }else {
            // Rectangular thumb: full inner height and half the inner width. Width 200, height 60,
            // stroke 2 and margin 4 give half height 24, half width 47, and centers 51 and 149.
            thumbHalfHeight = (mWH[1] - (strokeWidth+ thumbMarginStartAndEnd)*2)/2;
            thumbHalfWidth = (mWH[0] - (strokeWidth+ thumbMarginStartAndEnd)*2)/2/2;
            disableThumbCenterX = thumbHalfWidth + thumbMarginStartAndEnd;
            enableThumbCenterX = mWH[0] - thumbHalfWidth - thumbMarginStartAndEnd;
        }
        // When the ends meet or cross, both ends go to the view center and movement is turned off.
        if (disableThumbCenterX >= enableThumbCenterX) {
            disableThumbCenterX = enableThumbCenterX = mWH[0] / 2f;
            thumbCouldMove = false;
        } else {
            thumbCouldMove = true;
        }

        // Inset by half the stroke because a stroke is centered on its path; this keeps the border
        // inside the view.
        roundRect.set(strokeWidth / 2, strokeWidth / 2, mWH[0] - strokeWidth / 2, mWH[1] - strokeWidth / 2);
        // Half the shorter side makes the track ends fully round.
        cornerRadius = Math.min(roundRect.width() / 2, roundRect.height() / 2);
        // Any slide in progress ends here; the thumb snaps to the end for the current state.
        mCurrentThumbCenterX = this.isSwitchOn ? enableThumbCenterX : disableThumbCenterX;

        // The on label sits on the left, leaving room for the thumb diameter on the right; the off
        // label is the mirror. Both use thumbRadius even for a rectangular thumb.
        mEnableTextDrawRect.set(roundRect.left + mTextPadding, roundRect.top, roundRect.right - mTextPadding - thumbRadius * 2f, roundRect.bottom);
        mDisableTextDrawRect.set(roundRect.left + mTextPadding + thumbRadius * 2f, roundRect.top, roundRect.right - mTextPadding, roundRect.bottom);


        mTextPaint.getFontMetrics(mMetrics);
        // Ascent is negative, so this centers the glyphs vertically: with ascent -16, descent 4
        // and center 30, the baseline is 30 + 6 = 36.
        mTextDrawY = roundRect.centerY() + (-mMetrics.ascent - mMetrics.descent) / 2f;

        processTextEllipsize();

    }

    private void processTextEllipsize() {
        if (mEnableText != null && mEnableText.length() > 0) {
            // The extra half pixel lets text that fits after rounding stay whole; text that is too
            // wide ends with an ellipsis.
            mEllipsizeEnableText = (String) TextUtils.ellipsize(mEnableText, mTextPaint, this.mEnableTextDrawRect.width() + .5f, TextUtils.TruncateAt.END);
        }
        if (mDisableText != null && mDisableText.length() > 0) {
            mEllipsizeDisableText = (String) TextUtils.ellipsize(mDisableText, mTextPaint, this.mDisableTextDrawRect.width() + .5f, TextUtils.TruncateAt.END);
        }
    }

    /**
     * Blends two ARGB colors. RGB is decoded with gamma 2.2, mixed linearly, then re-encoded,
     * while alpha is mixed directly. Halfway from black to white gives 0.5^(1/2.2) ≈ 0.73, or 186
     * rather than 128.
     */
    private int evaluate(float fraction, int startColor, int endColor) {
        float startA = ((startColor >> 24) & 0xff) / 255.0f;
        float startR = ((startColor >> 16) & 0xff) / 255.0f;
        float startG = ((startColor >> 8) & 0xff) / 255.0f;
        float startB = (startColor & 0xff) / 255.0f;

        float endA = ((endColor >> 24) & 0xff) / 255.0f;
        float endR = ((endColor >> 16) & 0xff) / 255.0f;
        float endG = ((endColor >> 8) & 0xff) / 255.0f;
        float endB = (endColor & 0xff) / 255.0f;

        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);


        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        a = a * 255.0f;
        r = (float) Math.pow(r, 1 / 2.2) * 255.0f;
        g = (float) Math.pow(g, 1 / 2.2) * 255.0f;
        b = (float) Math.pow(b, 1 / 2.2) * 255.0f;
        // There is no clamping; the result stays in range only for a fraction in 0..1, which
        // onDraw ensures by clamping the thumb.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }

}
