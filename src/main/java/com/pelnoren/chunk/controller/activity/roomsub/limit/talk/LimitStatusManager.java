/*
 * Keeps one process-wide copy of a room's restriction data: a singer list and a song list, each
 * with an upper limit, loaded by init from a GET request. Local add and remove calls change those
 * lists under one lock. For each queued subscriber they post a notify task, so subscribers hear
 * about a change later, when the task posted through Task.postToUI runs. The two submit methods
 * send the whole current id list to the server with PATCH. onFinishing drops the data, so init
 * must succeed again before adds do anything or queries report anything but LIMIT_STATUS_REMOVE.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

import android.content.Context;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSingerEntity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.RoomRestrictEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 房间限制会话控制管理
 */
public class LimitStatusManager {

    /**
     * volatile is what lets instance() read this field outside the synchronized block and still
     * see a fully constructed manager.
     */
    private volatile static LimitStatusManager instance = null;
    private final boolean hasInitialed = false;

    /**
     * Null until an init request succeeds and again after onFinishing. Queries treat null as
     * nothing loaded and return LIMIT_STATUS_REMOVE, while adds, removes and submits return
     * without doing anything.
     */
    private RoomRestrictEntity mRoomRestrictEntity;
    /**
     * Guards the entity's two lists and changes to the subscriber queues. Because it is reentrant,
     * onFinishing can call onRemoveSingerEmpty and onRemoveSongsEmpty while it already holds it.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * The queues hold subscribers strongly until unsubscribe removes them, because the
     * Subscription objects only hold weak references. Insertion order is the order in which notify
     * tasks are posted.
     */
    private final LinkedBlockingQueue<LimitSingerStatusSubscriber> mLimitSingerStatusSubscriber = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<LimitSongsStatusSubscriber> mLimitSongsStatusSubscriber = new LinkedBlockingQueue<>();


    /**
     * Double-checked locking: once the manager is built, the first null test skips the monitor.
     * The second test stops two threads that both saw null from each creating a manager.
     */
    public static LimitStatusManager instance() {
        if (instance == null) {
            synchronized (LimitStatusManager.class) {
                if (instance == null) {
                    instance = new LimitStatusManager();
                }
            }
        }
        return instance;
    }

    private LimitStatusManager() {
    }


