/*
 * A horizontal seek bar view that draws a rounded background track, a rounded progress track
 * (solid or gradient), an optional anchor dot and a round thumb. Construction reads XML attributes
 * into paints and sizes through initAttributes. onSizeChanged stores the laid-out size, and
 * calculateDrawParams derives the track ends, vertical positions, rects and gradient shader before
 * mapping progress and anchor to x. onDraw only paints these precomputed shapes. onTouchEvent
 * keeps gesture state in mFlags bits, moves the thumb through updateProgressByTouch and reports to
 * OnSeekListener; while a touch is active, setProgress and set leave the progress alone.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.pelnoren.party.R;

import java.util.Arrays;

/**
 * 支持渐变进度和指示点的 SeekBar
 */
public class MoodSeekBar extends View {

    /**
     * Callbacks from touch handling: onSeekStart only when the down lands in the thumb hit box,
     * onSeekTouch(false) on every down and onSeekTouch(true) on up, onSeeking each time the
     * progress value changes, and onSeekEnd whenever updateProgressByTouch runs for an up.
     */
    public interface OnSeekListener {
        public void onSeeking(int progress);

        public void onSeekStart();
        public void onSeekEnd(int progress);
        public void onSeekTouch(boolean isTouching);
    }

    /**
     * Empty implementations, so a listener overrides only the callbacks it needs.
     */
    public static abstract class OnSimpleSeekListener implements OnSeekListener {

        @Override public void onSeeking(int progress) { }

        @Override public void onSeekEnd(int progress) { }

        @Override public void onSeekStart() { }

        @Override public void onSeekTouch(boolean isTouching) { }
    }

    /**
     * Bit values combined in mFlags; the mask clears both touch bits at gesture end and keeps
     * FLAG_DRAW_ANCHOR.
     */
    protected final int FLAG_AVAILABLE_TOUCHING = 1;
    protected final int FLAG_TOUCH_DRAGGING = 1 << 1;
    protected final int FLAG_DRAW_ANCHOR = 1 << 2;
    protected final int MASK_ALL_TOUCH_FLAGS = FLAG_AVAILABLE_TOUCHING | FLAG_TOUCH_DRAGGING;

    protected int mProgressHeight;
    protected int mBackgroundHeight;

    protected int mMax;
    protected int mProgress;
    /**
     * Defaults to -1, which is below any non-negative progress, so onDraw skips the anchor until a
     * real value is given.
     */
    protected int mAnchor;
    protected float mAnchorRadius;
    protected float mBackgroundRadius;
    protected float mProgressRadius;
    protected float mThumbRadius;

    /**
     * Pixels added on every side of the thumb's square hit box in isTouchingThumb.
     */
    protected float mThumbTouchExtraSize;

    protected Paint mThumbPaint;
    protected Paint mBackgroundPaint;
    protected Paint mProgressPaint;
    protected Paint mAnchorPaint;

    /**
     * Rebuilt by calculateDrawParams; the progress rect's right edge is then moved to the thumb
     * centre by progress or touch updates.
     */
    protected final RectF mBackgroundRectF = new RectF();
    protected final RectF mProgressRectF = new RectF();

    protected float mAnchorDrawX;
    protected float mDrawStartX;
    protected float mDrawEndX;
    private float mProgressDrawStartY;
    private float mProgressDrawEndY;
    protected float mBackgroundDrawStartY;
    protected float mBackgroundDrawEndY;
    protected float mThumbDrawY;
    /**
     * Truncated track width in pixels, used for progress-to-x and x-to-progress mapping.
     */
    protected int mDrawWidth;

    /**
     * 绘制进度时的 x 坐标
     */
    protected int mProgressDrawX;
    protected int mFlags;

    private OnSeekListener mSeekListener;

    /**
     * Zero until onSizeChanged runs.
     */
    private int mLaidOutWidth;
    private int mLaidOutHeight;

    /**
     * Down position, compared with the up position to tell a tap from a movement.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * 是否需要根据thumb的大小绘制背景（paddingStart + thumbSize / 2）
     */
    private boolean mBgNeedThumbSize = true;

    /**
     * Thumb diameter in pixels; mThumbRadius is half of it.
     */
    private int thumbSize = 4;

    /**
     * 点击是否可以跳转
     */
    private boolean isClickMoveAble = true;

