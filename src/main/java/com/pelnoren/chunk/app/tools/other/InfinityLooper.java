/*
 * Repeats a listener callback on the main thread at a fixed interval, without starting a thread of
 * its own. start posts one delayed message to an inner Handler bound to the main Looper. Each
 * message calls onLoop and, while keepRunning is set, posts the next message, so ticks chain one
 * after another. stop and release clear that flag and drop pending messages. With a null listener
 * no handler is made, so start, stop and release do nothing and isRunning stays false.
 */
package com.pelnoren.chunk.app.tools.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 循环执行,注意该类并没有专门起个线程做处理,使用Handler机制来触发
 */
public class InfinityLooper {
    /**
     * Delay in milliseconds before the first tick and between ticks; 500 when the one-argument
     * constructor is used.
     */
    private final long INTERVAL;

    private final InfinityLooperListener mListener;
    private final InnerHandler mHandler;

    private boolean keepRunning;

    public InfinityLooper(InfinityLooperListener listener) {
        this(500, listener);
    }

    public InfinityLooper(long interval, InfinityLooperListener listener) {
        this.mListener = listener;
        this.INTERVAL = interval;
        if (listener == null){
            this.mHandler = null;
        }else {
            this.mHandler = new InnerHandler(this);
        }
    }

    public InfinityLooper start() {
        if (!keepRunning && mHandler != null) {
            keepRunning = true;
            // Clears any leftover message so that a restart never runs two message chains at once.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(-1, INTERVAL);
        }
        return this;
    }

    public InfinityLooper stop() {
        if (mHandler != null) {
            keepRunning = false;
            mHandler.removeCallbacksAndMessages(null);
        }
        return this;
    }

    public boolean isRunning() {
        return keepRunning;
    }

    public void release() {
        if (mHandler != null) {
            keepRunning = false;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds its owner only through a weak reference, so a queued message does not keep the looper
     * alive; once the looper is collected, the next message finds null and the chain ends.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<InfinityLooper> mLooperRef;

        private InnerHandler(InfinityLooper looper) {
            super(Looper.getMainLooper());
            mLooperRef = new WeakReference<>(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            InfinityLooper looper = mLooperRef.get();
            if (looper != null) {
                if (looper.mListener != null){
                    looper.mListener.onLoop(looper.INTERVAL);
                }
                // This check runs after onLoop, so calling stop from inside the callback prevents
                // the next tick from being posted.
                if (looper.keepRunning) {
                    sendEmptyMessageDelayed(-1, looper.INTERVAL);
                }
            }
        }
    }

    public interface InfinityLooperListener {
        void onLoop(long intervalMillis);
    }
}
