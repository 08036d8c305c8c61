/*
 * Keeps one in-memory copy of the room's backpack items and pushes changes to a single subscriber
 * on the main thread. A sync either fetches the list over the network and caches it as delegate
 * entities or, while any auto-sending item is registered, hands back a copy of the cache without
 * fetching. decItemCount subtracts from cached counts and posts count-updated or used-up events.
 * Every callback travels as a pooled two-slot array through MessageSender to InnerHandler, which
 * type-checks it, calls the subscriber and recycles the array. One ReentrantLock guards the cache,
 * the auto-sending map and the requesting flag.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemResponseEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 专属于房间的背包内道具列表被观察者.<br>
 *
 */
public class RoomBackpackItemsObservable {

    /**
     * Keyed by integer item id and guarded by mLock; while it holds any entry, syncs reuse the
     * cache instead of sending a request.
     */
    private final SparseArray<BackpackItemImagePresentDelegateEntity> mAutoSendingItems;//自动索要的道具列表
    /**
     * Null until the first successful parse and again after release; its elements are the same
     * objects placed in the lists handed to the subscriber, so decrements show through those
     * lists.
     */
    private List<BackpackItemImagePresentDelegateEntity> mCachedItems;

    /**
     * The only subscriber; subscribe replaces any earlier one, and each sender reads it into a
     * local so one reference is checked and packed into the message.
     */
    private RoomBackpackItemsSubscriber mSubscriber;
    /**
     * Weak so the observable does not keep the Context alive; once it is cleared, sync quietly
     * skips the request.
     */
    private final WeakReference<Context> mContextRef;
    private final MessageSender mMessageSender;
    private final ReentrantLock mLock;
    /**
     * Supplies the two-slot arrays carried as Message.obj; InnerHandler returns each one after
     * dispatch.
     */
    private final ObjectArrayRecycleMapPool mPool;
    /**
     * True while a request is in flight so repeated syncs do not enqueue a second one; read and
     * written only under mLock.
     */
    private boolean requesting;

    public RoomBackpackItemsObservable(Context context) {
        mContextRef = new WeakReference<>(context);
        mMessageSender = new MessageSender();
        mLock = new ReentrantLock();
        mPool = new ObjectArrayRecycleMapPool();
        mAutoSendingItems = new SparseArray<>();
    }

    public void init() {
        // InnerHandler is bound to the main looper, so every subscriber callback runs on the main
        // thread.
        mMessageSender.initial(new InnerHandler(this));
    }

    public void release() {
        mMessageSender.release();
        mPool.release();

        mLock.lock();
        try {
            mAutoSendingItems.clear();
            mCachedItems = null;
        } finally {
            mLock.unlock();
        }
    }

    public Subscription subscribe(RoomBackpackItemsSubscriber subscriber, boolean listImmediately) {
        // Replaces any current subscriber; the returned subscription can only detach the one
        // passed here.
        this.mSubscriber = subscriber;
        // With listImmediately false the subscriber hears nothing until notifyAgain or a count
        // change.
        if (listImmediately) syncServerBackpackItems();
        return new BackpackItemsSubscription(RoomBackpackItemsObservable.this, subscriber);
    }

    /**
     * 当关注的道具列表内的道具被使用完时或完全被赠送时，观察者会收到此回调{@link RoomBackpackItemsSubscriber#onReceivedBackpackItemUseUp(BackpackItemImagePresentDelegateEntity)}。
     * 可调用此方法重新获取一次道具列表数据（结果通过{@link RoomBackpackItemsSubscriber#onReceivedBackpackItems(List)}返回）.<br>
     */
    public void notifyAgain() {
        syncServerBackpackItems();
    }

    public void appendAutoSendingItem(int intItemId, BackpackItemImagePresentDelegateEntity item) {
        mLock.lock();
        try {
            // SparseArray.append replaces the value when the id is already present; registering
            // any item makes later syncs reuse the cache.
            this.mAutoSendingItems.append(intItemId, item);
        } finally {
            mLock.unlock();
        }
    }

    public void removeAutoSendingItem(int intItemId) {
        mLock.lock();
        try {
            // Deleting an absent id changes nothing; once the last entry is gone, the next sync
            // asks the server again.
            this.mAutoSendingItems.delete(intItemId);
        } finally {
            mLock.unlock();
        }
    }