    /**
     * When false, an up without dragging no longer moves the progress to the tap point.
     */
    public void setClickMoveAble(boolean clickMoveAble) {
        isClickMoveAble = clickMoveAble;
    }

    public MoodSeekBar(Context context) {
        this(context, null, 0);
    }

    public MoodSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /**基本
     * 颜色
     attr:R.styleable#MoodSeekBar_progressColor
     attr:R.styleable#MoodSeekBar_backgroundColor
     attr:R.styleable#MoodSeekBar_thumbColor
     attr:R.styleable#MoodSeekBar_anchorColor

     尺寸
     attr:R.styleable#MoodSeekBar_progressHeight
     attr:R.styleable#MoodSeekBar_backgroundHeight
     attr:R.styleable#MoodSeekBar_thumbSize
     attr:R.styleable#MoodSeekBar_thumbTouchExtraSize
     attr:R.styleable#MoodSeekBar_anchorSize

     数值
     attr:R.styleable#MoodSeekBar_max
     attr:R.styleable#MoodSeekBar_progress
     attr:R.styleable#MoodSeekBar_anchor

     是否显示指示点
     attr:R.styleable#MoodSeekBar_drawAnchor
     attr:R.styleable#MoodSeekBar_backgroundInThumbSize

     渐变颜色
     attr:R.styleable#MoodSeekBar_progressGradientFrom
     attr:R.styleable#MoodSeekBar_progressGradientTo
     attr:R.styleable#MoodSeekBar_progressGradientMiddle
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only EXACTLY counts as fixed; for AT_MOST or UNSPECIFIED the width is 480 px and the
        // height is the thumb diameter rounded, e.g. thumbSize 24 gives radius 12 and height (int)
        // 24.5 = 24.
        final boolean widthFixed = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.AT_MOST
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        final boolean heightFixed = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.AT_MOST
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int width;
        if (widthFixed) width = MeasureSpec.getSize(widthMeasureSpec);
        else width = 480;    // 自适应的时候，默认宽度是 480px

        int height;
        if (heightFixed) height = MeasureSpec.getSize(heightMeasureSpec);
        else height = (int) (mThumbRadius * 2 + 0.5F);	// 自适应的时候，默认 height 是 两倍的 thumb 的半径

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Geometry depends on the size, so every size change rebuilds all draw parameters.
        mLaidOutWidth = w;
        mLaidOutHeight = h;

        calculateDrawParams();
    }


    /**
     * Later shapes cover earlier ones: the thumb is on top. The anchor is shown only while
     * progress has not reached it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // draw background
        canvas.drawRoundRect(mBackgroundRectF, mBackgroundRadius, mBackgroundRadius, mBackgroundPaint);
        // draw progress
        canvas.drawRoundRect(mProgressRectF, mProgressRadius, mProgressRadius, mProgressPaint);
        // draw anchor
        if ((mFlags & FLAG_DRAW_ANCHOR) == FLAG_DRAW_ANCHOR && mProgress < mAnchor) {
            canvas.drawCircle(mAnchorDrawX, mThumbDrawY, mAnchorRadius, mAnchorPaint);
        }
        // draw thumb
        canvas.drawCircle(mProgressDrawX, mThumbDrawY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar pass the touch on to other views.
        if (!isEnabled()) {
            //该view为disable状态，不消耗点击事件
            return false;
        }

        int action = event.getAction();
        // Events other than DOWN are handled only inside a gesture that began here; otherwise
        // false is returned.
        if (action == MotionEvent.ACTION_DOWN || (mFlags & FLAG_AVAILABLE_TOUCHING) != 0) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mTouchDownX = event.getX();
                    mTouchDownY = event.getY();
                    // Only a down inside the thumb hit box starts a drag; any other down can still
                    // become a tap on up.
                    if (isTouchingThumb(mTouchDownX, mTouchDownY)) {
                        mFlags |= FLAG_TOUCH_DRAGGING;

                        if (mSeekListener != null) {
                            mSeekListener.onSeekStart();
                        }
                    }
                    mFlags |= FLAG_AVAILABLE_TOUCHING;
                    if (mSeekListener != null) {
                        mSeekListener.onSeekTouch(false);
                    }
                    // Keeps a scrolling parent from taking over the horizontal moves during the
                    // gesture.
                    final ViewParent pView = getParent();
                    if (pView != null) {
                        pView.requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if ((mFlags & FLAG_TOUCH_DRAGGING) == FLAG_TOUCH_DRAGGING) {
                        // 正在拖动
                        updateProgressByTouch(event.getX(), true);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // A drag ends at the finger's x. Without a drag, a tap moves the thumb only if
                    // the finger stayed within 20 px on each axis: down (100, 30) and up (115, 40)
                    // jumps to x 115, while up at (130, 30) is ignored.
                    if ((mFlags & FLAG_TOUCH_DRAGGING) == FLAG_TOUCH_DRAGGING) {
                        updateProgressByTouch(event.getX(), false);
                    } else {
                        final float touchX = event.getX();
                        final float touchY = event.getY();
                        if (Math.abs(mTouchDownX - touchX) <= 20 && Math.abs(mTouchDownY - touchY) <= 20 && isClickMoveAble) {
                            // 没有移动过，人为屏蔽抖动
                            updateProgressByTouch(touchX, false);
                        }
                    }
                    if (mSeekListener != null) {
                        mSeekListener.onSeekTouch(true);
                    }
                    // 继续执行下面的收尾逻辑
                }
                // UP falls through to here, so every gesture end clears the touch bits (letting
                // setProgress work again) and lets the parent intercept again.
                case MotionEvent.ACTION_CANCEL:
                default: {
                    mFlags &= ~MASK_ALL_TOUCH_FLAGS;

                    final ViewParent pView = getParent();
                    if (pView != null) {
                        pView.requestDisallowInterceptTouchEvent(false);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置拖拽点的颜色
     */
    public void setThumbColor(int themeColor) {
        mThumbPaint.setColor(themeColor);
        postInvalidate();
    }

