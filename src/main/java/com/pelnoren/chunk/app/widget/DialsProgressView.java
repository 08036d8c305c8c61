/*
 * Draws a horizontal row of mMax + 1 vertical tick lines and lets the user drag the selected tick
 * along it. initAttributes reads sizes, colours and defaults once and configures the paints.
 * onMeasure sizes the view from those values. onSizeChanged and setMax then call
 * calculateDrawRanges, which turns the laid-out width into a start x and a per-tick spacing.
 * onDraw and the touch code both rely on that start x and spacing. Touch handling maps the
 * finger's x back to a tick index through findNearProgress and reports start, change and end to an
 * OnSeekListener.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.pelnoren.party.R;

/**
 * 刻度进度视图
 */

public class DialsProgressView extends View {

    /**
     * Index of the last tick. Ticks run from 0 to mMax inclusive, so there are mMax + 1 of them.
     * setMax ignores zero or negative values.
     */
    private int mMax;
    /**
     * Index of the selected tick. setProgress keeps it within 0..mMax, and onDraw gives this tick
     * the selecting style and the indicator.
     */
    private int mProgress;

    /**
     * Defaults to -1, which matches no tick index, so no tick takes the special style unless the
     * attribute sets one.
     */
    private int mSpecialDialsProgress;                  // 需要特殊展示的刻度
    /**
     * Defaults to -1. While it is negative, calculateDrawRanges always spreads the ticks across
     * the available width instead of using a fixed gap.
     */
    private int mWantedDialsPadding;                    // 想要的刻度之间的间距
    /**
     * onDraw tests i % this value, so with the default 5 the ticks 0, 5, 10 and so on take the
     * stress style.
     */
    private int mStressDialsDistributeCount;            // 重点刻度均匀分布的数量

    private int mSpecialDialsColor;                     // 特殊刻度的颜色
    private int mStressDialsColor;                      // 重点刻度的颜色
    private int mNormalDialsColor;                      // 正常刻度的颜色
    private int mSelectingDialsColor;                   // 选中的刻度的颜色

    private int mSpecialDialsHeight;                    // 特殊刻度的高度
    private int mStressDialsHeight;                     // 重点刻度的高度
    private int mNormalDialsHeight;                     // 正常刻度的高度
    private int mSelectingDialsHeight;                  // 选中刻度的高度

    private int mSpecialDialsWidth;                     // 特殊刻度的宽度
    private int mStressDialsWidth;                      // 重点刻度的宽度
    private int mNormalDialsWidth;                      // 正常刻度的宽度
    private int mSelectingDialsWidth;                   // 选中刻度的宽度

    private int mIndicatorWidth;                        // 当前选中刻度的指示器绘制宽度
    private int mIndicatorHeight;                       // 当前选中刻度的指示器绘制高度
    private int mIndicatorPadding;                      // 指示器和选中刻度之间的间隔
    /**
     * Its bounds are fixed in initAttributes to mIndicatorWidth by mIndicatorHeight at the origin.
     * onDraw places it by translating the canvas.
     */
    private Drawable mIndicatorDrawable;                // 指示器 Drawable

    private final Paint mSpecialDialsPaint;             // 特殊刻度的 Paint
    private final Paint mStressDialsPaint;              // 重点刻度的 Paint
    private final Paint mNormalDialsPaint;              // 正常刻度的 Paint
    private final Paint mSelectingDialsPaint;           // 当前选中刻度的 Paint

    /**
     * Horizontal distance in pixels from the selected tick within which ACTION_DOWN starts a drag.
     * It stays 0 unless the touchScope attribute sets it.
     */
    private int mTouchScope;                            // 可响应触摸事件的范围

    //----------------------------------------- 控件尺寸相关的基础变量声明
    private int mLaidOutWidth;                          // 视图布局的宽度
    private int mLaidOutHeight;                         // 视图布局的高度
    /**
     * The largest of the four dial widths, computed at the end of initAttributes.
     * calculateDrawRanges uses it to reserve a margin at both ends.
     */
    private int mMaxDialsWidth;                         // 最大刻度宽度
    /**
     * The largest of the four dial heights. It fixes how far below the indicator the shared centre
     * line sits.
     */
    private int mMaxDialsHeight;                        // 最大刻度高度

