/*
 * Draws a horizontal row of rounded indicator bars for picking a speed, with optional low and high
 * labels on the left and right and, under one suggested bar, a corner drawable plus a rounded
 * label. initAttrs loads sizes, colours and texts once and measures the fixed texts; onMeasure and
 * onSizeChanged then feed calculationDrawParams, which caches the bar width and every vertical
 * coordinate that onDraw reuses. setSpeedData replaces the data and clamps the indices, and
 * onTouchEvent uses findTouchIndex to turn a short tap into a new selected index that is reported
 * to the listener. Drawing, touch handling and measuring all share the same horizontal layout:
 * left padding, low text, then alternating gaps and bars.
 */
package com.pelnoren.chunk.app.widget.mood.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelnoren.party.R;

/**
 * 倍速选择控件：一排指示器，两侧为低值和高值文字，建议的指示器下方显示建议标签。
 */
public class SpeedView extends View {
    /**
     * Optional; when null, a tap still changes the selection but nobody is told.
     */
    private ISelectSpeedListener mSelectSpeedListener;

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    /*attr*/

    /** 每个指示器对应的倍速。 */
    private float[] mSpeedArray;
    /** 指示器的数量。 */
    private int mIndicatorCount = 0;
    /** 选中的指示器索引。 */
    private int mSelectingIndex = -1;
    /** 被建议(封顶)的指示器索引。 */
    private int mSuggestIndex = -1;

    /** 控件是否可用。当传入的数组为空的时候，控件就应该是不可用的。 */
    private boolean mClickAble = true;

    /*attr*/

    /*touch*/

    private long mTouchStartTime = 0;
    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /** 当前手指触摸的指示器索引。 */
    private int mTouchingIndex = -1;
    /**
     * Read once per instance; a press held at least this long is not treated as a selection.
     */
    private final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /*touch*/

    /*draw*/

    /** 保存控件宽高，避免多次调用{@link #getWidth()}和{@link #getHeight()}。 */
    private final int[] mWH = new int[2];

    /** 控件是否是通过计算得出宽度的。 */
    private boolean isWrapWidth;

    /*指示器*/

    private final RectF mIndicatorDrawRect = new RectF();
    /** 指示器理想宽度，用于测量控件的期望宽度。 */
    private int mIdealIndicatorWidth;
    /** 指示器最大宽度。无论控件宽度多大，指示器宽度永远不会大于这个值。 */
    private int mMaximumIndicatorWidth;
    /** 指示器计算后的宽度。 */
    private int mIndicatorWidth;
    /** 指示器高度。 */
    private int mIndicatorHeight;
    /**
     * Used as both corner radii so each bar is drawn as a pill with fully round ends.
     */
    private float mIndicatorHalfHeight;
    /** 指示器与指示器之间的间隔。 */
    private int mIndicatorPadding;

    /** 选中的指示器颜色。 */
    private int mSelectedIndicatorColor;
    /** 未选中的指示器颜色。 */
    private int mUnselectedIndicatorColor;

    /*指示器*/

    /*低值和高值*/

    private String mLowText;
    private String mHighText;

    /**
     * Shared by the low and high labels and by the bars, so onDraw resets its colour before each
     * use.
     */
    private TextPaint mLowAndHighPaint;
    /** 低值和高值文字的高度。 */
    private float mLowAndHighTextHeight;
    /**
     * Measured once in initAttrs; zero when the text is absent, so the bars then start right after
     * the left padding.
     */
    private float mLowTextWidth;
    private float mHighTextWidth;
    /** 为了让低值和高值文字垂直居中，文字的Y坐标提前计算好。 */
    private float mLowAndHighTextDrawY;
    /** 低值和高值文字的颜色。 */
    private int mLowAndHighTextColor;

    /*低值和高值*/

    /*建议背景*/

    private String mSuggestText;