    public void clearAutoSendingItems() {
        mLock.lock();
        try {
            this.mAutoSendingItems.clear();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 使用背包道具.尝试给道具减去指定数目（成功时会广播到当前的观察者）,道具不足返回-1.<br>
     *
     * @param intItemId 道具Id
     * @param useCount  示要使用的道具数量
     * @return 使用后剩余的道具数量（注意：并不是指背包道具总数）.
     */
    public int decItemCount(int intItemId, int useCount) {
        // Scans the cache in order, dropping nulls and zero-count entries met before the match,
        // and stops at the first positive-count item with this id. Returns -1 when the cache is
        // null or empty, when nothing matches or when stock is short; e.g. stock 1 and useCount 3
        // gives -1 and leaves the count untouched.
        mLock.lock();
        try {
            List<BackpackItemImagePresentDelegateEntity> cachedItems = mCachedItems;
            if (cachedItems != null && cachedItems.size() > 0) {
                BackpackItemImagePresentDelegateEntity item = null;
                Iterator<BackpackItemImagePresentDelegateEntity> iter = cachedItems.iterator();
                for (; iter.hasNext(); ) {
                    BackpackItemImagePresentDelegateEntity iterItem = iter.next();
                    if (iterItem == null) {
                        iter.remove();
                        continue;
                    }
                    if (iterItem.backpackItem.getNum() <= 0) {//如果存储的数目为0，可移除之
                        // Each zero-count entry dropped here posts a used-up event, since
                        // notifyItemCountUpdated sees a count of zero or below.
                        iter.remove();
                        RoomBackpackItemsSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            notifyItemCountUpdated(iterItem, subscriber);
                        }
                    } else {
                        // Entries after the first match are not examined, so zero-count entries
                        // behind it stay until a later scan reaches them.
                        if (iterItem.backpackItem.getIntItemId() == intItemId) {
                            item = iterItem;
                            break;
                        }
                    }
                }
                if (item != null) {
                    if (item.backpackItem.getNum() >= useCount) {//数目充足
                        // The value decNum returns is both what the caller gets and what decides
                        // removal.
                        int restCount = item.backpackItem.decNum(useCount);
                        if (restCount <= 0) {//使用完毕就移除此道具
                            // The loop broke right after next() returned the match, so the
                            // iterator still points at it and this removes exactly that entry.
                            iter.remove();
                        }
                        /*广播道具更新*/
                        RoomBackpackItemsSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            // notifyItemCountUpdated reads the count again, so a count that
                            // reached zero posts a used-up event and anything above zero posts a
                            // count update.
                            notifyItemCountUpdated(item, subscriber);
                        }
                        return restCount;
                    } else {//背包内道具数目不足
                        return -1;
                    }
                }
            }
            return -1;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 使用背包道具.尝试给道具减去指定数目（成功时会广播到当前的观察者）,道具不足返回-1.<br>
     *
     * @param presentItem 道具
     * @param useCount    示要使用的道具数量
     * @return 使用后剩余的道具数量（注意：并不是指背包道具总数）.
     */
    public int decItemCount(BackpackItemImagePresentDelegateEntity presentItem, int useCount) {
        // Same flow as the id overload, but matches with backpackItem.equals against the given
        // item's backpackItem, so sameness rests on that equals; presentItem must be non-null
        // whenever the loop reaches a positive-count entry, since its field is read there.
        mLock.lock();
        try {
            List<BackpackItemImagePresentDelegateEntity> cachedItems = mCachedItems;
            if (cachedItems != null && cachedItems.size() > 0) {
                BackpackItemImagePresentDelegateEntity item = null;
                Iterator<BackpackItemImagePresentDelegateEntity> iter = cachedItems.iterator();
                for (; iter.hasNext(); ) {
                    BackpackItemImagePresentDelegateEntity iterItem = iter.next();
                    if (iterItem == null) {
                        iter.remove();
                        continue;
                    }
                    if (iterItem.backpackItem.getNum() <= 0) {//如果存储的数目为0，可移除之
                        iter.remove();
                        RoomBackpackItemsSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            notifyItemCountUpdated(iterItem, subscriber);
                        }
                    } else {
                        if (iterItem.backpackItem.equals(presentItem.backpackItem)) {
                            item = iterItem;
                            break;
                        }
                    }
                }
                if (item != null) {
                    if (item.backpackItem.getNum() >= useCount) {//数目充足
                        int restCount = item.backpackItem.decNum(useCount);
                        if (restCount <= 0) {//使用完毕就移除此道具
                            // Removes the matched entry itself, the one next() last returned
                            // before the break.
                            iter.remove();
                        }
                        /*广播道具更新*/
                        RoomBackpackItemsSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            notifyItemCountUpdated(item, subscriber);
                        }
                        return restCount;
                    } else {//背包内道具数目不足
                        return -1;
                    }
                }
            }
            return -1;
        } finally {
            mLock.unlock();
        }
    }

