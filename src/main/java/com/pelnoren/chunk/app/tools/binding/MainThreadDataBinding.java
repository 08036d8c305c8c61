/*
 * Per-type weak view registry for MainThreadBindable, with the same bind, notify and unbind flow
 * as DataBinding. Every read or change of the SparseArray happens while holding a lock on it.
 * Queue contents are not locked: LinkedBlockingQueue is itself thread-safe and its iterator is
 * weakly consistent, so a bind that adds to a queue during a notify does not throw. Callbacks to
 * next run outside the lock.
 */
package com.pelnoren.chunk.app.tools.binding;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class MainThreadDataBinding<Data extends MainThreadBindable<View>, View> {

    /**
     * Shared placeholder for null views: it always reports unbound, and its unbind does nothing.
     */
    private static DataBindingSubscription mIllegalBindSubscription;

    private final SparseArray<LinkedBlockingQueue<WeakReference<View>>> mBindingMap = new SparseArray<LinkedBlockingQueue<WeakReference<View>>>();

    protected MainThreadDataBinding(){}

    private static DataBindingSubscription generateIllegalBindSubscription() {
        if (mIllegalBindSubscription == null) {
            synchronized (MainThreadDataBinding.class) {
                if (mIllegalBindSubscription == null) {
                    mIllegalBindSubscription = new DataBindingSubscription() {
                        @Override
                        public boolean hasUnbind() {
                            return true;
                        }

                        @Override
                        public void unbind() {}
                    };
                }
            }
        }

        return mIllegalBindSubscription;
    }

    /**
     * 绑定View到数据
     *
     * @param type            标识
     * @param data            数据对象
     * @param view            - View本身，用于绑定到数据
     * @param dispatchCurrent - 是否按照当前数据状态分发一次到View
     * @return 返回一个订阅，可以解订阅
     */
    DataBindingSubscription bind(int type, Data data, View view, boolean dispatchCurrent) {
        if (view == null) {
            return generateIllegalBindSubscription();
        }

        // The reference is created before locking, so the lock covers only the map lookup and the
        // offer.
        WeakReference<View> mViewWeakReference = new WeakReference<View>(view);
        synchronized (mBindingMap) {
            LinkedBlockingQueue<WeakReference<View>> mHolderList = mBindingMap.get(type);
            if (mHolderList == null) {
                mHolderList = new LinkedBlockingQueue<WeakReference<View>>();
                mBindingMap.put(type, mHolderList);
            }

            mHolderList.offer(mViewWeakReference);
        }

        // Runs on the bind caller's thread with null extra data, after the lock is released.
        if (dispatchCurrent && data != null) {
            data.next(type, view, null);
        }

        return new Subscription(type, mViewWeakReference);
    }

    /**
     * 通知数据(View)变化，需要调用此方法用于更新View
     *
     * @param data - 数据对象
     * @param type   标识
     * @param object - 更新数据时额外传送的数据
     */
    void notifyDataChanged(Data data, int type, Object object) {
        if (data != null) {
            LinkedBlockingQueue<WeakReference<View>> bindingViewQueue;
            // Only the lookup is locked, so other threads that bind or release are not held up
            // while next callbacks run.
            synchronized (mBindingMap) {
                bindingViewQueue = mBindingMap.get(type);
            }
            if (bindingViewQueue != null && bindingViewQueue.size() > 0) {
                Iterator<WeakReference<View>> iterator = bindingViewQueue.iterator();
                WeakReference<View> viewRef;
                View view;
                while (iterator.hasNext()) {
                    viewRef = iterator.next();
                    view = viewRef == null ? null : viewRef.get();
                    // A cleared reference means the view was collected; removing it through the
                    // iterator keeps dead entries from piling up in the queue.
                    if (view == null) {
                        iterator.remove();
                        continue;
                    }

                    data.next(type, view, object);
                }
                // The emptiness check and the removal share one lock, so no bind can offer to this
                // queue between them.
                synchronized (mBindingMap) {
                    if (bindingViewQueue.size() == 0) {
                        mBindingMap.remove(type);
                    }
                }
            }
        }
    }

    /**
     * 数据更新的订阅
     */
    private class Subscription implements DataBindingSubscription {

        private final int mType;
        private final WeakReference<View> mView;
        private boolean hasUnbind;

        public Subscription(int type, WeakReference<View> viewWeakReference) {
            mType = type;
            mView = viewWeakReference;
            hasUnbind = false;
        }

        @Override
        public boolean hasUnbind() {
            return hasUnbind;
        }

        @Override
        public void unbind() {
            // Repeat calls do nothing; the flag is set even if a notify or release already removed
            // the queue.
            if (!hasUnbind) {
                LinkedBlockingQueue<WeakReference<View>> bindingViewQueue;
                synchronized (mBindingMap) {
                    bindingViewQueue = mBindingMap.get(mType);
                }
                if (bindingViewQueue != null && bindingViewQueue.size() > 0) {
                    // Removes by identity, since WeakReference does not override equals, so only
                    // this subscription's entry goes.
                    bindingViewQueue.remove(mView);
                }

                hasUnbind = true;
            }
        }
    }

    /**
     * 释放资源，清除所有绑定
     */
    public void release() {
        // Open subscriptions stay valid; their later unbind finds no queue and just marks itself
        // unbound.
        synchronized (mBindingMap) {
            mBindingMap.clear();
        }
    }

}
