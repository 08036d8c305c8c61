/*
 * Abstract base view that keeps a value between 0 and max, the paint for the thumb circle and one
 * change listener, leaving drawing and setCurrent to subclasses. Each constructor runs init, which
 * reads max, current and the circle color from XML attributes when given and otherwise keeps 100,
 * 0 and a resource color. Its onTouchEvent only reports touch start and end to the listener, and
 * subclasses call it after their own handling.
 */
package com.pelnoren.chunk.app.widget.sing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.party.R;

public abstract class BaseProgressBar extends View {

    protected final int PADDING_LEFT = DipPxConversion.dip2px(1.7f);
    protected final int PADDING_RIGHT = DipPxConversion.dip2px(2f);
    protected final int RADIUS_CIRCLE = DipPxConversion.dip2px(7.5f);
    private final int MAX_DEFAULT = 100;

    /**
     * Only setMax guards against zero or negative values; a value from XML is taken as read.
     */
    protected int max = MAX_DEFAULT;
    /**
     * Not range-checked here; subclasses clamp it in setCurrent.
     */
    protected int current = 0;
    protected IOnProgressChangedListener listener;
    protected Paint paintCircle;

    protected boolean isInCircle;//是否处于圆内

    public BaseProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int circleColor = ContextCompat.getColor(context, R.color.yc_green);
        if (attrs != null) {
            // Attributes missing from the XML keep the defaults set above, because each getter is
            // given the current value as its fallback.
            TypedArray a = context
                    .obtainStyledAttributes(attrs, R.styleable.BaseProgressBar);
            max = a.getInt(R.styleable.BaseProgressBar_baseProgressBar_max, max);
            current = a.getInt(R.styleable.BaseProgressBar_baseProgressBar_current, current);

            circleColor = a.getInt(R.styleable.BaseProgressBar_baseProgressBar_circleColor, circleColor);
            a.recycle();
        }
        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(circleColor);
    }

    /**
     * 设置圆圈的颜色
     *
     * @param color
     */
    public void setCircleColor(int color) {
        if (null != paintCircle) {
            paintCircle.setColor(color);
            // postInvalidate lets color changes come from a non-UI thread.
            postInvalidate();
        }
    }

    /**
     * 设置圆圈的颜色
     *
     * @param colorRes
     */
    public void setCircleColorRes(int colorRes) {
        if (null != paintCircle) {
            int color = ContextCompat.getColor(getContext(), colorRes);
            paintCircle.setColor(color);
            postInvalidate();
        }
    }

    /**
     * 抽象，由具体子类实现
     *
     * @param current
     */
    public abstract void setCurrent(int current);

    public int getCurrent() {
        return current;
    }

    public int getMax() {
        return max;
    }

    /**
     * Non-positive values are dropped because subclasses divide by max; current is not rescaled to
     * the new range.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    public void setOnProgressChangedListener(IOnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the gesture once this view sees a touch.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean receivable = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only for DOWN is what makes the framework deliver the following
                // MOVE and UP events to this view.
                receivable = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return receivable;
    }

    /**
     * 判断触摸点是否在圆圈内部
     *
     * @param x
     * @param y
     * @return
     */
    protected boolean isInCircle(float x, float y) {
        // Default reports no point as inside; subclasses override it with their own hit test.
        return false;
    }
}
