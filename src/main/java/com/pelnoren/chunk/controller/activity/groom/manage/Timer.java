/*
 * Produces a repeating tick on the thread whose Looper the Handler binds to. `start` posts a
 * delayed message, and each delivered message runs `time`. `time` adds the interval to a running
 * total, passes the total to the listener and posts the next message. The chain ends when `stop`
 * or `release` clears the flag and removes pending messages.
 */
package com.pelnoren.chunk.controller.activity.groom.manage;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class Timer {
    private final Handler mHandler;
    private boolean keepRunning;
    private final long mInterval;
    /**
     * Elapsed total in milliseconds, since the interval is also the message delay. `start` and
     * `stop` never reset it, so the count carries over: with a 1000 interval, three ticks report
     * 3000 and the first tick after a restart reports 4000.
     */
    private long mDuringTime;

    private TimerListener mListener;

    public Timer() {
        this(1 * 1000L);
    }

    public Timer(long interval) {
        mInterval = interval;
        mHandler = new TimerHandler(this);
    }

    public Timer setListener(TimerListener listener) {
        mListener = listener;
        return this;
    }

    public Timer start() {
        if (mHandler != null) {
            // Drops any pending tick first, so calling `start` twice does not leave two message
            // chains running.
            mHandler.removeCallbacksAndMessages(null);
        }
        keepRunning = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(-1, mInterval);
        }
        return this;
    }

    public Timer stop() {
        keepRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        return this;
    }

    public boolean isRunning() {
        return keepRunning;
    }

    public void release() {
        keepRunning = false;
        mListener = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void time() {
        if (!keepRunning) {
            return;
        }
        mDuringTime += mInterval;
        if (mListener != null) {
            mListener.onTime(mDuringTime);
        }
        // Each tick schedules the next; the `keepRunning` check above stops a message that is
        // already queued from continuing the chain after `stop`.
        mHandler.sendEmptyMessageDelayed(-1, mInterval);
    }

    public interface TimerListener {
        void onTime(long during);
    }

    /**
     * Holds the timer weakly so queued messages don't keep it reachable; once it is collected, a
     * delivered message does nothing and the chain ends.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<Timer> mTimerRef;

        public TimerHandler(Timer timer) {
            mTimerRef = new WeakReference<>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            Timer timer = mTimerRef.get();
            if (timer != null) {
                timer.time();
            }
        }
    }
}