    /**
     * Fills the suggestion background and then draws its text, switching colour in between.
     */
    private TextPaint mSuggestTextPaint;
    /** 建议文字宽度。 */
    private float mSuggestTextWidth;
    /** 建议文字高度。 */
    private float mSuggestTextHeight;
    /** 建议文字绘制的Y坐标，提前计算好。 */
    private float mSuggestTextDrawY;
    /** 建议文字水平 padding 值。 */
    private float mSuggestTextHorizontalPadding;
    /** 建议文字垂直 padding 值。 */
    private float mSuggestTextVerticalPadding;
    /** 可用情况下建议文字的颜色。 */
    private int mSuggestTextEnableColor;
    /** 不可用情况下建议文字的颜色。 */
    private int mSuggestTextDisableColor;

    /**
     * Its top and bottom are cached in calculationDrawParams, and onDraw sets left and right
     * around the suggested bar's centre.
     */
    private final Rect mSuggestDrawableRect = new Rect();
    private Drawable mSuggestBgCornerEnableDrawable;
    private Drawable mSuggestBgCornerDisableDrawable;
    /** 封顶 drawable 的高度。 */
    private int mSuggestCornerDrawableHeight;
    /**
     * Defaults to 0 unless set in XML, which gives the corner drawable an empty width.
     */
    private int mSuggestCornerDrawableWidth;
    /** 封顶 drawable 与上方指示器之间的距离。 */
    private int mSuggestCornerDrawableMarginTop;

    /** 可用情况下背景的颜色。 */
    private int mSuggestBgEnableColor;
    /** 不可用情况下背景的颜色。 */
    private int mSuggestBgDisableColor;
    /** 背景高度。背景的高度目前自动根据文字高度和 padding 值得出来的。 */
    private float mSuggestBgHeight;
    /**
     * Vertical bounds are cached below the corner drawable; horizontal bounds are set per draw
     * from the label width.
     */
    private final RectF mSuggestBgDrawRect = new RectF();
    /** 背景的圆角大小。 */
    private int mSuggestBgCornerRadius;

    /*建议背景*/

    /*draw*/

    /*public*/

    /**
     * 设置数据。
     *
     * @param speedArray 表示每个指示器对应倍速的数组。
     * @param selectingIndex 选中的指示器索引。
     * @param suggestIndex 建议的指示器索引。
     */
    public void setSpeedData(float[] speedArray, int selectingIndex, int suggestIndex) {
        // A null or empty array disables the control instead of clearing the old indicator count,
        // so the old bars are still drawn, all unselected.
        if (speedArray != null && speedArray.length != 0) {
            mClickAble = true;
            int newIndicatorCount = speedArray.length;

            // The array is kept by reference and is only checked for null by findTouchIndex; the
            // indices below are what drawing and touch use.
            mSpeedArray = speedArray;


            /*选中的索引*/

            mSelectingIndex = selectingIndex;
            // Out-of-range selections are clamped rather than rejected; for example, 7 with four
            // speeds becomes 3, and -2 becomes 0.
            if (selectingIndex >= newIndicatorCount) {
                mSelectingIndex = newIndicatorCount - 1;
            } else if (selectingIndex < 0) {
                mSelectingIndex = 0;
            }

            /*选中的索引*/


            /*建议(封顶)的索引*/

            mSuggestIndex = suggestIndex;
            // A suggestion index outside the range is switched off with -1, which onDraw skips
            // because no bar matches it.
            if (suggestIndex > newIndicatorCount || suggestIndex < 0) {
                mSuggestIndex = -1;
            }

            /*建议(封顶)的索引*/


            /*刷新显示*/

            //数量不一样，刷新UI
            if (this.mIndicatorCount != newIndicatorCount) {
                // Only a wrap-content width depends on the count, so only then does the size need
                // measuring again.
                this.mIndicatorCount = newIndicatorCount;
                if (isWrapWidth) {
                    requestLayout();
                }
                // Recomputes the bar width from the current size right away, so the redraw is
                // correct even when no new layout follows.
                calculationDrawParams();
                postInvalidate();

            } else {
                //数量一样，只刷新UI
                postInvalidate();
            }

            /*刷新显示*/

        } else {
            // With no data, taps are ignored and nothing is highlighted or suggested.
            mClickAble = false;
            mSelectingIndex = -1;
            mSuggestIndex = -1;

            postInvalidate();
        }

    }

