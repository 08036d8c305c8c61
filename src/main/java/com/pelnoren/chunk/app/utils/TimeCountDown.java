package com.pelnoren.chunk.app.utils;

import android.os.CountDownTimer;

/**
 * Forwards CountDownTimer callbacks to an optional listener. With no listener set, the ticks and
 * the finish are silently dropped.
 */
public class TimeCountDown extends CountDownTimer {

    private ITimeCount timeCountListener;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimeCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        if(timeCountListener != null){
            timeCountListener.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(timeCountListener != null){
            timeCountListener.onTick(millisUntilFinished);
        }
    }

    /**
     * Replaces any previous listener. Passing null stops further callbacks without cancelling the
     * timer.
     */
    public void setOnTimeCountListener(ITimeCount l) {
        timeCountListener = l;
    }

    public interface ITimeCount {
        void onFinish();
        void onTick(long millisUntilFinished);
    }
}
