/*
 * Keeps, per integer type, a queue of weak references to bound views and pushes changes to them by
 * calling back the owning Bindable's next method. bind appends a view to its type's queue and
 * returns a Subscription that later removes that same reference. notifyDataChanged walks the queue
 * in bind order and drops references whose view has been collected. A queue left empty after a
 * notify is removed from the map, and the next bind for that type creates a new one.
 */
package com.pelnoren.chunk.app.tools.binding;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class DataBinding<Data extends Bindable<View>, View> {

    /**
     * Lazily created shared subscription returned for a null view; it reports itself as already
     * unbound and its unbind does nothing.
     */
    private static DataBindingSubscription mIllegalBindSubscription;

    private final SparseArray<LinkedBlockingQueue<WeakReference<View>>> mBindingMap = new SparseArray<LinkedBlockingQueue<WeakReference<View>>>();

    /**
     * Not public: Bindable creates one lazily through its generateBinder on the first bind.
     */
    protected DataBinding(){}

    private static DataBindingSubscription generateIllegalBindSubscription() {
        if (mIllegalBindSubscription == null) {
            synchronized (DataBinding.class) {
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

        LinkedBlockingQueue<WeakReference<View>> mHolderList = mBindingMap.get(type);
        if (mHolderList == null) {
            mHolderList = new LinkedBlockingQueue<WeakReference<View>>();
            mBindingMap.put(type, mHolderList);
        }

        WeakReference<View> mViewWeakReference = new WeakReference<View>(view);
        mHolderList.offer(mViewWeakReference);

        // The initial dispatch passes null as the extra data, so next must accept a null data
        // argument.
        if (dispatchCurrent && data != null) {
            data.next(type, view, null);
        }

        // The subscription keeps the very WeakReference put in the queue, because queue removal
        // matches it by identity.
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
            LinkedBlockingQueue<WeakReference<View>> bindingViewQueue = mBindingMap.get(type);
            if (bindingViewQueue != null && bindingViewQueue.size() > 0) {
                Iterator<WeakReference<View>> iterator = bindingViewQueue.iterator();
                WeakReference<View> viewRef;
                View view;
                // Views are notified in bind order. Binding A then B under type 3 and notifying
                // type 3 calls next(3, A, obj) then next(3, B, obj); if A was collected, its
                // reference is removed and only B is called.
                while (iterator.hasNext()) {
                    viewRef = iterator.next();
                    view = viewRef == null ? null : viewRef.get();
                    if (view == null) {
                        iterator.remove();
                        continue;
                    }

                    data.next(type, view, object);
                }
                // Dropping the empty queue keeps types with no live views out of the map.
                if (bindingViewQueue.size() == 0) {
                    mBindingMap.remove(type);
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
            // The flag makes repeated calls no-ops; it is set even when the queue is already gone,
            // for example after release or after a notify emptied it.
            if (!hasUnbind) {
                LinkedBlockingQueue<WeakReference<View>> bindingViewQueue = mBindingMap.get(mType);
                if (bindingViewQueue != null && bindingViewQueue.size() > 0) {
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
        // Existing subscriptions still work afterwards: their unbind finds no queue and only sets
        // the flag.
        mBindingMap.clear();
    }

}
