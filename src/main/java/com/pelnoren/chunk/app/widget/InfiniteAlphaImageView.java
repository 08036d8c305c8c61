/*
 * Blinks an image by switching its alpha between fully opaque and fully transparent once a second,
 * only while it is visible, attached and of nonzero size. Attach, detach, size and visibility
 * changes all go through controlAnimation, which starts or stops a Handler loop. The handler holds
 * the view through a WeakReference; each message carries the alpha to apply and schedules the
 * opposite one.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

public class InfiniteAlphaImageView extends AppCompatImageView {
    private final InnerHandler mHandler;
    private final long mInterval = 1000;

    /**
     * Tracked here because the attach callbacks are the only signal of window attachment used by
     * canBeSee.
     */
    private boolean isAttached = false;

    public InfiniteAlphaImageView(Context context) {
        this(context, null);
    }

    public InfiniteAlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfiniteAlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new InnerHandler(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        isAttached = true;
        controlAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        controlAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        controlAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        controlAnimation();
    }

    private void controlAnimation() {
        if (canBeSee()) {
            start();
        } else {
            stop();
        }
    }

    private boolean canBeSee() {
        return getVisibility() == VISIBLE && getWidth() > 0 && getHeight() > 0 && isAttached;
    }

    /**
     * keepRunning makes repeated starts from several callbacks do nothing; the first message sets
     * alpha 1 at once.
     */
    private void start() {
        if (!mHandler.keepRunning) {
            mHandler.keepRunning = true;
            mHandler.sendMessage(Message.obtain(mHandler, -1, mHandler.packBooleanValue(true), 0));
        }
    }

    /**
     * Drops queued toggles before clearing the flag; the alpha keeps its last value.
     */
    private void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.keepRunning = false;
    }

    private static class InnerHandler extends Handler {

        /**
         * Read before rescheduling, so clearing it ends the loop after the current message.
         */
        private boolean keepRunning = false;
        private final WeakReference<InfiniteAlphaImageView> mViewReference;

        private InnerHandler(InfiniteAlphaImageView view) {
            mViewReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            InfiniteAlphaImageView images = mViewReference.get();
            // Once the view is collected, nothing is reposted and the loop ends.
            if (images != null) {
                boolean random = unpackBooleanValue(msg.arg1);
                images.setAlpha(random ? 1f : 0f);

                if (keepRunning) {
                    // arg1 carries the next state: 1 makes the view opaque now, 0 follows a second
                    // later, then 1 again.
                    sendMessageDelayed(Message.obtain(this, -1, packBooleanValue(!random), 0), 1000L);
                }
            }
        }

        private int packBooleanValue(boolean value) {
            return value ? 1 : 0;
        }

        private boolean unpackBooleanValue(int value) {
            return value == 1;
        }
    }
}
