/*
 * Draws a slider: a background line, a filled line from the track start to the thumb, an optional
 * one-dip prelude marker and a circular or bitmap thumb. onMeasure derives the track ends
 * realStart and realEnd from the measured size and places the thumb from current. setCx clamps a
 * thumb x to the track, converts it back to current and notifies the listener. Touch moves the
 * thumb when a drag starts near it or jumps it on a short tap, while the layout listener,
 * registered only while attached, keeps mHeight and the thumb radius mHalfHeight in step with the
 * laid-out size.
 */
package com.pelnoren.chunk.app.widget.sing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public class HorizontalSlideBarView extends BaseProgressBar {
    private Paint paintSlideBar;
    private Paint backgroundBar;
    private Paint paintPrelude;
    private float cx;
    private float cy;
    /**
     * Track ends in pixels, inset by half the height so a thumb at either end stays inside the
     * view.
     */
    private int realStart;
    private int realEnd;
    private int realLength;
    private int mHalfHeight; // thumb的半径
    private int mWidthOfPrelude; // 前奏滚动条的宽度

    private final RectF circleRect = new RectF();

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Hides the base class field of the same name; this class reads and writes only its own copy.
     */
    boolean isInCircle; //是否处于圆内
    float originalX; //触点原始X
    float originalY; //触点原始Y
    private int preludeValue = 0;//前奏滚动条初始化位置，0：不显示前奏滚动条

    private Bitmap mThumbBitmap; //滑块图片
    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int newHeight = bottom - top;
            // Size is refreshed only when the height changes to a positive value, so a width-only
            // change leaves mWidth as it was; before the first layout mHalfHeight is 0 and the
            // circle thumb has zero size.
            if (newHeight != mHeight && newHeight > 0) {
                mWidth = right - left;
                mHeight = newHeight;
                mHalfHeight = mHeight >> 1;
            }
        }
    };

    private final int DEFAULT_HEIGHT;
    private final int DEFAULT_LINE_HEIGHT;

    public HorizontalSlideBarView(Context context) {
        this(context, null);
    }

    public HorizontalSlideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalSlideBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DEFAULT_HEIGHT = DipPxConversion.dip2px(context, 20f);
        DEFAULT_LINE_HEIGHT = DipPxConversion.dip2px(context, 1.5f);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int lineSlideColor = ContextCompat.getColor(context, R.color.yc_20b);
        // The background line uses the same color as the slid part unless its own attribute is
        // given.
        int lineBackgroundColor = lineSlideColor;
        if (attrs != null) {
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.HorizontalSlideBarView);
            lineBackgroundColor = a.getColor(R.styleable.HorizontalSlideBarView_horizontalSlideBarView_lineBackgroundColor, lineSlideColor);
            lineSlideColor = a.getColor(R.styleable.HorizontalSlideBarView_horizontalSlideBarView_lineSlideColor, lineSlideColor);

            a.recycle();
        }

        //新增属性前奏滚动条
        mWidthOfPrelude = DipPxConversion.dipToPx(context, 1);

        // Both centers start at half the default height; cy is never changed afterwards, so the
        // lines stay on that row even in a taller view.
        cx = cy = DEFAULT_HEIGHT >> 1;

        //画滑杆
        paintSlideBar = new Paint();
        paintSlideBar.setAntiAlias(true);
        paintSlideBar.setStyle(Paint.Style.STROKE);
        paintSlideBar.setStrokeWidth(DEFAULT_LINE_HEIGHT);
        paintSlideBar.setStrokeCap(Paint.Cap.ROUND);
        paintSlideBar.setColor(lineSlideColor);

        //画滑动背景滑杆
        backgroundBar = new Paint();
        backgroundBar.setAntiAlias(true);
        backgroundBar.setStyle(Paint.Style.STROKE);
        backgroundBar.setStrokeWidth(DEFAULT_LINE_HEIGHT);
        backgroundBar.setStrokeCap(Paint.Cap.ROUND);
        backgroundBar.setColor(lineBackgroundColor);

        //画前奏滚动条
        paintPrelude = new Paint();
        paintPrelude.setAntiAlias(true);
        paintPrelude.setStyle(Paint.Style.STROKE);
        paintPrelude.setStrokeWidth(DEFAULT_LINE_HEIGHT);
        paintPrelude.setColor(Color.WHITE);
    }

    /**
     * 设置滑杆颜色
     *
     * @param color
     */
    public void setSlideBarColor(int color) {
        if (null != paintSlideBar) {
            paintSlideBar.setColor(color);
            postInvalidate();
        }
    }

    /**
     * 设置滑杆颜色
     *
     * @param colorRes
     */
    public void setSlideBarColorRes(int colorRes) {
        if (null != paintSlideBar) {
            int color = ContextCompat.getColor(getContext(), colorRes);
            paintSlideBar.setColor(color);
            postInvalidate();
        }
    }

    /**
     * 设置滑动背景滑杆颜色
     *
     * @param color
     */
    public void setBackgroundBarColor(int color) {
        if (null != backgroundBar) {
            backgroundBar.setColor(color);
            postInvalidate();
        }
    }

    /**
     * 设置前奏滚动条颜色
     *
     * @param color
     */
    public void setPreludeColor(int color) {
        if (null != paintPrelude) {
            paintPrelude.setColor(color);
            postInvalidate();
        }
    }

    @Override
    public void setCurrent(int percent) {
        // Out-of-range values are clamped before the comparison, so 150 with max 100 becomes 100.
        if (percent > max) {
            percent = max;
        } else if (percent < 0) {
            percent = 0;
        }

        if (current != percent) {
            this.current = percent;
            // Before the view has a width, the value is only stored; onMeasure positions the thumb
            // from it later.
            if (getWidth() > 0) {
                realStart = mHalfHeight;
                realEnd = getWidth() - mHalfHeight;
                realLength = realEnd - realStart;
                // Passes false rather than null, so the listener hears of programmatic changes
                // marked as not by the user; width 300, radius 20, current 25 of 100 gives cx = 20
                // + 260 * 0.25 = 85.
                setCx(realStart + realLength * ((float) current / max), false);
            }
        }

    }

    /**
     * A null slidedByUser updates position and current without any callback, which onMeasure uses.
     */
    private void setCx(float cx, Boolean slidedByUser) {
        if (cx < realStart) {
            this.cx = realStart;
        } else if (cx > realEnd) {
            this.cx = realEnd;
        } else {
            this.cx = cx;
        }
        // Converts the thumb position back to a value, rounded to the nearest integer. Example:
        // max 100, start 10, length 200, cx 115 gives 53.
        current = Math.round(max * (this.cx - realStart) / realLength);
        if (listener != null && slidedByUser != null) {
            listener.onSlideChanged(slidedByUser, current);
        }
        postInvalidate();
    }

    /**
     * 设置是否可用
     *
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The disabled state only stops onTouchEvent from moving the thumb; drawing does not
        // change.
        super.setEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An AT_MOST spec falls back to 100 px wide and DEFAULT_HEIGHT tall, and the parent's
        // upper bound is not applied.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = 100;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = DEFAULT_HEIGHT;
        }
        setMeasuredDimension(width, height);

        // The inset here is half the measured height, while setCurrent uses mHalfHeight from the
        // layout listener, and the two match once layout has run; a 300 x 40 view gives the track
        // 20..280 with length 260.
        realStart = height >> 1;
        realEnd = width - height / 2;
        realLength = realEnd - realStart;

        // A view no wider than its height has no track, so the thumb is left where it was.
        if (realLength > 0) {
            setCx(realStart + realLength * ((float) current / max), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        //画背景滑杆
        canvas.drawLine(realStart, this.cy, realEnd, this.cy, backgroundBar);
        //画滑动滑杆
        canvas.drawLine(realStart, this.cy, this.cx, this.cy, paintSlideBar);
        //画前奏滚动条
        if (preludeValue > 0) {
            // The offset is scaled by the track length, so the marker sits at the matching thumb
            // position.
            int preludeStart = realStart + preludeValue * realLength / max;
            // Integer math: prelude 30, length 260 and max 100 give 7800 / 100 = 78, so the marker
            // runs from realStart + 78 for one dip.
            canvas.drawLine(preludeStart, this.cy, preludeStart + mWidthOfPrelude, this.cy, paintPrelude);
        }

        // Falls back to a circle of radius mHalfHeight when no thumb bitmap is loaded or it has
        // been recycled.
        if (mThumbBitmap == null || mThumbBitmap.isRecycled()) {
            circleRect.set(this.cx - mHalfHeight, this.cy - mHalfHeight, this.cx + mHalfHeight, this.cy + mHalfHeight);
            canvas.drawOval(circleRect, paintCircle);
        } else {
            canvas.drawBitmap(mThumbBitmap, this.cx - mHalfHeight, this.cy - mHalfHeight, paintCircle);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    originalX = event.getX();
                    originalY = event.getY();
                    // The hit test compares only x, within mHeight pixels either side of the thumb
                    // center; y is ignored.
                    isInCircle = isInCircle(originalX, originalY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isInCircle) {
                        // Feeds the raw touch x, which setCx clamps to the track.
                        setCx(event.getX(), true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isInCircle) {
                        float moveX = event.getX();
                        float moveY = event.getY();
                        // A release away from the thumb counts as a tap only if the finger moved
                        // less than 10 px in total; down at (50,10) and up at (56,18) is exactly
                        // 10 and does nothing.
                        double distance = Math.sqrt(Math.pow(moveX - originalX, 2) + Math.pow(moveY - originalY, 2));
                        if (distance < 10) {
                            setCx(moveX, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Always passes on to the base handler, which reports start and stop to the listener and
        // claims the gesture on DOWN even when disabled.
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean isInCircle(float x, float y) {
        float offset = mHeight;
        return x >= cx - offset && x <= cx + offset;
    }

    public void setPreludeValue(int preludeValue) {
        // Not clamped; a value of 0 or less hides the marker.
        this.preludeValue = preludeValue;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so mHeight stops updating after detach.
        addOnLayoutChangeListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(mLayoutListener);
        recycleBitmap();
    }

    /**
     * 读取滑块图片
     *
     * @param size 滑块尺寸
     */
    private void readBitmap(int size) {
        // Decodes the drawable and scales it to size x size when its height differs, recycling the
        // unscaled copy; if decoding fails the current thumb is kept.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.room_panel_circular);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (bitmap.getHeight() != size) {
            mThumbBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            bitmap.recycle();
        } else {
            mThumbBitmap = bitmap;
        }
    }

    /**
     * 回收滑块图片资源
     */
    private void recycleBitmap() {
        if (mThumbBitmap != null && !mThumbBitmap.isRecycled()) {
            mThumbBitmap.recycle();
        }
        // Clearing the field after recycling lets onDraw fall back to the circle without touching
        // a recycled bitmap.
        mThumbBitmap = null;
    }
}