    /*********************************
     * Max
     *********************************/
    /**
     * 获取 max 值
     */
    public int getMax() {
        return mMax;
    }

    /**
     * 设置 max
     */
    public void setMax(int max) {
        // Negative values are ignored, while zero is accepted and pins the progress x at the track
        // start. Progress above the new max is lowered to it; the anchor is not clamped.
        if (max < 0) {
            return;
        }
        if (max != mMax) {
            mMax = max;
            if (mProgress > max) {
                mProgress = mMax;
            }
            calculateProgressDrawParams();
            calculateAnchorDrawParams();
        }
    }

    /*********************************
     * Progress
     *********************************/
    public int getProgress() {
        return mProgress;
    }

    public void setProgress (int progress) {
        // External updates during a touch are dropped so they don't fight the finger. Values are
        // clamped to [0, mMax], e.g. 150 with max 100 becomes 100; the redraw comes from
        // calculateProgressDrawParams.
        if ((mFlags & FLAG_AVAILABLE_TOUCHING) == FLAG_AVAILABLE_TOUCHING) {
            // 触摸状态，不更新进度
            return;
        }
        if (progress < 0) progress = 0;
        else if (progress > mMax) progress = mMax;
        if (mProgress != progress) {
            mProgress = progress;
            calculateProgressDrawParams();
        }
    }

    /**
     * 设置进度的颜色
     */
    public void setProgressColor(int progressColor) {
        // With a gradient shader on the paint, the shader supplies the drawn colors.
        if (mProgressPaint.getColor() != progressColor) {
            mProgressPaint.setColor(progressColor);
            postInvalidate();
        }
    }

    /*********************************
     * action
     *********************************/
    /**
     * 同时设置 progress、anchor 和 max
     */
    public void set(int progress, int anchor, int max) {
        // Negative inputs are raised to 0, unlike setMax, which ignores them. Progress is not
        // taken during a touch, yet it is still clamped by a smaller max: with progress 80 while
        // touching, set(10, 5, 50) leaves it at 50. Everything is recomputed only if some value
        // changed.
        if (progress < 0) {
            progress = 0;
        }
        boolean infoUpdated = false;
        if ((mFlags & FLAG_AVAILABLE_TOUCHING) == 0 && mProgress != progress) {
            mProgress = progress;
            infoUpdated = true;
        }
        if (anchor < 0) {
            anchor = 0;
        }
        if (mAnchor != anchor) {
            mAnchor = anchor;
            infoUpdated = true;
        }

        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            infoUpdated = true;
            if (mProgress > max) {
                mProgress = mMax;
            }
        }
        // Catches a new progress above an unchanged max: with max 100, set(150, 0, 100) stores 150
        // first, then lowers it to 100.
        if (mProgress > mMax) {
            mProgress = mMax;
            infoUpdated = true;
        }

