/*
 * Holds the current user's state for one flash duet room and pushes each change to registered
 * subscribers. join and sync compare an incoming room snapshot with the stored fields under the
 * write lock and queue one Runnable per changed group. They release the lock, then run the queued
 * tasks. quit is join(null, null), which resets every field. A new subscriber is first added to
 * the queue, then immediately receives a replay of the current state if a room is set. IM and RTC
 * status updates, recycle notices and user switch messages are matched against the stored room or
 * users before subscribers are notified.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomPlayModeChangedMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomUserSwitchsMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomInformationConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomInformationSubscriber
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.config.FlashDuetConfigEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Description: 闪唱房间信息
 */
internal class FlashDuetInformationModule(private val _debug: Boolean) {
    /**
     * Created lazily on first access and handed this module, so the console works on the same
     * state as the module.
     */
    internal val console: FlashDuetRoomInformationConsole by lazy { FlashDuetRoomInformationConsoleImpl(this) }
    private val _lock: ReentrantReadWriteLock by lazy { ReentrantReadWriteLock() }
    /**
     * A LinkedBlockingQueue iterates in a weakly consistent way, so a subscriber added or removed
     * while a notification loop runs does not throw ConcurrentModificationException.
     */
    private val _subscribers : LinkedBlockingQueue<FlashDuetRoomInformationSubscriber> by lazy { LinkedBlockingQueue<FlashDuetRoomInformationSubscriber>() }
    /**
     * Replays state only when _curRoom is non-null. Play mode is reported as a change from None.
     * It reads the fields without taking _lock.
     */
    private val _newSubscriberCallback: NewSubscribeCallback by lazy {
        object : NewSubscribeCallback {
            override fun onNewSubscriber(subscriber: FlashDuetRoomInformationSubscriber) {
                _curRoom?.apply {
                    subscriber.onIdentityChanged(_identity)
                    subscriber.onPlayModeChanged(FlashDuetRoomConfig.PlayMode.None, _playMode)
                    subscriber.onDestroyTimeChanged(_destroyTime, _destroyReason, _playMode)
                    subscriber.onNoticeChanged(_notice)
                    subscriber.onAnchorAndDeputyChanged(_identity == FlashDuetRoomConfig.Identity.Anchor, _anchor, _deputy)
                    subscriber.onRecommendReasonChanged(_recommendReason)
                    val explodeLights : BooleanArray = provideBothIsExplodeLight()
                    subscriber.onBothExplodedStatusChanged(explodeLights[0], explodeLights[1])
                }
            }
        }
    }

    /**
     * Kept only to detect changes. Because it starts at 0, a first report of status 0 counts as no
     * change and notifies nobody.
     */
    @FlashDuetRoomConfig.ConnectStatus
    private var _imConnectStatus: Int = 0
    /**
     * Same change-detection role as _imConnectStatus, for the RTC side.
     */
    private var _rtcConnectStatus: Int = 0
    private var _playMode: FlashDuetRoomConfig.PlayMode = FlashDuetRoomConfig.PlayMode.None
    private var _anchor: FlashDuetRoomUserEntity? = null
    private var _deputy: FlashDuetRoomUserEntity? = null
    private var _destroyTime: Long = 0

    private var _identity: FlashDuetRoomConfig.Identity = FlashDuetRoomConfig.Identity.None
    /**
     * The partner's user id: the deputy's id when the current user is the anchor, the anchor's id
     * when the current user is the deputy. It is 0 when that partner is absent.
     */
    private var _duetUserId: Int = 0
    private var _config: FlashDuetConfigEntity? = null
    private var _roomId: String? = null
    /**
     * Holds -1 until a room is joined, is copied from each joined or synced room, and is set to 0
     * on quit.
     */
    private var _residueRunAwayNum: Int = -1
    private var _notice: String? = null

    private var _recommendReason: FlashDuetRoomRecommendReasonEntity? = null
    /**
     * Its non-null value is what enables the replay to new subscribers.
     */
    private var _curRoom: FlashDuetRoomEntity? = null

    @FlashDuetRoomConfig.RoomDestroyReason
    private var _destroyReason: String? = null
    /**
     * Set only through updateTacitBeats. join, sync and quit leave it untouched.
     */
    private var _tacitBeats : ArrayList<FlashDuetAccompanyEntity>? = null

    /**
     * A null subscriber adds nothing and gets no replay, but a Subscription wrapping null is still
     * returned.
     */
    internal fun subscribe(s : FlashDuetRoomInformationSubscriber?) : Subscription {
        s?.let {
            _subscribers.offer(it)
            _newSubscriberCallback.onNewSubscriber(it)
        }
        return FlashDuetRoomInformationSubscription(this, s)
    }