    /* ****************************** private method ***************************************** */

    private void syncServerBackpackItems() {
        // The whole decision runs under the lock so the check and set of requesting, and the cache
        // copy, see one consistent state.
        mLock.lock();
        try {
            // With auto-sending items registered no request is made: the subscriber gets a
            // snapshot of the cache, an empty list if nothing is cached, and with no subscriber
            // nothing is posted.
            if (mAutoSendingItems.size() > 0) {
                RoomBackpackItemsSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    int size = mCachedItems == null ? 0 : mCachedItems.size();
                    // A fresh list so the subscriber never holds the cache list itself; later
                    // removals from the cache do not change it.
                    List<BackpackItemImagePresentDelegateEntity> items = new ArrayList<>(size);
                    if (mCachedItems != null) {
                        items.addAll(mCachedItems);
                    }
                    Object[] objArr = mPool.provide(2);
                    objArr[0] = subscriber;
                    objArr[1] = items;
                    mMessageSender.s(InnerHandler.MSG_CALLBACK_ITEMS_REFRESH, objArr);
                }
            } else {
                // A sync arriving during an in-flight request is dropped; its caller only sees the
                // outcome of the request already running.
                if (!requesting) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        // Set before enqueue and under the same lock, so a racing sync sees the
                        // flag and backs off.
                        requesting = true;
                        // Builds and enqueues a backpack GET with type roomItems, no toast and no
                        // loading indicator; the callbacks take mLock themselves rather than rely
                        // on this method's lock.
                        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<BackpackItemResponseEntity>() {
                            @Override
                            protected void onRequestFailed(int errorCode, String errorMsg) {
                                mLock.lock();
                                try {
                                    // Clearing the flag on failure lets the next sync retry.
                                    requesting = false;
                                    RoomBackpackItemsSubscriber subscriber = mSubscriber;
                                    if (subscriber != null) {
                                        Object[] objArr = mPool.provide(2);
                                        objArr[0] = subscriber;
                                        objArr[1] = errorMsg;
                                        // The error code travels as the message's integer
                                        // argument, read back as msg.arg1 in InnerHandler.
                                        mMessageSender.s(InnerHandler.MSG_CALLBACK_ITEMS_REFRESH_FAILED,
                                                objArr, errorCode, 0);
                                    }
                                } finally {
                                    mLock.unlock();
                                }
                            }

                            @Override
                            protected void onRequestSuccess(BackpackItemResponseEntity model) {
                            }

                            @Override
                            protected BackpackItemResponseEntity onParseData(JSONObject dataJSONObject) {
                                // A null data object returns early; OwnRequest reports the null
                                // result through onRequestFailed, which clears requesting.
                                if (dataJSONObject == null) return null;
                                BackpackItemResponseEntity model = new BackpackItemResponseEntity(dataJSONObject);
                                // Parsing and caching happen in onParseData, not in
                                // onRequestSuccess. If assertSelfNonNull fails, OwnRequest
                                // reports a failure and onRequestFailed resets requesting.
                                if (model.assertSelfNonNull()) {
                                    // Rebuilds the cache from scratch, wrapping each non-null
                                    // detail entity; null entries are skipped, so the cache can be
                                    // shorter than the response list.
                                    mLock.lock();
                                    try {
                                        List<BackpackItemDetailEntity> entities = model.getItems();
                                        int size = entities == null ? 0 : entities.size();
                                        mCachedItems = new ArrayList<>(size);
                                        for (BackpackItemDetailEntity entity : entities) {
                                            if (entity != null) {
                                                BackpackItemImagePresentDelegateEntity item = new BackpackItemImagePresentDelegateEntity(entity);
                                                mCachedItems.add(item);
                                            }
                                        }
                                        RoomBackpackItemsSubscriber subscriber = mSubscriber;
                                        if (subscriber != null) {
                                            // Same snapshot rule as the cached path: a copy of the
                                            // cache list, sharing its item objects.
                                            List<BackpackItemImagePresentDelegateEntity> items = new ArrayList<>(size);
                                            if (mCachedItems != null) {
                                                items.addAll(mCachedItems);
                                            }
                                            Object[] objArr = mPool.provide(2);
                                            objArr[0] = subscriber;
                                            objArr[1] = items;
                                            mMessageSender.s(InnerHandler.MSG_CALLBACK_ITEMS_REFRESH, objArr);
                                        }
                                        // On the parse path the flag is cleared only after the
                                        // cache and snapshot are in place.
                                        requesting = false;
                                    } finally {
                                        mLock.unlock();
                                    }
                                }
                                return model;
                            }
                        }).interfaceName("/api/user/backpack").httpMethodEnum(HttpMethodEnum.GET).param("type", "roomItems").isShowToast(false)
                                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                                .buildOwn().enqueue();
                    }
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    private void unsubscribe(RoomBackpackItemsSubscriber subscriber) {
        // Compared by identity, so a stale subscription cannot detach a newer subscriber.
        if (mSubscriber == subscriber) {
            mSubscriber = null;
        }
    }

