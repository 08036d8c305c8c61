package com.pelnoren.chunk.app.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: a click that comes within the interval of the last
 * one that went through is ignored, so a double tap opens a page or sends a request only once.
 * Subclasses handle the click in onBaseClick.
 */
public abstract class OnBaseClickListener implements View.OnClickListener {

    /**
     * Interval used when none is given, in milliseconds.
     */
    private static final long DEFAULT_INTERVAL_MILLIS = 500L;

    private final long mIntervalMillis;

    /**
     * Uptime of the last click passed to onBaseClick; 0 until the first one.
     */
    private long mLastClickTime;

    private int mClickCount;

    public OnBaseClickListener() {
        this(DEFAULT_INTERVAL_MILLIS);
    }

    /**
     * @param intervalMillis clicks closer than this to the last handled one go to onMultiClick only
     */
    public OnBaseClickListener(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime > 0 && now - mLastClickTime < mIntervalMillis) {
            // A click inside the interval is not passed on as a click of its own; it counts as one
            // more click of a multi-click.
            mClickCount++;
            onMultiClick(v, mClickCount);
            return;
        }
        mLastClickTime = now;
        mClickCount = 1;
        onBaseClick(v);
    }

    public abstract void onBaseClick(View v);

    /**
     * Repeated clicks inside the interval after a click: clickCount is 2 for the first of them.
     */
    protected void onMultiClick(View v, int clickCount) {
    }
}
