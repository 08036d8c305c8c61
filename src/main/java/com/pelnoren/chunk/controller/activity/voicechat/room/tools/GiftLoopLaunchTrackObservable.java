/*
 * Spreads gifts across a fixed number of display tracks and queues the ones that find no free
 * track. next places a gift in the first free track, lets a self-sent gift take over a track
 * showing someone else's gift, or else queues it by kind. The subscriber learns of each placement
 * through insert or replace calls made on a dedicated HandlerThread, each carrying the track's
 * runnable. Running that runnable frees the track and loads the next queued gift into it. Trimming
 * drops queued gifts starting from the lowest priority.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public abstract class GiftLoopLaunchTrackObservable<D> implements Observable<D, GiftLoopLaunchTrackSubscriber<D>> {

    private GiftLoopLaunchTrackSubscriber<D> mSubscriber;
    private final LinkedBlockingQueue<D> mOtherQueue;
    private final LinkedBlockingQueue<D> mReceiveQueue;
    private final LinkedBlockingQueue<D> mSendQueue;
    /**
     * Each slot holds the gift its track is showing; reset and release recycle them and then
     * clear them.
     */
    private final D[] mTracks;
    /**
     * One runnable per track, built once and reused in every message for that track.
     */
    private final GiftTrackRunnable[] mTracksRunnable;
    /**
     * One lock per track; each guards that track's state and slot.
     */
    private final ReentrantLock[] mTrackLocks;
    /**
     * Per-track state: 0 free, 1 showing a gift not sent by this user, 2 showing a self-sent gift,
     * as isSelfSend judges.
     */
    private final int[] trackState;
    private final HandlerThread mHandlerThread;
    /**
     * Assigned on the handler thread once its looper is ready, so it is briefly null after
     * construction. While null, next returns true without placing or queuing the gift, and
     * loopNextElement does nothing. release sets it back to null.
     */
    private Handler mHandler;
    private static final int MSG_INSERT = 100;
    private static final int MSG_REPLACE = 101;
    /**
     * Cap on the combined size of the three queues; zero or negative turns trimming off.
     */
    private final int mQueueSize;

    public GiftLoopLaunchTrackObservable(int queueSize, Class<D> clazz, int trackCount, String trackFlag) {
        this.mQueueSize = queueSize;
        mOtherQueue = new LinkedBlockingQueue<>();
        mReceiveQueue = new LinkedBlockingQueue<>();
        mSendQueue = new LinkedBlockingQueue<>();
        // A generic array of the runtime class needs reflection, hence the class argument.
        mTracks = (D[]) Array.newInstance(clazz, trackCount);
        mTracksRunnable = new GiftTrackRunnable[trackCount];
        for (int i = 0; i < mTracksRunnable.length; i++) {
            mTracksRunnable[i] = new GiftTrackRunnable(i, this);
        }
        mTrackLocks = new ReentrantLock[trackCount];
        for (int i = 0; i < mTrackLocks.length; i++) {
            mTrackLocks[i] = new ReentrantLock();
        }
        trackState = new int[trackCount];
        mHandlerThread = new HandlerThread(trackFlag) {
            @Override
            protected void onLooperPrepared() {
                Looper looper = getLooper();
                // Created here so the handler binds to this thread's looper rather than the
                // caller's.
                mHandler = new InnerHandler<>(GiftLoopLaunchTrackObservable.this, looper);
            }
        };
        mHandlerThread.start();
    }

    public int getTrackCount() {
        return mTracks.length;
    }

    /**
     * Returns null for an out-of-range index or for a track that is currently free.
     */
    public D getElement(int index) {
        D d = null;
        try {
            if (index >= 0 && mTracks.length > index) {
                d = mTracks[index];
            }
        } catch (Exception e) {

        }
        return d;
    }

    @Override
    public boolean next(D d) {
        Handler handler = mHandler;
        if (handler != null) {
            boolean success = false;
            boolean selfSend = isSelfSend(d);
            // First pass: any gift takes the lowest-numbered free track.
            for (int i = 0; i < mTracks.length; i++) {
                ReentrantLock lock = mTrackLocks[i];
                lock.lock();
                try {
                    if (trackState[i] == 0) {
                        if (selfSend) {
                            trackState[i] = 2;
                        } else {
                            trackState[i] = 1;
                        }
                        mTracks[i] = d;
                        handler.sendMessage(Message.obtain(handler, MSG_INSERT, new ElementEntry(i, d, mTracksRunnable[i])));
                        success = true;
                        break;
                    }
                } finally {
                    lock.unlock();
                }
            }
            if (success) {
                return true;
            }
            // Second pass, self-sent gifts only: overwrite the first track showing another user's
            // gift. The displaced gift is neither requeued nor recycled here.
            if (selfSend) {
                for (int i = 0; i < mTracks.length; i++) {
                    ReentrantLock lock = mTrackLocks[i];
                    lock.lock();
                    try {
                        if (trackState[i] == 1) {
                            trackState[i] = 2;
                            mTracks[i] = d;
                            handler.sendMessage(Message.obtain(handler, MSG_REPLACE, new ElementEntry(i, d, mTracksRunnable[i])));
                            success = true;
                            break;
                        }
                    } finally {
                        lock.unlock();
                    }
                }
                // Every track already shows a self-sent gift, so this one waits in the
                // highest-priority queue. pollFreeTracks then fills any track that freed up since
                // the scans.
                if (!success) {
                    mSendQueue.offer(d);
                    trimSize();
                    pollFreeTracks();
                }
                return true;
            }
            // Other users' gifts go to the receive queue when addressed to this user, otherwise to
            // the other queue; either way next reports true.
            boolean sendToMe = isSendToMe(d);
            if (sendToMe) {
                mReceiveQueue.offer(d);
            } else {
                mOtherQueue.offer(d);
            }
            trimSize();
            pollFreeTracks();
            return true;
        }
        return true;
    }

    /**
     * Frees the track, then refills it from the queues under its lock. If every queue is empty,
     * the slot becomes null and the track stays free. A track's runnable calls this, and so does
     * pollFreeTracks while already holding this reentrant lock.
     */
    private void loopNextElement(int index) {
        Handler handler = mHandler;
        if (handler != null) {
            ReentrantLock lock = mTrackLocks[index];
            lock.lock();
            try {
                trackState[index] = 0;
                D d = getNextElement();
                mTracks[index] = d;
                if (d != null) {
                    if (isSelfSend(d)) {
                        trackState[index] = 2;
                    } else {
                        trackState[index] = 1;
                    }
                    handler.sendMessage(Message.obtain(handler, MSG_INSERT, new ElementEntry(index, d, mTracksRunnable[index])));
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Gives each free track a chance to take a queued gift, for gifts that were queued while
     * tracks were freeing.
     */
    private void pollFreeTracks() {
        for (int i = 0; i < mTracks.length; i++) {
            ReentrantLock lock = mTrackLocks[i];
            lock.lock();
            try {
                if (trackState[i] == 0) {
                    loopNextElement(i);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private void recycleQueue(LinkedBlockingQueue<D> queue) {
        D d;
        // Drains the queue completely, handing each gift to onRecycleElement.
        while ((d = queue.poll()) != null) {
            onRecycleElement(d);
        }
    }

    private void trimSize() {
        // With cap 3 and queues of sizes send 1, receive 1, other 2, the total of 4 exceeds 3. The
        // oldest gift in the other queue is removed and recycled, leaving 3.
        while ((mSendQueue.size() + mReceiveQueue.size() + mOtherQueue.size()) > mQueueSize && mQueueSize > 0) {
            D dropped = mOtherQueue.poll();
            if (dropped == null) {
                dropped = mReceiveQueue.poll();
                if (dropped == null) {
                    dropped = mSendQueue.poll();
                }
            }
            if (dropped != null) {
                onRecycleElement(dropped);
            }
        }
    }

    @Override
    public void reset() {
        recycleQueue(mOtherQueue);
        recycleQueue(mSendQueue);
        recycleQueue(mReceiveQueue);
        for (int i = 0; i < mTracks.length; i++) {
            if (mTracks[i] != null)
                onRecycleElement(mTracks[i]);
            mTracks[i] = null;
            mTrackLocks[i].lock();
            try {
                trackState[i] = 0;
            } finally {
                mTrackLocks[i].unlock();
            }
        }
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        GiftLoopLaunchTrackSubscriber<D> subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onClear();
        }
    }

    @Override
    public void release() {
        recycleQueue(mOtherQueue);
        recycleQueue(mSendQueue);
        recycleQueue(mReceiveQueue);
        for (int i = 0; i < mTracks.length; i++) {
            if (mTracks[i] != null)
                onRecycleElement(mTracks[i]);
            mTracks[i] = null;
            mTrackLocks[i].lock();
            try {
                trackState[i] = 0;
            } finally {
                mTrackLocks[i].unlock();
            }
        }
        Handler handler = mHandler;
        mHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        GiftLoopLaunchTrackSubscriber<D> subscriber = mSubscriber;
        mSubscriber = null;
        if (subscriber != null) {
            subscriber.onClear();
        }
        // quitSafely exists only from API 18, hence the fallback to quit on older systems.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mHandlerThread.quitSafely();
        } else {
            mHandlerThread.quit();
        }
    }

    /**
     * Clears only when the given subscriber is still current, so an old subscription cannot detach
     * a newer one.
     */
    void unsubscribe(GiftLoopLaunchTrackSubscriber subscriber) {
        if (mSubscriber == subscriber) {
            mSubscriber = null;
        }
    }

    @Override
    public Subscription subscribe(GiftLoopLaunchTrackSubscriber<D> subscriber) {
        mSubscriber = subscriber;
        return new GiftLoopLaunchTrackSubscription(this, subscriber);
    }

    /**
     * 依次从自己发送的队列、发给自己的队列、其他队列中取出下一个元素
     */
    private D getNextElement() {
        D d = mSendQueue.poll();
        if (d == null) {
            d = mReceiveQueue.poll();
            if (d == null) {
                d = mOtherQueue.poll();
            }
        }
        return d;
    }


    protected abstract boolean isSelfSend(D d);

    protected abstract boolean isSendToMe(D d);

    /**
     * Called for each gift dropped by trimming or cleared by reset or release.
     */
    protected abstract void onRecycleElement(D d);


    /**
     * Runs on the HandlerThread and reads the subscriber at delivery time. A message arriving
     * while no subscriber is set is dropped, and its track stays occupied until something runs
     * that track's runnable.
     */
    private static class InnerHandler<D> extends Handler {

        private final WeakReference<GiftLoopLaunchTrackObservable<D>> mRef;

        private InnerHandler(GiftLoopLaunchTrackObservable<D> object, Looper looper) {
            super(looper);
            mRef = new WeakReference<>(object);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftLoopLaunchTrackObservable<D> observable = mRef.get();
            if (observable != null) {
                GiftLoopLaunchTrackSubscriber<D> subscriber = observable.mSubscriber;
                if (msg.what == MSG_INSERT) {
                    if (msg.obj instanceof ElementEntry) {
                        ElementEntry<D> entry = (ElementEntry<D>) msg.obj;
                        if (subscriber != null) {
                            subscriber.onInsert(entry.element, entry.trackIndex, entry.runnable);
                        }
                    }
                } else if (msg.what == MSG_REPLACE) {
                    if (msg.obj instanceof ElementEntry) {
                        ElementEntry<D> entry = (ElementEntry<D>) msg.obj;
                        if (subscriber != null) {
                            subscriber.onReplace(entry.element, entry.trackIndex, entry.runnable);
                        }
                    }
                }
            }
        }
    }

    private static class ElementEntry<D> {
        public int trackIndex;
        public D element;
        public Runnable runnable;

        public ElementEntry(int trackIndex, D element, Runnable runnable) {
            this.trackIndex = trackIndex;
            this.element = element;
            this.runnable = runnable;
        }
    }

    /**
     * The weak reference lets the observable be collected even while a subscriber still holds the
     * runnable.
     */
    public static class GiftTrackRunnable<D> implements Runnable {

        private final WeakReference<GiftLoopLaunchTrackObservable<D>> mRef;
        private final int trackIndex;

        public GiftTrackRunnable(int trackIndex, GiftLoopLaunchTrackObservable<D> observable) {
            this.trackIndex = trackIndex;
            mRef = new WeakReference<>(observable);
        }

        @Override
        public void run() {
            GiftLoopLaunchTrackObservable<D> observable = mRef.get();
            if (observable != null) {
                observable.loopNextElement(trackIndex);
            }
        }
    }

}
