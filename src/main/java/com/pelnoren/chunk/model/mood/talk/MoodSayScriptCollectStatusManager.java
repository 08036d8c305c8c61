/*
 * Caches which script ids are collected for one tag and keeps that cache in step with the collect
 * and uncollect requests sent to /api/collect/scenarios. The cache is filled once, either by a
 * background GET started from queryCollectStatus or by JSON passed to
 * initByCollectedScriptsRequested. Until then, queries wait in mWaitingQueryCallbacks and are
 * answered, or failed, when loading ends. collectScript and uncollectScript update the cache in
 * their parse step and post a change notice for each registered subscriber. Shared state is
 * changed under mLock, and query results and subscriber notices are posted with postToUI instead
 * of being called in place.
 */
package com.pelnoren.chunk.model.mood.talk;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心情宣言的收藏状态管理者
 * */
public class MoodSayScriptCollectStatusManager {

    /**
     * 收藏状态变更订阅接口封装
     * */
    private static class CollectStatusSubscription implements Subscription {

        /**
         * Weak references mean the handle keeps neither the subscriber nor the manager alive; if
         * either is collected, isUnsubscribed reports true.
         */
        private final WeakReference<MoodSayScriptCollectStatusSubscriber> mSubscriberReference;
        private final WeakReference<MoodSayScriptCollectStatusManager> mManagerReference;

        public CollectStatusSubscription(MoodSayScriptCollectStatusSubscriber s, MoodSayScriptCollectStatusManager m) {
            this.mSubscriberReference = new WeakReference<>(s);
            this.mManagerReference = new WeakReference<>(m);
        }

        /**
         * Returns false while the subscriber is still registered; after unsubscribe() clears the
         * references it returns true.
         */
        @Override
        public boolean isUnsubscribed() {
            final MoodSayScriptCollectStatusSubscriber subscriber = this.mSubscriberReference.get();
            final MoodSayScriptCollectStatusManager manager = this.mManagerReference.get();
            // Membership is checked against the manager's live queue, not a stored flag, so the
            // answer follows removals made by any handle.
            return !(subscriber != null && manager != null && manager.mStatusSubscribers.contains(subscriber));
        }

        @Override
        public void unsubscribe() {
            final MoodSayScriptCollectStatusSubscriber subscriber = this.mSubscriberReference.get();
            final MoodSayScriptCollectStatusManager manager = this.mManagerReference.get();
            // If either referent is already gone there is nothing to remove, but the references
            // are still cleared below.
            if (subscriber != null && manager != null) {
                // This is the same lock that registration and the notify loops hold, so a removal
                // never lands partway through a collect or uncollect fan-out.
                manager.mLock.lock();
                try {
                    manager.mStatusSubscribers.remove(subscriber);
                } finally {
                    manager.mLock.unlock();
                }
            }
            // Clearing makes the handle one-shot: a second unsubscribe() finds null referents and
            // does nothing.
            this.mSubscriberReference.clear();
            this.mManagerReference.clear();
        }
    }

    /**
     * 延时回调任务封装
     * */
    private static class Delegate<T> {
        /**
         * The script id a queued query asked about, kept with its callback until loading succeeds
         * or fails.
         */
        private final int scriptId;
        private final T t;

        public Delegate(int s, T t) {
            this.scriptId = s;
            this.t = t;
        }
    }

    /**
     * 通知查询收藏状态的任务封装
     * */
    private static class QueryCallbackTask implements ITaskHandler {

        /**
         * Picks which callback method handler() calls: true for the constructor that carries a
         * cached result, false for the one that carries an error.
         */
        private final boolean isSucceed;
        private final int scriptId;
        private final boolean isCollected;
        private final int errno;
        private final String errMsg;
        private final MoodSayScriptCollectStatusQueryCallback callback;