        if (infoUpdated) {
            calculateDrawParams();
            postInvalidate();
        }
    }

    /**
     * 设置监听器
     */
    public void setSeekListener(OnSeekListener listener) {
        // Passing null stops all callbacks.
        mSeekListener = listener;
    }

    /********************************
     * initialize functions
     ********************************/
    /**
     * 初始化自定义属性
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
        // default values
        int progressColor = Color.BLACK;
        int backgroundColor = 0xFFAAAAAA;
        int progressGradientTo = Color.TRANSPARENT;
        int progressGradientFrom = Color.TRANSPARENT;
        int progressGradientMiddle = Color.TRANSPARENT;
        int thumbColor = Color.BLACK;
        int anchorColor = Color.RED;
        mProgressHeight = 2;
        mBackgroundHeight = 2;
        mMax = 100;
        mProgress = 0;
        mThumbTouchExtraSize = 10;
        mAnchor = -1;
        // Gives a radius of -0.5 unless the anchorSize attribute is set.
        int anchorSize = -1;
        boolean drawAnchor = false;
        // Collects gradient stops in the order from, middle, to, and only for the attributes
        // present.
        int[] gradientColors = new int[0];

        // Without attributes the defaults stay and no gradient is built.
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes (attrs, R.styleable.MoodSeekBar);
            if (ta != null) {
                progressColor = ta.getColor(R.styleable.MoodSeekBar_progressColor, progressColor);
                backgroundColor = ta.getColor (R.styleable.MoodSeekBar_backgroundColor, backgroundColor);
                thumbColor = ta.getColor (R.styleable.MoodSeekBar_thumbColor, thumbColor);
                anchorColor = ta.getColor(R.styleable.MoodSeekBar_anchorColor, anchorColor);

                mProgressHeight = ta.getDimensionPixelSize (R.styleable.MoodSeekBar_progressHeight, mProgressHeight);
                mBackgroundHeight = ta.getDimensionPixelSize (R.styleable.MoodSeekBar_backgroundHeight, mBackgroundHeight);
                thumbSize = ta.getDimensionPixelSize (R.styleable.MoodSeekBar_thumbSize, thumbSize);
                anchorSize = ta.getDimensionPixelSize (R.styleable.MoodSeekBar_anchorSize, anchorSize);
                mMax = ta.getInt (R.styleable.MoodSeekBar_max, mMax);
                mProgress = ta.getInt (R.styleable.MoodSeekBar_progress, mProgress);
                mAnchor = ta.getInt (R.styleable.MoodSeekBar_anchor, mAnchor);
                mThumbTouchExtraSize = ta.getDimensionPixelSize (R.styleable.MoodSeekBar_thumbTouchExtraSize, 10);
                mBgNeedThumbSize = ta.getBoolean (R.styleable.MoodSeekBar_backgroundInThumbSize, mBgNeedThumbSize);
                drawAnchor = ta.getBoolean (R.styleable.MoodSeekBar_drawAnchor, drawAnchor);

                // These seeds only serve as getColor defaults; a color enters the gradient only
                // when its attribute exists.
                progressGradientFrom = progressColor;
                progressGradientMiddle = progressColor;
                progressGradientTo = progressColor;
                if (ta.hasValue(R.styleable.MoodSeekBar_progressGradientFrom)) {
                    progressGradientFrom = ta.getColor(R.styleable.MoodSeekBar_progressGradientFrom, progressGradientFrom);
                    gradientColors = Arrays.copyOf(gradientColors, gradientColors.length + 1);
                    gradientColors[gradientColors.length - 1] = progressGradientFrom;
                }
                if (ta.hasValue(R.styleable.MoodSeekBar_progressGradientMiddle)) {
                    progressGradientMiddle = ta.getColor(R.styleable.MoodSeekBar_progressGradientMiddle, progressGradientMiddle);
                    gradientColors = Arrays.copyOf(gradientColors, gradientColors.length + 1);
                    gradientColors[gradientColors.length - 1] = progressGradientMiddle;
                }
                if (ta.hasValue(R.styleable.MoodSeekBar_progressGradientTo)) {
                    progressGradientTo = ta.getColor(R.styleable.MoodSeekBar_progressGradientTo, progressGradientTo);
                    gradientColors = Arrays.copyOf(gradientColors, gradientColors.length + 1);
                    gradientColors[gradientColors.length - 1] = progressGradientTo;
                }

                ta.recycle();
            }
        }

        // At least two stops are needed; positions are i/(n-1), so three colors give 0, 0.5, 1. A
        // single color leaves mGradientColors null and the solid progressColor is used. Math.min
        // keeps float rounding from going above 1.
        if (gradientColors.length > 1) {
            mGradientColors = gradientColors;
            mGradientColorsPercent = new float[gradientColors.length];
            for (int i = 0; i < mGradientColorsPercent.length; i++) {
                mGradientColorsPercent[i] = Math.min(1f, 1f / (gradientColors.length - 1)* i);
            }
        }

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(backgroundColor);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(progressColor);

        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(thumbColor);
        mThumbRadius = thumbSize / 2.0F;

        mAnchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAnchorPaint.setColor(anchorColor);
        mAnchorRadius = anchorSize / 2.0F;

        if (drawAnchor) {
            // 显示转折点
            mFlags |= FLAG_DRAW_ANCHOR;
        } else {
            // 不需要显示转折点
            mFlags &= ~FLAG_DRAW_ANCHOR;
        }

        // Half the height as corner radius gives fully rounded ends.
        mProgressRadius = mProgressHeight / 2.0F;
        mBackgroundRadius = mBackgroundHeight / 2.0F;

    }

    /**
     * 当布局变化时，进度相关的参数变化
     */
    private void calculateProgressDrawParams() {
        // x = start + progress/max × width, rounded: start 12, width 456, progress 25 of 100 gives
        // 12 + 114 + 0.5 → 126. A max of zero or less pins x at the start and avoids dividing by
        // zero.
        if (mMax <= 0) {
            // 未初始化成功
            mProgressDrawX = (int) (mDrawStartX + 0.5F);
        } else {
            mProgressDrawX = (int) (mDrawStartX + (1.0F * mProgress / mMax) * mDrawWidth + 0.5F);
        }
        mProgressRectF.set(mDrawStartX, mProgressDrawStartY, mProgressDrawX, mProgressDrawEndY);
        postInvalidate();
    }


    /**
     * 进度条渐变颜色及各颜色所在位置
     */
    private int[] mGradientColors;
    /**
     * Set in initAttributes only when two or more colors were given; read by calculateDrawParams
     * to build the shader.
     */
    private float[] mGradientColorsPercent;
    /**
     * Uses the same mapping as progress, and redraws only when the anchor x changes.
     */
    private void calculateAnchorDrawParams() {
        int anchorX;
        if (mMax <= 0) {
            // 未初始化完成
            anchorX = (int) (mDrawStartX + 0.5F);
        } else {
            anchorX = (int) (mDrawStartX + (1.0F * mAnchor / mMax) * mDrawWidth + 0.5F);
        }
        if (anchorX != mAnchorDrawX) {
            mAnchorDrawX = anchorX;
            postInvalidate();
        }
    }

    /**
     * With mBgNeedThumbSize the track is inset by the thumb radius, so the thumb fits at both
     * ends: width 480, no padding and thumbSize 24 give start 12, end 468 and width 456.
     */
    private void calculateDrawParams() {
        int contentHeight;
        mDrawStartX = getPaddingStart() + (mBgNeedThumbSize ? mThumbRadius : 0);
        mDrawEndX = mLaidOutWidth - getPaddingEnd() - (mBgNeedThumbSize ? mThumbRadius : 0);
        mDrawWidth = (int) (mDrawEndX - mDrawStartX);
        contentHeight = mLaidOutHeight - getPaddingTop() - getPaddingBottom();
        // Centres the bar in the content area, e.g. content height 24 and bar height 2 give a top
        // of 11.
        mProgressDrawStartY = (contentHeight - mProgressHeight) / 2F + getPaddingTop();
        // The bottom edge is the top plus the bar height, so the bar is vertically centered in the
        // content area.
        mProgressDrawEndY = mProgressDrawStartY + mProgressHeight;

        mBackgroundDrawStartY = (contentHeight - mBackgroundHeight) / 2F + getPaddingTop();
        mBackgroundDrawEndY = mBackgroundDrawStartY + mBackgroundHeight;

        mBackgroundRectF.set(mDrawStartX, mBackgroundDrawStartY, mDrawEndX, mBackgroundDrawEndY);
        // Starts at zero width; calculateProgressDrawParams below sets the right edge.
        mProgressRectF.set(mDrawStartX, mProgressDrawStartY, mDrawStartX, mProgressDrawEndY);
        mThumbDrawY = contentHeight / 2F + getPaddingTop();

        int[] gradientColors = mGradientColors;
        float[] gradientColorsPercent = mGradientColorsPercent;
        // The gradient spans the whole track, not just the filled part, so each x keeps its color
        // and more progress reveals more of the gradient.
        if (gradientColors != null && gradientColorsPercent != null && gradientColors.length == gradientColorsPercent.length) {
            mProgressPaint.setShader(new LinearGradient(mDrawStartX, mProgressRectF.centerY(), mDrawEndX, mProgressRectF.centerY(),
                    gradientColors, gradientColorsPercent, Shader.TileMode.CLAMP));
        } else {
            mProgressPaint.setShader(null);
        }

        // process progress drawing params
        calculateProgressDrawParams();
        // process anchors drawing params
        calculateAnchorDrawParams();
    }

    /**
     * Square hit box around the thumb centre: x 126, radius 12 and extra 10 accept x from 104 to
     * 148.
     */
    private boolean isTouchingThumb(float x, float y) {
        return x <= (mProgressDrawX + mThumbRadius + mThumbTouchExtraSize)
                && x >= (mProgressDrawX - mThumbRadius - mThumbTouchExtraSize)
                && y <= (mThumbDrawY + mThumbRadius + mThumbTouchExtraSize)
                && y >= (mThumbDrawY - mThumbRadius - mThumbTouchExtraSize);
    }

    /**
     * 根据触摸位置更新进度
     * @param touchX 触摸点的 x 坐标
     * @param isTouching 是否仍在触摸中，为 false 时回调 onSeekEnd
     */
    private void updateProgressByTouch(float touchX, boolean isTouching) {
        // Keeps the thumb on the track when the finger goes past either end.
        if (touchX > mDrawEndX) {
            touchX = mDrawEndX;
        } else if (touchX < mDrawStartX) {
            touchX = mDrawStartX;
        }
        // The thumb follows the finger to the pixel, not snapped to a progress step; nothing
        // changes if the pixel is the same.
        int _progressDrawX = (int) (touchX + 0.5F);
        if (_progressDrawX != mProgressDrawX) {
            mProgressDrawX = _progressDrawX;
            // start 12, width 456, touch 240 gives 228/456 = 0.5, so progress 50 of 100, rounded
            // to the nearest step.
            float touchedPercent = (touchX - mDrawStartX) / mDrawWidth;
            int currentProgress = (int) (touchedPercent * mMax + 0.5F);
            if (currentProgress < 0) {
                currentProgress = 0;
            } else if (currentProgress > mMax) {
                currentProgress = mMax;
            }

            if (currentProgress != mProgress) {
                mProgress = currentProgress;
                if (mSeekListener != null) {
                    mSeekListener.onSeeking(currentProgress);
                }
            }
            mProgressRectF.set(mDrawStartX, mProgressDrawStartY, mProgressDrawX, mProgressDrawEndY);
            postInvalidate();
        }

        // onSeekEnd fires on up even when the thumb did not move.
        if (!isTouching && mSeekListener != null) {
            mSeekListener.onSeekEnd(mProgress);
        }
    }

    /**
     * Sets the progress height to the background height and changes the thumb radius, which also
     * moves the track inset and the hit box. All draw parameters are rebuilt; no new measure is
     * requested.
     */
    public void setBackgroundHeightAndThumbSize(int backgroundHeight, int thumbSize){
        this.mBackgroundHeight = backgroundHeight;
        // The progress bar height is set equal to the background height, and the corner radii
        // follow.
        this.mProgressHeight = backgroundHeight;
        mProgressRadius = mProgressHeight / 2.0F;
        mBackgroundRadius = mBackgroundHeight / 2.0F;

        this.thumbSize = thumbSize;
        mThumbRadius = thumbSize / 2.0F;

        calculateDrawParams();
        postInvalidate();

    }
}
