/*
 * Waits a given delay on its own HandlerThread, then polls once a second until the single
 * subscriber allows the invite-on-seat tips. It then shows them once and stops. run starts or
 * restarts the wait, and release stops it and ends the thread. Both, along with the thread's
 * startup and each poll, share the flags and handler under one ReentrantLock. The handler is
 * created only on the new thread's looper, so a run call made before that thread is ready just
 * records the state and leaves scheduling the first poll to the startup.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class GuessDrawInviteRoomOnSeatModule {

    private final String threadName;

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private InviteRoomOnSeatSubscriber mRoomOnSeatSubscriber;

    public GuessDrawInviteRoomOnSeatModule(String threadName) {
        this.threadName = threadName;
    }

    {
        // MSG_START is the message code for a poll, and INTERVAL is the 1000 ms wait between
        // polls.
        MSG_START = 100;
        INTERVAL = 1000;
    }

    private final int MSG_START;
    private final int INTERVAL;
    /**
     * isRunning stays true from run until the tips are shown or release is called.
     * isCalledShowInvite marks that the tips were shown since the last run.
     */
    private boolean isRunning = false;
    private boolean isCalledShowInvite = false;
    /**
     * Guards the handler, thread and flags across the caller's thread and the handler thread.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Holds the module weakly so queued messages do not keep it alive; messages that arrive after
     * it is collected are dropped.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<GuessDrawInviteRoomOnSeatModule> mRef;

        private InnerHandler(GuessDrawInviteRoomOnSeatModule module, Looper looper) {
            super(looper);
            mRef = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            GuessDrawInviteRoomOnSeatModule thiz = mRef.get();
            if (thiz != null && msg.what == thiz.MSG_START) {
                thiz.processShouldShowInvite();
            }
        }
    }

    public void run(final int delay) {
        mLock.lock();
        try {
            isRunning = true;
            isCalledShowInvite = false;
            if (mHandlerThread == null) {
                final long startRunTime = System.currentTimeMillis();
                // The first poll is scheduled once the looper exists, with the thread's startup
                // time subtracted from delay. E.g. delay 3000 and a 200 ms startup gives 2800,
                // never below 0.
                mHandlerThread = new HandlerThread(threadName) {
                    @Override
                    protected void onLooperPrepared() {
                        ReentrantLock lock = mLock;
                        lock.lock();
                        boolean isInit = false;
                        try {
                            // A release, or a newer thread created in the meantime, leaves this
                            // thread unused, so it quits.
                            if (isRunning && mHandlerThread == this) {
                                long startLoad = System.currentTimeMillis();
                                Looper looper = this.getLooper();
                                mHandler = new InnerHandler(GuessDrawInviteRoomOnSeatModule.this, looper);
                                if (mHandler != null) {
                                    long interval = delay - (startLoad - startRunTime);
                                    mHandler.sendEmptyMessageDelayed(MSG_START, Math.max(0L, interval));
                                }
                                isInit = true;
                            }
                        } finally {
                            lock.unlock();
                        }
                        // a thread that was released or replaced meanwhile stops itself
                        if (!isInit) {
                            this.quitSafely();
                        }
                    }
                };
                mHandlerThread.start();
            } else if (mHandler != null) {
                mHandler.removeMessages(MSG_START);
                mHandler.sendEmptyMessageDelayed(MSG_START, Math.max(0L, delay));
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Called on the handler thread with the lock held, so both subscriber callbacks run there
     * under the lock.
     */
    public void processShouldShowInvite() {
        mLock.lock();
        try {
            if (isRunning) {
                InviteRoomOnSeatSubscriber subscriber = mRoomOnSeatSubscriber;
                boolean canShow = false;
                // Without a subscriber the check fails, and polling continues every INTERVAL.
                if (subscriber != null) {
                    canShow = subscriber.shouldShowInviteRoomOnSeatTips();
                }
                if (canShow) {
                    isRunning = false;
                    isCalledShowInvite = true;
                    subscriber.showInviteRoomOnSeatTips();
                } else if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_START, INTERVAL);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Clearing mHandlerThread also makes a thread that is still starting quit itself in
     * onLooperPrepared.
     */
    public void release() {
        mLock.lock();
        try {
            Handler handler = mHandler;
            mHandler = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            isRunning = false;
            isCalledShowInvite = false;
            HandlerThread handlerThread = mHandlerThread;
            mHandlerThread = null;
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * True only after the tips were shown and before the next run; read without the lock.
     */
    public boolean isFirstRunButIsNotRunning() {
        return isCalledShowInvite && !isRunning;
    }

    /**
     * Only one subscriber is kept; a new call replaces the previous one, whose subscription then
     * reports unsubscribed.
     */
    public Subscription subscribe(InviteRoomOnSeatSubscriber subscriber) {
        mRoomOnSeatSubscriber = subscriber;
        return new InviteRoomOnSeatSubscription(this, subscriber);
    }

    private static class InviteRoomOnSeatSubscription implements Subscription {

        private final WeakReference<GuessDrawInviteRoomOnSeatModule> mObservableRef;
        private InviteRoomOnSeatSubscriber mSubscriber;

        public InviteRoomOnSeatSubscription(GuessDrawInviteRoomOnSeatModule observable, InviteRoomOnSeatSubscriber subscriber) {
            this.mObservableRef = new WeakReference<>(observable);
            mSubscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            GuessDrawInviteRoomOnSeatModule thiz = mObservableRef.get();
            return thiz == null || thiz.mRoomOnSeatSubscriber != mSubscriber;

        }

        @Override
        public void unsubscribe() {
            GuessDrawInviteRoomOnSeatModule thiz = mObservableRef.get();
            // Clears the module's subscriber only if it is still this one, so a later subscriber
            // is not dropped.
            if (thiz != null && thiz.mRoomOnSeatSubscriber == mSubscriber) {
                thiz.mRoomOnSeatSubscriber = null;
            }
            mSubscriber = null;
        }
    }

    public interface InviteRoomOnSeatSubscriber {

        boolean shouldShowInviteRoomOnSeatTips();

        void showInviteRoomOnSeatTips();
    }
}