    private void notifyItemCountUpdated(BackpackItemImagePresentDelegateEntity item, RoomBackpackItemsSubscriber subscriber) {
        // Chooses the event from the current count: zero or below posts MSG_CALLBACK_ITEM_USE_UP,
        // anything else posts MSG_CALLBACK_ITEM_COUNT_UPDATE, both carrying the subscriber and the
        // item object. Both callers hold mLock when calling it.
        if (item.backpackItem.getNum() <= 0) {
            Object[] objArr = mPool.provide(2);
            objArr[0] = subscriber;
            objArr[1] = item;
            mMessageSender.s(InnerHandler.MSG_CALLBACK_ITEM_USE_UP, objArr);
        } else {
            Object[] objArr = mPool.provide(2);
            objArr[0] = subscriber;
            objArr[1] = item;
            mMessageSender.s(InnerHandler.MSG_CALLBACK_ITEM_COUNT_UPDATE, objArr);
        }
    }

    /* ****************************** inner classes ***************************************** */

    public interface RoomBackpackItemsSubscriber {
        /**
         * 接收到背包道具列表加载失败.<br>
         *
         * @param errorCode 错误代码.<br>
         * @param errorMsg  错误信息.<br>
         */
        void onReceivedBackpackItemsFailed(int errorCode, String errorMsg);

        /**
         * 接收到背包道具列表加载成功.<br>
         *
         * @param items 背包道具只是列表形式，不是视图表现形式.<br>
         */
        void onReceivedBackpackItems(List<BackpackItemImagePresentDelegateEntity> items);

        /**
         * 接收到背包道具数量刷新.有数量减少时会收到此回调（但是，不一定是当前房间的自动转送道具）.<br>
         *
         * @param item 背包道具只是列表形式，不是视图表现形式.<br>
         */
        void onReceivedBackpackItemCountUpdated(BackpackItemImagePresentDelegateEntity item);

        /**
         * 接收到使用完的某个背包道具.有使用道具或赠送道具使背包内数目为0的时候会收到此回调（但是，不一定是当前房间的自动转送道具）.<br>
         *
         * @param item 背包道具只是列表形式，不是视图表现形式.<br>
         */
        void onReceivedBackpackItemUseUp(BackpackItemImagePresentDelegateEntity item);
    }

    /**
     * isUnsubscribed returns true both when another subscriber is current and when either reference
     * is gone; it returns false only while this subscriber is the current one.
     */
    private static class BackpackItemsSubscription implements Subscription {

        /**
         * Weak references so a held subscription keeps neither the observable nor the subscriber
         * alive.
         */
        private final WeakReference<RoomBackpackItemsObservable> mObservableRef;
        private final WeakReference<RoomBackpackItemsSubscriber> mSubscriberRef;

        public BackpackItemsSubscription(RoomBackpackItemsObservable observable, RoomBackpackItemsSubscriber subscriber) {
            mObservableRef = new WeakReference<>(observable);
            mSubscriberRef = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            RoomBackpackItemsObservable observable = mObservableRef.get();
            RoomBackpackItemsSubscriber subscriber = mSubscriberRef.get();
            if (observable != null && subscriber != null) {
                // True once subscribe has installed another subscriber or unsubscribe has cleared
                // this one.
                return observable.mSubscriber != subscriber;
            }
            return true;
        }

        @Override
        public void unsubscribe() {
            RoomBackpackItemsObservable observable = mObservableRef.get();
            RoomBackpackItemsSubscriber subscriber = mSubscriberRef.get();
            // If either referent is gone nothing is detached; otherwise both references are
            // cleared afterwards, so later calls do nothing and isUnsubscribed returns true.
            if (observable != null && subscriber != null) {
                observable.unsubscribe(subscriber);
                mObservableRef.clear();
                mSubscriberRef.clear();
            }
        }
    }

    private static class InnerHandler extends Handler {