    public boolean isClickAble() {
        return mClickAble;
    }

    /*public*/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        // Desired width is the ideal bar width for every bar, one gap on each side of every bar,
        // and both labels; for example, 5 bars of 10 with gaps of 10 and no labels give 50 + 60 =
        // 110 plus padding.
        int wantedWidth = (int) (mIdealIndicatorWidth * mIndicatorCount + mIndicatorPadding * (mIndicatorCount + 1) +
                mLowTextWidth + mHighTextWidth + getPaddingLeft() + getPaddingRight() + 0.5f);
        if (modeW == MeasureSpec.EXACTLY) {
            isWrapWidth = false;
        } else if (modeW == MeasureSpec.AT_MOST) {
            // isWrapWidth tells setSpeedData whether a change in count must trigger requestLayout.
            sizeW = Math.min(sizeW, wantedWidth);
            isWrapWidth = true;
        } else {
            sizeW = wantedWidth;
            isWrapWidth = true;
        }


        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        // The suggestion area (label, margin, corner drawable) is counted twice, so that the bars,
        // centred vertically, still leave room below them for it; the result is never less than
        // the label text height.
        int wantedHeight = (int) (Math.max(mIndicatorHeight + (mSuggestBgHeight + mSuggestCornerDrawableMarginTop +
                mSuggestCornerDrawableHeight) * 2f, mLowAndHighTextHeight + 0.5f) + getPaddingTop() + getPaddingBottom());
        if (modeH == MeasureSpec.EXACTLY) {
            //精确模式下保持给定的高度
        } else if (modeH == MeasureSpec.AT_MOST) {
            sizeH = Math.min(sizeH, wantedHeight);
        } else {
            sizeH = wantedHeight;
        }

