package com.pelnoren.chunk.app.base;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops repeated clicks, like {@link OnBaseClickListener}: a click within
 * the interval of the last handled one is ignored. Subclasses handle the click in
 * onBaseItemClick.
 */
public abstract class OnBaseItemClickListener implements AdapterView.OnItemClickListener {

    private static final long DEFAULT_INTERVAL_MILLIS = 500L;

    private final long mIntervalMillis;

    /**
     * Uptime of the last click passed on; 0 until the first one.
     */
    private long mLastClickTime;

    public OnBaseItemClickListener() {
        this(DEFAULT_INTERVAL_MILLIS);
    }

    public OnBaseItemClickListener(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime > 0 && now - mLastClickTime < mIntervalMillis) {
            return;
        }
        mLastClickTime = now;
        onBaseItemClick(parent, view, position, id);
    }

    public abstract void onBaseItemClick(AdapterView<?> parent, View view, int position, long id);
}
