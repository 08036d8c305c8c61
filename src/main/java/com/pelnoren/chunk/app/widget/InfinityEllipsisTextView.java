/*
 * A text view that animates the trailing characters of a given text, typically dots. About once a
 * second it shows the text with the last 3, 2, 1 and then 0 characters removed, and repeats.
 * checkNeedStartOrStopLoop is the single place that starts or stops the loop. It is called on
 * attach, detach, visibility changes and new text, and the loop runs only when attached, visible
 * and given text at least three characters long. A Handler holding the view weakly drives each
 * frame through processEllipsis.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseTextView;

import java.lang.ref.WeakReference;

/**
 * 会动态显示省略号的TextView
 */
public class InfinityEllipsisTextView extends BaseTextView {

    /**
     * How many trailing characters the animation cycles; "Loading..." shows "Loading", "Loading.",
     * "Loading.." and then "Loading...".
     */
    private final int ellipsisRange = 3;
    /**
     * Characters hidden in the next frame. It counts down from 3 to 0, then resets to 3.
     */
    private int mCurrentEllipsisCount;
    private CharSequence mEllipsisText;

    private InnerHandler mHandler;

    /**
     * Both flags must be true for the loop to run.
     */
    private boolean isAttached;
    private boolean isVisible;

    /**
     * Milliseconds between frames.
     */
    private final long interval = 1000;

    public InfinityEllipsisTextView(Context context) {
        super(context);
    }

    public InfinityEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfinityEllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        checkNeedStartOrStopLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        checkNeedStartOrStopLoop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView may be an ancestor; only VISIBLE counts as visible.
        isVisible = visibility == View.VISIBLE;
        checkNeedStartOrStopLoop();
    }

    public void setEllipsisText(CharSequence ellipsisText) {
        mEllipsisText = ellipsisText;
        // New text restarts the cycle from its most trimmed form.
        mCurrentEllipsisCount = ellipsisRange;
        checkNeedStartOrStopLoop();
    }

    private void checkNeedStartOrStopLoop() {
        // Runs only when the text has at least ellipsisRange characters. Otherwise the loop stops and
        // the last shown text stays.
        if (isAttached && isVisible && mEllipsisText != null && mEllipsisText.length() >= ellipsisRange) {
            // Reusing a handler drops its pending frame first, so a restart never runs two frame
            // chains. Message 0 then shows the first frame immediately.
            InnerHandler currentHandler = mHandler;
            if (currentHandler == null) {
                mHandler = new InnerHandler(this);
            } else {
                currentHandler.removeCallbacksAndMessages(null);
            }
            mHandler.sendEmptyMessage(0);
        } else {
            InnerHandler currentHandler = mHandler;
            // Clearing the field first stops processEllipsis from scheduling another frame.
            mHandler = null;
            if (currentHandler != null) {
                currentHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void processEllipsis() {
        CharSequence ellipsis = mEllipsisText;
        // Text shorter than three characters shows nothing new and schedules no further frame.
        if (ellipsis != null && ellipsis.length() >= ellipsisRange) {
            if (mCurrentEllipsisCount == 0) {
                setText(ellipsis);
            } else {
                CharSequence subSequence = ellipsis.subSequence(0, ellipsis.length() - mCurrentEllipsisCount);
                setText(subSequence);
            }
            // Trace: a count of 3 shows the text minus 3 characters and becomes 2. The sequence
            // continues 2, 1, 0; after 0 the count would be -1, so it resets to 3.
            mCurrentEllipsisCount--;
            if (mCurrentEllipsisCount < 0) {
                mCurrentEllipsisCount = ellipsisRange;
            }
            // A frame is rescheduled only through the currently installed handler, so a stopped
            // loop ends here.
            InnerHandler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessageDelayed(0, interval);
            }
        }
    }

    private static class InnerHandler extends Handler {
        private final WeakReference<InfinityEllipsisTextView> mTextViewReference;

        private InnerHandler(InfinityEllipsisTextView textView) {
            // The no-argument constructor binds to the looper of the thread that creates the
            // handler.
            super();
            mTextViewReference = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            InfinityEllipsisTextView textView = mTextViewReference.get();
            if (textView != null) {
                textView.processEllipsis();
            }
        }
    }
}