        /**
         * Message.what codes shared by the senders above and handleMessage below.
         */
        private static final int MSG_CALLBACK_ITEMS_REFRESH = 1; //列表加载返回
        private static final int MSG_CALLBACK_ITEMS_REFRESH_FAILED = 2;//列表加载返回,失败
        private static final int MSG_CALLBACK_ITEM_COUNT_UPDATE = 3; ///背包道具数量刷新
        private static final int MSG_CALLBACK_ITEM_USE_UP = 4; //背包道具使用完毕，从列表中移除

        /**
         * Weak so queued messages do not keep the observable alive; messages handled after it is
         * collected are dropped without returning their arrays to the pool.
         */
        private final WeakReference<RoomBackpackItemsObservable> mObservableRef;

        public InnerHandler(RoomBackpackItemsObservable observable) {
            super(Looper.getMainLooper());
            mObservableRef = new WeakReference<>(observable);
        }

        @Override
        public void handleMessage(Message msg) {
            RoomBackpackItemsObservable observable = mObservableRef.get();
            if (observable != null) {
                switch (msg.what) {
                    case MSG_CALLBACK_ITEMS_REFRESH: {//背包列表数据返回
                        Object obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] objArr = (Object[]) obj;
                            // Each case checks the array length and slot types before casting; a
                            // malformed array skips the callback but is still recycled.
                            if (objArr.length == 2
                                    && objArr[0] instanceof RoomBackpackItemsSubscriber
                                    && objArr[1] instanceof List) {
                                RoomBackpackItemsSubscriber subscriber = (RoomBackpackItemsSubscriber) objArr[0];
                                List itemsList = (List) objArr[1];
                                // The list is the snapshot built at send time, not the live cache.
                                subscriber.onReceivedBackpackItems(itemsList);
                            }
                            // Only the carrier array goes back to the pool; the list and
                            // subscriber it referenced are not recycled.
                            observable.mPool.recycle(objArr);
                        }
                        break;
                    }
                    case MSG_CALLBACK_ITEMS_REFRESH_FAILED: {//道具列表加载失败
                        Object obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] objArr = (Object[]) obj;
                            if (objArr.length == 2
                                    && objArr[0] instanceof RoomBackpackItemsSubscriber
                                    && (objArr[1] instanceof String || objArr[1] == null)) {
                                RoomBackpackItemsSubscriber subscriber = (RoomBackpackItemsSubscriber) objArr[0];
                                String errorMsg = (String) objArr[1];
                                // arg1 holds the error code packed by the failure callback.
                                subscriber.onReceivedBackpackItemsFailed(msg.arg1, errorMsg);
                            }
                            observable.mPool.recycle(objArr);
                        }
                        break;
                    }
                    case MSG_CALLBACK_ITEM_COUNT_UPDATE: {//某个道具数目刷新
                        Object obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] objArr = (Object[]) obj;
                            if (objArr.length == 2
                                    && (objArr[0] instanceof RoomBackpackItemsSubscriber)
                                    && objArr[1] instanceof BackpackItemImagePresentDelegateEntity) {
                                RoomBackpackItemsSubscriber subscriber = (RoomBackpackItemsSubscriber) objArr[0];
                                BackpackItemImagePresentDelegateEntity itemRef = (BackpackItemImagePresentDelegateEntity) objArr[1];
                                // itemRef is the same object that may still sit in the cache, so
                                // its count reflects later decrements by the time the subscriber
                                // reads it.
                                subscriber.onReceivedBackpackItemCountUpdated(itemRef);
                            }
                            observable.mPool.recycle(objArr);
                        }
                        break;
                    }
                    case MSG_CALLBACK_ITEM_USE_UP: {//某个道具已经是0，需要从列表中移除
                        Object obj = msg.obj;
                        if (obj instanceof Object[]) {
                            Object[] objArr = (Object[]) obj;
                            if (objArr.length == 2
                                    && (objArr[0] instanceof RoomBackpackItemsSubscriber)
                                    && objArr[1] instanceof BackpackItemImagePresentDelegateEntity) {
                                RoomBackpackItemsSubscriber subscriber = (RoomBackpackItemsSubscriber) objArr[0];
                                BackpackItemImagePresentDelegateEntity itemRef = (BackpackItemImagePresentDelegateEntity) objArr[1];
                                // By the time this runs the item has been removed from the cache,
                                // while any snapshot list the subscriber kept may still contain
                                // it.
                                subscriber.onReceivedBackpackItemUseUp(itemRef);
                            }
                            observable.mPool.recycle(objArr);
                        }
                        break;
                    }
                }
            }
        }
    }
}