        /**
         * 通知查询成功回调的任务封装
         * */
        private QueryCallbackTask(int scriptId, MoodSayScriptCollectStatusQueryCallback callback, boolean isCollected) {
            this.isSucceed = true;
            this.scriptId = scriptId;
            this.isCollected = isCollected;
            this.errno = 0;
            this.errMsg = null;
            this.callback = callback;
        }

        /**
         * 通知查询失败回调的任务封装
         * */
        private QueryCallbackTask(int scriptId, MoodSayScriptCollectStatusQueryCallback callback, int errno, String errMsg) {
            this.isSucceed = false;
            this.scriptId = scriptId;
            // isCollected has no meaning on the failure path and is left false.
            this.isCollected = false;
            this.errno = errno;
            this.errMsg = errMsg;
            this.callback = callback;
        }

        @Override
        public void handler(Task task, int what, Object[] params) {
            // Runs on whichever thread the Task is posted to; the manager posts these with
            // postToUI.
            if (this.isSucceed) {
                this.callback.onSayScriptCollectStatusQuerySucceed(this.scriptId, this.isCollected);
            } else {
                this.callback.onSayScriptCollectStatusQueryFailed(this.scriptId, this.errno, this.errMsg);
            }
        }
    }

    /**
     * 通知收藏状态变更的任务封装
     * */
    private static class CollectStatusChangedNotifyTask implements ITaskHandler {

        private final int scriptId;
        /**
         * The entity parsed from the collect response, or null for uncollect notices, where only
         * the id is known.
         */
        private final MoodScriptDetailEntity script;
        private final boolean isCollected;
        private final MoodSayScriptCollectStatusSubscriber subscriber;

        public CollectStatusChangedNotifyTask(int scriptId, MoodScriptDetailEntity script, boolean isCollected, MoodSayScriptCollectStatusSubscriber subscriber) {
            this.scriptId = scriptId;
            this.script = script;
            this.isCollected = isCollected;
            this.subscriber = subscriber;
        }

        @Override
        public void handler(Task task, int what, Object[] params) {
            if (this.isCollected) {
                this.subscriber.onScriptCollected(this.scriptId, this.script);
            } else {  // 取消收藏
                this.subscriber.onScriptUncollected(this.scriptId);
            }
        }
    }

    /**
     * Registered subscribers, notified in offer() order. subscribeCollectStatusChanged adds only
     * non-null entries, and CollectStatusSubscription.unsubscribe removes them.
     */
    private final LinkedBlockingQueue<MoodSayScriptCollectStatusSubscriber> mStatusSubscribers;
    /**
     * Queries made before loading finished. Each one is drained and answered once, by initial() on
     * success or by init's failure handler.
     */
    private final LinkedBlockingQueue<Delegate<MoodSayScriptCollectStatusQueryCallback>> mWaitingQueryCallbacks;
    /**
     * Collected ids map to true, and an id that is absent reads as false, so uncollecting only has
     * to delete the key.
     */
    private final SparseBooleanArray mCollectedScriptsMap;
    /**
     * The tag this instance was built for. instance() builds a new manager when asked for a
     * different tag, and that manager starts with an empty cache, no subscribers and no waiting
     * queries.
     */
    private final int tag;
    private final ReentrantLock mLock;
    /**
     * hasInitialed becomes true only after a load succeeds and is never reset. isInitialing marks
     * a load in flight, so only one GET or injected load starts at a time; it is cleared on
     * success and on GET failure.
     */
    private boolean hasInitialed = false;
    private boolean isInitialing;
    private MoodSayScriptCollectStatusManager(int tag) {
        this.tag = tag;
        this.mLock = new ReentrantLock();
        this.mWaitingQueryCallbacks = new LinkedBlockingQueue<>();
        this.mStatusSubscribers = new LinkedBlockingQueue<>();
        this.mCollectedScriptsMap = new SparseBooleanArray();
    }

