/*
 * Keeps the process-wide record of which accompaniment ids the user has collected, and tells
 * registered listeners when an id is collected or uncollected. Writers update a volatile array
 * mirror and post the same array to LiveData. Readers query the LiveData. Collect or uncollect
 * calls also raise a "data needs reloading" flag, which callers read and reset. Subscribers sit in
 * a queue and receive callbacks through tasks posted to the UI. Each subscriber gets back a handle
 * that can remove it from that queue later.
 */
package com.pelnoren.chunk.model.accompany;

import android.util.SparseIntArray;

import androidx.lifecycle.MutableLiveData;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AccompanyCollectManager {

    private boolean isNeedRequestCollectData = false;

    private boolean isNeedRequestCollectGroupData = false;

    private boolean isNeedRequestCollectGroupOtherData = false;

    /**
     * Observable collected set, in which each id is stored as both key and value. That is what
     * lets isAccompanyCollected compare the looked-up value with the id itself.
     */
    private final MutableLiveData<SparseIntArray> accompanyCollectLiveData = new MutableLiveData<>();

    /**
     * Latest set, kept beside the LiveData because postValue applies its value later on the main
     * thread. Writes build on this field, so two quick adds from a background thread do not lose
     * one another.
     */
    private volatile SparseIntArray mLatestCollectedIds;

    /**
     * Only ever posted true by setRequestCollectDataSuccess, or null by clear().
     */
    private final MutableLiveData<Boolean> requestCollectDataSuccess = new MutableLiveData<>();

    /**
     * LinkedBlockingQueue gives a weakly consistent iterator. Notification loops can therefore run
     * without mLock while subscribe or unsubscribe change the queue.
     */
    private final LinkedBlockingQueue<AccompanyCollectStatusSubscriber> mStatusSubscribers = new LinkedBlockingQueue<>();

    private final ReentrantLock mLock = new ReentrantLock();

    private static volatile AccompanyCollectManager ins;

    /**
     * Double-checked creation on the volatile field. Because clear() sets the field back to null,
     * the next call after clear() builds a new, empty manager.
     */
    public static AccompanyCollectManager ins() {
        if (ins == null) {
            synchronized (AccompanyCollectManager.class) {
                if (ins == null) {
                    ins = new AccompanyCollectManager();
                }
            }
        }
        return ins;
    }

    /**
     * A null subscriber is not queued, and its handle reports isUnsubscribed() as true at once.
     * The same subscriber subscribed twice is queued twice, so it receives each callback twice.
     */
    public Subscription subscribe(AccompanyCollectStatusSubscriber subscriber) {
        if (subscriber != null) {
            mLock.lock();
            try {
                this.mStatusSubscribers.offer(subscriber);
            } finally {
                mLock.unlock();
            }
        }
        return new CollectStatusSubscription(subscriber, this);
    }

    /**
     * Called only after the synchronized update has finished. By the time the posted task runs,
     * the new id has been put into the shared array.
     */
    private void notifyCollectSuccess(final int beatId) {
        new Task(-1, (task, input, output) -> {
            for (Iterator<AccompanyCollectStatusSubscriber> iterator = mStatusSubscribers.iterator(); iterator.hasNext(); ) {
                AccompanyCollectStatusSubscriber subscriber = iterator.next();
                if (subscriber != null) {
                    subscriber.onAccompanyCollected(beatId);
                } else {
                    iterator.remove();
                }
            }
        }).postToUI();
    }

    /**
     * Passes no id, so a subscriber that needs the new state must read it back, for example
     * through isAccompanyCollected.
     */
    private void notifyUnCollectSuccess() {
        new Task(-2, (task, input, output) -> {
            for (Iterator<AccompanyCollectStatusSubscriber> iterator = mStatusSubscribers.iterator(); iterator.hasNext(); ) {
                AccompanyCollectStatusSubscriber subscriber = iterator.next();
                if (subscriber != null) {
                    subscriber.onAccompanyUncollected();
                } else {
                    iterator.remove();
                }
            }
        }).postToUI();
    }

    void setRequestCollectDataSuccess() {
        requestCollectDataSuccess.postValue(true);
    }

    /**
     * Reads the LiveData value, so it stays false until a posted true has been applied on the main
     * thread, and again after clear().
     */
    boolean isRequestCollectDataSuccess() {
        Boolean requestSuccess = requestCollectDataSuccess.getValue();
        return requestSuccess != null ? requestSuccess : false;
    }

    /**
     * Adopts the caller's array rather than a copy, so later addCollectedAccompanyId calls put new
     * ids into that same array.
     */
    void setCollectedAccompanyIds(SparseIntArray collectedAccompanyIds) {
        synchronized (this) {
            this.mLatestCollectedIds = collectedAccompanyIds;
            this.accompanyCollectLiveData.postValue(collectedAccompanyIds);
        }
    }

    /**
     * Ids of 0 or below are ignored, with no flag change and no callback. For example, adding 42
     * to an empty manager creates {42→42}, sets the reload flag and notifies with 42. Adding 42
     * again re-puts the same pair and notifies again.
     */
    public void addCollectedAccompanyId(int beatId) {
        if (beatId > 0) {
            synchronized (this) {
                // Mutates the same SparseIntArray last posted to the LiveData before reposting it, so
                // readers may see the new id before observers fire.
                SparseIntArray value = this.mLatestCollectedIds;
                if (value == null) {
                    value = new SparseIntArray();
                }
                value.put(beatId, beatId);
                this.mLatestCollectedIds = value;
                this.accompanyCollectLiveData.postValue(value);
                this.isNeedRequestCollectData = true;
            }
            notifyCollectSuccess(beatId);
        }
    }

    /**
     * Nothing is removed here. The whole set is replaced with the given array, so the caller must
     * pass the ids that remain collected.
     */
    public void removeCollectedAccompanyIds(SparseIntArray autoCellIds) {
        synchronized (this) {
            this.setCollectedAccompanyIds(autoCellIds);
            this.isNeedRequestCollectData = true;
        }
        notifyUnCollectSuccess();
    }

    /**
     * Example: in the set {42→42}, looking up 42 returns 42, giving true, while 7 is absent,
     * returns 0 and gives false. A set posted from a background thread is only seen here after the
     * main thread has applied it.
     */
    public boolean isAccompanyCollected(int accompanyId) {
        SparseIntArray collectedAccompanyIds = accompanyCollectLiveData.getValue();
        return collectedAccompanyIds != null && collectedAccompanyIds.size() != 0 && accompanyId == collectedAccompanyIds.get(accompanyId);
    }

    public boolean isRequestCollectData() {
        return isNeedRequestCollectData;
    }

    /**
     * Resets the flag raised by addCollectedAccompanyId and removeCollectedAccompanyIds.
     */
    public void restoreRequestCollectData() {
        if (this.isNeedRequestCollectData) {
            this.isNeedRequestCollectData = false;
        }
    }

    public boolean isNeedRequestCollectGroupData() {
        return isNeedRequestCollectGroupData;
    }

    public void setNeedRequestCollectGroupData(boolean needRequestPlaylistData) {
        this.isNeedRequestCollectGroupData = needRequestPlaylistData;
    }

    public boolean isNeedRequestCollectGroupOtherData() {
        return isNeedRequestCollectGroupOtherData;
    }

    public void setNeedRequestCollectGroupOtherData(boolean isNeedRequestCollectGroupOtherData) {
        this.isNeedRequestCollectGroupOtherData = isNeedRequestCollectGroupOtherData;
    }

    /**
     * Emptying the queue makes every outstanding handle report isUnsubscribed() as true. Clearing
     * ins makes the next ins() call start fresh.
     */
    public void clear() {
        this.mLatestCollectedIds = null;
        this.accompanyCollectLiveData.postValue(null);
        this.requestCollectDataSuccess.postValue(null);
        this.mStatusSubscribers.clear();
        this.isNeedRequestCollectData = false;
        this.isNeedRequestCollectGroupData = false;
        this.isNeedRequestCollectGroupOtherData = false;
        ins = null;
    }

    public interface AccompanyCollectStatusSubscriber {
        void onAccompanyCollected(int accompanyId);

        void onAccompanyUncollected();
    }

    /**
     * Holds only weak references, so keeping a handle does not keep the manager reachable. The
     * queue itself still holds the subscriber strongly until it is removed.
     */
    private static class CollectStatusSubscription implements Subscription {

        private final WeakReference<AccompanyCollectStatusSubscriber> mSubscriberReference;
        private final WeakReference<AccompanyCollectManager> mManagerReference;

        public CollectStatusSubscription(AccompanyCollectStatusSubscriber subscriber, AccompanyCollectManager manager) {
            this.mSubscriberReference = new WeakReference<>(subscriber);
            this.mManagerReference = new WeakReference<>(manager);
        }

        @Override
        public boolean isUnsubscribed() {
            AccompanyCollectStatusSubscriber subscriber = mSubscriberReference.get();
            AccompanyCollectManager manager = mManagerReference.get();
            // False while the subscriber is still registered; true once either reference is gone.
            return !(subscriber != null && manager != null && manager.mStatusSubscribers.contains(subscriber));
        }

        /**
         * LinkedBlockingQueue.remove drops a single occurrence, so a subscriber queued twice needs
         * two handles unsubscribed. Clearing both references makes later calls do nothing and
         * makes isUnsubscribed() return true.
         */
        @Override
        public void unsubscribe() {
            AccompanyCollectStatusSubscriber subscriber = mSubscriberReference.get();
            AccompanyCollectManager manager = mManagerReference.get();
            if (subscriber != null && manager != null) {
                manager.mLock.lock();
                try {
                    manager.mStatusSubscribers.remove(subscriber);
                } finally {
                    manager.mLock.unlock();
                }
            }
            mSubscriberReference.clear();
            mManagerReference.clear();
        }
    }
}
