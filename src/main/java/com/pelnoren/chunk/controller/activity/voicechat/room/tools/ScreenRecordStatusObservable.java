/*
 * Holds the current screen recording state and passes each state change on to registered
 * subscribers. It also implements the subscriber interface, so a recorder can push events straight
 * into it. Each onReceived method takes the lock, records the new state and progress, then
 * forwards the call to every queued subscriber. subscribe adds a subscriber under the same lock
 * and immediately replays the last known state, so late subscribers catch up. Subclasses only
 * supply stopRecord. The subscription it returns holds weak references and removes the subscriber
 * from the queue on unsubscribe.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description 屏幕录制状态抽象的被观察者，子类只需要实现{@link #stopRecord()}即可
 */
public abstract class ScreenRecordStatusObservable implements ScreenRecordStatusSubscriber {

    /**
     * STATE_NONE is both the starting value and the state after onReceivedScreenRecordStopped, and
     * it is never replayed to new subscribers.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_RECORDING = 0;
    public static final int STATE_PROCESSING_ENDING_FRAMES = 1;
    public static final int STATE_SAVE_SUCCEED = 2;
    public static final int STATE_SAVE_FAILED = 3;

    /**
     * Serializes state changes, notifications and replays, so a new subscriber never gets a replay
     * interleaved with a live update. Being reentrant, it can be taken again by a callback that
     * calls back into this object on the same thread.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * Thread-safe queue kept in insertion order, so the subscription can remove entries without
     * taking mLock. Adding the same subscriber twice queues it twice, so it is notified twice per
     * event and one unsubscribe removes only one copy.
     */
    private final LinkedBlockingQueue<ScreenRecordStatusSubscriber> mSubscribers = new LinkedBlockingQueue<>();

    private int mCurrentStatus = STATE_NONE;
    /**
     * These are the last progress values, replayed to anyone who joins while recording. Every
     * other state sets recordedMilliseconds to zero, but maxDurationMilliseconds keeps its last
     * value.
     */
    private long recordedMilliseconds;
    private long maxDurationMilliseconds;

    /**
     * 手动停止录制
     */
    public abstract void stopRecord();

    /**
     * Returns a subscription even for a null subscriber; that subscription reports itself
     * unsubscribed at once because its weak reference holds null.
     */
    public Subscription subscribe(ScreenRecordStatusSubscriber subscriber) {
        if (subscriber != null) {
            mLock.lock();
            try {
                mSubscribers.offer(subscriber);
                // Replays the current state. A subscriber joining mid-recording gets the last
                // progress, for example 12000 of 60000 ms, while STATE_NONE sends nothing.
                switch (mCurrentStatus) {
                    case STATE_RECORDING:
                        subscriber.onReceivedScreenRecordProgressUpdated(recordedMilliseconds, maxDurationMilliseconds);
                        break;
                    case STATE_PROCESSING_ENDING_FRAMES:
                        subscriber.onReceivedScreenRecordProcessingEndingFrames();
                        break;
                    case STATE_SAVE_SUCCEED:
                        subscriber.onReceivedScreenRecordSaveToAlbumSucceed();
                        break;
                    case STATE_SAVE_FAILED:
                        subscriber.onReceivedScreenRecordSaveToAlbumFailed();
                        break;
                }
            } finally {
                mLock.unlock();
            }
        }
        return new ScreenRecordStatusSubscription(this, subscriber);
    }

    @Override
    public void onReceivedScreenRecordProgressUpdated(long recordedMilliseconds, long maxDurationMilliseconds) {
        mLock.lock();
        try {
            // Any progress call also moves the state to recording, so the first progress update is
            // what enters that state.
            mCurrentStatus = STATE_RECORDING;
            this.recordedMilliseconds = recordedMilliseconds;
            this.maxDurationMilliseconds = maxDurationMilliseconds;
            Iterator<ScreenRecordStatusSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                ScreenRecordStatusSubscriber next = iterator.next();
                if (next != null) {
                    next.onReceivedScreenRecordProgressUpdated(recordedMilliseconds, maxDurationMilliseconds);
                } else {
                    iterator.remove();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onReceivedScreenRecordProcessingEndingFrames() {
        mLock.lock();
        try {
            mCurrentStatus = STATE_PROCESSING_ENDING_FRAMES;
            this.recordedMilliseconds = 0;
            Iterator<ScreenRecordStatusSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                ScreenRecordStatusSubscriber next = iterator.next();
                if (next != null) {
                    next.onReceivedScreenRecordProcessingEndingFrames();
                } else {
                    iterator.remove();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onReceivedScreenRecordSaveToAlbumSucceed() {
        mLock.lock();
        try {
            mCurrentStatus = STATE_SAVE_SUCCEED;
            this.recordedMilliseconds = 0;
            Iterator<ScreenRecordStatusSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                ScreenRecordStatusSubscriber next = iterator.next();
                if (next != null) {
                    next.onReceivedScreenRecordSaveToAlbumSucceed();
                } else {
                    iterator.remove();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onReceivedScreenRecordSaveToAlbumFailed() {
        mLock.lock();
        try {
            mCurrentStatus = STATE_SAVE_FAILED;
            this.recordedMilliseconds = 0;
            Iterator<ScreenRecordStatusSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                ScreenRecordStatusSubscriber next = iterator.next();
                if (next != null) {
                    next.onReceivedScreenRecordSaveToAlbumFailed();
                } else {
                    iterator.remove();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onReceivedScreenRecordStopped() {
        mLock.lock();
        try {
            // Returns to idle, so subscribers that join after this point receive no replay.
            mCurrentStatus = STATE_NONE;
            this.recordedMilliseconds = 0;
            Iterator<ScreenRecordStatusSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                ScreenRecordStatusSubscriber next = iterator.next();
                if (next != null) {
                    next.onReceivedScreenRecordStopped();
                } else {
                    iterator.remove();
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The weak references stop this handle from keeping the observable or the subscriber in
     * memory. Once either one is collected, the subscription counts as unsubscribed.
     */
    private static final class ScreenRecordStatusSubscription implements Subscription {

        private final WeakReference<ScreenRecordStatusObservable> mObservableReference;
        private final WeakReference<ScreenRecordStatusSubscriber> mSubscriberReference;

        private ScreenRecordStatusSubscription(ScreenRecordStatusObservable observableReference, ScreenRecordStatusSubscriber subscriberReference) {
            this.mObservableReference = new WeakReference<>(observableReference);
            this.mSubscriberReference = new WeakReference<>(subscriberReference);
        }

        @Override
        public boolean isUnsubscribed() {
            ScreenRecordStatusObservable observable = mObservableReference.get();
            ScreenRecordStatusSubscriber subscriber = mSubscriberReference.get();
            // Also true once the subscriber has left the queue by any other route.
            return observable == null || subscriber == null || !observable.mSubscribers.contains(subscriber);
        }

        @Override
        public void unsubscribe() {
            ScreenRecordStatusObservable observable = mObservableReference.get();
            ScreenRecordStatusSubscriber subscriber = mSubscriberReference.get();
            if (observable != null && subscriber != null) {
                // Removes without taking mLock and relies on the queue's own thread safety. A
                // notify loop already running may or may not still deliver its current event to
                // this subscriber.
                observable.mSubscribers.remove(subscriber);
            }
            // Clearing both references makes any later unsubscribe call do nothing.
            mObservableReference.clear();
            mSubscriberReference.clear();
        }
    }
}