    //------------------------------------------ 视图内容绘制相关的变量声明
    private float mStartDrawX;                          // 开始绘制的坐标
    /**
     * Horizontal distance between the x positions of neighbouring ticks. onDraw and
     * findNearProgress share it, so drawing and touch mapping always agree.
     */
    private float mEachDialsDrawXOffset;                // 每个刻度的绘制偏移量
    private float mHalfEachDialsDrawXOffset;            // 每个刻度绘制偏移量的一半，用于确定刻度选中点的范围
    private float mCenterDrawY;                         // Y轴坐标的绘制中心，所有的刻度都以该Y作为绘制中心

    private float mSpecialDialsHalfHeight;              // 特殊刻度绘制高度的一半，用于确定刻度绘制范围
    private float mStressDialsHalfHeight;               // 重点刻度绘制高度的一半，用于确定刻度绘制范围
    private float mSelectingDialsHalfHeight;            // 当前选中刻度绘制高度的一半，用于确定刻度绘制范围
    private float mNormalDialsHalfHeight;               // 正常刻度绘制高度的一半，用于确定刻度绘制范围

    /**
     * Distance in pixels the finger must move from the down point, on either axis, before
     * ACTION_MOVE decides the drag direction.
     */
    private final float availableDragRange = 10;        // 响应拖拽事件的有效距离，初始为 10px
    private float mTouchDownX;                          // 手指按下的x坐标
    private float mTouchDownY;                          // 手指按下的 y 坐标

    /**
     * Set on ACTION_DOWN when the touch lands within mTouchScope of the selected tick. It gates
     * every later step of the gesture and is the value onTouchEvent returns.
     */
    private boolean canTouchMove;                       // 是否可以触摸移动
    /**
     * Becomes true once the gesture direction is decided, so the parent is asked at most once per
     * gesture to stop intercepting.
     */
    private boolean hasCheckedTouchAxias;               // 是否已经进行触摸轴向的检验

    private OnSeekListener mSeekListener;               // 滑动监听器

    /**
     * Callbacks for a drag. onTouchStart gets the progress at touch down, onTouching fires on each
     * move to a new tick, and onTouchEnd gets the final progress on up or cancel.
     */
    public interface OnSeekListener {
        void onTouchStart(int currProgress);

        void onTouching(int currProgress);

        void onTouchEnd(int currProgress);
    }

    /**
     * Chains to the three-argument constructor with no attributes, so only the defaults in
     * initAttributes apply.
     */
    public DialsProgressView(Context context) {
        this(context, null);
    }

    public DialsProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    //                                      Initialization
    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param attrs    属性设置
     * @param defStyle 默认样式
     */
    public DialsProgressView(Context context, AttributeSet attrs, int defStyle) {
        // The paints are created before initAttributes because that method sets their style,
        // stroke width and colour.
        super(context, attrs, defStyle);
        mSpecialDialsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStressDialsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNormalDialsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectingDialsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initAttributes(context, attrs, defStyle);
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    //                                   Measurement  &  Layout
    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;      // 测量结果宽度
        int height;     // 测量结果高度

        // Calculation  width.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact size, the wanted width is one gap plus one tick width per interval.
            // With the defaults (padding -1, widths 4, mMax 100) this gives -100 + 400 = 300 px
            // plus horizontal padding.
            width = mWantedDialsPadding * mMax +
                    Math.max(mStressDialsWidth, mNormalDialsWidth) * mMax +
                    getPaddingLeft() + getPaddingRight();
            // AT_MOST caps the wanted size at the offered size, but an offered size of 0 is
            // treated as no cap.
            if (widthMode == MeasureSpec.AT_MOST && widthSize > 0) {
                width = Math.min(widthSize, width);
            }
        }