        setMeasuredDimension(sizeW, sizeH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached so onDraw and calculationDrawParams avoid repeated getWidth/getHeight calls.
        mWH[0] = w;
        mWH[1] = h;

        // Every derived coordinate depends on the size, so it is rebuilt on each size change.
        calculationDrawParams();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before data exists or when the available width leaves no room for bars.
        if (mIndicatorCount <= 0 || mIndicatorWidth <= 0) {
            return;
        }

        /*指示器*/

        mIndicatorDrawRect.left = getPaddingLeft() + mLowTextWidth + mIndicatorPadding;
        // Left and right are reset each draw because the loop below shifts the rect across with
        // offset; top and bottom come from calculationDrawParams.
        mIndicatorDrawRect.right = mIndicatorDrawRect.left + mIndicatorWidth;

        // -1 marks that no bar matched mSuggestIndex; the suggestion part is skipped in that case.
        float firstSuggestX = -1;
        float firstSuggestY = -1;
        for (int i = 0; i < mIndicatorCount; i++) {
            // Every bar up to and including the selected one takes the selected colour, so the
            // selection reads as a filled bar rather than a single marker.
            if (i <= mSelectingIndex) {
                mLowAndHighPaint.setColor(mSelectedIndicatorColor);
            } else {
                mLowAndHighPaint.setColor(mUnselectedIndicatorColor);
            }

            canvas.drawRoundRect(mIndicatorDrawRect, mIndicatorHalfHeight, mIndicatorHalfHeight, mLowAndHighPaint);

            // Records where the suggested bar's bottom centre is, before the rect moves on to the
            // next bar.
            if (i == mSuggestIndex) {
                firstSuggestX = mIndicatorDrawRect.centerX();
                firstSuggestY = mIndicatorDrawRect.bottom;
            }

            // Steps one bar width plus one gap to the right.
            mIndicatorDrawRect.offset(mIndicatorWidth + mIndicatorPadding, 0);
        }

        /*指示器*/

        /*低值和高值*/

        mLowAndHighPaint.setColor(mLowAndHighTextColor);
        // Both labels use the baseline cached in calculationDrawParams, so they are centred on the
        // bar row.
        if (!TextUtils.isEmpty(mLowText))
            canvas.drawText(mLowText, getPaddingLeft(), mLowAndHighTextDrawY, mLowAndHighPaint);
        // The high label is aligned to the right edge inside the padding, not placed directly
        // after the last bar.
        if (!TextUtils.isEmpty(mHighText))
            canvas.drawText(mHighText, mWH[0] - getPaddingRight() - mHighTextWidth, mLowAndHighTextDrawY, mLowAndHighPaint);

        /*低值和高值*/


        /*建议背景*/

        if (TextUtils.isEmpty(mSuggestText)) {
            return;
        }
        //没有建议的索引
        if (firstSuggestX == -1 || firstSuggestY == -1) {
            return;
        }
        // The corner drawable and the label background are both centred on the suggested bar's x
        // position; the label background is as wide as the text plus horizontal padding on each
        // side.
        mSuggestDrawableRect.left = (int) (firstSuggestX - mSuggestCornerDrawableWidth / 2f + 0.5f);
        mSuggestDrawableRect.right = (int) (firstSuggestX + mSuggestCornerDrawableWidth / 2f + 0.5f);
        mSuggestBgDrawRect.left = firstSuggestX - mSuggestTextWidth / 2f - mSuggestTextHorizontalPadding;
        mSuggestBgDrawRect.right = firstSuggestX + mSuggestTextWidth / 2f + mSuggestTextHorizontalPadding;
        // The suggestion looks enabled only while the suggested speed is the one selected;
        // otherwise the disabled drawable and colours are used.
        boolean enable = (mSelectingIndex == mSuggestIndex);
        Drawable drawable = enable ? mSuggestBgCornerEnableDrawable : mSuggestBgCornerDisableDrawable;
        mSuggestTextPaint.setColor(enable ? mSuggestBgEnableColor : mSuggestBgDisableColor);

        // A corner drawable is optional in XML; without one, only the rounded label is drawn.
        if (drawable != null) {
            drawable.setBounds(mSuggestDrawableRect);
            drawable.draw(canvas);
        }

        canvas.drawRoundRect(mSuggestBgDrawRect, mSuggestBgCornerRadius, mSuggestBgCornerRadius, mSuggestTextPaint);
        mSuggestTextPaint.setColor(enable ? mSuggestTextEnableColor : mSuggestTextDisableColor);
        // The text paint is centre-aligned, so passing the bar's centre x centres the label under
        // the bar.
        canvas.drawText(mSuggestText, firstSuggestX, mSuggestTextDrawY, mSuggestTextPaint);

        /*建议背景*/
    }

    /*touch*/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets touches pass through to views underneath.
        if (!mClickAble) {
            return false;
        }
        boolean result = false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the x position decides the index; y is passed but not used in the search.
                mTouchingIndex = findTouchIndex(event.getX(), event.getY());

                if (mTouchingIndex >= 0 && mTouchingIndex < mIndicatorCount) {
                    // The start state is set only on a hit, so ACTION_UP's range check rejects
                    // presses that began outside the bars.
                    mTouchStartTime = System.currentTimeMillis();
                    mTouchStartX = (int) event.getX();
                    mTouchStartY = (int) event.getY();
                }

                break;

            // Movement is not tracked; the move test on ACTION_UP compares only the start and end
            // points.
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                // A tap counts only if it is released before the long-press timeout and within 30
                // px of where it began, in each axis.
                if (mTouchingIndex >= 0 && mTouchingIndex < mIndicatorCount &&
                        System.currentTimeMillis() - mTouchStartTime < LONG_PRESS_TIMEOUT &&
                        Math.abs(event.getX() - mTouchStartX) < 30 && Math.abs(event.getY() - mTouchStartY) < 30) {
                    //如果触摸点移动距离很短，并且按下时间不长，则认为是点击事件。

                    if (mTouchingIndex != mSelectingIndex) {
                        // The listener is called only when the index really changes, so tapping
                        // the current bar does nothing visible.
                        mSelectingIndex = mTouchingIndex;

                        postInvalidate();

                        if (mSelectSpeedListener != null) {
                            mSelectSpeedListener.onSelectSpeed(mSelectingIndex);
                        }
                    }

                    // Clears the gesture state so a later ACTION_UP without a fresh hit cannot
                    // select again.
                    mTouchingIndex = -1;
                    mTouchStartX = 0;
                    mTouchStartY = 0;
                    mTouchStartTime = 0;
                }
                break;

