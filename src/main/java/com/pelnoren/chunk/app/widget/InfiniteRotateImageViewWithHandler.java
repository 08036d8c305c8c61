/*
 * An image view that spins by stepping its rotation from a main-thread Handler about every 33 ms,
 * with no animator. Each tick takes the wall-clock time since the previous tick and converts it to
 * degrees from the time per turn. It adds the result to mCurRotation, applies it, and schedules
 * the next tick only while a handler is still installed. The handler holds the view weakly.
 * stopRotate removes the handler and discards its pending ticks. Lifecycle callbacks start and
 * stop the loop as the view becomes visible, attached and sized, or hidden and detached.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 自旋转ImageView
 */
public class InfiniteRotateImageViewWithHandler extends AppCompatImageView {

    /**
     * Non-null exactly while the tick loop is running.
     */
    private InnerRotateHandler mRotateHandler;

    /** 旋转一圈的时长 **/
    private long mRotateCircleDuration = 1000;
    /** 是否顺时针转 **/
    private boolean mClockwise;

    /**
     * Wall-clock time of the last applied step, used to measure the next step's elapsed time.
     */
    private long mPreRotationTimestamp;
    /**
     * The accumulated angle, wrapped by one turn whenever it passes 360 or -360.
     */
    private float mCurRotation;

    public InfiniteRotateImageViewWithHandler(Context context) {
        this(context, null);
    }

    public InfiniteRotateImageViewWithHandler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteRotateImageViewWithHandler(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfiniteRotateImageViewWithHandler);
            if (a != null) {
                mRotateCircleDuration = a.getInt(R.styleable.InfiniteRotateImageViewWithHandler_index_infinite_rotate_duration, 1000);
                mClockwise = a.getBoolean(R.styleable.InfiniteRotateImageViewWithHandler_index_infinite_rotate_clockwise, true);

                a.recycle();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (ViewCompat.isAttachedToWindow(InfiniteRotateImageViewWithHandler.this)) {
                startRotate();
            }
        } else {
            stopRotate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE && getWidth() > 0 && getHeight() > 0) {
            startRotate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // There is no running check here; startRotate's own null guard keeps a resize from
        // starting a second loop.
        if (w > 0 && h > 0 && getVisibility() == View.VISIBLE && isAttachedToWindow()) {
            startRotate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotate();
    }

    private void startRotate() {
        if (mRotateHandler == null) {
            mRotateHandler = new InnerRotateHandler(this);
            // Resetting the timestamp makes the first tick measure from now, not from when the
            // spin last stopped.
            mPreRotationTimestamp = System.currentTimeMillis();
            mRotateHandler.sendNextFrame();
        }
    }

    public void stopRotate() {
        // The field is cleared before release, so updateRotation, which reschedules only through
        // the field, cannot post to the released handler.
        InnerRotateHandler handler = mRotateHandler;
        mRotateHandler = null;
        if (handler != null) {
            handler.release();
        }
    }

    private void updateRotation () {
        long timestamp = System.currentTimeMillis();
        long timestampInterval = timestamp - mPreRotationTimestamp;
        if (mClockwise) {   //顺时针
            // For example, 33 ms elapsed with a 1000 ms turn gives 33 / 1000 * 360 = 11.88
            // degrees.
            float intervalRotation = (float)timestampInterval / mRotateCircleDuration * 360f;
            mCurRotation += intervalRotation;
            // Subtracting one turn keeps the value bounded; 365 becomes 5, which draws the same
            // angle.
            if (mCurRotation > 360f) {
                mCurRotation -= 360f;
            }
        } else {  //逆时针
            float intervalRotation = (float)timestampInterval / mRotateCircleDuration * (-360f);
            mCurRotation += intervalRotation;
            if (mCurRotation < -360f) {
                mCurRotation += 360f;
            }
        }
        setRotation(mCurRotation);
        mPreRotationTimestamp = timestamp;
        // The loop continues only while started; after stopRotate this field is null and no
        // further tick is posted.
        if (mRotateHandler != null) {
            mRotateHandler.sendNextFrame();
        }
    }

    private static class InnerRotateHandler extends Handler {
        private final WeakReference<InfiniteRotateImageViewWithHandler> mViewRef;

        private InnerRotateHandler(InfiniteRotateImageViewWithHandler view) {
            // Bound to the main looper, so updateRotation always runs on the UI thread.
            super(Looper.getMainLooper());
            mViewRef = new WeakReference<>(view);
        }

        private void sendNextFrame() {
            // handleMessage ignores the what value. The 33 ms delay gives roughly 30 steps per
            // second.
            sendEmptyMessageDelayed(-1, 33);
        }

        private void release() {
            mViewRef.clear();
            // A null token removes every pending tick.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has been collected, nothing reschedules and the loop ends.
            InfiniteRotateImageViewWithHandler thisView = mViewRef.get();
            if (thisView != null) {
                thisView.updateRotation();
            }
        }
    }
}