        // Calculation  height.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // The wanted height covers the tallest of the stress, normal and selecting dials, the
            // indicator area above them, plus vertical padding.
            height = Math.max(Math.max(mStressDialsHeight, mNormalDialsHeight), mSelectingDialsHeight) +
                    mIndicatorHeight + mIndicatorPadding +
                    getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST && heightSize > 0) {
                height = Math.min(heightSize, height);
            }
        }

        // The result is passed as EXACTLY specs so View's default measuring stores these values
        // unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The tick spacing depends on the laid-out width, so it is recomputed on every size
        // change.
        mLaidOutWidth = w;
        mLaidOutHeight = h;
        calculateDrawRanges();
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    //                                             Draw
    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

    @Override
    protected void onDraw(Canvas canvas) {
        float x;
        // The loop includes mMax itself. The branches are tested in order, so the selected tick is
        // never drawn as special or stress, and the special tick is never drawn as stress.
        for (int i = 0; i <= mMax; i++) {
            x = mStartDrawX + i * mEachDialsDrawXOffset;
            if (i == mProgress) {
                canvas.drawLine(x, mCenterDrawY - mSelectingDialsHalfHeight, x, mCenterDrawY + mSelectingDialsHalfHeight, mSelectingDialsPaint);
                if (mIndicatorDrawable != null) {
                    // Centres the indicator on the tick and puts its bottom edge mIndicatorPadding
                    // above the top of the selected tick. Because the drawable's bounds start at
                    // 0,0, the canvas is translated and then restored so later ticks are
                    // unaffected.
                    float translateX = x - mIndicatorWidth / 2.f;
                    float translateY = mCenterDrawY - mSelectingDialsHalfHeight - mIndicatorPadding - mIndicatorHeight;
                    canvas.save();
                    canvas.translate(translateX, translateY);
                    mIndicatorDrawable.draw(canvas);
                    canvas.restore();
                }
            } else if (i == mSpecialDialsProgress) {
                canvas.drawLine(x, mCenterDrawY - mSpecialDialsHalfHeight, x, mCenterDrawY + mSpecialDialsHalfHeight, mSpecialDialsPaint);
            } else if (i % mStressDialsDistributeCount == 0) {
                canvas.drawLine(x, mCenterDrawY - mStressDialsHalfHeight, x, mCenterDrawY + mStressDialsHalfHeight, mStressDialsPaint);
            } else {
                canvas.drawLine(x, mCenterDrawY - mNormalDialsHalfHeight, x, mCenterDrawY + mNormalDialsHalfHeight, mNormalDialsPaint);
            }
        }
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    //                                         Event Dispatch
    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so secondary-pointer actions match no case and only return
        // the current canTouchMove.
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                hasCheckedTouchAxias = false;
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                // The x of the selected tick, from the same formula onDraw uses.
                float mProgressX = mStartDrawX + mProgress * mEachDialsDrawXOffset;
                canTouchMove = Math.abs(mTouchDownX - mProgressX) <= mTouchScope;
                if (canTouchMove && mSeekListener != null) {
                    mSeekListener.onTouchStart(mProgress);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is decided once the finger moves more than availableDragRange on
                // either axis. If the move is mainly horizontal, the parent is told not to
                // intercept, so a scrolling container cannot take the drag. A mainly vertical move
                // leaves interception to the parent.
                if (!hasCheckedTouchAxias) {
                    if (!canTouchMove) {
                        hasCheckedTouchAxias = true;
                    } else {
                        float dX = Math.abs(mTouchDownX - event.getX());
                        float dY = Math.abs(mTouchDownY - event.getY());
                        if (dX > availableDragRange || dY > availableDragRange) {
                            hasCheckedTouchAxias = true;
                            ViewParent parent = getParent();
                            if (parent != null && dX > dY) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    }
                }
                // Progress follows the finger on every move, even before the direction check, and
                // the listener hears only actual changes of tick.
                if (canTouchMove) {
                    int touchProgress = findNearProgress(event.getX());
                    if (touchProgress != mProgress) {
                        setProgress(touchProgress);
                        if (mSeekListener != null) mSeekListener.onTouching(touchProgress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (canTouchMove) {
                    // The release position is snapped to the nearest tick once more, so a final
                    // flick that skipped a MOVE event still lands on the right tick.
                    int touchProgress = findNearProgress(event.getX());
                    // The release position updates the progress if it differs, and onTouchEnd is
                    // always sent at the end of the gesture.
                    if (touchProgress != mProgress && canTouchMove) {
                        setProgress(touchProgress);
                    }
                    if (mSeekListener != null) mSeekListener.onTouchEnd(mProgress);
                    // Lifts the intercept block that ACTION_MOVE may have set, so the parent
                    // scrolls normally on the next gesture.
                    ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            // A cancelled gesture keeps the last progress reached during MOVE and reports it. It
            // also clears canTouchMove, so later MOVE events cannot change progress.
            case MotionEvent.ACTION_CANCEL:
                if (canTouchMove) {
                    if (mSeekListener != null) mSeekListener.onTouchEnd(mProgress);
                    ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                    canTouchMove = false;
                }
                break;
        }
        // Returning false on ACTION_DOWN outside mTouchScope tells the framework this view does
        // not want the rest of the gesture.
        return canTouchMove;
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    //                                             Functional
    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

    public void setSeekListener(OnSeekListener seekListener) {
        mSeekListener = seekListener;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Equality is checked on the raw value and clamping comes after. For example, 150 with
        // mMax 100 is stored as 100, and -3 is stored as 0. postInvalidate lets this be called
        // from any thread.
        if (mProgress == progress) return;
        progress = progress > mMax ? mMax : (progress < 0 ? 0 : progress);
        mProgress = progress;
        postInvalidate();
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // Values of zero or below are ignored, which also keeps the divisions by mMax in
        // calculateDrawRanges away from zero.
        if (max <= 0 || max == mMax) return;
        mMax = max;
        calculateDrawRanges();
        postInvalidate();
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    //                                            Utils
    //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        // Defaults are set first. Each attribute present then overrides one, with every getter
        // taking the current default as its fallback.
        mMax = 100;
        mProgress = 0;
        mSpecialDialsProgress = -1;
        mWantedDialsPadding = -1;
        mStressDialsDistributeCount = 5;

        mSpecialDialsColor = Color.BLACK;
        mStressDialsColor = Color.BLACK;
        mNormalDialsColor = Color.DKGRAY;
        mSelectingDialsColor = Color.RED;

        mSpecialDialsHeight = 20;
        mStressDialsHeight = 20;
        mNormalDialsHeight = 15;
        mSelectingDialsHeight = 20;

        mSpecialDialsWidth = 4;
        mStressDialsWidth = 4;
        mNormalDialsWidth = 4;
        mSelectingDialsWidth = 6;

        mIndicatorWidth = 0;
        mIndicatorHeight = 0;
        mIndicatorPadding = 0;
        mIndicatorDrawable = null;

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DialsProgressView);
            if (null != array) {
                mMax = array.getInt(R.styleable.DialsProgressView_dialsProgressView_max, mMax);
                mProgress = array.getInt(R.styleable.DialsProgressView_dialsProgressView_progress, mProgress);
                mSpecialDialsProgress = array.getInt(R.styleable.DialsProgressView_dialsProgressView_specialDialsProgress, mSpecialDialsProgress);
                mStressDialsDistributeCount = array.getInt(R.styleable.DialsProgressView_dialsProgressView_stressDialsDistributeCount, mStressDialsDistributeCount);
                mWantedDialsPadding = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_wantedDialsPadding, mWantedDialsPadding);

                mSpecialDialsColor = array.getColor(R.styleable.DialsProgressView_dialsProgressView_specialDialsColor, mSpecialDialsColor);
                mStressDialsColor = array.getColor(R.styleable.DialsProgressView_dialsProgressView_stressDialsColor, mStressDialsColor);
                mNormalDialsColor = array.getColor(R.styleable.DialsProgressView_dialsProgressView_normalDialsColor, mNormalDialsColor);
                mSelectingDialsColor = array.getColor(R.styleable.DialsProgressView_dialsProgressView_selectingDialsColor, mSelectingDialsColor);

                mSpecialDialsHeight = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_specialDialsHeight, mSpecialDialsHeight);
                mStressDialsHeight = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_stressDialsHeight, mStressDialsHeight);
                mNormalDialsHeight = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_normalDialsHeight, mNormalDialsHeight);
                mSelectingDialsHeight = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_selectingDialsHeight, mSelectingDialsHeight);

                mSpecialDialsWidth = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_specialDialsWidth, mSpecialDialsWidth);
                mStressDialsWidth = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_stressDialsWidth, mStressDialsWidth);
                mNormalDialsWidth = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_normalDialsWidth, mNormalDialsWidth);
                mSelectingDialsWidth = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_selectingDialsWidth, mSelectingDialsWidth);

                mIndicatorWidth = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_indicatorWidth, mIndicatorWidth);
                mIndicatorHeight = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_indicatorHeight, mIndicatorHeight);
                mIndicatorPadding = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_indicatorPadding, mIndicatorPadding);
                // This getter has no fallback, so the drawable stays null when the attribute is
                // absent and onDraw skips the indicator.
                mIndicatorDrawable = array.getDrawable(R.styleable.DialsProgressView_dialsProgressView_indicatorDrawable);
                mTouchScope = array.getDimensionPixelSize(R.styleable.DialsProgressView_dialsProgressView_touchScope, mTouchScope);
                // Returns the TypedArray to the framework's pool, so it must not be read after
                // this call.
                array.recycle();
            }
        }

        // The paints are configured only after the attributes are read, so sizes and colours from
        // XML reach them. The stroke width is what gives each drawLine tick its thickness.
        mSpecialDialsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSpecialDialsPaint.setStrokeWidth(mSpecialDialsWidth);
        mSpecialDialsPaint.setColor(mSpecialDialsColor);

        mStressDialsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mStressDialsPaint.setStrokeWidth(mStressDialsWidth);
        mStressDialsPaint.setColor(mStressDialsColor);

        mNormalDialsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mNormalDialsPaint.setStrokeWidth(mNormalDialsWidth);
        mNormalDialsPaint.setColor(mNormalDialsColor);

        mSelectingDialsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSelectingDialsPaint.setStrokeWidth(mSelectingDialsWidth);
        mSelectingDialsPaint.setColor(mSelectingDialsColor);

        mMaxDialsWidth = Math.max(Math.max(mNormalDialsWidth, mSpecialDialsWidth), Math.max(mSelectingDialsWidth, mStressDialsWidth));
        mMaxDialsHeight = Math.max(Math.max(mNormalDialsHeight, mSpecialDialsHeight), Math.max(mSelectingDialsHeight, mStressDialsHeight));

        if (mIndicatorDrawable != null) {
            mIndicatorDrawable.setBounds(0, 0, mIndicatorWidth, mIndicatorHeight);
        }
    }

    private void calculateDrawRanges() {
        // Half of the wider of the widest tick and the indicator is reserved at each end. This
        // keeps the first and last ticks, and any indicator over them, inside the padding.
        int indicatorImpactWidth = Math.max(mMaxDialsWidth, mIndicatorWidth);
        mStartDrawX = indicatorImpactWidth / 2.f + getPaddingLeft();
        int dialsAvailableWidth = mLaidOutWidth - getPaddingLeft() - getPaddingRight() - indicatorImpactWidth;
        int wantedRequestWidth = mWantedDialsPadding * mMax;
        int normalRequestWidth = Math.max(Math.max(mStressDialsWidth, mNormalDialsWidth), mSpecialDialsWidth) * mMax;
        // The fixed spacing (widest tick plus the wanted gap) is used only when it fits strictly
        // inside the available width and the gap is not negative. Otherwise the spare width is
        // shared evenly between ticks.
        if (dialsAvailableWidth > wantedRequestWidth + normalRequestWidth && mWantedDialsPadding >= 0) {
            mEachDialsDrawXOffset = Math.max(Math.max(mStressDialsWidth, mNormalDialsWidth), mSpecialDialsWidth) + mWantedDialsPadding;
        } else {
            // Worked example with width 1000, no padding, no indicator and the default sizes. The
            // reserved width is 6, so start = 3 and available = 994. normalRequestWidth = 400, so
            // spacing = 4 + 594 / 100 = 9.94, which puts tick 100 at 3 + 994 = 997, that is width
            // - 3.
            mEachDialsDrawXOffset = Math.max(Math.max(mStressDialsWidth, mNormalDialsWidth), mSpecialDialsWidth) + (dialsAvailableWidth - normalRequestWidth) * 1.f / mMax;
        }
        mHalfEachDialsDrawXOffset = mEachDialsDrawXOffset / 2;
        // The centre line sits below the indicator and its padding, halfway down the tallest tick,
        // so every tick is centred on the same y.
        mCenterDrawY = getPaddingTop() + mIndicatorHeight + mIndicatorPadding + mMaxDialsHeight / 2.f;

        mSpecialDialsHalfHeight = mSpecialDialsHeight / 2.f;
        mStressDialsHalfHeight = mStressDialsHeight / 2.f;
        mSelectingDialsHalfHeight = mSelectingDialsHeight / 2.f;
        mNormalDialsHalfHeight = mNormalDialsHeight / 2.f;
    }

    /**
     * Rounds the distance from tick 0 to the nearest tick index and clamps it to 0..mMax.
     * Continuing the example with start 3 and spacing 9.94: x = 50 gives 47 / 9.94 ≈ 4.73, which
     * rounds to 5. Any x at or left of 3 + 4.97 returns 0 directly.
     */
    private int findNearProgress(float currOffsetX) {
        if (currOffsetX <= mStartDrawX + mHalfEachDialsDrawXOffset) {
            return 0;
        } else {
            int nearProgress = Math.round((currOffsetX - mStartDrawX) / mEachDialsDrawXOffset);
            return nearProgress < 0 ? 0 : (nearProgress > mMax ? mMax : nearProgress);
        }
    }
}
