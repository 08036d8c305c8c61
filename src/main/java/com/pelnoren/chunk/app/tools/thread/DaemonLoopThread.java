/*
 * Runs caller-supplied Runnables repeatedly on one dedicated HandlerThread. Each task is wrapped
 * in a DelegateRunnable, which runs the task and then reposts itself after its interval until it
 * is stopped. mHandler only exists once the thread's looper is prepared, so tasks started before
 * then wait in mWaitingTasks and are posted from onLooperPrepared. start, stop, release and
 * onLooperPrepared all lock this instance, so the handler, the task map and the waiting queue
 * change together. release cancels every task and quits the thread.
 */
package com.pelnoren.chunk.app.tools.thread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 提供守护线程的Handler，并且将调用堆积的task集中一起执行
 */
public class DaemonLoopThread {
    /**
     * Stays null until onLooperPrepared runs on the new thread, and is set back to null by
     * release. Readers copy it into a local so the check and the use see the same value.
     */
    private Handler mHandler;

    /**
     * Maps each caller Runnable to the wrapper actually posted. stop needs that exact wrapper to
     * remove it, and start uses the map to reject duplicates.
     */
    private final HashMap<Runnable, DelegateRunnable> mDelegateTask;

    private final InnerHandlerThread mHandlerThread;

    /**
     * Holds wrappers started while mHandler was still null, in start order.
     */
    private final LinkedBlockingQueue<DelegateRunnable> mWaitingTasks;

    public DaemonLoopThread(String threadName) {
        mDelegateTask = new HashMap<>();
        mWaitingTasks = new LinkedBlockingQueue<>();
        mHandlerThread = new InnerHandlerThread(threadName);
        // The looper is prepared on the new thread after this returns, so mHandler may still be
        // null right after construction.
        mHandlerThread.start();
    }

    /**
     * 可能返回null
     */
    public Looper getLooper() {
        // Returns null before the looper is ready and after release.
        Handler tmpHandler = mHandler;
        return null == tmpHandler ? null : tmpHandler.getLooper();
    }

    /**
     * period is both the first delay and the gap between runs. With period 1000 the task first
     * runs about 1 s after start, then about 1 s after each run finishes, because the repost
     * happens only after run returns.
     */
    public void start(Runnable runnable, long period) {
        if (null == runnable) {
            return;
        }
        synchronized (this) {
            DelegateRunnable delegateRunnable = mDelegateTask.get(runnable);
            // A runnable that is already registered is ignored, even with a different period,
            // until stop removes it.
            if (null != delegateRunnable) {
                return;
            }
            DelegateRunnable tmp = new DelegateRunnable(runnable, period);
            mDelegateTask.put(runnable, tmp);
            Handler tmpHandler = mHandler;
            if (null != tmpHandler) {
                tmpHandler.postDelayed(tmp, period);
            } else {
                // The looper is not ready yet. onLooperPrepared posts this wrapper with its own
                // interval later.
                mWaitingTasks.offer(tmp);
            }
        }
    }

    public void stop(Runnable runnable) {
        if (null == runnable) {
            return;
        }
        synchronized (this) {
            DelegateRunnable delegateRunnable = mDelegateTask.get(runnable);
            if (null != delegateRunnable) {
                // The flag is cleared first so that a run already executing on the loop thread
                // does not repost itself.
                delegateRunnable.setRunning(false);
                Handler tmpHandler = mHandler;
                if (null != tmpHandler) {
                    tmpHandler.removeCallbacks(delegateRunnable);
                } else {
                    // Without a handler the wrapper can only be in the waiting queue. Removing it
                    // there keeps it from ever being posted.
                    mWaitingTasks.remove(delegateRunnable);
                }
                mDelegateTask.remove(runnable);
            }
        }
    }

    public void release() {
        synchronized (this) {
            if (null != mHandler) {
                // Passing null removes every pending callback and message on this handler.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
            for (DelegateRunnable runnable : mDelegateTask.values()) {
                if (null != runnable) {
                    runnable.setRunning(false);
                }
            }
            mDelegateTask.clear();
            mWaitingTasks.clear();
            // quitSafely exists only from API 18. It lets messages that are already due finish,
            // while quit drops everything pending.
            if (Build.VERSION.SDK_INT > 17) {
                mHandlerThread.quitSafely();
            } else {
                mHandlerThread.quit();
            }
        }
    }

    private class InnerHandlerThread extends HandlerThread {
        private InnerHandlerThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            // Assigning mHandler and draining the queue under the same lock as start means a
            // concurrent start either queues before the drain or sees the handler and posts
            // directly. No task is missed.
            synchronized (DaemonLoopThread.this) {
                mHandler = new Handler(getLooper());
                DelegateRunnable delegateRunnable = mWaitingTasks.poll();
                while (null != delegateRunnable) {
                    mHandler.postDelayed(delegateRunnable, delegateRunnable.mInterval);
                    delegateRunnable = mWaitingTasks.poll();
                }
            }
        }
    }

    /**
     * running is read on the loop thread and written by stop or release on other threads, so both
     * accessors synchronize on the wrapper.
     */
    private class DelegateRunnable implements Runnable {
        private final Runnable mRunnable;
        private final long mInterval;
        private boolean running;

        private DelegateRunnable(Runnable r, long interval) {
            this.mRunnable = r;
            this.mInterval = interval;
            running = true;
        }

        @Override
        public void run() {
            Runnable tmp = this.mRunnable;
            if (null != tmp) {
                tmp.run();
                // It reposts only while still running and while the handler has not been released.
                if (running()) {
                    Handler tmpHandler = mHandler;
                    if (null != tmpHandler) {
                        tmpHandler.postDelayed(this, mInterval);
                    }
                }
            }
        }

        private synchronized boolean running() {
            return running;
        }

        private synchronized void setRunning(boolean state) {
            running = state;
        }
    }
}
