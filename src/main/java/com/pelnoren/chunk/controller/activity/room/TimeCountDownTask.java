/*
 * Counts down on the main thread to a fixed end time. start posts this runnable one second later.
 * Each run measures the time left against TimeFormat.getServerTimeByLocal, reports it to the
 * listener and posts itself again. Once the time left reaches zero or below, it reports completion
 * once and stops. stop and release both clear every pending callback on the handler, and release
 * also drops the listener so it is not called again.
 */
package com.pelnoren.chunk.controller.activity.room;

import android.os.Handler;
import android.os.Looper;

import com.pelnoren.chunk.app.utils.TimeFormat;

/**
 * Handler计时器
 */
public class TimeCountDownTask implements Runnable {
    private TimeCountDownListener mListener;
    private final Handler mHandler;
    /**
     * Compared directly with TimeFormat.getServerTimeByLocal, so it must use the same clock and
     * units as that value.
     */
    private long mEndTime;
    private boolean keepRunning;

    public TimeCountDownTask(long endTime){
        mEndTime = endTime;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public TimeCountDownTask setListener(TimeCountDownListener listener){
        mListener = listener;
        return this;
    }

    @Override
    public void run() {
        // Makes run do nothing unless start was called and no stop, release or completion has
        // happened since.
        if (keepRunning){
            long remainderTime = mEndTime - TimeFormat.getServerTimeByLocal();
            if (remainderTime > 0){
                if (mListener != null){
                    mListener.onTimeCountDown(remainderTime);
                }
                if (mHandler != null){
                    // Reposts after each tick, which gives one tick per second while the time left
                    // stays positive.
                    mHandler.postDelayed(this,1000);
                }
            }else {
                // Cleared before the completion callback, so isRunning already reports false
                // inside onTimeCompleted.
                keepRunning = false;
                if (mListener != null){
                    mListener.onTimeCompleted();
                }
            }
        }
    }

    public TimeCountDownTask start(){
        if (mHandler != null){
            // Clears any pending tick first, so calling start twice leaves one chain of ticks, not
            // two.
            mHandler.removeCallbacksAndMessages(null);
        }
        keepRunning = true;
        if (mHandler != null){
            mHandler.postDelayed(this,1000);
        }
        return this;
    }

    public TimeCountDownTask stop(){
        keepRunning = false;
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        return this;
    }

    public boolean isRunning(){
        return keepRunning;
    }

    public void release(){
        keepRunning = false;
        // Dropping the listener here means a tick already running cannot report to it after
        // release.
        mListener = null;
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 计时器回调
     */
    public interface TimeCountDownListener{

        void onTimeCountDown(long time);

        void onTimeCompleted();
    }
}
