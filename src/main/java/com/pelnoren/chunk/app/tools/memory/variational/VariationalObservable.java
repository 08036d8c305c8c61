/*
 * Keeps a list of elements and pushes a sorted, optionally truncated copy to one subscriber.
 * Mutations set mObserverChangedFlag and subscribing sets mSubscriberChangedFlag, all under
 * mObserveLock. A notify sends only when either flag is set and then clears both, so repeated
 * notifies without a change send nothing. Mutations notify through notifyCompare unless
 * notifications are intercepted, while refresh, refreshAndAppend and subscribe work on a
 * background Task and notify through notifyCompareBySubscribe. setInterceptNotify holds back
 * automatic notifications and publishes the pending state when released.
 */
package com.pelnoren.chunk.app.tools.memory.variational;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscriber;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 可变数据基础控制层
 */

public class VariationalObservable<D> implements Observable<D, VariationalSubscriber<D>> {

    /**
     * Guards the list, the flags and the subscriber; unsubscribe is the one writer that takes
     * mSubscribeLock instead.
     */
    protected final Object mObserveLock = new Object();

    protected final Object mSubscribeLock = new Object();

    /**
     * Replaced with a fresh copy by refresh and refreshAndAppend; every other mutation changes it
     * in place.
     */
    protected volatile ArrayList<D> mQueue;

    protected VariationalSubscriber<D> mSubscriber;

    /**
     * Starts true so the first notification delivers the initial list even before any mutation.
     */
    protected volatile boolean mObserverChangedFlag = true;

    protected volatile boolean mSubscriberChangedFlag = false;

    protected volatile boolean mNotifyIntercept = false;

    /**
     * -1 means no limit; otherwise the subscriber receives at most this many leading elements.
     */
    protected volatile int mSubcribeFixedSize = -1;


    public VariationalObservable(ArrayList<D> queue) {
        // The given list is held as is, not copied, until a refresh replaces it.
        mQueue = queue;
    }

    public VariationalObservable() {
        this(new ArrayList<D>());
    }


    public final int getSize() {
        return mQueue == null ? 0 : mQueue.size();
    }


    public final List<D> getCopy() {
        synchronized (mObserveLock) {
            // A new list is returned even when the data is empty or null, so callers can modify
            // the result freely.
            return mQueue != null && mQueue.size() > 0 ? new ArrayList<>(mQueue) : new ArrayList<>();
        }
    }