    public static MoodSayScriptCollectStatusManager instance(int tag) {
        // Double-checked: the unlocked read skips synchronization when the current instance
        // already has this tag, and the second check stops two threads from each building one. For
        // example, instance(1) then instance(2) gives a new manager, and a later instance(1) gives
        // yet another fresh one, not the first.
        if(null == instance || instance.tag != tag) {
            synchronized (MoodSayScriptCollectStatusManager.class) {
                if(null == instance || instance.tag != tag) {
                    instance = new MoodSayScriptCollectStatusManager(tag);
                }
            }
        }
        return instance;
    }

    /**
     * 监听当前管理器的收藏状态变更
     * @param subscriber 监听收藏状态变更的监听器
     * @return 监听收藏状态变更的回调封装器
     * */
    public Subscription subscribeCollectStatusChanged(MoodSayScriptCollectStatusSubscriber subscriber) {  // 监听收藏状态变更回调注册
        // A null subscriber is not registered, but a Subscription is still returned, and its
        // isUnsubscribed() gives true.
        if(null != subscriber) {
            // The subscriber is added under the lock the notify loops hold, so one registered
            // during a collect or uncollect either gets that change's notice or misses it
            // entirely, never part way.
            this.mLock.lock();
            try {
                this.mStatusSubscribers.offer(subscriber);
            } finally {
                this.mLock.unlock();
            }
        }
        return new CollectStatusSubscription(subscriber, this);  // 注册状态监听器回调后返回取消监听订阅者
    }

