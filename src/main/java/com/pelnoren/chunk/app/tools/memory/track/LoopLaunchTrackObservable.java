package com.pelnoren.chunk.app.tools.memory.track;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Shows queued elements on a fixed number of tracks, in turn. An element put on a free track stays
 * there for the update interval; then the next queued element replaces it, or the track is freed
 * when nothing is queued. Elements wait in a queue of at most {@code queueSize}; when it is full
 * the oldest waiting element is dropped ({@link #next}) or the newest one ({@link #nextPriority}).
 * <p>
 * All track work ({@link #onPreprocessElement}, subscriber callbacks) runs on one worker thread,
 * so preprocessing may block (e.g. load an image) without holding up the callers of next.
 * Every element this observable lets go of (replaced, freed, dropped, filtered, reset, released,
 * failed preprocessing) is handed to {@link #onRecycleElement}.
 */
public abstract class LoopLaunchTrackObservable<E> implements Observable<E, LoopLaunchTrackSubscriber<E>> {

    private static final int MSG_DISPATCH = 1;
    private static final int MSG_TRACK_TIMEOUT = 2;
    private static final int MSG_RESET = 3;
    private static final int MSG_RELEASE = 4;
    private static final int MSG_REPLAY = 5;

    private final LinkedBlockingDeque<E> mQueue;
    /** Only touched on the worker thread. */
    private final E[] mTracks;
    private final HandlerThread mHandlerThread;
    private volatile Handler mHandler;
    private volatile LoopLaunchTrackSubscriber<E> mSubscriber;
    private volatile long mUpdateInterval;
    private volatile boolean mReleased = false;

    @SuppressWarnings("unchecked")
    public LoopLaunchTrackObservable(int queueSize, Class<E> clazz, int trackCount, long updateInterval, String threadName) {
        mQueue = new LinkedBlockingDeque<>(Math.max(1, queueSize));
        mTracks = (E[]) Array.newInstance(clazz, Math.max(0, trackCount));
        mUpdateInterval = updateInterval;
        mHandlerThread = new HandlerThread(threadName) {
            @Override
            protected void onLooperPrepared() {
                Handler handler = new InnerHandler<>(LoopLaunchTrackObservable.this, getLooper());
                mHandler = handler;
                // Elements queued before the looper was ready, or a release that came first.
                if (mReleased) {
                    handler.sendEmptyMessage(MSG_RELEASE);
                } else if (!mQueue.isEmpty()) {
                    handler.sendEmptyMessage(MSG_DISPATCH);
                }
            }
        };
        mHandlerThread.start();
    }

    public int getTrackCount() {
        return mTracks.length;
    }

    public long getCurrentUpdateInterval() {
        return mUpdateInterval;
    }

    /**
     * Takes effect from the next time a track is (re)filled.
     */
    public void changeUpdateInterval(long updateInterval) {
        mUpdateInterval = updateInterval;
    }

    /**
     * Queues the element at the tail; a full queue drops (and recycles) its oldest elements.
     */
    @Override
    public boolean next(E element) {
        if (element == null) {
            return false;
        }
        if (mReleased) {
            onRecycleElement(element);
            return false;
        }
        while (!mQueue.offerLast(element)) {
            E removed = mQueue.pollFirst();
            if (removed != null) {
                onRecycleElement(removed);
            }
        }
        dispatch();
        return true;
    }

    /**
     * Queues the element at the head, so it is the next one shown; a full queue drops (and
     * recycles) its newest elements.
     */
    public boolean nextPriority(E element) {
        if (element == null) {
            return false;
        }
        if (mReleased) {
            onRecycleElement(element);
            return false;
        }
        while (!mQueue.offerFirst(element)) {
            E removed = mQueue.pollLast();
            if (removed != null) {
                onRecycleElement(removed);
            }
        }
        dispatch();
        return true;
    }

    /**
     * Removes (and recycles) every queued element the listener picks. Elements already shown on a
     * track are not touched.
     */
    public void filterQueue(FilterQueueListener<E> listener) {
        if (listener == null) {
            return;
        }
        Iterator<E> iterator = mQueue.iterator();
        while (iterator.hasNext()) {
            E element = iterator.next();
            if (listener.shouldRemoveElement(element)) {
                iterator.remove();
                if (element != null) {
                    onRecycleElement(element);
                }
            }
        }
    }

    /**
     * Drops the queue and empties every track; the subscriber gets {@link LoopLaunchTrackSubscriber#onClear()}.
     */
    @Override
    public void reset() {
        clearQueue();
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_RESET);
        }
    }

    /**
     * Like {@link #reset()}, then drops the subscriber and stops the worker thread. Elements given
     * afterwards are recycled at once.
     */
    @Override
    public void release() {
        mReleased = true;
        clearQueue();
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_RELEASE);
        }
    }

    /**
     * Only one subscriber at a time; subscribing again replaces the previous one. Elements already
     * on tracks are passed to the new subscriber through onInsert.
     */
    @Override
    public Subscription subscribe(LoopLaunchTrackSubscriber<E> subscriber) {
        mSubscriber = subscriber;
        Handler handler = mHandler;
        if (handler != null && subscriber != null) {
            handler.sendEmptyMessage(MSG_REPLAY);
        }
        return new LoopLaunchTrackSubscription(this, subscriber);
    }

    void unsubscribe(LoopLaunchTrackSubscriber<?> subscriber) {
        if (mSubscriber == subscriber) {
            mSubscriber = null;
        }
    }

    private void dispatch() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DISPATCH);
        }
    }

    private void clearQueue() {
        E element;
        while ((element = mQueue.pollFirst()) != null) {
            onRecycleElement(element);
        }
    }

    /**
     * Next queued element that passes preprocessing, or null when the queue is empty. Failed ones
     * are recycled. Worker thread only.
     */
    private E pollReadyElement() {
        E element;
        while ((element = mQueue.pollFirst()) != null) {
            boolean ready;
            try {
                ready = onPreprocessElement(element);
            } catch (Exception e) {
                ready = false;
            }
            if (ready) {
                return element;
            }
            onRecycleElement(element);
        }
        return null;
    }

    // Worker thread ---------------------------------------------------------------------------

    private void handleDispatch(Handler handler) {
        for (int i = 0; i < mTracks.length && !mQueue.isEmpty(); i++) {
            if (mTracks[i] != null) {
                continue;
            }
            E element = pollReadyElement();
            if (element == null) {
                return;
            }
            mTracks[i] = element;
            LoopLaunchTrackSubscriber<E> subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onInsert(element, i);
            }
            handler.sendMessageDelayed(Message.obtain(handler, MSG_TRACK_TIMEOUT, i, 0), mUpdateInterval);
        }
    }

    private void handleTrackTimeout(Handler handler, int track) {
        if (track < 0 || track >= mTracks.length) {
            return;
        }
        E old = mTracks[track];
        E element = pollReadyElement();
        mTracks[track] = element;
        LoopLaunchTrackSubscriber<E> subscriber = mSubscriber;
        if (element != null) {
            if (subscriber != null) {
                subscriber.onReplace(element, track);
            }
            handler.sendMessageDelayed(Message.obtain(handler, MSG_TRACK_TIMEOUT, track, 0), mUpdateInterval);
        } else if (subscriber != null) {
            subscriber.onRemove(track);
        }
        if (old != null) {
            onRecycleElement(old);
        }
    }

    private void handleClearTracks() {
        for (int i = 0; i < mTracks.length; i++) {
            E old = mTracks[i];
            mTracks[i] = null;
            if (old != null) {
                onRecycleElement(old);
            }
        }
        LoopLaunchTrackSubscriber<E> subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onClear();
        }
    }

    private void handleReplay() {
        LoopLaunchTrackSubscriber<E> subscriber = mSubscriber;
        if (subscriber == null) {
            return;
        }
        for (int i = 0; i < mTracks.length; i++) {
            E element = mTracks[i];
            if (element != null) {
                subscriber.onInsert(element, i);
            }
        }
    }

    private void handleRelease(Handler handler) {
        handler.removeCallbacksAndMessages(null);
        // Anything queued between release() and now.
        clearQueue();
        handleClearTracks();
        mSubscriber = null;
        mHandler = null;
        if (Build.VERSION.SDK_INT > 17) {
            mHandlerThread.quitSafely();
        } else {
            mHandlerThread.quit();
        }
    }

    /**
     * Called for each element this observable lets go of; may be called on any thread.
     */
    protected abstract void onRecycleElement(E element);

    /**
     * Called on the worker thread right before an element is shown on a track.
     *
     * @return false to skip (and recycle) the element
     */
    protected abstract boolean onPreprocessElement(E element);

    public interface FilterQueueListener<E> {
        boolean shouldRemoveElement(E element);
    }

    private static class InnerHandler<E> extends Handler {

        private final WeakReference<LoopLaunchTrackObservable<E>> mRef;

        InnerHandler(LoopLaunchTrackObservable<E> observable, Looper looper) {
            super(looper);
            mRef = new WeakReference<>(observable);
        }

        @Override
        public void handleMessage(Message msg) {
            LoopLaunchTrackObservable<E> observable = mRef.get();
            if (observable == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISPATCH:
                    if (!observable.mReleased) {
                        observable.handleDispatch(this);
                    }
                    break;
                case MSG_TRACK_TIMEOUT:
                    if (!observable.mReleased) {
                        observable.handleTrackTimeout(this, msg.arg1);
                    }
                    break;
                case MSG_RESET:
                    observable.handleClearTracks();
                    break;
                case MSG_REPLAY:
                    observable.handleReplay();
                    break;
                case MSG_RELEASE:
                    observable.handleRelease(this);
                    break;
                default:
                    break;
            }
        }
    }
}