    /**
     * init
     */
    public void init(Context context, String roomId, int selectType, final LimitRequestCallback callback) {
        if (hasInitialed) {
            return;
        }
        // With no context or no callback, no request is sent and nothing is ever reported back.
        if (context == null || callback == null) {
            return;
        }
        // The request is queued with enqueue, and its result arrives later through these
        // overrides. mRoomRestrictEntity is replaced only on success, so a failed request leaves
        // the previous data in place.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomRestrictEntity>() {
            @Override
            protected void onRequestSuccess(RoomRestrictEntity obj) {
                mRoomRestrictEntity = obj;
                callback.onRequestSuccess(obj);
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                callback.onRequestFailed(errorCode, errorMessage);
            }

            @Override
            protected RoomRestrictEntity onParseData(JSONObject obj) {
                // initSelf fills the new entity from the JSON body, and a null body yields null
                // rather than an empty entity.
                if (obj == null) {
                    return null;
                }
                RoomRestrictEntity roomRestrictEntity = new RoomRestrictEntity();
                roomRestrictEntity.initSelf(obj);
                return roomRestrictEntity;
            }
        }).interfaceName("/api/room/restrict")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", String.valueOf(roomId))
                .param("selectRestrictType", String.valueOf(selectType))
                .isShowToast(false)
                .buildOwn().enqueue();

    }


    /**
     * 订阅 歌手状态 变更
     *
     * @param subscriber
     * @return
     */
    public Subscription subscribeSingerStatusChanged(LimitSingerStatusSubscriber subscriber) {
        // A null subscriber is not queued but still gets a Subscription. Its isUnsubscribed
        // returns true at once, because its weak reference holds null.
        if (subscriber != null) {
            mLock.lock();
            try {
                // The queue was created without a capacity, so offer does not block. Offering the
                // same subscriber twice queues it twice, and it then receives every notice twice.
                mLimitSingerStatusSubscriber.offer(subscriber);
            } finally {
                mLock.unlock();
            }
        }
        return new SingerStatusSubscription(subscriber, this);
    }


    /**
     * 订阅 点歌台变更
     */
    public Subscription subscribeSongsStatusChanged(LimitSongsStatusSubscriber subscriber) {
        // Same rules as the singer subscription: null is not queued, and each call queues the
        // subscriber once more.
        if (subscriber != null) {
            mLock.lock();
            try {
                mLimitSongsStatusSubscriber.offer(subscriber);
            } finally {
                mLock.unlock();
            }
        }

        return new SongsStatusSubscription(subscriber, this);

    }


    /**
     * 是否收藏（歌手）
     *
     * @return
     */
    @LimitStatus
    public int querySingerCollectStatusSync(int singerId) {
        // Linear scan that matches by singer id only and returns LIMIT_STATUS_ADD at the first
        // hit. No data, no list or no match all fall through to LIMIT_STATUS_REMOVE.
        mLock.lock();
        try {
            if (mRoomRestrictEntity != null) {
                ArrayList<LimitSingerEntity> limitSingerList = mRoomRestrictEntity.getSingers();
                if (limitSingerList != null) {
                    for (int i = 0; i < limitSingerList.size(); i++) {
                        if (limitSingerList.get(i).getSingerId() == singerId) {
                            // add
                            return LimitStatus.LIMIT_STATUS_ADD;
                        }
                    }
                }
            }
        } finally {
            mLock.unlock();
        }
        return LimitStatus.LIMIT_STATUS_REMOVE;
    }

    /**
     * 是否收藏（点歌台）
     *
     * @param beatId
     * @return
     */
    @LimitStatus
    public int querySongsCollectStatusSync(int beatId) {
        // Same scan as the singer query, matching by beat id: for example, beat 42 is ADD only
        // while a song with id 42 is in the list.
        mLock.lock();
        try {
            if (mRoomRestrictEntity != null) {
                ArrayList<LimitSongsEntity> limitSongsList = mRoomRestrictEntity.getSongs();
                if (limitSongsList != null) {
                    for (int i = 0; i < limitSongsList.size(); i++) {
                        if (limitSongsList.get(i).getBeatId() == beatId) {
                            // has exist ,add
                            return LimitStatus.LIMIT_STATUS_ADD;
                        }
                    }
                }
            }
        } finally {
            mLock.unlock();
        }
        return LimitStatus.LIMIT_STATUS_REMOVE;
    }

    /**
     * 添加歌手
     *
     * @param singerId
     * @param singerAvatar
     * @param callback
     */
    public void addSinger(int singerId, String singerName, String singerAvatar, LimitAddSingerStatusCallback callback) {
        // Wraps the three fields in a new entity and defers to the entity overload, so the limit
        // and duplicate rules there apply unchanged.
        LimitSingerEntity singer = new LimitSingerEntity(singerId, singerName, singerAvatar);
        addSinger(singer, callback);
    }


    /**
     * 添加歌手
     *
     * @param singer
     * @param callback
     */
    public void addSinger(LimitSingerEntity singer, LimitAddSingerStatusCallback callback) {
        // The callback only hears about the limit. A successful add is reported to subscribers,
        // not to the callback, and a duplicate is dropped without any report.
        mLock.lock();
        try {
            if (mRoomRestrictEntity != null) {
                ArrayList<LimitSingerEntity> limitSingerList = mRoomRestrictEntity.getSingers();
                int maxSinger = mRoomRestrictEntity.getMaxSingerNum();
                // The limit is checked before duplicates, so a full list rejects even a singer
                // that is already in it: with a maximum of 3 and 3 entries, any add calls
                // onAddSingerErrorMax(3). A maximum of 0 rejects every add.
                if (maxSinger <= limitSingerList.size()) {
                    if (callback != null) {
                        callback.onAddSingerErrorMax(maxSinger);
                    }
                    return;
                }
                boolean hasExist = false;
                for (int i = 0; i < limitSingerList.size(); i++) {
                    // LimitSingerEntity.hasExist decides what counts as the same singer, and the
                    // loop stops at the first entry it reports.
                    if (limitSingerList.get(i).hasExist(singer)) {
                        hasExist = true;
                        break;
                    }
                }
                // With an empty list the loop never runs, so both parts of this test lead to the
                // add.
                if (limitSingerList.size() == 0 || !hasExist) {
                    // The caller's entity is itself marked selected and stored, so later changes
                    // to that object also show up in the list entry.
                    singer.setSelect(true);
                    limitSingerList.add(singer);
                    Iterator<LimitSingerStatusSubscriber> iterator = mLimitSingerStatusSubscriber.iterator();
                    while (iterator.hasNext()) {
                        LimitSingerStatusSubscriber subscriber = iterator.next();
                        if (subscriber != null) {
                            // One task per subscriber is posted while the lock is still held. The
                            // subscriber methods run when each Task runs, not inside this call.
                            runTaskOnMainThread(new SingerStatusChangedNotifyTask(singer.getSingerId(), singer, SingerStatusChangedNotifyTask.NOTIFY_TASK_TYPE_ADD, subscriber));
                        } else {
                            iterator.remove();
                        }
                    }
                }

            }
        } finally {
            mLock.unlock();
        }

    }

    /**
     * 移除歌手
     *
     * @param singer
     */
    public void removeSinger(LimitSingerEntity singer) {
        mLock.lock();
        try {
            if (mRoomRestrictEntity == null) {
                return;
            }
            ArrayList<LimitSingerEntity> limitSingerList = mRoomRestrictEntity.getSingers();
            if (limitSingerList == null) {
                return;
            }
            // ArrayList.remove(Object) drops the first element that equals singer. Subscribers are
            // told only when something was removed, so removing a singer that is absent sends
            // nothing.
            if (limitSingerList.remove(singer)) {
                Iterator<LimitSingerStatusSubscriber> iterator = mLimitSingerStatusSubscriber.iterator();
                while (iterator.hasNext()) {
                    LimitSingerStatusSubscriber subscriber = iterator.next();
                    if (subscriber != null) {
                        // Remove notices carry only the id read from the argument, and the entity
                        // slot is null.
                        runTaskOnMainThread(new SingerStatusChangedNotifyTask(singer.getSingerId(), null, SingerStatusChangedNotifyTask.NOTIFY_TASK_TYPE_REMOVE, subscriber));
                    } else {
                        iterator.remove();
                    }
                }
            }
        } finally {
            mLock.unlock();
        }

    }


    /**
     * 添加歌曲
     *
     * @param songs
     * @param callback
     */
    public void addSongs(LimitSongsEntity songs, LimitAddSongsStatusCallback callback) {
        mLock.lock();
        try {
            // A null song returns before the limit check, so the callback is not called either.
            if (songs == null) {
                return;
            }
            if (mRoomRestrictEntity != null) {
                ArrayList<LimitSongsEntity> limitSongsEntities = mRoomRestrictEntity.getSongs();
                // 必须先检查 总数
                int maxBeat = mRoomRestrictEntity.getMaxBeatNum();
                // Same order as addSinger, with the full list checked first: with a maximum of 10
                // and 10 songs, even a song already listed gets onAddSongsErrorMax(10).
                if (maxBeat <= limitSongsEntities.size()) {
                    if (callback != null) {
                        callback.onAddSongsErrorMax(maxBeat);
                    }
                    return;
                }
                boolean hasExist = false;
                for (int i = 0; i < limitSongsEntities.size(); i++) {
                    if (limitSongsEntities.get(i).hasExist(songs)) {
                        hasExist = true;
                        break;
                    }
                }
                // Only songs that hasExist does not match are marked selected, appended and
                // announced. A duplicate ends the call silently.
                if (limitSongsEntities.size() == 0 || !hasExist) {
                    songs.setSelect(true);
                    limitSongsEntities.add(songs);

                    Iterator<LimitSongsStatusSubscriber> iterator = mLimitSongsStatusSubscriber.iterator();
                    while (iterator.hasNext()) {
                        LimitSongsStatusSubscriber subscriber = iterator.next();
                        if (subscriber != null) {
                            runTaskOnMainThread(new SongsStatusChangedNotifyTask(songs.getBeatId(), songs, SongsStatusChangedNotifyTask.NOTIFY_TASK_TYPE_ADD, subscriber));
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        } finally {
            mLock.unlock();
        }

    }

    /**
     * 移除歌曲
     *
     * @param songs
     */
    public void removeSongs(LimitSongsEntity songs) {
        mLock.lock();
        try {
            if (mRoomRestrictEntity == null) {
                return;
            }
            ArrayList<LimitSongsEntity> limitSongsEntities = mRoomRestrictEntity.getSongs();
            if (limitSongsEntities == null) {
                return;
            }
            // Same as removeSinger: the song is matched by equals, and subscribers get a remove
            // notice with only the beat id, and only if an element was actually removed.
            if (limitSongsEntities.remove(songs)) {
                Iterator<LimitSongsStatusSubscriber> iterator = mLimitSongsStatusSubscriber.iterator();
                while (iterator.hasNext()) {
                    LimitSongsStatusSubscriber subscriber = iterator.next();
                    if (subscriber != null) {
                        runTaskOnMainThread(new SongsStatusChangedNotifyTask(songs.getBeatId(), null, SongsStatusChangedNotifyTask.NOTIFY_TASK_TYPE_REMOVE, subscriber));
                    } else {
                        iterator.remove();
                    }
                }
            }

        } finally {
            mLock.unlock();
        }

    }


    /**
     * 执行收藏点歌台逻辑
     *
     * @param restrictType
     * @param singAllowed
     */
    public void onCollectSubmitSongs(Context context, String roomId, final Integer restrictType, final boolean singAllowed, final LimitAddSingerStatusCallback callback) {
        // Returns without a request or any callback when there is no context, no loaded data or no
        // song list.
        if (context == null) {
            return;
        }
        if (mRoomRestrictEntity == null) {
            return;
        }
        LimitSongsEntity limitSongsEntity = null;
        ArrayList<LimitSongsEntity> beatIds = mRoomRestrictEntity.getSongs();
        if (beatIds == null) {
            return;
        }
        // Success and the filtered error code are reported through the singer-style callback, and
        // the error path passes the song limit as the maximum. Any other failure reaches no
        // callback.
        final OwnRequest.JsonCallback jsonCallback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject obj) {
                callback.onAddSingerSuccess();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                //超过最大收藏数,显示错误提示
                if (errorCode == 140033) {
                    // mRoomRestrictEntity is read when the response arrives, so if onFinishing ran
                    // in the meantime it is null and nothing is reported.
                    if (callback != null && mRoomRestrictEntity != null) {
                        int maxBeatSize = mRoomRestrictEntity.getMaxBeatNum();
                        callback.onAddSingerErrorMax(maxBeatSize);
                    }
                }
            }

        };
        // The same code that onRequestFailed tests is passed to filterErrorCode. This request uses
        // HTTP_LOADING_DEFAULT, whereas init uses HTTP_LOADING_NONE.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, jsonCallback).interfaceName("/api/rooms").httpMethodEnum(HttpMethodEnum.PATCH).filterErrorCode(140033)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        final StringBuilder sb = new StringBuilder();
        // Joins beat ids with commas and skips null entries: songs with ids 12 and 30 give
        // "12,30", and an empty list sends an empty beatIds value.
        for (int i = 0; i < beatIds.size(); i++) {
            limitSongsEntity = beatIds.get(i);
            if (limitSongsEntity == null) {
                continue;
            }
            sb.append(limitSongsEntity.getBeatId());
            if (i != beatIds.size() - 1) {
                sb.append(",");
            }
        }
        // singAllowed is sent as "1" or "0", and restrictType is sent through toString.
        builder.param("restrictType", restrictType.toString()).param("roomId", roomId).param("singAllowed", singAllowed ? "1" : "0").param("beatIds", sb.toString()).buildOwn().enqueue();
    }

    /**
     * 执行收藏歌手 逻辑
     *
     * @param context
     * @param roomId
     * @param restrictType
     * @param singAllowed
     * @param callback
     */
    public void onCollectSubmitSinger(Context context, String roomId, final Integer restrictType, final boolean singAllowed, final LimitAddSongsStatusCallback callback) {
        // Mirror of onCollectSubmitSongs for the singer list: it sends singerIds, reports through
        // a songs-style callback, and passes the singer limit when its filtered error code comes
        // back.
        if (context == null) {
            return;
        }
        if (mRoomRestrictEntity == null) {
            return;
        }
        LimitSingerEntity limitSingerEntity = null;
        ArrayList<LimitSingerEntity> singerIds = mRoomRestrictEntity.getSingers();
        if (singerIds == null) {
            return;
        }
        OwnRequest.JsonCallback jsonCallback = new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject obj) {
                callback.onAddSongsSuccess();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                //超过最大收藏数,显示错误提示
                if (errorCode == 140032) {
                    if (callback != null && mRoomRestrictEntity != null) {
                        int maxSingerSize = mRoomRestrictEntity.getMaxSingerNum();
                        callback.onAddSongsErrorMax(maxSingerSize);
                    }
                }
            }

        };
        // Here the loading mode is set at the end of the final chain rather than on the builder,
        // with the same HTTP_LOADING_DEFAULT value.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, jsonCallback).interfaceName("/api/rooms").httpMethodEnum(HttpMethodEnum.PATCH).filterErrorCode(140032);
        final StringBuilder sb = new StringBuilder();
        // Same joining rule as for songs: singers with ids 7 and 9 give "7,9".
        for (int i = 0; i < singerIds.size(); i++) {
            limitSingerEntity = singerIds.get(i);
            if (limitSingerEntity == null) {
                continue;
            }
            sb.append(limitSingerEntity.getSingerId());
            if (i != singerIds.size() - 1) {
                sb.append(",");
            }
        }
        builder.param("restrictType", restrictType.toString()).param("roomId", roomId).param("singAllowed", singAllowed ? "1" : "0").param("singerIds", sb.toString()).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue();
    }


    /**
     * Wraps the handler in a Task and calls postToUI, so the subscriber call happens when that
     * Task runs rather than in the caller's frame.
     */
    private void runTaskOnMainThread(ITaskHandler taskHandler) {
        new Task(-1, taskHandler).postToUI();
    }


    /**
     * Captures everything a notice needs at construction, so later changes to the list do not
     * alter what the subscriber is told.
     */
    private static class SingerStatusChangedNotifyTask implements ITaskHandler {

        /**
         * Only these two type values do anything in handler, and any other value is ignored.
         */
        public static final int NOTIFY_TASK_TYPE_ADD = 1;
        public static final int NOTIFY_TASK_TYPE_REMOVE = 2;

        private final int singerId;
        private final LimitSingerEntity singer;
        private final LimitSingerStatusSubscriber subscriber;
        private final int type;

        public SingerStatusChangedNotifyTask(int singerId, LimitSingerEntity singer, int type, LimitSingerStatusSubscriber subscriber) {
            this.singerId = singerId;
            this.singer = singer;
            this.type = type;
            this.subscriber = subscriber;
        }

        /**
         * task, TASK_TYPE and extra are not read, so the outcome depends only on the captured
         * fields.
         */
        @Override
        public void handler(Task task, int TASK_TYPE, Object[] extra) {
            if (type == NOTIFY_TASK_TYPE_ADD) {
                subscriber.onLimitSingerAdd(singerId, singer);
            } else if (type == NOTIFY_TASK_TYPE_REMOVE) {
                subscriber.onLimitSingerRemove(singerId);
            }
        }
    }

    /**
     * Song counterpart of SingerStatusChangedNotifyTask, with the same capture rule and the same
     * two type values.
     */
    private static class SongsStatusChangedNotifyTask implements ITaskHandler {

        public static final int NOTIFY_TASK_TYPE_ADD = 1;
        public static final int NOTIFY_TASK_TYPE_REMOVE = 2;

        private final int beatId;
        private final LimitSongsEntity songs;
        private final int type;
        private final LimitSongsStatusSubscriber subscriber;

        public SongsStatusChangedNotifyTask(int beatId, LimitSongsEntity songs, int type, LimitSongsStatusSubscriber subscriber) {
            this.beatId = beatId;
            this.songs = songs;
            this.type = type;
            this.subscriber = subscriber;
        }

        @Override
        public void handler(Task task, int TASK_TYPE, Object[] extra) {
            if (type == NOTIFY_TASK_TYPE_ADD) {
                subscriber.onLimitSongsAdd(beatId, songs);
            } else if (type == NOTIFY_TASK_TYPE_REMOVE) {
                subscriber.onLimitSongsRemove(beatId);
            }

        }
    }


    /**
     * Handle returned by subscribeSingerStatusChanged. Its weak references do not keep the
     * subscriber or the manager alive, although the queue itself still holds the subscriber
     * strongly until unsubscribe.
     */
    private static class SingerStatusSubscription implements Subscription {

        private final WeakReference<LimitSingerStatusSubscriber> mSubscriberReference;
        private final WeakReference<LimitStatusManager> mManagerReference;

        public SingerStatusSubscription(LimitSingerStatusSubscriber subscriber, LimitStatusManager manager) {
            this.mSubscriberReference = new WeakReference<LimitSingerStatusSubscriber>(subscriber);
            this.mManagerReference = new WeakReference<LimitStatusManager>(manager);
        }

        @Override
        public boolean isUnsubscribed() {
            // Returns true once the subscriber is no longer queued.
            LimitSingerStatusSubscriber subscriber = this.mSubscriberReference.get();
            LimitStatusManager manager = this.mManagerReference.get();
            return !(subscriber != null && manager != null && manager.mLimitSingerStatusSubscriber.contains(subscriber));
        }

        @Override
        public void unsubscribe() {
            LimitSingerStatusSubscriber subscriber = this.mSubscriberReference.get();
            LimitStatusManager manager = this.mManagerReference.get();
            // The queue keeps a strong reference, so a queued subscriber cannot be collected. A
            // null here means unsubscribe already ran, or the subscription was made with null.
            if (subscriber != null && manager != null) {
                manager.mLock.lock();
                try {
                    // remove drops a single occurrence, so a subscriber queued twice stays queued
                    // once after one unsubscribe.
                    manager.mLimitSingerStatusSubscriber.remove(subscriber);
                } finally {
                    manager.mLock.unlock();
                }
            }
            // After clearing, later calls do nothing and isUnsubscribed returns true.
            mSubscriberReference.clear();
            mManagerReference.clear();
        }
    }

    /**
     * Handle returned by subscribeSongsStatusChanged, working on the song subscriber queue exactly
     * as SingerStatusSubscription works on the singer queue.
     */
    private static class SongsStatusSubscription implements Subscription {

        private final WeakReference<LimitSongsStatusSubscriber> mSubscriberReference;
        private final WeakReference<LimitStatusManager> mManagerReference;

        public SongsStatusSubscription(LimitSongsStatusSubscriber subscriber, LimitStatusManager manager) {
            this.mSubscriberReference = new WeakReference<LimitSongsStatusSubscriber>(subscriber);
            this.mManagerReference = new WeakReference<LimitStatusManager>(manager);
        }

        @Override
        public boolean isUnsubscribed() {
            LimitSongsStatusSubscriber subscriber = this.mSubscriberReference.get();
            LimitStatusManager manager = this.mManagerReference.get();
            // True once no longer subscribed, the same as the singer version.
            return !(subscriber != null && manager != null && manager.mLimitSongsStatusSubscriber.contains(subscriber));
        }

        @Override
        public void unsubscribe() {
            LimitSongsStatusSubscriber subscriber = this.mSubscriberReference.get();
            LimitStatusManager manager = this.mManagerReference.get();
            if (subscriber != null && manager != null) {
                manager.mLock.lock();
                try {
                    manager.mLimitSongsStatusSubscriber.remove(subscriber);
                } finally {
                    manager.mLock.unlock();
                }
            }
            // Once both references are cleared, repeat calls skip the queue entirely.
            mSubscriberReference.clear();
            mManagerReference.clear();
        }
    }

    /**
     * onRemoveSingerEmpty
     */
    public void onRemoveSingerEmpty() {
        // Empties the local singer list without notifying subscribers.
        mLock.lock();
        try {
            if (mRoomRestrictEntity == null) {
                return;
            }

            ArrayList<LimitSingerEntity> limitSingerList = mRoomRestrictEntity.getSingers();
            if (limitSingerList == null) {
                return;
            }
            // Clears in place, so the entity keeps the same list object and later addSinger calls
            // append to it.
            limitSingerList.clear();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * onRemoveSongsEmpty
     */
    public void onRemoveSongsEmpty() {
        // Empties the song list in place, with the same null checks as onRemoveSingerEmpty, and no
        // subscriber hears about it.
        mLock.lock();
        try {
            if (mRoomRestrictEntity == null) {
                return;
            }
            ArrayList<LimitSongsEntity> limitSongsList = mRoomRestrictEntity.getSongs();
            if (limitSongsList == null) {
                return;
            }
            limitSongsList.clear();
        } finally {
            mLock.unlock();
        }
    }


    /**
     * 释放资源 ：不 remove 订阅者
     */
    public void onFinishing() {
        mLock.lock();
        try {
        // Clears both lists before the entity is dropped, and does nothing when nothing is loaded.
        if (mRoomRestrictEntity != null) {

            ArrayList<LimitSingerEntity> limitSingerList = mRoomRestrictEntity.getSingers();
            if (limitSingerList != null) {
                limitSingerList.clear();
            }
            ArrayList<LimitSongsEntity> limitSongsList = mRoomRestrictEntity.getSongs();
            if (limitSongsList != null) {
                limitSongsList.clear();
            }
        }
        // Both calls take the lock again, which ReentrantLock allows, and find the lists already
        // emptied above.
        onRemoveSingerEmpty();
        onRemoveSongsEmpty();

        // After this, queries return LIMIT_STATUS_REMOVE and add, remove and submit calls return
        // early until init succeeds again. Subscribers stay queued.
        mRoomRestrictEntity = null;
        } finally {
            mLock.unlock();
        }

    }

    /**
     * Conversion helpers that read no manager state.
     */
    public static class Util {

        /**
         * 由伴奏歌曲信息 转换 为 限制会话的  歌曲信息
         *
         * @param accompanyInfo
         * @return
         */
        public static LimitSongsEntity transformationAccompanyInfo(AccompanyInfo accompanyInfo) {
            // Null input yields a null result.
            LimitSongsEntity limitSongsEntity = null;
            if (accompanyInfo != null) {
                // The singer entity is built from the accompaniment's own singer fields and nested
                // inside the song entity.
                LimitSingerEntity singer = new LimitSingerEntity(accompanyInfo.getSingerId(), accompanyInfo.convertSingerName
                        (), accompanyInfo.getSingerAvatar
                        ());


                // A beat type of 3 is passed as 1 and any other beat type as 0. The remaining
                // fields are copied across in the constructor's parameter order.
                limitSongsEntity = new LimitSongsEntity(accompanyInfo.getBeatId(), accompanyInfo.getServerCreateTime(), accompanyInfo.convertAccompanyName(), 3 == accompanyInfo.getBeatType() ? 1 : 0, singer, accompanyInfo.getTotal(), accompanyInfo.getFavorableRate(), accompanyInfo.getOriginalBeatUrl(), accompanyInfo.getOriginalBeatFileMd5(), accompanyInfo.getOriginalBeatFileSize(), accompanyInfo.getHalf(), accompanyInfo.getDeputy(), accompanyInfo.getPreludeTime(), accompanyInfo.getDuet());
            }
            return limitSongsEntity;
        }


    }// end Util


}