    /**
     * 手动向当前管理中注入初始化收藏数据集，用于立即激活管理器
     * */
    public void initByCollectedScriptsRequested(JSONObject objData) {
        // Null input is ignored and leaves the manager unloaded, so a later queryCollectStatus
        // still starts its own GET.
        if(null == objData)
            return;
        if(this.hasInitialed || this.isInitialing) {  // 若当前已激活或正在激活中 则直接返回
            return;
        }
        this.mLock.lock();
        try {
            if(this.hasInitialed || this.isInitialing) {  // 拿到锁之后再次验证状态
                return;
            }
            // This is set under the lock before posting, so a queryCollectStatus that arrives
            // before the background load runs queues its callback instead of starting a second
            // load by network.
            this.isInitialing = true;
            // initial() takes mLock itself, so the background task waits until the finally below
            // releases it.
            new Task(-1, (task, what, params) -> MoodSayScriptCollectStatusManager.this.initial(objData)).postToBackground();  // 在后台线程执行初始化
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * 同步查询当前心情宣言的收藏状态，若当前还未激活管理器则直接返回未查询状态
     * @param scriptId 待查询收藏状态的心情宣言
     * @return 查询的心情宣言的当前收藏状态，1：未收藏，2：已收藏(0：当前管理其尚未查询完成，无法获取当前是否已收藏状态)
     * */
    public int queryCollectStatusSync(int scriptId) {
        if(!this.hasInitialed) return 0;  // 若当前收藏管理器还未激活，则直接返回未查询状态，表示当前收藏管理器暂不可用
        // The map is read under mLock so the read never sees it part way through initial().
        // Example: after ids 5 and 9 are loaded, querying 9 returns 2 and querying 4 returns 1.
        this.mLock.lock();
        try {
            if(this.hasInitialed)
                return this.mCollectedScriptsMap.get(scriptId, false) ? 2 : 1;  // 关于该心情宣言是否收藏的查询结果
        } finally {
            this.mLock.unlock();
        }
        return 0;  // 当前收藏管理器还未激活，则返回未查询状态，表示当前收藏管理器暂不可用
    }

    /**
     * 查询当前心情宣言的收藏状态，若收藏管理器未激活则同时激活
     * @param context 待更新的上下文环境
     * @param scriptId 待查询收藏状态的心情宣言
     * @param callback 查询心情宣言的收藏状态结果回调
     * */
    public void queryCollectStatus(Context context, int scriptId, MoodSayScriptCollectStatusQueryCallback callback) {
        // With no callback there is nobody to answer, so nothing is queued and no load starts.
        if(null == callback) {
            return;
        }
        if(null == context) {
            // Without a context the GET cannot be built. This failure is reported directly on the
            // caller's thread with errno 0, not posted like the other results.
            callback.onSayScriptCollectStatusQueryFailed(scriptId, 0, "");
            return;
        }
        this.mLock.lock();
        try {
            if(this.hasInitialed) {  // 若当前已激活，则直接回调查询结果
                // Even a cached answer is posted, so the callback never runs inside this call
                // while mLock is held.
                this.runTaskOnMainThread(new QueryCallbackTask(scriptId, callback, this.mCollectedScriptsMap.get(scriptId, false)));
            } else {  // 若当前还未激活，则激活管理器，然后存储当前待查询的延时回调，待初始化完成后回调
                // Queued under the lock before init() is called, so the load's completion, which
                // drains this queue, cannot miss it; a query made during a load already in flight
                // just joins the queue.
                this.mWaitingQueryCallbacks.offer(new Delegate<>(scriptId, callback));
                if(!this.isInitialing)  // 若当前还未开始初始化，则开始执行初始化
                    this.init(context);
            }
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * 执行心情宣言收藏请求，不管该心情宣言当前是否已收藏
     * @param context 本次请求上下文环境
     * @param scriptId 待收藏的心情宣言
     * @param isShowLoading 当前请求是否需要展示阻塞提示
     * @param isShowToast 当前请求是否需要立即展示提示信息，true：展示服务器返回的提示信息
     * @param callback 收藏心情宣言的请求结果回调
     * @param filterErrorCodes 当前请求自定义的需要过滤的错误码
     * */
    public void collectScript(Context context, int scriptId, boolean isShowLoading, boolean isShowToast, MoodSayScriptCollectRequestCallback callback, int... filterErrorCodes) {
        // The request is sent whatever the cache says about this id. The cache and the subscribers
        // are updated in onParseData, and only when the response carries a data object.
        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object obj) {
                if(null != callback)
                    callback.onSucceed(scriptId);
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if(null != callback)
                    callback.onFailed(scriptId, errno, errMsg);
            }

            @Override
            protected Object onParseData(JSONObject objData) {
                // With no data object, the cache and the subscribers are left untouched.
                if(null == objData)
                    return null;

                // The entity is built before the lock is taken. The converter is passed only when
                // LangManager reports traditional Chinese, and null otherwise.
                MoodScriptDetailEntity script = new MoodScriptDetailEntity(objData.optJSONObject("scenario"), LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance() : null);
                MoodSayScriptCollectStatusManager.this.mLock.lock();
                try {
                    MoodSayScriptCollectStatusManager.this.mCollectedScriptsMap.append(scriptId, true);  // 将指定的心情宣言置为已收藏状态
                    // The loop and the posting happen under mLock, so unsubscribe and new
                    // subscriptions wait until every current subscriber has had a notice posted.
                    Iterator<MoodSayScriptCollectStatusSubscriber> iterator = MoodSayScriptCollectStatusManager.this.mStatusSubscribers.iterator();
                    while(iterator.hasNext()) {  // 依次回调将收藏状态变更回调给各订阅者
                        MoodSayScriptCollectStatusSubscriber subscriber = iterator.next();
                        if(null != subscriber) {
                            MoodSayScriptCollectStatusManager.this.runTaskOnMainThread(new CollectStatusChangedNotifyTask(scriptId, script, true, subscriber));  // 通知收藏状态变更，以收藏状态通知
                            continue;
                        }
                        // Null entries are dropped as they are met. Entries added through
                        // subscribeCollectStatusChanged are never null, so they do not reach this
                        // branch.
                        iterator.remove();
                    }
                } finally {
                    MoodSayScriptCollectStatusManager.this.mLock.unlock();
                }
                // Returned in place of the entity, which has already been handed to the
                // subscribers.
                return GENERIC_OBJECT;
            }
        })
                .interfaceName("/api/collect/scenarios")
        .httpMethodEnum(HttpMethodEnum.POST)
                .param("scenarioId", String.valueOf(scriptId))
                .param("type", "2")

                .filterErrorCode(filterErrorCodes)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(isShowToast)
                .buildOwn()
                .enqueue();
    }

    /**
     * 执行取消心情宣言收藏请求，不管该心情宣言当前是否已收藏
     * @param context 本次请求上下文环境
     * @param scriptId 待取消收藏的心情宣言
     * @param isShowLoading 当前请求是否需要展示阻塞提示
     * @param isShowToast 当前请求是否需要立即展示提示信息，true：展示服务器返回的提示信息
     * @param callback 取消收藏心情宣言的请求结果回调
     * @param filterErrorCodes 当前请求自定义的需要过滤的错误码
     * */
    public void uncollectScript(Context context, int scriptId, boolean isShowLoading, boolean isShowToast, MoodSayScriptCollectRequestCallback callback, int... filterErrorCodes) {

        // Subscribers receive only the id, with a null script, and the key is removed from the
        // cache in onParseData.
        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.SimpleCallback() {

                    @Override
                    protected void onRequestSuccess(Object obj) {
                        if(null != callback)
                            callback.onSucceed(scriptId);
                    }

                    @Override
                    protected void onRequestFailed(int errno, String errMsg) {
                        if(null != callback)
                            callback.onFailed(scriptId, errno, errMsg);
                    }

                    @Override
                    protected Object onParseData(JSONObject objData) {
                        MoodSayScriptCollectStatusManager.this.mLock.lock();
                        try {
                            // Deleting an absent key does nothing, so uncollecting an id that is
                            // not cached still notifies every subscriber.
                            MoodSayScriptCollectStatusManager.this.mCollectedScriptsMap.delete(scriptId);
                            Iterator<MoodSayScriptCollectStatusSubscriber> iterator = MoodSayScriptCollectStatusManager.this.mStatusSubscribers.iterator();
                            while(iterator.hasNext()) {
                                MoodSayScriptCollectStatusSubscriber subscriber = iterator.next();
                                if(null != subscriber) {
                                    MoodSayScriptCollectStatusManager.this.runTaskOnMainThread(new CollectStatusChangedNotifyTask(scriptId, null, false, subscriber));
                                    continue;
                                }
                                iterator.remove();
                            }
                        } finally {
                            MoodSayScriptCollectStatusManager.this.mLock.unlock();
                        }
                        return super.onParseData(objData);
                    }
                })
                .interfaceName("/api/collect/scenarios")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)