            default:
                break;
        }

        // Consuming the event, ACTION_DOWN included, is what makes the view receive the later
        // ACTION_UP.
        if (mClickAble) {
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /*touch*/


    /***
     * 重新计算绘制参数。
     */
    private void calculationDrawParams() {
        // With no bars the width is forced to 0, which stops onDraw early and avoids dividing by
        // zero.
        if (mIndicatorCount == 0) {
            mIndicatorWidth = 0;
        } else {
            // The cast is applied before the integer division, so the width is floored to whole
            // pixels; for example, width 300, labels 40 each, 5 bars and gaps of 10 give (300 -
            // 140) / 5 = 32, then capped to the maximum. If the space is too small, the result can
            // be zero or negative, and onDraw then draws nothing.
            mIndicatorWidth = (int) (mWH[0] - (
                    mLowTextWidth + mHighTextWidth + mIndicatorPadding * (mIndicatorCount + 1) + getPaddingLeft() +
                            getPaddingRight())) / mIndicatorCount;
        }
        // Caps the width, so on wide views the extra space collects before the high label rather
        // than widening the bars.
        if (mIndicatorWidth > mMaximumIndicatorWidth) {
            mIndicatorWidth = mMaximumIndicatorWidth;
        }

        float heightCenter;
        // paddingH is the height inside the vertical padding.
        int paddingH = mWH[1] - getPaddingTop() - getPaddingBottom();

        /*指示器*/

        if (paddingH > mIndicatorHeight) {
            // When there is room, the bar row is centred vertically; otherwise the bars fill the
            // whole padded height.
            heightCenter = getPaddingTop() + paddingH / 2f;
            mIndicatorDrawRect.top = heightCenter - mIndicatorHeight / 2f;
            mIndicatorDrawRect.bottom = mIndicatorDrawRect.top + mIndicatorHeight;
        } else {
            mIndicatorDrawRect.top = getPaddingTop();
            mIndicatorDrawRect.bottom = mWH[1] - getPaddingBottom();
        }

        /*指示器*/


        mSuggestDrawableRect.top = (int) (mIndicatorDrawRect.bottom + mSuggestCornerDrawableMarginTop + 0.5f);
        // The corner drawable sits below the bars, after the margin, and keeps its configured
        // height.
        mSuggestDrawableRect.bottom = mSuggestDrawableRect.top + mSuggestCornerDrawableHeight;


        /*低值和高值*/

        Paint.FontMetrics fm = mLowAndHighPaint.getFontMetrics();
        // Moves the baseline so the text's middle (halfway between ascent and descent) lands on
        // the bar centre; for example, ascent -12 and descent 4 give 12 - 8 = 4 px below the
        // centre.
        mLowAndHighTextDrawY = mIndicatorDrawRect.centerY() + (-fm.ascent - (-fm.ascent + fm.descent) / 2f);

        /*低值和高值*/


        /*建议背景*/

        mSuggestTextPaint.getFontMetrics(fm);
        // Uses fm.top, not ascent, so the tallest glyphs stay inside the background after the
        // vertical padding.
        mSuggestTextDrawY = mSuggestDrawableRect.bottom + mSuggestTextVerticalPadding + -fm.top;
        // The label background starts directly under the corner drawable, with no gap.
        mSuggestBgDrawRect.top = mSuggestDrawableRect.bottom;
        mSuggestBgDrawRect.bottom = mSuggestBgDrawRect.top + mSuggestBgHeight;

        /*建议背景*/
    }

    /*初始化*/

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults in raw pixels that are used when no XML attributes are given.
        mIndicatorCount = 5;
        mSelectingIndex = 3;
        mIdealIndicatorWidth = 10;
        mMaximumIndicatorWidth = 10;
        mIndicatorHeight = 4;
        mIndicatorPadding = 10;

        mSuggestTextEnableColor = 0xff000000;
        mLowAndHighTextColor = 0xff000000;
        mSelectedIndicatorColor = 0xff000000;
        mSuggestTextDisableColor = 0xffaaaaaa;
        mUnselectedIndicatorColor = 0xffaaaaaa;

        mSuggestCornerDrawableMarginTop = 5;

        mSuggestBgEnableColor = 0xffaaaaaa;
        mSuggestBgDisableColor = 0xffaaaaaa;
        mSuggestTextHorizontalPadding = 5;
        mSuggestTextVerticalPadding = 2;

        float lowAndHighTextSize = 14;
        float suggestTextSize = 10;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpeedView);
            if (typedArray != null) {
                mIdealIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_ideal_indicator_width, mIdealIndicatorWidth);
                // The fallback for the maximum is the ideal width just read, so leaving the
                // maximum out makes the bars no wider than the ideal.
                mMaximumIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_maximum_indicator_width, mIdealIndicatorWidth);
                mIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_indicator_height, mIndicatorHeight);
                mIndicatorPadding = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_indicator_padding, mIndicatorPadding);
                mSelectedIndicatorColor = typedArray.getColor(R.styleable.SpeedView_iv_selected_indicator_color, mSelectedIndicatorColor);
                mUnselectedIndicatorColor = typedArray.getColor(R.styleable.SpeedView_iv_unselected_indicator_color, mUnselectedIndicatorColor);

                mLowText = typedArray.getString(R.styleable.SpeedView_iv_low_text);
                mHighText = typedArray.getString(R.styleable.SpeedView_iv_high_text);
                mSuggestText = typedArray.getString(R.styleable.SpeedView_iv_suggest_text);
                // Text sizes are read as whole pixel sizes, so fractional dimensions are rounded.
                lowAndHighTextSize = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_low_and_high_text_size, (int)lowAndHighTextSize);
                mLowAndHighTextColor = typedArray.getColor(R.styleable.SpeedView_iv_low_and_high_text_color, mLowAndHighTextColor);
                suggestTextSize = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_text_size, (int)suggestTextSize);
                mSuggestTextHorizontalPadding = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_text_horizontal_padding, (int)mSuggestTextHorizontalPadding);
                mSuggestTextVerticalPadding = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_text_vertical_padding, (int)mSuggestTextVerticalPadding);
                mSuggestTextEnableColor = typedArray.getColor(R.styleable.SpeedView_iv_suggest_text_enable_color, mSuggestTextEnableColor);
                mSuggestTextDisableColor = typedArray.getColor(R.styleable.SpeedView_iv_suggest_text_disable_color, mSuggestTextDisableColor);
                mSuggestBgEnableColor = typedArray.getColor(R.styleable.SpeedView_iv_suggest_bg_enable_color, mSuggestBgEnableColor);
                mSuggestBgDisableColor = typedArray.getColor(R.styleable.SpeedView_iv_suggest_bg_disable_color, mSuggestBgDisableColor);
                mSuggestBgCornerRadius = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_bg_corner_radius, mSuggestBgCornerRadius);

                mSuggestBgCornerEnableDrawable = typedArray.getDrawable(R.styleable.SpeedView_iv_suggest_bg_corner_enable_drawable);
                mSuggestBgCornerDisableDrawable = typedArray.getDrawable(R.styleable.SpeedView_iv_suggest_bg_corner_disable_drawable);
                mSuggestCornerDrawableMarginTop = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_corner_drawable_margin_top, mSuggestCornerDrawableMarginTop);
                mSuggestCornerDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_corner_drawable_width, mSuggestCornerDrawableWidth);
                mSuggestCornerDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.SpeedView_iv_suggest_corner_drawable_height, mSuggestCornerDrawableHeight);

                // Recycled once every attribute has been read, as TypedArray requires.
                typedArray.recycle();
            }
        }

        mIndicatorHalfHeight = mIndicatorHeight / 2f;

        mLowAndHighPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mLowAndHighPaint.setTextSize(lowAndHighTextSize);
        mLowAndHighPaint.setTextAlign(Paint.Align.LEFT);
        mSuggestTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mSuggestTextPaint.setTextSize(suggestTextSize);
        mSuggestTextPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = mLowAndHighPaint.getFontMetrics();
        // The full top-to-bottom span is used, so onMeasure reserves room for the extreme glyphs.
        mLowAndHighTextHeight = fm.bottom - fm.top;
        mLowTextWidth = mLowText == null ? 0 : mLowAndHighPaint.measureText(mLowText);
        mHighTextWidth = mHighText == null ? 0 : mLowAndHighPaint.measureText(mHighText);
        mSuggestTextPaint.getFontMetrics(fm);
        mSuggestTextHeight = fm.bottom - fm.top;
        mSuggestTextWidth = mSuggestText == null ? 0 : mSuggestTextPaint.measureText(mSuggestText);
        // The background height follows from the text height plus the vertical padding above and
        // below, never from an attribute.
        mSuggestBgHeight = mSuggestTextHeight + mSuggestTextVerticalPadding * 2f;


        // Layout previews get sample selection and suggestion values, since no data is set in that
        // mode.
        if (isInEditMode()) {
            mSuggestIndex = 2;
            mIndicatorCount = 5;
            mSelectingIndex = 2;
        }
    }

    /**
     * 将透明度值转换为int类型，支持setAlpha()传递。
     *
     * @param alpha 范围[0, 1]
     * @return 数值范围[0, 255]
     */
    private int transformFloatAlphaToInt(float alpha) {
        // Out-of-range input is clamped; for example, 0.5 gives 127 (truncated), and 1.2 gives
        // 255.
        int intAlpha = (int) (255 * alpha);
        if (intAlpha > 255) {
            intAlpha = 255;
        } else if (intAlpha < 0) {
            intAlpha = 0;
        }
        return intAlpha;
    }


    /***
     * 通过手指触摸位置，得出当前手指触摸的是第几个指示器。
     *
     * @param x 触摸点的X坐标
     * @param y 触摸点的Y坐标（未使用）
     * @return 触摸到的指示器索引，没有触摸到时为-1
     */
    private int findTouchIndex(float x, float y) {
        // Gives -1 with no data, so ACTION_DOWN records no start state.
        if (mSpeedArray == null || mIndicatorCount <= 0) {
            //没有数据的情况下
            return -1;
        }

        //X需要有效范围
        float left = mLowTextWidth + getPaddingLeft() + mIndicatorPadding / 2f;
        // Each hit zone is one bar plus one gap wide and starts half a gap before its bar, so taps
        // in the gaps go to the nearest bar; the whole range ends half a gap past the last bar.
        float right = left + mIndicatorWidth * mIndicatorCount + (mIndicatorCount - 1) * mIndicatorPadding + mIndicatorPadding / 2f;
        if (x <= left || x >= right) {
            return -1;
        }

        // realX is measured from the first zone's left edge.
        float realX = x - left;
        int result = -1;
        float totalWidth = mIndicatorWidth + mIndicatorPadding;
        for (int i = 0; i < mIndicatorCount; i++) {
            // Finds the first zone whose right edge is at or beyond realX; for example, with bars
            // of 10 and gaps of 10, realX 17 gives index 0 and realX 25 gives index 1.
            if (realX <= totalWidth) {
                result = i;
                break;
            }
            totalWidth += mIndicatorWidth + mIndicatorPadding;
        }

        return result;
    }


    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setSelectSpeedListener(ISelectSpeedListener listener) {
        this.mSelectSpeedListener = listener;
    }

    /**
     * Gets the index into the speed array, not the speed itself, and only after a tap changes the
     * selection.
     */
    public interface ISelectSpeedListener {
        void onSelectSpeed(int selectingIndex);
    }
}
