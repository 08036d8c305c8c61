/*
 * Counts down to an end time on the main thread, measured against
 * TimeFormat.getServerTimeMillisByLocal. It re-posts itself on a Handler every interval (500 ms by
 * default) while time remains, passing the remainder to the listener, and calls onTimeCompleted
 * once when none is left. keepRunning gates every tick: only start sets it, and stop, release or
 * completion clear it.
 */
package com.pelnoren.chunk.controller.activity.room.tools;

import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.app.utils.TimeFormat;

/**
 *          计时器(毫秒)
 */
public class TimeMillisCountDownTask implements Runnable {

    private final long INTERVAL;
    private final long mEndTime;
    private final Handler mHandler;

    private boolean keepRunning;

    private TimeCountDownListener mListener;

    public TimeMillisCountDownTask(long endTime) {
        this(endTime, 500);
    }

    public TimeMillisCountDownTask(long endTime, long interval) {
        mEndTime = endTime;
        mHandler = new Handler(Looper.getMainLooper());
        INTERVAL = interval;
    }

    public TimeMillisCountDownTask setListener(TimeCountDownListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void run() {
        if (keepRunning) {
            // For example, endTime 10000 and a server time of 9700 leave 300, which is reported
            // before the next tick is queued.
            long remainTime = mEndTime - TimeFormat.getServerTimeMillisByLocal();
            // A remainder of exactly 0 already counts as complete.
            if (remainTime > 0) {
                if (mListener != null) {
                    mListener.onTimeCountDown(remainTime);
                }

                if (mHandler != null) {
                    mHandler.postDelayed(this, INTERVAL);
                }
            }else {
                keepRunning = false;
                if (mListener != null) {
                    mListener.onTimeCompleted();
                }
            }
        }
    }

    /**
     * 开始倒计时
     * @return 当前任务自身
     */
    public TimeMillisCountDownTask start() {
        if (mHandler != null) {
            // Clears any queued tick so that calling start twice does not double the tick rate.
            mHandler.removeCallbacksAndMessages(null);
        }

        keepRunning = true;
        if (mHandler != null) {
            // Nothing is reported until one interval has passed.
            mHandler.postDelayed(this, INTERVAL);
        }
        return this;
    }

    /**
     * 停止倒计时
     * @return 当前任务自身
     */
    public TimeMillisCountDownTask stop() {
        keepRunning = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        return this;
    }

    /**
     * 判断当前任务是否可用
     * @return keepRunning
     */
    public boolean isRunning() {
        return keepRunning;
    }

    public void release() {
        keepRunning = false;
        // Unlike stop, this also forgets the listener; a restarted task would then tick without
        // telling anyone.
        mListener = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public interface TimeCountDownListener {
        void onTimeCountDown(long remainTime);
        void onTimeCompleted();
    }
}