    /**
     * Returns false only when both arguments are non-null and the current user is neither anchor
     * nor deputy; in that case no state changes. For example, with user 7, anchor 7 and deputy 9,
     * identity becomes Anchor and duetUserId becomes 9.
     */
    internal fun join(room : FlashDuetRoomEntity?, userStatusProvider: UserStatusProvider?) : Boolean {
        var isJoined = true // 是否有效加入, 默认为true
        var identity : FlashDuetRoomConfig.Identity = FlashDuetRoomConfig.Identity.None
        var duetUserId = 0
        // If room or provider is null, identity stays None and isJoined stays true. With a null
        // room, the state is then reset below.
        if (room != null && userStatusProvider != null) {
            val curUserId: Int = userStatusProvider.userId()
            val anchorUserId = room.anchor?.userId
            if (anchorUserId == curUserId) { // 主唱
                identity = FlashDuetRoomConfig.Identity.Anchor
                duetUserId = room.deputy?.userId ?: 0
            } else {
                val deputyUserId = room.deputy?.userId
                if (deputyUserId == curUserId) { // 副唱
                    identity = FlashDuetRoomConfig.Identity.Deputy
                    duetUserId = room.anchor?.userId ?: 0
                } else {
                    // 没有加入
                    isJoined = false
                }
            }
        }
        // 是否加入成功
        if (isJoined) {
            // Callbacks are collected here and run only after the write lock is released, so
            // subscribers run without the lock held. Each task reads the fields when it runs, not
            // when it was queued. The play mode tasks are the exception: they capture prePlayMode
            // and curPlayMode.
            val callbackTasks = LinkedBlockingQueue<Runnable>()
            _lock.writeLock().lock()
            try {
                // Assigned even when room is null, which disables the replay to later subscribers.
                _curRoom = room
                room?.run {
                    _roomId = room.roomId
                    _config = room.config
                    if (_identity != identity) {
                        _identity = identity;
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onIdentityChanged(_identity)
                            }
                        })
                    }
                    // The partner id changes silently; no subscriber callback exists for it.
                    if (_duetUserId != duetUserId) {
                        _duetUserId = duetUserId
                    }
                    // A null play mode from the room is stored as None. The comparison on the next
                    // line uses that resolved value, so a null mode with a stored None is not a
                    // change.
                    val curPlayMode : FlashDuetRoomConfig.PlayMode = playMode ?: FlashDuetRoomConfig.PlayMode.None
                    if (_playMode != curPlayMode) {
                        val prePlayMode = _playMode
                        _playMode = curPlayMode
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onPlayModeChanged(prePlayMode, curPlayMode)
                            }
                        })
                    }
                    // Time and reason are compared together, so a change in either one fires a
                    // single onDestroyTimeChanged.
                    if (_destroyTime != destroyTime || _destroyReason != destroyReason) {
                        _destroyTime = destroyTime
                        _destroyReason = destroyReason
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onDestroyTimeChanged(_destroyTime, _destroyReason, _playMode)
                            }
                        })
                    }
                    if (_notice != notice) {
                        _notice = notice
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onNoticeChanged(_notice)
                            }
                        })
                    }
                    // Compares the entities with equals. sync compares only user ids.
                    if (_anchor != anchor || _deputy != deputy) {
                        _anchor = anchor
                        _deputy = deputy
                        callbackTasks.offer(Runnable {
                            // Computed once per task, when the task runs. Index 0 is the current
                            // user and index 1 is the partner.
                            val explodeLights = provideBothIsExplodeLight()
                            for (subscriber in _subscribers) {
                                subscriber.onAnchorAndDeputyChanged(_identity == FlashDuetRoomConfig.Identity.Anchor, _anchor, _deputy)
                                subscriber.onBothExplodedStatusChanged(explodeLights[0], explodeLights[1])
                            }
                        })
                    }
                    val curRecommendReason = recommendReason;
                    if (_recommendReason != curRecommendReason) {
                        _recommendReason = curRecommendReason
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onRecommendReasonChanged(_recommendReason)
                            }
                        })
                    }
                    // Copied without change detection or a callback.
                    _residueRunAwayNum = residueRunAwayNum
                } ?: run {
                    _roomId = null
                    _config = null
                    if (_identity != identity) {
                        _identity = identity;
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onIdentityChanged(_identity)
                            }
                        })
                    }
                    val curPlayMode : FlashDuetRoomConfig.PlayMode = FlashDuetRoomConfig.PlayMode.None
                    val prePlayMode = _playMode
                    if (prePlayMode != curPlayMode) {
                        _playMode = curPlayMode
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onPlayModeChanged(prePlayMode, curPlayMode)
                            }
                        })
                    }
                    if (_destroyTime != 0L) {
                        _destroyTime = 0
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onDestroyTimeChanged(_destroyTime, _destroyReason, _playMode)
                            }
                        })
                    }
                    if (_notice != null) {
                        _notice = null
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onNoticeChanged(_notice)
                            }
                        })
                    }
                    // Clears both users but sends only onAnchorAndDeputyChanged. Unlike the
                    // non-null branch, no onBothExplodedStatusChanged is sent.
                    if ((_anchor != null || _deputy != null)) {
                        _anchor = null
                        _deputy = null
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onAnchorAndDeputyChanged(_identity == FlashDuetRoomConfig.Identity.Anchor, _anchor, _deputy)
                            }
                        })
                    }
                    if (_recommendReason != null) {
                        _recommendReason = null
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onRecommendReasonChanged(_recommendReason)
                            }
                        })
                    }
                    // Set to 0 here, not back to the initial -1.
                    _residueRunAwayNum = 0
                }
            } finally {
                _lock.writeLock().unlock()
            }
            // Tasks run in the order they were queued: identity, play mode, destroy time, notice,
            // users, then recommend reason.
            for (task in callbackTasks) {
                task.run()
            }
        }
        return isJoined
    }

    /**
     * Applies only when room.roomId equals the stored id; a null room or a different id changes
     * nothing. It never touches identity, duetUserId, recommendReason or _curRoom.
     */
    internal fun sync(room : FlashDuetRoomEntity?) {
        val callbackTasks = LinkedBlockingQueue<Runnable>()
        _lock.writeLock().lock()
        try {
            room?.run {
                if (room.roomId == _roomId) {
                    _config = room.config
                    val curPlayMode : FlashDuetRoomConfig.PlayMode = playMode ?: FlashDuetRoomConfig.PlayMode.None
                    if (_playMode != curPlayMode) {
                        val prePlayMode = _playMode
                        _playMode = curPlayMode
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onPlayModeChanged(prePlayMode, curPlayMode)
                            }
                        })
                    }
                    if (_destroyTime != destroyTime || _destroyReason != destroyReason) {
                        _destroyTime = destroyTime
                        _destroyReason = destroyReason
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onDestroyTimeChanged(_destroyTime, _destroyReason, _playMode)
                            }
                        })
                    }
                    if (_notice != notice) {
                        _notice = notice
                        callbackTasks.offer(Runnable {
                            for (subscriber in _subscribers) {
                                subscriber.onNoticeChanged(_notice)
                            }
                        })
                    }
                    // Users are replaced only when an id differs. With stored anchor 7 and deputy
                    // 9, an incoming 7 and 9 keeps the old entity objects even if other fields,
                    // such as explosion status, differ.
                    if (!(_anchor?.userId == anchor?.userId && _deputy?.userId == deputy?.userId)) {
                        _anchor = anchor
                        _deputy = deputy
                        callbackTasks.offer(Runnable {
                            val explodeLights = provideBothIsExplodeLight()
                            for (subscriber in _subscribers) {
                                subscriber.onAnchorAndDeputyChanged(_identity == FlashDuetRoomConfig.Identity.Anchor, _anchor, _deputy)
                                subscriber.onBothExplodedStatusChanged(explodeLights[0], explodeLights[1])
                            }
                        })
                    }
                    _residueRunAwayNum = residueRunAwayNum
                }
            }
        } finally {
            _lock.writeLock().unlock()
        }
        for (task in callbackTasks) {
            task.run()
        }
    }

    /**
     * The id is read before join clears it, so the caller gets the room that was just left, or
     * null if there was none.
     */
    internal fun quit() : String? {
        val preRoomId = _roomId
        join(null, null);
        return preRoomId
    }

    /**
     * This getter and the ones below read fields without taking _lock.
     */
    internal fun provideRoomId(): String? {
        return _roomId
    }

    internal fun provideConfig(): FlashDuetConfigEntity? {
        return _config
    }

    internal fun provideDuetUserId(): Int {
        return _duetUserId
    }

    internal fun provideDestroyTime(): Long {
        return _destroyTime
    }

    internal fun provideResidueRunAwayNum(): Int {
        return _residueRunAwayNum
    }

    internal fun provideBadAccompanyCountdownMs(): Long {
        // Returns 0 when no config is stored.
        return _config?.badBeatCountdownMs ?: 0
    }

    internal fun provideNotice(): String? {
        return _notice
    }

    internal fun provideIdentity(): FlashDuetRoomConfig.Identity {
        return _identity
    }

    internal fun provideAnchor(): FlashDuetRoomUserEntity? {
        return _anchor
    }

    internal fun provideDeputy(): FlashDuetRoomUserEntity? {
        return _deputy
    }

    internal fun providePlayMode(): FlashDuetRoomConfig.PlayMode {
        return _playMode
    }

    /**
     * Any identity other than Anchor, including None, reads the deputy.
     */
    internal fun provideSelfIsExplodeLight() : Boolean {
        if (_identity == FlashDuetRoomConfig.Identity.Anchor) {
            return _anchor?.let {
                it.isExplosionLight
            } ?: false
        } else {
            return _deputy?.let {
                it.isExplosionLight
            } ?: false
        }
    }

    /**
     * The mirror of provideSelfIsExplodeLight: an Anchor reads the deputy, and every other
     * identity reads the anchor.
     */
    internal fun provideAnotherIsExplodeLight() : Boolean {
        if (_identity == FlashDuetRoomConfig.Identity.Anchor) {
            return _deputy?.let {
                it.isExplosionLight
            } ?: false
        } else {
            return _anchor?.let {
                it.isExplosionLight
            } ?: false
        }
    }

    /**
     * Index 0 is the current user and index 1 is the partner, with None treated as Deputy. For
     * example, as Anchor with a lit anchor and an unlit deputy, the result is [true, false]. A
     * missing user counts as false.
     */
    internal fun provideBothIsExplodeLight() : BooleanArray {
        var explodeLights = BooleanArray(2)
        if (_identity == FlashDuetRoomConfig.Identity.Anchor) {
            explodeLights[0] = _anchor?.isExplosionLight ?: false
            explodeLights[1] = _deputy?.isExplosionLight ?: false
        } else {
            explodeLights[0] = _deputy?.isExplosionLight ?: false
            explodeLights[1] = _anchor?.isExplosionLight ?: false
        }
        return explodeLights
    }

    /**
     * The room matches when the ids are equal or both are null or empty; for example, "" and null
     * match. It returns true only when the stored status changed. Subscribers are notified after
     * the lock is released, and only for status 3, 2 or 4. Any other new value is stored without a
     * callback.
     */
    internal fun updateIMConnectStatus(roomId : String?, @FlashDuetRoomConfig.ConnectStatus status : Int) : Boolean {
        var isUpdate = false
        _lock.writeLock().lock()
        try {
            if (_roomId == roomId || (_roomId.isNullOrEmpty() && roomId.isNullOrEmpty())) {
                if (_imConnectStatus != status) {
                    _imConnectStatus = status
                    isUpdate = true
                }
            }
        } finally {
            _lock.writeLock().unlock()
        }
        if (isUpdate) {
            when (status) {
                3 -> {
                    for (subscriber in _subscribers) {
                        subscriber.onRoomConnected()
                    }
                }
                2 -> {
                    for (subscriber in _subscribers) {
                        subscriber.onRoomReconnecting()
                    }
                }
                4 -> {
                    for (subscriber in _subscribers) {
                        subscriber.onRoomConnectFailed()
                    }
                }
            }
        }
        return isUpdate;
    }

    /**
     * Uses plain equality, without the null-or-empty matching of the update methods, so "" does
     * not match null.
     */
    internal fun processIMGroupRecycled(roomId : String?) {
        var isEqual = false
        _lock.writeLock().lock()
        try {
            isEqual = _roomId == roomId
        } finally {
            _lock.writeLock().unlock()
        }
        if (isEqual) {
            for (subscriber: FlashDuetRoomInformationSubscriber in _subscribers) {
                subscriber.onRoomRecycled()
            }
        }
    }

    /**
     * Same matching and notification rules as updateIMConnectStatus, but for the RTC status and
     * the audio stream callbacks.
     */
    internal fun updateRtcConnectStatus(roomId : String?, @FlashDuetRoomConfig.ConnectStatus status : Int) : Boolean {
        var isUpdate = false
        _lock.writeLock().lock()
        try {
            if (_roomId == roomId || (_roomId.isNullOrEmpty() && roomId.isNullOrEmpty())) {
                if (_rtcConnectStatus != status) {
                    _rtcConnectStatus = status
                    isUpdate = true
                }
            }
        } finally {
            _lock.writeLock().unlock()
        }
        if (isUpdate) {
            when (status) {
                3 -> {
                    for (subscriber in _subscribers) {
                        subscriber.onAudioStreamConnected()
                    }
                }
                2 -> {
                    for (subscriber in _subscribers) {
                        subscriber.onAudioStreamReconnecting()
                    }
                }
                4 -> {
                    for (subscriber in _subscribers) {
                        subscriber.onAudioStreamConnectFailed()
                    }
                }
            }
        }
        return isUpdate
    }

    /**
     * No lock and no callback. If the anchor and deputy share the id, both are updated.
     */
    internal fun updateUserSpeakingStatus(userId : Int, isSpeaking : Boolean) {
        _anchor?.run {
            if (this.userId == userId) {
                updateSpeakingStatus(isSpeaking)
            }
        }
        _deputy?.run {
            if (this.userId == userId) {
                updateSpeakingStatus(isSpeaking)
            }
        }

    }


    /**
     * Updates the matching entity directly, without a lock or any subscriber callback.
     */
    internal fun updateUserState(userId : Int, isConnected : Boolean) {
        // 1: connected, 2: disconnected
        val connectState =  if (isConnected) 1 else 2
        _anchor?.run {
            if (this.userId == userId) {
                this.updateUserState(connectState)
            }
        }
        _deputy?.run {
            if (this.userId == userId) {
                this.updateUserState(connectState)
            }
        }
    }

    /**
     * Unlike join and sync, this calls subscribers while the write lock is still held.
     */
    internal fun onReceivedFlashDuetRoomPlayModeChangedMessage(message: FlashDuetRoomPlayModeChangedMessage) {
        _lock.writeLock().lock()
        try {
            if (_playMode != message.playMode) {
                val preMode = _playMode
                _playMode = message.playMode
                for (subscriber in _subscribers) {
                    subscriber.onPlayModeChanged(preMode, _playMode)
                }
            }
        } finally {
            _lock.writeLock().unlock()
        }
    }

    /**
     * The sender is checked against the anchor first, then the deputy. Only the return value of
     * updateExplosionStatus decides whether subscribers hear about it; a microphone change alone
     * notifies nobody. A null sender is ignored.
     */
    internal fun onReceivedFlashDuetRoomUserSwitchsMessage(message : FlashDuetRoomUserSwitchsMessage) {
        var isUpdate = false
        message.sender?.let { sender ->
            val anchor = _anchor
            if (anchor != null && anchor.userId == sender.userId) {
                isUpdate =  anchor.updateExplosionStatus(message.isExplodeLight)
                anchor.updateMicrophoneStatus(message.isMicEnable)
            } else {
                val deputy = _deputy
                if (deputy != null && deputy.userId == sender.userId) {
                    isUpdate =  deputy.updateExplosionStatus(message.isExplodeLight)
                    deputy.updateMicrophoneStatus(message.isMicEnable)
                }
            }
        }
        if (isUpdate) {
            val explodeLights =  provideBothIsExplodeLight()
            for (subscriber in _subscribers) {
                subscriber.onBothExplodedStatusChanged(explodeLights[0], explodeLights[1])
            }
        }
    }

    internal fun provideTacitBeats(): ArrayList<FlashDuetAccompanyEntity>? {
        return _tacitBeats
    }

    /**
     * Stores the given list reference as is; null clears it.
     */
    internal fun updateTacitBeats(list: ArrayList<FlashDuetAccompanyEntity>?) {
        _tacitBeats = list
    }

    /**
     * Forwarded straight to every subscriber, with no state stored and no room check.
     */
    internal fun onReceivedVipLevelNot(errMsg: String?) {
        for (subscriber in _subscribers) {
            subscriber.onReceivedVipLevelNot(errMsg)
        }
    }

    /**
     * Implemented only by the replay object held in _newSubscriberCallback.
     */
    internal interface NewSubscribeCallback {

        fun onNewSubscriber(subscriber : FlashDuetRoomInformationSubscriber)
    }

    /**
     * Whether the subscription is active depends only on membership in the module's subscriber
     * queue.
     */
    private class FlashDuetRoomInformationSubscription(observer: FlashDuetInformationModule, subscriber: FlashDuetRoomInformationSubscriber?)
        : SubscriptionImpl<FlashDuetInformationModule, FlashDuetRoomInformationSubscriber>(observer, subscriber) {

        /**
         * Uses the queue's contains, which matches by equals.
         */
        override fun isUnsubscribed(observer: FlashDuetInformationModule, subscriber: FlashDuetRoomInformationSubscriber): Boolean {
            return !observer._subscribers.contains(subscriber)
        }

        /**
         * remove deletes only one occurrence, so a subscriber added twice stays registered after
         * one unsubscribe.
         */
        override fun unsubscribe(observer: FlashDuetInformationModule, subscriber: FlashDuetRoomInformationSubscriber) {
            observer._subscribers.remove(subscriber)
        }
    }
}
