/*
 * Turns raw touches into three gestures reported through GestureListener: a swipe to either side
 * and a throttled tap. A touch stays eligible from ACTION_DOWN until it drifts vertically by
 * availableRange pixels or more. On ACTION_UP, a horizontal travel of at least availableRange
 * counts as a swipe. Otherwise, a press no longer than the long-press timeout counts as a tap.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelnoren.party.R;

/**
 * 手势view
 */
public class GestureView extends View {

    private float mTouchDownX;
    private float mTouchDownY;
    private long mTouchDownTime;

    /**
     * 手势点击识别的范围
     */
    private int availableRange = 50;
    /**
     * 识别范围外的范围
     */
    private int outsideRange = 20;

    /**
     * Time of the last reported tap; a tap that comes sooner than clickInterval milliseconds after
     * it is dropped.
     */
    private long preClickedTime;
    private long clickInterval = 500;


    /**
     * Whether the current touch can still become a gesture; it is also the value onTouchEvent
     * returns.
     */
    private boolean availableTouch;

    private GestureListener mGestureListener;

    public void setGestureListener(GestureListener gestureListener) {
        mGestureListener = gestureListener;
    }

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read as pixel sizes; absent attributes keep the field defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureView);
        if (a != null) {
            availableRange = a.getDimensionPixelSize(R.styleable.GestureView_usefull, availableRange);
            outsideRange = a.getDimensionPixelSize(R.styleable.GestureView_outside, outsideRange);
            clickInterval = a.getDimensionPixelSize(R.styleable.GestureView_clickInterval, 500);
            a.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true on ACTION_DOWN is what makes the view receive the following MOVE and UP
        // events.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchDownTime = System.currentTimeMillis();
                availableTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (availableTouch) {
                    float toY = event.getY();
                    // Only vertical drift disqualifies a touch; horizontal movement is judged at
                    // ACTION_UP.
                    float outsideDistanceY = Math.abs(toY - mTouchDownY);
                    if (outsideDistanceY < availableRange) {
                        availableTouch = true;
                    } else {
                        availableTouch = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (availableTouch) {
                    long nowTime = System.currentTimeMillis();
                    float toX = event.getX();
                    // With availableRange 50, a down at x 100 and an up at x 170 gives 70, a
                    // left-to-right swipe. An up at x 130 gives 30 and falls through to the tap
                    // check.
                    float distanceX = toX - mTouchDownX;
                    mTouchDownX = 0;
                    if (Math.abs(distanceX) >= availableRange) {
                        if (mGestureListener != null) {
                            if (distanceX > 0) {
                                mGestureListener.onTouchFromLeftToRight();
                            } else {
                                mGestureListener.onTouchFromRightToLeft();
                            }

                        }
                        availableTouch = true;
                    } else {
                        // A press held past the long-press timeout is neither a tap nor a swipe,
                        // and the event is reported as unhandled.
                        if (nowTime - mTouchDownTime <= ViewConfiguration.getLongPressTimeout()) {
                            if (nowTime - preClickedTime >= clickInterval) {
                                preClickedTime = nowTime;
                                if (mGestureListener != null) {
                                    mGestureListener.onClick();
                                }
                            }
                            availableTouch = true;
                        } else {
                            availableTouch = false;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return availableTouch;
    }

    /**
     * Called synchronously from onTouchEvent, on the thread that delivers the touch events.
     */
    public interface GestureListener {
        void onTouchFromLeftToRight();

        void onTouchFromRightToLeft();

        void onClick();
    }
}
