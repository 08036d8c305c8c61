/*
 * Plays each offered element as a timed sequence of steps on the main thread. offer stores a
 * completion callback for the element and posts an insert message at step 0. Each time the handler
 * delivers it, the subscriber is told about the element. shouldGoOn then decides whether the next
 * step follows after the interval or a finishing message does. The finishing message removes and
 * runs the stored callback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class FloatGiftLaunchQueue<T> {

    private final long mInterval;
    /**
     * Keyed by element: offering an equal element while one is still playing replaces its
     * callback, and whichever sequence finishes first runs it while the other finds nothing.
     */
    private final HashMap<T, Runnable> mFinishedTask;
    private final GiftLaunchQueueSubscriber<T> mSubscriber;
    private final InnerHandler<T> mHandler;

    public FloatGiftLaunchQueue(int intervalMillis, GiftLaunchQueueSubscriber<T> subscriber) {
        this.mInterval = intervalMillis;
        mFinishedTask = new HashMap<>();
        mSubscriber = subscriber;
        mHandler = new InnerHandler<>(this);
    }

    public synchronized void offer(T element, int dfsIndex, Runnable callBack) {
        if (element != null) {
            mFinishedTask.put(element, callBack);
            // arg1 starts at 0 as the step number; arg2 carries dfsIndex unchanged through every
            // step.
            mHandler.sendMessage(Message.obtain(mHandler, 1, 0, dfsIndex, element));
        }
    }

    public synchronized void clear() {
        // Drops every pending step without running stored callbacks, which stay in the map.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void finishElement(T element) {
        Runnable callBack;
        // The callback is taken out under the monitor but run after releasing it, so other threads
        // are not blocked on offer or clear while it runs.
        synchronized (this) {
            callBack = mFinishedTask.remove(element);
        }
        if (callBack != null) {
            callBack.run();
        }
    }

    /**
     * Called with the step number about to be posted; returning false ends the element's sequence.
     */
    protected abstract boolean shouldGoOn(T element, int index);

    public interface GiftLaunchQueueSubscriber<T> {
        void onGiftInsert(T element, int dfsIndex);
    }

    private static class InnerHandler<T> extends Handler {

        private final int MSG_INSERT = 1;
        private final int MSG_NEXT = 2;
        /**
         * Weak so a pending message does not keep the queue alive; messages for a collected queue
         * are ignored.
         */
        private final WeakReference<FloatGiftLaunchQueue<T>> mRef;

        public InnerHandler(FloatGiftLaunchQueue<T> object) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            FloatGiftLaunchQueue<T> object = mRef.get();
            if (object != null) {
                GiftLaunchQueueSubscriber<T> subscriber = object.mSubscriber;
                if (subscriber != null) {
                    if (msg.what == MSG_INSERT) {
                        T element = (T) msg.obj;
                        try {
                            final int index = msg.arg1;
                            final int dfsIndex = msg.arg2;
                            subscriber.onGiftInsert(element, dfsIndex);
                            // With shouldGoOn true for steps 1 and 2 only, the subscriber sees
                            // steps 0, 1 and 2, and one interval after step 2 the callback runs.
                            if (object.shouldGoOn(element, index + 1)) {
                                sendMessageDelayed(Message.obtain(this, MSG_INSERT, index + 1, dfsIndex, element), object.mInterval);
                            } else {
                                sendMessageDelayed(Message.obtain(this, MSG_NEXT, element), object.mInterval);
                            }
                        } catch (ClassCastException e) {
                            // A ClassCastException from the subscriber or shouldGoOn ends the
                            // sequence at once, running the callback without waiting an interval.
                            object.finishElement(element);
                        }
                    } else if (msg.what == MSG_NEXT) {
                        object.finishElement((T) msg.obj);
                    }
                }
            }
        }
    }
}