    public final void refresh(final Collection<D> data) {
        synchronized (mObserveLock) {
            // Only the posting happens under the lock; data is copied later in the background, so
            // reads right after this call may still see the old list.
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int result, Object[] objects) {
                    synchronized (mObserveLock) {
                        mQueue = data == null ? new ArrayList<D>() : new ArrayList<>(data);
                        mObserverChangedFlag = true;
                        if (mSubscriber != null && !mNotifyIntercept) {
                            notifyCompareBySubscribe();
                        }
                    }
                }
            });
            task.postToBackground();
        }
    }


    public final void refreshAndAppend(final Collection<D> data, final List<D> append) {
        synchronized (mObserveLock) {
            Task task = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int result, Object[] objects) {
                    synchronized (mObserveLock) {
                        mQueue = data == null ? new ArrayList<D>() : new ArrayList<>(data);
                        mObserverChangedFlag = true;
                        // With a null append, next returns at once and the
                        // notifyCompareBySubscribe below delivers; otherwise, unless intercepted,
                        // next's notifyCompare runs first and may clear both flags, leaving the
                        // call below nothing to send.
                        VariationalObservable.this.next(append);
                        if (mSubscriber != null && !mNotifyIntercept) {
                            notifyCompareBySubscribe();
                        }
                    }
                }
            });
            task.postToBackground();
        }
    }


    /**
     * 强制更新订阅结果
     */
    public void forceNotify() {
        synchronized (mObserveLock) {
            mObserverChangedFlag = true;
            // While intercepted, only the flag is set; the forced update is published when the
            // intercept is lifted.
            if (!mNotifyIntercept) {
                notifyCompare();
            }
        }
    }


    /**
     * 是否允许在数据变化时不自动更新订阅结果,强制立刻发送notify是需要制定同步刷新
     *
     * @param intercept 是否强制拦截自动刷新,当拦截参数为false时会立刻公布订阅结果
     * @param changed   主动更新订阅结果时是否认为数据是变化,认为数据是变化则会刷新订阅结果
     */
    public void setInterceptNotify(boolean intercept, boolean changed) {
        synchronized (mObserveLock) {
            // Repeating the current intercept value is a no-op, even with changed true.
            if (mNotifyIntercept != intercept) {
                mNotifyIntercept = intercept;
                if (changed) {
                    mObserverChangedFlag = true;
                }
                // Lifting the intercept publishes anything pending; a next made while intercepted
                // left the flag set, so setInterceptNotify(false, false) still sends it.
                if (!mNotifyIntercept) {
                    notifyCompare();
                }
            }
        }
    }


    protected boolean isSameOnAdd(D source, D target) {
        // Null on either side never matches, so a null entry passed to next(List) is always
        // appended rather than merged.
        return source != null && target != null && (source == target || source.equals(target));
    }


    protected boolean isSameOnRemove(D source, D target) {
        return source != null && target != null && (source == target || source.equals(target));
    }

    /**
     * Hook called on the live list before every notification, so any sorting it does persists in
     * the stored order.
     */
    protected void sort(List<D> list) {

    }


    protected void notifyCompare() {
        synchronized (mObserveLock) {
            if (mObserverChangedFlag || mSubscriberChangedFlag) {
                VariationalSubscriber<D> subscriber = mSubscriber;
                if (subscriber != null) {
                    List<D> temp = new ArrayList<>();
                    try {
                        // 比对并依据重新排序
                        sort(mQueue);
                        // With 5 elements and a fixed size of 3, only the first 3 after sorting
                        // are sent.
                        int size = mQueue.size();
                        if (mSubcribeFixedSize != -1) {
                            size = Math.min(mSubcribeFixedSize, size);
                        }
                        for (int i = 0; i < size; i++) {
                            temp.add(mQueue.get(i));
                        }
                    } catch (Exception ignore) {
                    }
                    // An exception while copying is swallowed, and the subscriber gets whatever
                    // was copied so far; onNext runs on the calling thread while mObserveLock is
                    // held.
                    subscriber.onNext(temp);
                }
                // The flags clear even without a subscriber; a later subscribe still sends because
                // it sets mSubscriberChangedFlag.
                mObserverChangedFlag = false;
                mSubscriberChangedFlag = false;
            }
        }
    }


    /**
     * Same steps as notifyCompare; a subclass override of notifyCompare does not change this path,
     * which refresh and subscribe use.
     */
    protected void notifyCompareBySubscribe() {
        synchronized (mObserveLock) {
            if (mObserverChangedFlag || mSubscriberChangedFlag) {
                VariationalSubscriber<D> subscriber = mSubscriber;
                if (subscriber != null) {
                    List<D> temp = new ArrayList<>();
                    try {
                        // 比对并依据重新排序
                        sort(mQueue);
                        int size = mQueue.size();
                        if (mSubcribeFixedSize != -1) {
                            size = Math.min(mSubcribeFixedSize, size);
                        }
                        for (int i = 0; i < size; i++) {
                            temp.add(mQueue.get(i));
                        }
                    } catch (Exception ignore) {
                    }
                    subscriber.onNext(temp);
                }
                mObserverChangedFlag = false;
                mSubscriberChangedFlag = false;
            }
        }
    }


    /**
     * Return true after merging target into the existing source to count it as a change and
     * trigger a notification; the default ignores duplicates.
     */
    protected boolean updateElementOnSameAdd(D source, D target) {
        return false;
    }

    /**
     * Each element is checked against the current list, including elements added earlier in this
     * call, so duplicates within the input collapse into one entry; the result reports only
     * additions, so an update-only call notifies but returns false.
     */
    public final boolean next(List<D> elements) {

        boolean success = false;

        if (elements != null) {
            synchronized (mObserveLock) {

                // 添加
                D srcElement;

                boolean internalChanged = false;
                boolean addSuccess = false;
                boolean updateSuccess = false;
                boolean same = false;

                for (D element : elements) {

                    Iterator<D> it = mQueue.iterator();

                    while (it.hasNext()) {
                        srcElement = it.next();
                        if (srcElement != null) {
                            same = isSameOnAdd(srcElement, element);
                            if (same) {
                                // Only the first matching entry is updated.
                                updateSuccess = updateElementOnSameAdd(srcElement, element);
                                internalChanged |= updateSuccess;
                                break;
                            }
                        }
                    }

                    if (!same) {
                        // 加入队列
                        addSuccess |= mQueue.add(element);
                    }
                }

                success = addSuccess | internalChanged;

                // A change flag set earlier that is still pending, for example by an intercepted
                // change, stays set even when this call itself changed nothing.
                mObserverChangedFlag = mObserverChangedFlag || success;

                if (mObserverChangedFlag && !mNotifyIntercept) {
                    // 触发数据比对成功, 自动通知订阅者
                    notifyCompare();
                }

                // 抛出整体数据增减改变标志
                return addSuccess;
            }
        } else {
            return success;
        }
    }


    /**
     * Single-element form of next; a null element is ignored and returns false.
     */
    @Override
    public final boolean next(final D element) {

        boolean success = false;

        if (element != null) {
            synchronized (mObserveLock) {

                // 添加
                D srcElement;

                boolean internalChanged = false;
                boolean addSuccess = false;
                boolean updateSuccess = false;
                boolean same = false;


                Iterator<D> it = mQueue.iterator();

                while (it.hasNext()) {
                    srcElement = it.next();
                    if (srcElement != null) {
                        same = isSameOnAdd(srcElement, element);
                        if (same) {
                            updateSuccess = updateElementOnSameAdd(srcElement, element);
                            internalChanged |= updateSuccess;
                            break;
                        }
                    }
                }


                if (!same) {
                    // 加入队列
                    addSuccess |= mQueue.add(element);
                }


                success = addSuccess | internalChanged;

                mObserverChangedFlag = mObserverChangedFlag || success;

                if (mObserverChangedFlag && !mNotifyIntercept) {
                    // 触发数据比对成功, 自动通知订阅者
                    notifyCompare();
                }

                // 抛出基础数据增减改变标志
                return addSuccess;
            }
        } else {
            return success;
        }
    }


    /**
     * Removes only the first match and notifies; returns false when nothing matched or the element
     * is null.
     */
    public final boolean remove(final D element) {

        boolean success = false;

        if (element != null) {
            synchronized (mObserveLock) {

                D checkElement;

                Iterator<D> it = mQueue.iterator();

                while (it.hasNext()) {
                    checkElement = it.next();
                    success = isSameOnRemove(checkElement, element);
                    if (success) {
                        it.remove();
                        // 触发数据比对成功,自动通知订阅者
                        mObserverChangedFlag = true;
                        if (!mNotifyIntercept) {
                            notifyCompare();
                        }
                        break;
                    }
                }

                return success;
            }
        } else {
            return success;
        }
    }


    /**
     * Empties the list and, unless intercepted, sends the subscriber an empty list.
     */
    @Override
    public final void reset() {
        synchronized (mObserveLock) {
            mQueue.clear();
            mObserverChangedFlag = true;
            if (!mNotifyIntercept) {
                // 触发比对成功,通知订阅者重置
                notifyCompare();
            }
        }
    }


    /**
     * Drops the subscriber without notifying it; a later subscribe sends it the current list.
     */
    @Override
    public void release() {
        synchronized (mObserveLock) {
            mQueue.clear();
            mObserverChangedFlag = true;
            mSubscriber = null;
        }
    }


    @Override
    public final Subscription subscribe(VariationalSubscriber<D> subscriber) {

        synchronized (mObserveLock) {
            // Subscribing the current subscriber again sends nothing and keeps its fixed size; a
            // different one resets the size limit and gets the list from a background Task.
            mSubscriberChangedFlag = mSubscriber != subscriber;
            if (mSubscriberChangedFlag) {
                mSubcribeFixedSize = -1;
                mSubscriber = subscriber;
                if (!mNotifyIntercept) {
                    Task task = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int result, Object[] objects) {
                            notifyCompareBySubscribe();
                        }
                    });
                    task.postToBackground();
                }
            }
        }

        return new VariationalSubscription(this, subscriber);
    }


    public final Subscription subscribeFixed(VariationalSubscriber<D> subscriber, int fixedSize) {

        synchronized (mObserveLock) {

            // The size is stored even when the subscriber is unchanged; it then takes effect only
            // on the next notification.
            mSubcribeFixedSize = fixedSize;

            mSubscriberChangedFlag = mSubscriber != subscriber;

            if (mSubscriberChangedFlag) {

                mSubscriber = subscriber;

                if (!mNotifyIntercept) {

                    Task task = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int result, Object[] objects) {
                            notifyCompareBySubscribe();
                        }
                    });
                    task.postToBackground();
                }
            }
        }

        return new VariationalSubscription(this, subscriber);
    }


    final void unsubscribe(Subscriber subscriber) {
        // A handle whose subscriber has since been replaced does nothing, so an outdated handle
        // cannot detach the current subscriber.
        if (subscriber == mSubscriber) {
            synchronized (mSubscribeLock) {
                mSubscriber = null;
            }
        }
    }


}
