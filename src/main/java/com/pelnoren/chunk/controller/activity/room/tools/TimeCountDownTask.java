/*
 * Counts down toward a fixed end time on the main thread, comparing it with
 * TimeFormat.getServerTimeByLocal on each tick. Each tick reports the remaining time to the
 * listener and re-posts itself after the interval (1000 by default, a Handler delay in
 * milliseconds). The first tick with nothing left reports completion once and ends the chain.
 * Ticks do nothing until start sets keepRunning; stop, release and completion clear it again.
 */
package com.pelnoren.chunk.controller.activity.room.tools;

import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.app.utils.TimeFormat;

/**
 *          计时器(秒)
 */
public class TimeCountDownTask implements Runnable {

    private final long INTERVAL;
    private final long mEndTime;
    private final Handler mHandler;

    private boolean keepRunning;

    private TimeCountDownListener mListener;

    public TimeCountDownTask(long endTime) {
        this(endTime, 1000);
    }

    public TimeCountDownTask(long endTime, long interval) {
        mEndTime = endTime;
        mHandler = new Handler(Looper.getMainLooper());
        INTERVAL = interval;
    }

    public TimeCountDownTask setListener(TimeCountDownListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void run() {
        if (keepRunning) {
            // For example, endTime 100 and server time 97 give 3, which is reported, and another
            // tick is scheduled.
            long remainTime = mEndTime - TimeFormat.getServerTimeByLocal();
            // Zero counts as finished, so onTimeCompleted fires on the first tick where the end
            // time is reached.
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
    public TimeCountDownTask start() {
        if (mHandler != null) {
            // Dropping pending callbacks first keeps a repeated start from running two tick chains
            // at once.
            mHandler.removeCallbacksAndMessages(null);
        }

        keepRunning = true;
        if (mHandler != null) {
            // The first tick comes one interval after start, not right away.
            mHandler.postDelayed(this, INTERVAL);
        }
        return this;
    }

    /**
     * 停止倒计时
     * @return 当前任务自身
     */
    public TimeCountDownTask stop() {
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
        // Also drops the listener, so a later start would keep ticking but report nothing.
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