                .filterErrorCode(filterErrorCodes)
                .param("scenarioId", String.valueOf(scriptId))
                .param("type", "2")
                .isShowToast(isShowToast)
                .buildOwn()
                .enqueue();
    }

    /**
     * 执行初始化请求，将当前收藏的心情宣言数据进行下载反填到缓存上面
     * */
    private void init(Context context) {
        // init() is called only from queryCollectStatus while mLock is held, so this write is
        // already guarded.
        this.isInitialing = true;

        // Only failure and parsing are overridden. A successful GET fills the cache through
        // onParseData, which calls initial().
        OwnRequest.SimpleCallback callback = new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                // Failure handling runs as a background task that takes mLock, fails every queued
                // query with the server's errno and message, and clears isInitialing so that the
                // next query retries the GET. hasInitialed stays false.
                MoodSayScriptCollectStatusManager.this.runTaskOnWorkerThread((task, what, params) -> {
                    MoodSayScriptCollectStatusManager.this.mLock.lock();
                    try {
                        Iterator iterator = MoodSayScriptCollectStatusManager.this.mWaitingQueryCallbacks.iterator();
                        while (iterator.hasNext()) {  // 逐条通知查询结果
                            Delegate<MoodSayScriptCollectStatusQueryCallback> delegate = (Delegate<MoodSayScriptCollectStatusQueryCallback>) iterator.next();
                            if (null != delegate) {
                                MoodSayScriptCollectStatusManager.this.runTaskOnMainThread(new QueryCallbackTask(delegate.scriptId, delegate.t, errno, errMsg));
                            }
                            // The entry is removed whether or not it was null, so each waiting
                            // callback is answered once.
                            iterator.remove();
                        }
                        MoodSayScriptCollectStatusManager.this.isInitialing = false;
                    } finally {
                        MoodSayScriptCollectStatusManager.this.mLock.unlock();
                    }
                });
            }

            @Override
            protected Object onParseData(JSONObject objData) {
                // initial() takes mLock itself and also drains the waiting queries.
                MoodSayScriptCollectStatusManager.this.initial(objData);
                return super.onParseData(objData);
            }
        };

        // The GET has type 2, no loading indicator and no toast, so the status load is silent to
        // the user.
        new OwnRequest.OwnRequestBuilder(context, callback)
                .interfaceName("/api/collect/scenarios")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", "2")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * 根据 JSONObject 反填收藏状态
     * */
    private void initial(JSONObject objData) {
        this.mLock.lock();
        try {
            // The cache is rebuilt entirely from this list, and any ids appended before this point
            // are dropped.
            this.mCollectedScriptsMap.clear();
            // A missing scenarios array leaves the cache empty but still counts as a successful
            // load.
            JSONArray data = objData.optJSONArray("scenarios");
            if(null != data) {
                int length = data.length();
                for(int i = 0; i < length; i++) {
                    JSONObject scenario = data.optJSONObject(i);
                    if(null != scenario) {
                        // Entries without a scenarioId read as -1 and are skipped. For example,
                        // [{"scenarioId":5},{},null] caches only 5.
                        int newsId = scenario.optInt("scenarioId", -1);
                        if(newsId != -1) {
                            // SparseBooleanArray.append is fastest when keys arrive in ascending
                            // order, and it still stores keys that arrive in any order.
                            this.mCollectedScriptsMap.append(newsId, true);
                        }
                    }
                }
            }
            // Waiting queries are answered from the new cache before the flags change, all under
            // the lock, so no query can slip in between the draining and hasInitialed becoming
            // true.
            Iterator iterator = this.mWaitingQueryCallbacks.iterator();
            while(iterator.hasNext()) {  // 逐条通知查询结果
                Delegate<MoodSayScriptCollectStatusQueryCallback> delegate = (Delegate<MoodSayScriptCollectStatusQueryCallback>) iterator.next();
                if(null != delegate) {
                    this.runTaskOnMainThread(new QueryCallbackTask(delegate.scriptId, delegate.t, this.mCollectedScriptsMap.get(delegate.scriptId, false)));
                }
                iterator.remove();
            }
            // Set last: from here on queries read the cache directly, and queryCollectStatusSync
            // stops returning 0.
            this.hasInitialed = true;
            this.isInitialing = false;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * 在主线程执行一段任务
     * @param delegate 所需执行的代码块的代理回调
     * */
    private void runTaskOnMainThread(ITaskHandler delegate) {
        // The Task is not kept, so the manager does not track what it posts.
        new Task(-1, delegate).postToUI();
    }

    /**
     * 在工作线程执行一段任务
     * @param delegate 所需执行的代码块的代理回调
     * */
    private void runTaskOnWorkerThread(ITaskHandler delegate) {
        // Used only by the GET failure path in init().
        new Task(-1, delegate).postToBackground();
    }

    /**
     * Volatile, so the unlocked first check in instance() sees a fully built manager that another
     * thread published.
     */
    private static volatile MoodSayScriptCollectStatusManager instance;
}
