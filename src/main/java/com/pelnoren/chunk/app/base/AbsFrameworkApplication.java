/*
 * Lazily starts one named worker HandlerThread and hands its Looper to callers through
 * HandlerThreadLooperCallback. Callers that arrive before the looper exists are queued. The
 * thread's onLooperPrepared publishes the volatile looper, then drains the queue, so a callback
 * may run on the caller's thread or on the worker thread.
 */
package com.pelnoren.chunk.app.base;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbsFrameworkApplication extends AbsApplication {

    private HandlerThread mWorkerThread;
    private volatile Looper mWorkerThreadLooper;
    private final ReentrantLock mWorkerThreadLock = new ReentrantLock();
    private final LinkedBlockingQueue<HandlerThreadLooperCallback> mWaitingCallbacks = new LinkedBlockingQueue<>();

    public void getHandlerThreadLooper(HandlerThreadLooperCallback callback) {
        if (callback == null) {
            return;
        }
        if (mWorkerThreadLooper != null) {
            callback.onPrepared(mWorkerThreadLooper);
            return;
        }
        // Enqueue first, then re-read the looper: if it was published in between, drain here so
        // the callback is not left in the queue.
        mWaitingCallbacks.offer(callback);
        Looper publishedLooper = mWorkerThreadLooper;
        if (publishedLooper != null) {
            // The looper was published after the first check; the worker may already have
            // drained the queue, so drain it here.
            HandlerThreadLooperCallback waiting;
            while ((waiting = mWaitingCallbacks.poll()) != null) {
                waiting.onPrepared(publishedLooper);
            }
            return;
        }
        // The lock together with the null check ensures that only one thread is created, however
        // many callers get past the checks above.
        mWorkerThreadLock.lock();
        try {
            if (mWorkerThread == null) {
                mWorkerThread = new HandlerThread("frameworkAppWT") {
                    @Override
                    protected void onLooperPrepared() {
                        Looper looper = getLooper();
                        // The looper is published before draining, so later callers take the fast
                        // path instead of queuing.
                        mWorkerThreadLooper = looper;
                        HandlerThreadLooperCallback callback;
                        for (; ; ) {
                            callback = mWaitingCallbacks.poll();
                            if (callback == null) {
                                break;
                            }
                            callback.onPrepared(looper);
                        }
                    }
                };
                mWorkerThread.start();
            }
        } finally {
            mWorkerThreadLock.unlock();
        }
    }

    public interface HandlerThreadLooperCallback {
        void onPrepared(Looper looper);
    }
}
