/*
 * Turns the server's shark-bite game messages into client state for a voice chat room. That state
 * is a game process, a card-settlement sub-process, a fixed array of seats, the local user's
 * record and a shark model, and each change goes out to its own subscriber queue. Every
 * messageProcess* handler first drops a play id and sequence pair it has already seen. Under _lock
 * it then either catches up to the server state, when the animation window has passed, or posts
 * Runnables to the worker MessageSender to run at the start times the server gave. The
 * changeGameProcessTo* and changeCardSettlementProcessTo* steps pass through watermarks that
 * accept only newer play, sequence or start-time triples, so late or reordered tasks do nothing.
 * init sets up the model module, the sender's handler and the shared SharkBiteConfig consoles
 * before messages are fed in, and release takes them down again.
 */
package com.pelnoren.chunk.game.sharkbite.module

import android.os.Looper
import android.util.SparseBooleanArray
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.currency.audio.VoiceChatRoomGameAudioConsole
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOffSeatUsers
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteStatusEntity
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteAutoStartGameSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameMemberChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameModuleInnerListener
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessCountdownSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfGameDataSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteSelfIdentitySubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteOthersHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSelfHandCardsSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.card.SharkBiteSnatchCardSynSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteGameOverSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.others.SharkBiteOtherProcessSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.sharkbite.SharkBiteModelMessage
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameStartMessage
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameSharkToothSubscriber
import com.pelnoren.chunk.game.sharkbite.module.subscribers.model.SharkBiteGameModelRenderSubscriber
import kotlin.concurrent.withLock
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.ProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePrepareCardMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlayDiagnosticResultMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySnatchResultMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGamePlaySwapMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteRoundEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameExtractToothResultMessage
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameInterruptedMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameOverMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameUserEntity
import android.os.Build
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteLatestCardEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.game.sharkbite.message.SharkBitePlayerOutMessage
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteSnatchSyncMessage
import android.content.Context
import android.content.res.Resources
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.game.sharkbite.track.SharkBiteEventTrackConsole
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference

/**
 * Extends AbsGameModel and overrides its auto-start and voice-recognition hooks. The public
 * messageProcess* entry points share the seat array, the self record and the process watermarks
 * declared below. They post to the worker message sender, whose handler is attached in init, so
 * init has to run first.
 */
class SharkBiteGameModule(debug: Boolean, selfUserId: Int, _listener: SharkBiteGameModuleInnerListener? = null) : AbsGameModel() {
    /**
     * Every use goes through ?. so a null listener quietly drops the system-automate notices, RTC
     * payloads, seat-obsoleted, cleared-runaway and game-started callbacks.
     */
    private val _listener: SharkBiteGameModuleInnerListener? = _listener


    private val _tag = "SharkBiteGameModule" // log tag
    /**
     * Compared with seat users, player entries and card owners to tell whether a change concerns
     * the local user. This routes hand changes to the self or the others subscriber queues and
     * decides whose diagnostics are synced into the model.
     */
    internal val _selfUserId = selfUserId
    /**
     * Set by init and refresh and copied into every process param. The game-over path uses
     * orEmpty() on it, and processSyncModelMatrixToServer returns early while it is null.
     */
    private var _roomId : String? = null
    private var _enterRoomSource: String? = null
    /**
     * Gates auto start. subscribeAutoStartGame queues subscribers only while it is true, and
     * processAutoStartGameSelfPrepareTimeoutChanged and clearAutoStartTime change nothing while it
     * is false.
     */
    private var _isAutoStartGame: Boolean = false
    /**
     * The observer's current subscription to the settlement observable. changeGameProcess
     * unsubscribes it and sets it to null on every accepted process change before it may subscribe
     * again, so at most one subscription is held at a time.
     */
    private var _cardSettlementProcessSubscription: Subscription? = null
    /**
     * Watermark read and written only by isCardSettlementProcessAvailable: the play id, sequence
     * and start time of the last settlement update it accepted.
     */
    private var _lastCardSettlementProcessMessageSeq = -1
    private var _lastCardSettlementProcessPlayId: String? = null
    private var _lastCardSettlementProcessStartTimeMillis = -1L


    /**
     * Watermark kept by isGameProcessAvailable. _lastGameProcessPlayId also serves as the current
     * play identity: snatch sync, player-out and interrupt messages apply only when their play id
     * equals it, and model-matrix sync to the server needs it to be set.
     */
    private var _lastGameProcessMessageSeq = -1
    private var _lastGameProcessPlayId: String? = null
    private var _lastGameProcessStartTimeMillis = -1L
    /**
     * Absolute prepare deadline on the clock of SharkBiteConfig.Time.provideCurrentTimeMillis.
     * When it is above 0 it takes precedence over _autoStartTime in subscribeAutoStartGame and
     * refreshAutoStartTimeCountDown; -1 marks it cleared.
     */
    private var _autoStartGamePrepareTimeout = -1L
    /**
     * Guards the seats, the self record and the card selection across message handlers. It has to
     * be reentrant because nested paths lock it again: for example, innerClearSelectedHandCards is
     * reached through changeGameProcess, updateSeatStatus and updateSelfObsoletedState while a
     * handler already holds it.
     */
    private val _lock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    /**
     * Separate locks cover the processed-message table and the two watermarks, so each
     * check-and-record happens as one step without taking _lock.
     */
    private val _messageProcessedLock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    private val _gameProcessAvailableLock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    private val _cardSettlementProcessAvailableLock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    /**
     * The subscriber lists are LinkedBlockingQueues, whose iterators are weakly consistent, so a
     * subscriber can be added or removed while another thread loops over the queue to notify. Each
     * Subscription class below reports itself unsubscribed once its subscriber is no longer in its
     * queue.
     */
    private val _memberRefreshedSubscribers: LinkedBlockingQueue<SharkBiteGameMemberChangedSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LinkedBlockingQueue<SharkBiteGameMemberChangedSubscriber>() }
    private val _processSubscribers: LinkedBlockingQueue<SharkBiteGameProcessSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LinkedBlockingQueue<SharkBiteGameProcessSubscriber>() }
    private val _processTimeCountdownSubscribers: LinkedBlockingQueue<SharkBiteGameProcessCountdownSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteGameProcessCountdownSubscriber>()
    }
    private val _autoStartGameSubscribers: LinkedBlockingQueue<SharkBiteAutoStartGameSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteAutoStartGameSubscriber>()
    }
    private val _selfIdentitySubscribers: LinkedBlockingQueue<SharkBiteSelfIdentitySubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteSelfIdentitySubscriber>()
    }
    private val _selfGamePlayerDataSubscribers: LinkedBlockingQueue<SharkBiteSelfGameDataSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteSelfGameDataSubscriber>()
    }
    private val _selfHandCardsSubscribers: LinkedBlockingQueue<SharkBiteSelfHandCardsSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteSelfHandCardsSubscriber>()
    }
    private val _othersHandCardsSubscribers: LinkedBlockingQueue<SharkBiteOthersHandCardsSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteOthersHandCardsSubscriber>()
    }
    private val _playIdChangedSubscribers: LinkedBlockingQueue<SharkBiteGamePlayIdChangedSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteGamePlayIdChangedSubscriber>()
    }
    internal val _otherProcessSubscribers: LinkedBlockingQueue<SharkBiteOtherProcessSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteOtherProcessSubscriber>()
    }
    private val _snatchCardSynSubscribers: LinkedBlockingQueue<SharkBiteSnatchCardSynSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteSnatchCardSynSubscriber>()
    }

    internal var _isWaitingEscape: SharkBiteSeatEntity? = null
    internal var _isWaitingEscapeEffectPlaying = false

    /**
     * Fixed seats sized by the six-seat mode and indexed by a zero-based seatIndex. Seat numbers
     * that come from outside are one-based: refreshLockedSeats and the RTC model messages convert
     * with +1 or -1.
     */
    private val _allSeats: Array<SharkBiteSeatEntity> = Array(VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX.seatCount) { index -> SharkBiteSeatEntity(index) }
    /**
     * Carries every delayed Runnable and countdown message. sync, game over and interrupt handling
     * call clear() before moving to waiting, so tasks left over from a finished play cannot run
     * into the next one.
     */
    private val _workerThreadMessageSender: MessageSender by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MessageSender() }
    /**
     * Timestamp of the newest auto-start message that onReceivedAutoStartMessage accepted.
     * Messages with older or equal timestamps are ignored, and the reset to -1 lets any positive
     * timestamp through again.
     */
    private var _lastUpdateTime = -1L

    /**
     * Absolute auto-start time taken from the latest accepted auto-start message; 0 or less means
     * no start is pending.
     */
    private var _autoStartTime: Long = 0
    /**
     * This is an empty hand, used where a hand has no real cards to show.
     */
    private val _emptyHandCards: Array<SharkBiteCard> by lazy(LazyThreadSafetyMode.SYNCHRONIZED, EmptyHandCardsProvider)
    /**
     * This is an empty type filter, so no card type is selectable.
     */
    private val _anyCardUnselectableFilter: Array<String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED, AnyCardUnselectableFilter)
    /**
     * Lists every seat index. Passed to updateSeatHandCards, it marks every changed hand as
     * in-process, so subscribers get appended or removed callbacks instead of a plain sync.
     */
    private val _allSeatInProcessIndices = IntArray(VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX.seatCount) { index -> index }
    /**
     * Empty, so no seat counts as in-process. Hand changes passed with it reach subscribers as
     * onHandCardsSynced, which is how handlers catch up after an animation window has already
     * closed.
     */
    private var _allSeatNotProcessIndices: IntArray = IntArray(0)
    /**
     * Holds the teeth state, tooth selection, flashing and the model matrix; this class forwards
     * to it and reads from it.
     */
    private val _sharkModelModule: SharkModelModule by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SharkModelModule() }
    /**
     * The local user's view: seated flag, seat, obsolete flag, out-player data, raw and effective
     * selectable type filters, and the current card selection with its selecting seat. It starts
     * not seated.
     */
    internal val _selfRecord: SharkBiteGameModuleRecords.SelfStatusRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteGameModuleRecords.SelfStatusRecord(false)
    }
    /**
     * Receives the settlement observable's countdown. changeGameProcess subscribes it again
     * whenever a playing process with this module's observable starts, and tells it it is not
     * initialised otherwise.
     */
    private val _cardSettlementProcessObserver: SettlementProcessObservable.CardSettlementProcessTimeCountdownObserverWithNotInitialed by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteCardSettlementObserver(this)
    }
    /**
     * Holds the current process params and processing seat, the last card, and the time the game
     * left waiting (-1 while waiting).
     */
    private val _gameProcessRecord: SharkBiteGameModuleRecords.GameProcessRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteGameModuleRecords.GameProcessRecord()
    }
    /**
     * State of the settlement sub-process inside a playing process. Each
     * changeCardSettlementProcessTo* method pushes its param here, and updateSeatHandCards passes
     * its current playing and swap params along with hand callbacks.
     */
    private val _cardSettlementProcessObservable: SettlementProcessObservable by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SettlementProcessObservable()
    }
    /**
     * The last snatch-card sync kept for replay. subscribeSnatchCardSync clears it first when its
     * play id differs from the current play.
     */
    private val _snatchCardSynRecord: SharkBiteGameModuleRecords.SnatchCardSynRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteGameModuleRecords.SnatchCardSynRecord()
    }
    private val _gameOverSubscribers: LinkedBlockingQueue<SharkBiteGameOverSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteGameOverSubscriber>()
    }
    /**
     * Maps a play id to the message sequences already handled. isMessageProcessed fills it, and
     * changeGameProcess drops a play's entry when the process returns to waiting.
     */
    private val _processedMessages: HashMap<String, SparseBooleanArray> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        HashMap<String, SparseBooleanArray>()
    }

    /**
     * Order matters. The model module gets the looper first; then the waiting process or the saved
     * pose is set and the seats and locks are filled from the room. Only after that do the worker
     * sender get its handler and the shared audio and event-track consoles get installed. Those
     * consoles live on SharkBiteConfig, so release() is what clears them.
     */
    fun init(looper: Looper?, audioConsole: VoiceChatRoomConsole.AudioConsole, roomId: String, enterRoomSource: String?, isAutoStartGame: Boolean, members: Array<VoiceChatRoomMemberEntity>, lockedSeatNumbers: IntArray, room: VoiceChatRoomEntity?, preparingUsers: IntArray?) {
        var sharkBiteStatus: SharkBiteStatusEntity? = null
        var runawayUsers: Array<SharkBiteOffSeatUsers>? = null
        var autoStartTime = 0L
        var prepareTimeout = 0L

        // With a null room, status and runaway users stay null and the auto-start time and prepare
        // timeout stay 0.
        room?.apply {
            sharkBiteStatus = this.sharkBiteStatus
            runawayUsers = sharkBiteStatus?.offSeatPlayers
            autoStartTime = this.autoStartTime
            prepareTimeout = this.prepareTimeout
        }
        this._roomId = roomId
        this._enterRoomSource = enterRoomSource
        this._isAutoStartGame = isAutoStartGame
        this._autoStartGamePrepareTimeout = prepareTimeout
        this._sharkModelModule.init(looper)
        val lastMessage = room?.lastMessage
        val modelMatrix = sharkBiteStatus?.modelMatrix ?: SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
        // No last message means no game stream is running, so the module moves to waiting with
        // play id "none", sequence 0 and start -1. With a last message, only the saved model pose
        // is restored and later messages rebuild the process.
        if (lastMessage.isNullOrEmpty()) {
            // 初始化等待
            changeGameProcessToWaiting(roomId, "none", 0, -1L, modelMatrix)
        } else {
            _sharkModelModule.updateModelMatrix(modelMatrix, true)
        }
        // Reason -1 marks a refresh that did not come from a member event. Runaway users from the
        // saved status are put back on their seats after the members.
        refreshMembers(-1, members, null, runawayUsers, preparingUsers)
        refreshLockedSeats(lockedSeatNumbers)
        // Uses the given looper, or the main looper when it is null, for the handler that runs
        // countdown messages and posted tasks.
        _workerThreadMessageSender.initial(SharkBiteGameProcessTimeCountdownHandler(this, looper ?: Looper.getMainLooper()))
        SharkBiteConfig.audioConsole = VoiceChatRoomGameAudioConsole(audioConsole, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite)
        SharkBiteConfig.eventTrackConsole = EventTrackConsoleImpl(this)
        // Prepares the pool that rtcMessageModel returns messages to through recycle; release()
        // tears the pool down.
        SharkBiteModelMessage.initRecyclerPool()
    }

    /**
     * 刷新已锁定的座位
     */
    fun refreshLockedSeats(lockedSeatNumbers: IntArray) {
        // Lock numbers are one-based: with [3], only the seat whose seatIndex is 2 is locked.
        // Every seat is recomputed, so an empty array unlocks them all.
        this._lock.lock()
        try {
            _allSeats.forEach { seat ->
                var acTurallLockState = false
                for (lockedSeatNumber in lockedSeatNumbers) {
                    if (seat.seatIndex + 1 == lockedSeatNumber) {
                        acTurallLockState = true
                        break
                    }
                }
                seat.updateLockStatus(acTurallLockState)
            }
        } finally {
            this._lock.unlock()
        }
    }

    fun refresh(roomId: String, enterRoomSource: String?, isAutoStartGame: Boolean, members: Array<VoiceChatRoomMemberEntity>, runawayUsers: Array<SharkBiteOffSeatUsers?>?, lockedSeatNumbers: IntArray) {
        this._roomId = roomId
        this._enterRoomSource = enterRoomSource
        this._isAutoStartGame = isAutoStartGame
    }


    /**
     * Subscription state comes from queue membership: unsubscribe removes the subscriber, and
     * isUnsubscribed is true once it is gone. The null/null instances returned for a null
     * subscriber are handled by SubscriptionImpl.
     */
    private class GameProcessSubscription(o: SharkBiteGameModule?, s: SharkBiteGameProcessSubscriber?) :
        SubscriptionImpl<SharkBiteGameModule, SharkBiteGameProcessSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber): Boolean {
            return !observer._processSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessSubscriber) {
            observer._processSubscribers.remove(subscriber)
        }
    }

    /**
     * Same membership pattern, for the game-over queue.
     */
    private class SharkBiteGameOverSubscription(o: SharkBiteGameModule?, s: SharkBiteGameOverSubscriber?) :
        SubscriptionImpl<SharkBiteGameModule, SharkBiteGameOverSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber): Boolean {
            return !observer._gameOverSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameOverSubscriber) {
            observer._gameOverSubscribers.remove(subscriber)
        }
    }

    /**
     * Applies a room snapshot in three steps. It returns to waiting when the message stream has
     * ended, passes on the prepare timeout, and, while a game is running, puts off-seat players
     * back on empty seats.
     */
    fun sync(sync: VoiceChatRoomEntity) {
        val lastMessage = sync.lastMessage
        if (lastMessage == null || lastMessage.isEmpty()) {
            // 游戏状态从任意状态切换到等待或预备状态都意味着消息流已经终结,这里可以清理残留的消息数据
            _workerThreadMessageSender.clear()

            // Repeated snapshots while waiting are dropped by isGameProcessAvailable. With the
            // watermark at ("none", 0, -1), the same triple has neither a higher sequence nor a
            // later start, so subscribers are not told a second time.
            changeGameProcessToWaiting(
                roomId = sync.roomId,
                playId = "none",
                msgSeq = 0,
                startTimeMillis = -1,
                modelMatrix = sync.sharkBiteStatus?.modelMatrix ?: SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
            )
        }

        // Called for every snapshot; it changes nothing unless auto start is on and the timeout
        // differs from the stored one.
        processAutoStartGameSelfPrepareTimeoutChanged(sync.prepareTimeout)

        /*
            检测离座玩家并回填到座位上,同时更新自己的座位信息。
         */
        var isSeatsChanged = false
        val sgbStatus = sync.sharkBiteStatus
        val offSeatPlayers = sgbStatus?.offSeatPlayers
        // Local copies let the loop under _lock work out the new self state, which
        // updateSelfStatus applies and announces after the lock is released.
        var status_isInSeat = _selfRecord.isInSeat
        var status_seat = _selfRecord.seat
        _lock.withLock {
            // Backfill happens only while the process is not waiting and the server lists off-seat
            // players. An occupied seat is never overwritten here.
            if (!SharkBiteConfig.GameProcess.isWaiting(_gameProcessRecord.processParams.gameProcess) && offSeatPlayers?.isNotEmpty() == true) {
                for (sgbPlayer in offSeatPlayers) {
                    val user = sgbPlayer.member
                    user?.let { user1 ->
                        val userSeatIndex = user1.seatIndex
                        for (seat in _allSeats) {
                            if (seat.seatIndex == userSeatIndex) {
                                if (seat.user == null) {
                                    seat.updateUser(user1)

                                    // Runaway players get seat user state 1 and the rest get 2,
                                    // the same mapping refreshMembers uses for off-seat players.
                                    if (sgbPlayer.isRunaway) {
                                        seat.updateSeatUserState(1)
                                    } else {
                                        seat.updateSeatUserState(2)
                                    }
                                    seat.updateSeatUserLeavedState(true)
                                    // A local user among them counts as not seated but keeps this
                                    // seat as their seat.
                                    if (user1.userId == _selfUserId) {
                                        status_isInSeat = false
                                        status_seat = seat
                                    }
                                    isSeatsChanged = true
                                }
                                // The search stops at the first seat with a matching index,
                                // whether or not it was filled.
                                break
                            }
                        }
                    }
                }
            }
        }

        // Member listeners are told once, with reason -1, and only when at least one seat was
        // backfilled.
        if (isSeatsChanged) {
            updateSelfStatus(status_isInSeat, status_seat)
            for (subscriber in _memberRefreshedSubscribers) {
                subscriber.onSeatsMemberChanged(_allSeats, -1)
            }
        }
    }

    /**
     * Tears down the model module, the worker sender with its pending work, the auto-start timing,
     * then the shared consoles, the pool and the settlement observable. Subscribers and seats are
     * kept.
     */
    fun release() {
        _sharkModelModule.release()
        _workerThreadMessageSender.release(true)
        _enterRoomSource = null
        _isAutoStartGame = false
        _autoStartTime = -1
        _lastUpdateTime = -1
        // The static is set to null before release() runs on the captured console, so
        // SharkBiteConfig no longer refers to it while it shuts down.
        SharkBiteConfig.audioConsole?.let {
            SharkBiteConfig.audioConsole = null
            it.release()
        }
        SharkBiteConfig.eventTrackConsole = null
        SharkBiteModelMessage.releaseRecyclerPool()
        _cardSettlementProcessObservable.release()
    }
    /*
===================================================================
>*************************** 对外提供订阅 Start
===================================================================
     */
    fun subscribePlayIdChanged(s: SharkBiteGamePlayIdChangedSubscriber?): Subscription {
        // Replays the current play id with null as the previous one, so the subscriber starts in
        // step. A null subscriber gets a detached subscription with nothing registered.
        s?.let {
            it.onGamePlayIdChanged(null, _gameProcessRecord.processParams.playId)
            _playIdChangedSubscribers.offer(it)
            return PlayIdChangedSubscription(this, it)
        }

        return PlayIdChangedSubscription(null, null)
    }

    /**
     * The first replay uses reason 0, which differs from the -1 that snapshot refreshes use.
     */
    fun subscribeMemberChanged(s: SharkBiteGameMemberChangedSubscriber?): Subscription {
        s?.let {
            it.onSeatsMemberChanged(_allSeats, 0)
            _memberRefreshedSubscribers.offer(it)
            return MemberRefreshedSubscription(this, it)
        }
        return MemberRefreshedSubscription(null, null)
    }

    /**
     * Subscribers are queued only while auto start is on; otherwise the returned subscription
     * already reports itself unsubscribed. The replay prefers the prepare deadline: a deadline
     * 10,000 ms ahead gives 10000, a passed deadline gives 0, and no deadline or start time gives
     * -1.
     */
    fun subscribeAutoStartGame(s: SharkBiteAutoStartGameSubscriber?): Subscription {
        s?.let {
            //订阅时将订阅前的更新广播一次
            if (_isAutoStartGame) {
                val prepareTimeout = _autoStartGamePrepareTimeout
                val nowMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
                if (prepareTimeout > 0) {
                    val prepareTimeHold = prepareTimeout - nowMillis
                    it.onAutoStartTimeCountdown(prepareTimeHold.coerceAtLeast(0))
                } else if (_autoStartTime > 0) {
                    val countdown = _autoStartTime - nowMillis
                    it.onAutoStartTimeCountdown(countdown.coerceAtLeast(0))
                } else {
                    it.onAutoStartTimeCountdown(-1)
                }
                _autoStartGameSubscribers.offer(it)
            }
            return AutoStartGameSubscription(this, it)
        }
        return AutoStartGameSubscription(null, null)
    }

    /**
     * Replays the current process with isInProcess false, together with the current processing
     * seat.
     */
    fun subscribeGameProcess(s: SharkBiteGameProcessSubscriber?): Subscription {
        s?.let {
            val processParams = _gameProcessRecord.processParams
            it.onGameProcessChanged(false, processParams.gameProcess, processParams, _gameProcessRecord.curProcessSeat)
            _processSubscribers.offer(it)
            return GameProcessSubscription(this, it)
        }
        return GameProcessSubscription(null, null)
    }

    /**
     * The replayed countdown is clamped to at least -1. With an unset finish time of -1 and a
     * current time in the trillions, the difference is hugely negative and arrives as -1.
     */
    fun subscribeGameProcessTimeCountdown(s: SharkBiteGameProcessCountdownSubscriber?): Subscription {
        s?.let {
            _processTimeCountdownSubscribers.offer(it)
            val processParams = _gameProcessRecord.processParams
            it.onGameProcessTimeCountdownChanged(
                processParams.gameProcess,
                processParams,
                _gameProcessRecord.curProcessSeat,
                (processParams.finishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(-1),
                processParams.processRemainMaxTimeMillis
            )

            return GameProcessTimeCountdownSubscription(this, it)
        }

        return GameProcessTimeCountdownSubscription(null, null)
    }

    /**
     * No replay: other-process events are only passed on from now on.
     */
    fun subscribeOtherProcess(s: SharkBiteOtherProcessSubscriber?): Subscription {
        s?.let {
            _otherProcessSubscribers.offer(it)
            return OtherProcessSubscription(this, it)
        }

        return OtherProcessSubscription(null, null)
    }

    /**
     * Replays the seated state and seat first, then the obsolete flag, the same order in which
     * updateSelfStatus notifies.
     */
    fun subscribeSelfIdentityStatus(s: SharkBiteSelfIdentitySubscriber?): Subscription {
        s?.let {
            //初始化同步
            it.onSelfIdentifyChanged(_selfRecord.isInSeat, _selfRecord.seat)
            it.onSelfObsolescenceChanged(_selfRecord.isObsoleted)

            _selfIdentitySubscribers.offer(it)
            return SelfIdentityStatusSubscription(this, it)
        }

        return SelfIdentityStatusSubscription(null, null)
    }

    /**
     * Replays the last stored out-player data, which may be null.
     */
    fun subscribeSelfGameData(s: SharkBiteSelfGameDataSubscriber?): Subscription {
        s?.let {
            it.onSelfOutPlayerDataChanged(_selfRecord.userOutedPlayerEntity)
            _selfGamePlayerDataSubscribers.offer(it)
            return SelfGameDataSubscription(this, it)
        }

        return SelfGameDataSubscription(null, null)
    }

    /**
     * Replay order: selectable filter, then the hand (empty when not seated), then the current
     * selection and selecting seat.
     */
    fun subscribeSelfHandCards(s: SharkBiteSelfHandCardsSubscriber?): Subscription {
        s?.let {
            val processParams = _gameProcessRecord.processParams
            it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
            it.onHandCardsSynced(processParams.gameProcess, _selfRecord.seat?.cards ?:_emptyHandCards)
            it.onSelfSelectedCardsChanged(processParams.gameProcess,processParams, _selfRecord.seat?.cards ?:_emptyHandCards,
                _selfRecord.selectingCards?.toTypedArray(), _selfRecord.selectingSeat)

            _selfHandCardsSubscribers.offer(it)
            return SelfHandCardsSubscription(this, it)
        }

        return SelfHandCardsSubscription(null, null)
    }

    /**
     * Replays the hand of every seat, the local user's seat included.
     */
    fun subscribeOthersHandCards(s: SharkBiteOthersHandCardsSubscriber?): Subscription {
        s?.let {
            val processParams = _gameProcessRecord.processParams
            _allSeats.forEach { seat ->
                it.onHandCardsSynced(processParams.gameProcess, seat, seat.cards)
            }

            _othersHandCardsSubscribers.offer(it)
            return OthersHandCardsSubscription(this, it)
        }

        return OthersHandCardsSubscription(null, null)
    }

    fun subscribeSharkTooth(s: SharkBiteGameSharkToothSubscriber?): Subscription {
        return _sharkModelModule.subscribe(s)
    }

    fun subscribeSharkModelRender(s: SharkBiteGameModelRenderSubscriber?): Subscription {
        return _sharkModelModule.subscribeModelRender(s)
    }

    /**
     * A record left from another play is cleared before the replay, so a new subscriber does not
     * act on stale snatch info.
     */
    fun subscribeSnatchCardSync(s: SharkBiteSnatchCardSynSubscriber?): Subscription {
        s?.let {
            if (_snatchCardSynRecord.playId != _lastGameProcessPlayId) {
                _snatchCardSynRecord.clear() // 记录不属于当前局时清空
            }
            it.onReceivedSnatchCardSynInfo(_snatchCardSynRecord.lastUpdateTime, _snatchCardSynRecord.snatchCardId, _snatchCardSynRecord.selectedCardId)
            _snatchCardSynSubscribers.offer(it)

            return SharkBiteSnatchCardSynSubscription(this, it)
        }

        return SharkBiteSnatchCardSynSubscription(null, null)
    }

    /**
     * No replay: only later game-over events reach the subscriber.
     */
    fun subscribeGameOver(s: SharkBiteGameOverSubscriber?): Subscription {
        s?.let {
            _gameOverSubscribers.offer(it)
            return SharkBiteGameOverSubscription(this, it)
        }

        return SharkBiteGameOverSubscription(null, null)
    }
/*
===================================================================
>********************************* 对外提供订阅 End
===================================================================
 */
    //处理游戏开始消息
    fun messageProcessGameStart(messageGameStart: SharkBiteGameStartMessage) {
        // Drops a message with no base entity or an empty play id. isMessageProcessed marks the
        // sequence as seen the first time, so a second delivery of the same message returns at
        // that check.
        val gameBaseEntity = messageGameStart.gameBaseEntity ?: return

        var consumedPlayId = gameBaseEntity.playId
        if (consumedPlayId != null && consumedPlayId.isNotEmpty()) {
            if (isMessageProcessed(consumedPlayId, gameBaseEntity.msgSeq)) {
                return
            }

            _lock.withLock {
                // Scheduling runs under _lock, so its seat and record reads stay consistent with
                // other handlers.
                changeGameProcessToStarting(messageGameStart.sendTime, gameBaseEntity, messageGameStart.gameStartAnimation, messageGameStart.initCardTime)
            }
        }
    }

    /**
     * 切换到开局阶段：开局动画、发牌动画和手牌刷新
     */
    private fun changeGameProcessToStarting(msgSendTime: Long, gameBase: SharkBiteGameBaseEntity?,
            starting: SharkBiteAnimationEntity?, initCard: SharkBiteAnimationEntity?) {
        // All three entities are required. The init-card end time is used as the start time for
        // the game-process watermark, so a later-timed update for the same play and sequence
        // blocks this one.
        if (gameBase != null && starting != null && initCard != null) {
            if (isGameProcessAvailable(gameBase.playId, gameBase.msgSeq, initCard.endTime)) {
                val initCardStartTime = initCard.startTime
                val currentTime: Long = SharkBiteConfig.Time.provideCurrentTimeMillis()
                val teeth = gameBase.teeth
                if (teeth != null) {
                    // The teeth are reset before any scheduled step, so the phases that follow
                    // show the new play's teeth.
                    _sharkModelModule.resetTeeth(teeth)
                } else {
                    LogUtil.e(_tag,
                            "changeGameProcessToStarting \u9ca8\u9c7c\u6a21\u578b\u4fe1\u606f\u5f02\u5e38: teethEntity null")
                }
                val startingStartTime = starting.startTime
                val startingEndTime = starting.endTime
                // The starting phase (process code 2) is scheduled only if it has not ended yet,
                // at its start time or at once. Example: a start 200 ms ahead and an end 2,200 ms
                // ahead give a 200 ms delay and a phase length of 2,000 in the param.
                if (0L.coerceAtLeast(startingEndTime - currentTime) > 0L) {
                    // Uses the invalid user id as the round seat and pipeline 0, because no player
                    // is acting yet.
                    val startingParam = SharkBiteProcessParam(_roomId, gameBase.playId,
                            SharkBiteConfig.User.provideInvalidUserId(), 2, 0, startingStartTime, startingEndTime,
                            startingEndTime - startingStartTime, null)
                    startingParam.startingParam = ProcessParams.StartingProcessParam(startingStartTime, startingEndTime)
                    _workerThreadMessageSender.postDelayed(Runnable {
                        changeGameProcess(true, startingParam, gameBase.players, null,
                                gameBase.latestCard, isRoundStarting = false)
                    }, 0L.coerceAtLeast(startingStartTime - currentTime))
                }
                val initCardEndTime = initCard.endTime
                val initCardRemainTime = 0L.coerceAtLeast(initCardEndTime - currentTime)
                val initCardParam = SharkBiteProcessParam(_roomId, gameBase.playId,
                        SharkBiteConfig.User.provideInvalidUserId(), 3, 0, initCardStartTime, initCardEndTime,
                        initCardEndTime - initCardStartTime, null)
                initCardParam.initCardParam = ProcessParams.InitCardProcessParam(initCardStartTime, initCardEndTime)
                // With more than 500 ms of the deal left, the init-card phase is posted at its
                // start (delay clamped to 0). Otherwise it is applied at once with isInProcess
                // false. Example: with 300 ms left it is applied immediately as a catch-up.
                if (initCardRemainTime > 500L) {
                    _workerThreadMessageSender.postDelayed(Runnable {
                        changeGameProcess(true, initCardParam, gameBase.players, null,
                                gameBase.latestCard, isRoundStarting = false)
                    }, 0L.coerceAtLeast(initCardStartTime - currentTime))
                } else {
                    changeGameProcess(false, initCardParam, gameBase.players, null, gameBase.latestCard,
                            isRoundStarting = false)
                }
                // 发牌动画进行到一半时刷新手牌
                _workerThreadMessageSender.postDelayed(Runnable {
                    // Every seat is passed as in-process, so dealt cards reach subscribers as
                    // appended cards. The empty type filter makes nothing selectable until a round
                    // sets playable types. The delay is half of getRemainTime() past the init-card
                    // start, relative to now, and never negative.
                    updateSeatHandCards(3, gameBase.players, _allSeatInProcessIndices)
                    updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.DEAL_CARD, false)
                }, 0L.coerceAtLeast(initCard.getRemainTime() / 2 + initCard.startTime - currentTime))
            } else {
                LogUtil.e(_tag, "changeGameProcessToStarting unavailable: sendTime:$msgSendTime")
            }
        } else {
            LogUtil.e(_tag, "changeGameProcessToStarting param null: $gameBase, $starting, $initCard")
        }
    }

    /**
     * 处理一轮游戏开始消息
     */
    fun messageProcessPrepareCard(message: SharkBiteGamePrepareCardMessage) {
        // Handles the start of a player's turn. A message without a base entity or a round is
        // dropped.
        val gameBaseEntity = message.gameBaseEntity
        if (gameBaseEntity == null) {
            return
        }
        val round = gameBaseEntity.round
        if (round == null) {
            return
        }
        val playId = gameBaseEntity.playId
        // Empty or already-seen play id and sequence pairs are ignored. The round seat and the
        // action time must resolve, or the handler throws after the sequence has already been
        // marked as seen.
        if (!playId.isNullOrEmpty() && !isMessageProcessed(playId, gameBaseEntity.msgSeq)) {
            val playingSeat = findSeatWithSeatIndex(round.seatIndex)
                ?: throw IllegalStateException("received prepare card msg, but could not find round user.")
            val playingTime = message.playerActionTime ?:
                throw IllegalStateException("received prepare card msg, but has empty player action time.")
            _lock.withLock {
                val currentTime: Long = SharkBiteConfig.Time.provideCurrentTimeMillis()
                val playCardStartTime = playingTime.startTime
                // The action window has already closed. No animation is replayed: the model and
                // hands are caught up, and only a local user on the round seat gets the message's
                // playable types.
                if (playingTime.endTime < currentTime) {
                    syncSharkModelState(gameBaseEntity, null)
                    updateSeatHandCards(5, gameBaseEntity.players, _allSeatNotProcessIndices)
                    val seat = _selfRecord.seat
                    updateSelfSelectableTypeFilters(if (seat != null && round.seatIndex == seat.seatIndex)
                        message.playCardTypes else _anyCardUnselectableFilter)
                } else {
                    // Built now but run at the turn start. It checks the round-start animation
                    // against the time the message arrived, not the time it runs. For the local
                    // turn player it clears the selection and plays the turn sound before the
                    // playing process and the waiting settlement are set.
                    val dispatchCardTask = Runnable {
                        val roundStartAnimation = message.roundStartAnimation
                        if (roundStartAnimation != null && roundStartAnimation.endTime >= currentTime) {
                            val user = playingSeat.user
                            if (user != null && user.userId == _selfUserId) {
                                clearSelectedHandCards()
                                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.YOUR_TURN, false)
                            }
                            _otherProcessSubscribers.forEach {
                                it.onRoundStart(playingSeat, roundStartAnimation.startTime, roundStartAnimation.endTime)
                            }
                        }
                        changeGameProcessToPlaying(gameBaseEntity, round, playCardStartTime, playingSeat,
                                message.roundStartAnimation != null)
                        changeCardSettlementProcessToWaitingPlayCardOrExtractTooth(gameBaseEntity, round, playingTime,
                                playingSeat, message.extractToothNum, message.playCardTypes,
                                message.guideToothPosition, message.guideLocation,
                                message.roundStartAnimation != null)
                    }
                    var goingToDispatchCard = false
                    val delayTime: Long = playCardStartTime - currentTime
                    // When the turn is still ahead, the animations that lead into it are replayed
                    // first: the latest card, optionally preceded by a never card, or, when there
                    // is no card animation, a shark bite.
                    if (delayTime > 0) {
                        _workerThreadMessageSender.postDelayed(dispatchCardTask, delayTime)
                        val cardAnimation = message.cardAnimation
                        // A card animation requires the latest card to resolve to both a card and
                        // a seat; otherwise the message is rejected with an exception.
                        if (cardAnimation != null) {
                            var playedCard: SharkBiteCard? = null
                            var playedSeat: SharkBiteSeatEntity? = null
                            var targetSeat: SharkBiteSeatEntity? = null
                            val latestCard = gameBaseEntity.latestCard
                            if (latestCard != null) {
                                val entity = latestCard.card
                                if (entity != null) {
                                    playedCard = SharkBiteCard.buildCard(entity.cardId, entity.cardType)
                                }
                                playedSeat = findSeatWithSeatIndex(latestCard.seatIndex)
                                targetSeat = findSeatWithSeatIndex(latestCard.targetSeatIndex)
                            }
                            if (playedCard == null || playedSeat == null) {
                                throw IllegalStateException("received prepare card msg, there has card animation param, but could not find played seat or played card!")
                            }
                            // The never card is shown first, as played by the target seat onto the
                            // played seat, which reverses the seats of the main card.
                            var neverCard: SharkBiteCard? = null
                            val neverCardAnimation = message.neverCardAnimation
                            if (neverCardAnimation != null) {
                                val neverCardId = message.neverCardId
                                if (neverCardId != null) {
                                    neverCard = SharkBiteCard.buildCard(neverCardId, "never")
                                }
                                if (targetSeat == null || neverCard == null) {
                                    throw IllegalStateException("received prepare card msg, there has never card animation param, but could not find target seat or never card!")
                                }
                                val startTime = neverCardAnimation.startTime
                                // Each delayed step checks again that the process is still the
                                // same room, play and playing seat, so steps left over after the
                                // process has moved on do nothing.
                                if (currentTime < neverCardAnimation.endTime) {
                                    val neverTask = Runnable {
                                        val processParams = _gameProcessRecord.processParams
                                        val playingParam = processParams.playingParam
                                        if (processParams.isSamePlayRound(message.getRoomId(), gameBaseEntity.playId) && playingParam != null && playingParam.playingSeat.seatIndex == playedSeat.seatIndex) {
                                            changeCardSettlementProcessToPlayingCard(gameBaseEntity, round, neverCardAnimation,
                                                neverCard!!, targetSeat, playedSeat, null, null)
                                        }
                                    }
                                    val delayInMsTime: Long = startTime - currentTime
                                    // If the never-card animation has already started, it runs now
                                    // and the main card is not scheduled; the same happens if it
                                    // has already ended. If it is still ahead, both are posted,
                                    // and the settlement watermark orders them by start time.
                                    if (delayInMsTime <= 0) {
                                        neverTask.run()
                                    } else {
                                        _workerThreadMessageSender.postDelayed(neverTask, delayInMsTime)
                                        goingToDispatchCard = true
                                    }
                                }
                            } else {
                                goingToDispatchCard = true
                            }
                            if (goingToDispatchCard) {
                                val startTime = cardAnimation.startTime
                                if (currentTime < cardAnimation.endTime) {
                                    val playCardTask = Runnable {
                                        val processParams = _gameProcessRecord.processParams
                                        val playingParam = processParams.playingParam
                                        if (processParams.isSamePlayRound(message.getRoomId(), gameBaseEntity.playId) && playingParam != null && playingParam.playingSeat.seatIndex == playedSeat.seatIndex) {
                                            // With a never card in play, the target seat's hand is
                                            // left out of this step's sync.
                                            if (neverCard != null && targetSeat != null) {
                                                changeCardSettlementProcessToPlayingCard(gameBaseEntity, round, cardAnimation, playedCard, playedSeat,
                                                    targetSeat, intArrayOf(targetSeat.seatIndex), null)
                                            } else {
                                                changeCardSettlementProcessToPlayingCard(gameBaseEntity, round, cardAnimation, playedCard, playedSeat,
                                                    targetSeat, null, null)
                                            }
                                        }
                                    }
                                    val delayInMsTime: Long = startTime - currentTime
                                    if (delayInMsTime > 0) {
                                        _workerThreadMessageSender.postDelayed(playCardTask, delayInMsTime)
                                    } else {
                                        playCardTask.run()
                                    }
                                }
                            }
                        } else {
                            val bittenAnimation = message.bittenAnimation
                            val outedPlayer = message.outedPlayer
                            // A bite needs the outed player and their seat. The step checks that
                            // the playing seat is the bitten one, stores the out data, runs the
                            // bitten settlement, and closes the mouth with a flag saying whether
                            // the local user was bitten.
                            if (bittenAnimation != null) {
                                if (outedPlayer == null) {
                                    throw IllegalStateException("received prepare card msg, there has shark bitten animation param, but has empty outed player!")
                                }
                                val bittenSeat = findSeatWithSeatIndex(outedPlayer.seatIndex)
                                    ?: throw IllegalStateException("received prepare card msg, there has shark bitten animation param, but could not find obsoleted seat!")
                                val startTime = bittenAnimation.startTime
                                if (currentTime < bittenAnimation.endTime) {
                                    val sharkBittenTask = Runnable {
                                        val processParams = _gameProcessRecord.processParams
                                        val playingParam = processParams.playingParam
                                        if (processParams.isSamePlayRound(message.getRoomId(), gameBaseEntity.playId) && playingParam != null && playingParam.playingSeat.seatIndex == bittenSeat.seatIndex) {
                                            updateSelfOutPlayerData(outedPlayer)
                                            changeCardSettlementProcessToSharkBitten(
                                                    gameBaseEntity,
                                                    round,
                                                    bittenAnimation,
                                                    bittenSeat,
                                                    outedPlayer
                                            )
                                            val sharkModelModule = _sharkModelModule
                                            val seat = _selfRecord.seat
                                            sharkModelModule.closeSharkMouth(
                                                    outedPlayer,
                                                    seat != null && outedPlayer.seatIndex == seat.seatIndex)
                                        }
                                    }
                                    val delayInMsTime: Long = startTime - currentTime
                                    if (delayInMsTime > 0) {
                                        _workerThreadMessageSender.postDelayed(sharkBittenTask, delayInMsTime)
                                    } else {
                                        sharkBittenTask.run()
                                    }
                                }
                            } else if (outedPlayer != null) {
                                updateSelfOutPlayerData(outedPlayer, true)
                            }
                        }
                    } else {
                        // The turn has already started: the dispatch runs at once and any outed
                        // player is recorded.
                        dispatchCardTask.run()
                        val outedPlayer = message.outedPlayer
                        if (outedPlayer != null) {
                            updateSelfOutPlayerData(outedPlayer, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the select-tooth turn. It follows the prepare-card pattern: drop duplicates, resolve
     * the round seat and the select-tooth window, then catch up if the window has passed or
     * schedule the playing and diagnostic settlement steps at its start.
     */
    fun messageProcessDiagnosticCard(message: SharkBiteGamePlayDiagnosticMessage){
        val gameBase = message.gameBaseEntity ?: return
        val round = gameBase.round ?: return
        val playId = gameBase.playId
        if(playId.isNullOrEmpty() || isMessageProcessed(playId, gameBase.msgSeq)){
            return
        }
        //触发玩家座位号
        val seat = findSeatWithSeatIndex(round.seatIndex)
                ?: throw IllegalStateException("received diagnostic teeth msg, but could not find round user.")
        val diagnosticTime = message.selectToothTime
                ?: throw IllegalStateException("received diagnostic teeth msg, but could not find diagnostic teeth time.")
        _lock.withLock {
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val gameStartPlayTimeMillis: Long = diagnosticTime.startTime
            if(currentTimeMillis >= diagnosticTime.endTime){
                //无需处理诊断阶段，直接同状态服务器结果
                syncSharkModelState(gameBase, null)
                updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
            }else{
                val sayRunnable = Runnable {
                    changeGameProcessToPlaying(gameBase, round, gameStartPlayTimeMillis, seat, false)
                    changeCardSettlementProcessToDiagnosticTooth(gameBase, round, diagnosticTime, seat, message.selectToothNum)
                }
                val delayTimeMillis: Long = gameStartPlayTimeMillis - currentTimeMillis
                // While the phase is still ahead, the card animation that triggered it must be
                // present with its seat and card. That animation is replayed first unless it has
                // already ended, in which case only the hands are caught up.
                if(delayTimeMillis > 0){
                    _workerThreadMessageSender.postDelayed(sayRunnable, delayTimeMillis)
                    //需要播放牌动画
                    val cardAnimation = message.cardAnimation
                    //下牌的人
                    var seatOfPlayedCard: SharkBiteSeatEntity? = null
                    //要打出的牌
                    var playedCard: SharkBiteCard? = null
                    val latestCard = gameBase.latestCard
                    latestCard?.let {
                        val cardEntity = it.card
                        if(cardEntity != null){
                            playedCard = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType)
                        }
                        seatOfPlayedCard = findSeatWithSeatIndex(it.seatIndex)
                    }
                    //必须具有时间、下牌的人员和所下的牌(牌面)
                    if(cardAnimation == null
                            || seatOfPlayedCard == null
                            || playedCard == null){
                        throw IllegalStateException("received diagnostic teeth msg, but could not find played card time or played seat or played card!")
                    }
                    val startTime: Long = cardAnimation!!.startTime
                    if (currentTimeMillis >= cardAnimation!!.endTime) {
                        //已经过了打牌阶段
                        updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
                    } else {
                        val card = playedCard!!
                        val seat2 = seatOfPlayedCard!!
                        val playCardRunnable = Runnable {
                            // The playing process names the round seat while the card belongs to
                            // seat2, so the card is shown during the diagnosing player's turn.
                            changeGameProcessToPlaying(gameBase, round, startTime, seat, false)
                            changeCardSettlementProcessToPlayingCard(gameBase, round, cardAnimation, card, seat2, null, null, null)
                        }
                        val playCardDelayMillis = startTime - currentTimeMillis
                        if (playCardDelayMillis > 0) {
                            _workerThreadMessageSender.postDelayed(playCardRunnable, playCardDelayMillis)
                        } else {
                            playCardRunnable.run()
                        }
                    }
                }else{
                    sayRunnable.run()
                }
            }

        }
    }

    /**
     * Gathers the diagnostic entries the server chose, tells the listener about system automation,
     * and then either catches up or schedules the result step.
     */
    fun messageProcessDiagnosticCardResult(message: SharkBiteGamePlayDiagnosticResultMessage, sync: Boolean){
        val gameBase = message.gameBaseEntity ?: return
        val round = gameBase.round ?: return
        val playId = gameBase.playId
        if(playId.isNullOrEmpty() || isMessageProcessed(playId, gameBase.msgSeq)){
            return
        }
        //触发玩家座位号
        val seat = findSeatWithSeatIndex(round.seatIndex)
                ?: throw IllegalStateException("received diagnostic teeth result msg, but could not find round user.")
        val diagnosticTimeResult = message.resultAnimation
                ?: throw IllegalStateException("received diagnostic teeth result msg, but could not find diagnostic teeth time.")
        val positions = message.positions
        val diagnoses:MutableList<SharkBiteDiagnosticEntity> = mutableListOf()
        val players = gameBase.players
        // For each server position, takes the first matching entry from the round seat's own
        // diagnostics, in server order. Example: positions [4, 9] against entries at 9, 2 and 4
        // give [4, 9]. Positions with no entry are skipped, and an empty result throws.
        if(!players.isNullOrEmpty()){
            var diagnosticsOfSeat: Array<SharkBiteDiagnosticEntity>? = null
            for(player in players){
                val seatIndex = player.seatIndex
                if(seatIndex == seat.seatIndex){
                    diagnosticsOfSeat = player.diagnostics
                    break
                }
            }
            if(!diagnosticsOfSeat.isNullOrEmpty() && positions != null && positions.isNotEmpty()){
                for(position in positions){
                    //服务器返回position，则在备选牙齿中获取牙齿
                    for(index in diagnosticsOfSeat.indices){
                        val diagnostic = diagnosticsOfSeat[index]
                        if(diagnostic.position == position){
                            diagnoses.add(diagnostic)
                            break
                        }
                    }
                }
            }
        }
        if(diagnoses.isEmpty()){
            throw IllegalStateException("received diagnostic teeth result msg, but could not find diagnostic result.")
        }
        // A nonzero automate means the system acted for the player; the listener is told before
        // the lock is taken.
        if(message.automate != 0){
            val user = seat.user
            user?.let {
                _listener?.onSystemAutomateDiagnosticTooth(message.automate, user)
            }
        }
        val diagnosticResults = diagnoses.toTypedArray()
        _lock.withLock {

            //同步远端的鲨鱼模型旋转
            message.sharkRotation?.let {
                // The remote rotation is applied only when the array holds exactly two values.
                if(it.size == 2){
                    _sharkModelModule.processRemoteModelRotateInstructions(it[0], it[1])
                }
            }

            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            //系统自动诊断的是自己的座位时，直接同步服务器结果
            if(message.automate == 1){
                if(_selfRecord.isInSeat){
                    val selfSeat = _selfRecord.seat
                    if(selfSeat != null && seat.seatIndex == selfSeat.seatIndex){
                        //无需处理诊断阶段，直接同状态服务器结果
                        syncSharkModelState(gameBase, null)
                        updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
                        return
                    }
                }
            }

            val startTime: Long = diagnosticTimeResult.startTime
            var endTime: Long = diagnosticTimeResult.endTime
            val user = seat.user
            // When the local user is the diagnosing player, the window ends at roundUserEndTime
            // instead of endTime.
            if(user != null && user.userId == SharkBiteConfig.User.provideSelfUserId()){
                //如果是本人操作的诊断
                endTime = diagnosticTimeResult.roundUserEndTime
            }
            if(currentTimeMillis >= endTime){
                //已经过了诊断结果阶段
                syncSharkModelState(gameBase, null)
            }else{
                //此处需要再次为用户设置为选择过
                _sharkModelModule.syncToothSelectedState(positions)
                val processRunnable = Runnable {
                    //一旦是诊断结果，则不管是否自己
                    changeGameProcessToPlaying(gameBase, round, startTime, seat, false)
                    changeCardSettlementProcessToDiagnosticToothResult(gameBase, round, startTime, endTime, seat, diagnosticResults, positions, message.automate,message.sharkRotation)
                }
                val delayTimeMillis: Long = startTime - currentTimeMillis
                if (delayTimeMillis > 0) {
                    _workerThreadMessageSender.postDelayed(processRunnable, delayTimeMillis)
                } else {
                    processRunnable.run()
                }
            }
        }
    }

    //抢牌
    fun messageProcessSnatchCard(message: SharkBiteGamePlaySnatchMessage){
        // Handles a snatch turn. It builds the snatchable cards, resolves the snatcher and the
        // target from the latest card, and then catches up or schedules.
        val gameBase = message.gameBaseEntity ?: return
        val round = gameBase.round ?: return
        val playId = gameBase.playId
        if(playId.isNullOrEmpty() || isMessageProcessed(playId, gameBase.msgSeq)){
            return
        }
        val preparedCards = message.preparedCards
        val snatchableCards:MutableList<SharkBiteCard> = mutableListOf()
        if(!preparedCards.isNullOrEmpty()){
            for(preparedCard in preparedCards){
                // Entries that buildCard cannot turn into a card are skipped; if none are left,
                // the message is rejected.
                SharkBiteCard.buildCard(preparedCard.cardId, preparedCard.cardType)?.let { snatchableCards.add(it) }
            }
        }
        if(snatchableCards.isEmpty()){
            throw IllegalStateException("received play snatch card msg, but could not find snatchable cards.")
        }
        //该出牌的座位
        var snatchingSeat: SharkBiteSeatEntity? = null
        //被抢牌的人员
        var beSnatchedSeat: SharkBiteSeatEntity? = null
        var playedCard: SharkBiteCard? = null
        val snatchCardTime = message.selectCardTime
        val latestCard = gameBase.latestCard
        latestCard?.let {
            val cardEntity = it.card
            if(cardEntity != null) {
                playedCard = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType)
            }
            snatchingSeat = findSeatWithSeatIndex(it.seatIndex)
            beSnatchedSeat = findSeatWithSeatIndex(it.targetSeatIndex)
        }
        // The played card, both seats and the snatch window are all required.
        if(playedCard == null || snatchingSeat == null || beSnatchedSeat == null || snatchCardTime == null){
            //校验失败
            throw IllegalStateException("received play snatch card msg, but could not find played card or played seat or target seat or snatch card time.")
        }

        val acquiredPlayedCard = playedCard!!
        val acquiredSnatchingSeat = snatchingSeat!!
        val acquiredBeSnatchedSeat = beSnatchedSeat!!
        val cards = snatchableCards.toTypedArray()
        _lock.withLock {
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val gameStartPlayTimeMillis: Long = snatchCardTime.startTime
            if(currentTimeMillis >= snatchCardTime.endTime){
                //无需处理抢牌阶段，直接同状态服务器结果
                syncSharkModelState(gameBase, null)
                updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
            }else{
                val sayRunnable = Runnable {
                    changeGameProcessToPlaying(gameBase, round, gameStartPlayTimeMillis, acquiredSnatchingSeat, false)
                    // The played card's id is passed to the settlement as the snatch card id.
                    changeCardSettlementProcessToSnatchCard(gameBase, round, acquiredPlayedCard.id(), snatchCardTime, acquiredSnatchingSeat, acquiredBeSnatchedSeat, cards)
                }
                val delayTimeMillis: Long = gameStartPlayTimeMillis - currentTimeMillis
                if(delayTimeMillis > 0){
                    // While the snatch phase is still ahead, the triggering card animation is
                    // required in this branch and is replayed first unless it has already ended.
                    _workerThreadMessageSender.postDelayed(sayRunnable, delayTimeMillis)
                    //需要播放牌动画
                    val cardAnimation = message.cardAnimation
                            ?: throw IllegalStateException("received play snatch card msg, but could not find played card time.")
                    val startTime: Long = cardAnimation.startTime
                    if (currentTimeMillis >= cardAnimation.endTime) {
                        //已经过了打牌阶段
                        updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices)
                    } else {
                        val playCardRunnable = Runnable {
                            changeGameProcessToPlaying(gameBase, round, startTime, acquiredSnatchingSeat, false)
                            changeCardSettlementProcessToPlayingCard(gameBase, round, cardAnimation, acquiredPlayedCard, acquiredSnatchingSeat, acquiredBeSnatchedSeat, null, null)
                        }
                        val playCardDelayMillis = startTime - currentTimeMillis
                        if (playCardDelayMillis > 0) {
                            _workerThreadMessageSender.postDelayed(playCardRunnable, playCardDelayMillis)
                        } else {
                            playCardRunnable.run()
                        }
                    }
                }else{
                    sayRunnable.run()
                }
            }

        }
    }

    /**
     * Resolves the snatched card, the result window and both seats, tells the listener about
     * automation, and then catches up or schedules the result step.
     */
    fun messageProcessSnatchCardResult(
        message: SharkBiteGamePlaySnatchResultMessage,
        sync: Boolean
    ) {
        val cur = message.gameBaseEntity ?: return
        val round = cur.round ?: return
        val playId = cur.playId
        if (playId == null || playId.isEmpty()) {
            return
        }
        if (isMessageProcessed(playId, cur.msgSeq)) {
            return
        }
        // 获取猎杀结果牌
        val snatchedCard = message.snatchedCard?.let {
            SharkBiteCard.buildCard(
                it.cardId,
                it.cardType
            )
        } ?: throw IllegalStateException("received play snatch card result msg, but could not find snatched card.")

        val resultAnimationTime = message.resultAnimation ?: throw IllegalStateException("received play snatch card result msg, but could not find snatch result time.")
        // 最新card
        val latestCard = cur.latestCard
        // 猎杀人
        val snatchSeat = if (latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.seatIndex)
        }
        // 被猎杀人
        val beSnatchedSeat = if(latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.targetSeatIndex)
        }
        if (snatchSeat == null || beSnatchedSeat == null) {
            throw IllegalStateException("received play snatch card result msg, but could not find snatched seat or beSnatched seat.")
        }
        // 自动猎杀提示
        if (message.automate != 0) {
            val curUser = snatchSeat.user
            val beSnatchedUser = beSnatchedSeat.user
            if (curUser != null && beSnatchedUser != null) {
                _listener?.onSystemAutomateSnatchedCard(
                    message.automate,
                    curUser,
                    beSnatchedUser
                )
            }
        }
        _lock.lock()
        try {
            // 当前时间
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            // 开始时间
            val startTime = resultAnimationTime.startTime
            // When the local user is the snatcher, the window ends at roundUserEndTime; for
            // everyone else it ends at endTime.
            val endTime = if (snatchSeat.user?.userId == SharkBiteConfig.User.provideSelfUserId()) {
                resultAnimationTime.roundUserEndTime
            } else {
                resultAnimationTime.endTime
            }
            val delay = startTime - currentTimeMillis

            // 执行方法
            val runnable = Runnable {
                changeGameProcessToPlaying(cur, round, startTime, snatchSeat, false)
                changeCardSettlementProcessToSnatchCardResult(
                    cur, round, startTime, endTime, snatchSeat,
                    beSnatchedSeat, snatchedCard, message.automate, latestCard?.card
                )
            }

            // Automate 1 on the local user's seat applies the server result directly, without
            // animation; the finally block still releases the lock.
            if (message.automate == 1) {
                if (_selfRecord.isInSeat) {
                    val seat = _selfRecord.seat
                    if (seat != null) {
                        if (snatchSeat.seatIndex == seat.seatIndex) {
                            syncSharkModelState(cur, null)
                            updateSeatHandCards(5, cur.players, _allSeatNotProcessIndices)
                            return
                        }
                    }
                }
            }
            // The result window is over, so only the state is caught up.
            if (currentTimeMillis >= endTime) {
                syncSharkModelState(cur, null)
                updateSeatHandCards(5, cur.players, _allSeatNotProcessIndices)
                return
            }
            if (delay > 0) {
                _workerThreadMessageSender.postDelayed(runnable, delay)
            } else {
                runnable.run()
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Handles a swap. The swap step is set up first, and the card animation that leads into it is
     * replayed only if the swap has not started yet.
     */
    fun messageProcessSwapCard(message: SharkBiteGamePlaySwapMessage) {
        val cur = message.gameBaseEntity ?: return
        val round = cur.round ?: return
        val playId = cur.playId
        if (playId == null || playId.isEmpty()) {
            return
        }
        if (isMessageProcessed(playId, cur.msgSeq)) {
            return
        }
        // swap动画
        val swapTime = message.swapAnimation ?: throw IllegalStateException("received play swap card result msg, but could not find swap time.")
        val latestCard = cur.latestCard
        val playedCard = latestCard?.card?.let {
            SharkBiteCard.buildCard(
                it.cardId,
                it.cardType
            )
        }
        // swap人
        val swapSeat = if (latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.seatIndex)
        }
        // 被swap人
        val beSwapSeat = if(latestCard == null) {
            null
        } else {
            findSeatWithSeatIndex(latestCard.targetSeatIndex)
        }
        if (swapSeat == null || beSwapSeat == null || playedCard == null) {
            throw IllegalStateException("received play swap card result msg, but could not find swap seat or beSwap seat or played card.")
        }
        _lock.lock()
        try {
            val currentTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val swapStartTime = swapTime.startTime
            val swapEndTime = swapTime.endTime

            // The swap is already over: hands and model are caught up and nothing is scheduled.
            if (currentTimeMillis >= swapEndTime) {
                updateSeatHandCards(
                    5,
                    cur.players,
                    _allSeatNotProcessIndices
                )
                syncSharkModelState(cur, null)
                return
            }
            // 换牌的延迟
            val delay = swapStartTime - currentTimeMillis

            val postSwap = Runnable {
                changeGameProcessToPlaying(cur, round, swapStartTime, swapSeat, false)
                changeCardSettlementProcessToSwapCard(
                    cur,
                    round,
                    swapTime,
                    swapSeat,
                    beSwapSeat
                )
            }
            // The swap has already started: it runs at once and the card animation is skipped.
            if (delay > 0) {
                _workerThreadMessageSender.postDelayed(postSwap, delay)
            } else {
                // 换牌动画已开始时只执行换牌
                postSwap.run()
                return
            }
            // 抽牌动画
            val cardAnimation = message.cardAnimation
                ?: throw IllegalStateException("received play snatch card msg, but could not find played card time.")
            // 抽牌动画 startTime
            val cardStartTime = cardAnimation.startTime
            if (currentTimeMillis >= cardAnimation.endTime) {
                updateSeatHandCards(
                    5,
                    cur.players,
                    _allSeatNotProcessIndices
                )
                return
            }
            // 抽牌动画的延迟
            val cardEndTime = cardStartTime - currentTimeMillis
            // cardEndTime holds the delay until the card animation starts. Both swapping seats are
            // kept out of the settlement's hand sync. The swap seat's hand is then set, as an
            // in-process change, to the cards the message lists for the swapped seat.
            val postPlayCard = Runnable {
                changeGameProcessToPlaying(cur, round, cardStartTime, swapSeat, false)
                changeCardSettlementProcessToPlayingCard(
                    cur, round, cardAnimation, playedCard, swapSeat, beSwapSeat,
                    intArrayOf(swapSeat.seatIndex, beSwapSeat.seatIndex),
                    null
                )
                // 抽一张牌
                val beSwapPlayers = cur.players
                if (beSwapPlayers.isNullOrEmpty()) {
                    return@Runnable
                }
                // 被换人的牌
                val beSwapHandCards = beSwapPlayers.find {
                    it.seatIndex == beSwapSeat.seatIndex
                }?.let { it.cards ?: _emptyHandCards } ?: return@Runnable
                updateSeatHandCards(
                    5, true,
                    swapSeat, beSwapHandCards
                )
            }
            if (cardEndTime > 0) {
                _workerThreadMessageSender.postDelayed(postPlayCard, cardEndTime)
            } else {
                postPlayCard.run()
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * 处理拔牙结果消息：按各段动画的时间安排拔牙结果、等待逃跑和出逃跑牌的进程，
     * 并更新鲨鱼模型、手牌和自己能出的牌。
     */
    fun messageProcessExtractToothResult(message: SharkBiteGameExtractToothResultMessage, sync: Boolean) {

        // Drops duplicates, resolves the round seat and its player entry, and requires at least
        // one tooth result. It then schedules an extract step or a waiting-escape step for each
        // tooth.
        val entity = message.gameBaseEntity ?: return
        val round = entity.round ?: return

        val playId = entity.playId
        if (playId.isNullOrEmpty() || isMessageProcessed(playId, entity.msgSeq)) return

        val extractTeethRoundLocation = findSeatWithSeatIndex(round.seatIndex)
            ?: throw IllegalStateException("received extract teeth result msg, but could not find round user.")

        val player = entity.players?.firstOrNull { it.seatIndex == extractTeethRoundLocation.seatIndex }
            ?: throw IllegalStateException("received extract teeth result msg, but could not find player.")

        val teeth = message.teeth
        if (teeth == null || teeth.isEmpty())
            throw IllegalStateException("received extract teeth result msg, but has not extract teeth results.")

        // ---- 系统代替玩家操作
        if (message.isSendAutomateMsg && message.automate != 0)
            // The listener hears about automation only when the message asks for it and automate
            // is nonzero.
            extractTeethRoundLocation.user?.apply { _listener?.onSystemAutomateExtractTooth(message.automate, this) }

        _lock.lock()
        try {

            // 当前时间
            val serverTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()

            // region ---- 自己座位的系统代替拔牙（automate == 1）直接同步状态

            if (message.automate == 1 && _selfRecord.isInSeat && extractTeethRoundLocation.seatIndex == _selfRecord.seat?.seatIndex) {

                // Automate 1 on the local user's own seat catches up the model, hands and playable
                // types at once, with no animation replayed.
                syncSharkModelState(entity, null)
                updateSeatHandCards(5, entity.players, _allSeatNotProcessIndices)
                updateSelfSelectableTypeFilters(message.playCardTypes)

                return
            }

            // endregion

            var extractToothStartTime: Long = Long.MAX_VALUE // 淘牌开始时间
            // Together with the start value above, this is the earliest start and the latest end
            // across all timed teeth. The start stays at Long.MAX_VALUE when no tooth has timing,
            // which keeps the not-yet-started branch below from running.
            var extractToothEndTime: Long = 0L // 淘牌结束时间

            // Teeth that carry a card use their own tooth animation; teeth without one share the
            // message's escape window.
            teeth.forEachIndexed { extractTeethTargetIndex, sharkBiteTeethResultEntity ->

                if (sharkBiteTeethResultEntity.card != null) {

                    val teethAnimation = sharkBiteTeethResultEntity.toothAnimation
                    if (teethAnimation != null) {

                        val startTime = teethAnimation.startTime
                        val endTime = teethAnimation.endTime

                        extractToothStartTime = extractToothStartTime.coerceAtMost(startTime)
                        extractToothEndTime = extractToothEndTime.coerceAtLeast(endTime)

                        // A finished animation only marks the tooth with state 5 in the model.
                        if (endTime <= serverTimeMillis) {

                            // 实际拔牙的动画已经播放完成
                            _sharkModelModule.syncTooth(sharkBiteTeethResultEntity.position, 5)
                        } else {

                            // 程序需要处理拔牙的动画场景
                            val spTargetIndex = extractTeethTargetIndex

                            // 根据多次吃牌，事前去除那些因为稍后吃牌，卡牌不在手牌的情形，就不需要临时加入手牌队列。
                            val handCardsWaitingDelete = ArrayList<SharkBiteCard>()

                            // 将之后的拔牙结果所用的卡牌去除。
                            player.cards?.forEach { card ->
                                val check = (spTargetIndex + 1 until teeth.size).any { teeth[it].card?.cardId == card.id() }
                                // The hand shown after this tooth leaves out cards that later
                                // teeth in the list will take. Example: teeth carry cards 7 and
                                // then 9, and the hand is [7, 9, 3]. After the first tooth the
                                // hand shown is [7, 3]; after the second it is [7, 9, 3].
                                if (!check) handCardsWaitingDelete.add(card)
                            }

                            val handCardsWaitingToUpdate = handCardsWaitingDelete.toTypedArray()

                            val runnable = Runnable {
                                changeGameProcessToPlaying(entity, round, startTime, extractTeethRoundLocation, false)
                                // isLastTooth is true only for the final entry in the list.
                                changeCardSettlementProcessToExtractToothResult(entity, round, teethAnimation, extractTeethRoundLocation, sharkBiteTeethResultEntity, extractTeethTargetIndex == teeth.size - 1, message.automate, message.sharkRotation, message.playCardTypes, message.extractPositions, handCardsWaitingToUpdate)
                            }

                            val delayTime = startTime - serverTimeMillis
                            if (delayTime > 0)
                                _workerThreadMessageSender.postDelayed(runnable, delayTime)
                            else
                                runnable.run()
                        }
                    }
                } else {

                    val escapeTime = message.escapeTime
                    if (escapeTime != null) {

                        val startTime = escapeTime.startTime
                        val endTime = escapeTime.endTime

                        extractToothStartTime = extractToothStartTime.coerceAtMost(startTime)
                        extractToothEndTime = extractToothEndTime.coerceAtLeast(endTime)

                        // The escape window is already over, so the tooth is only marked with
                        // state 5.
                        if (endTime <= serverTimeMillis) {

                            // 逃跑倒计时已经结束
                            _sharkModelModule.syncTooth(sharkBiteTeethResultEntity.position, 5)

                        } else {
                            val runnable = Runnable {
                                changeGameProcessToPlaying(entity, round, startTime, extractTeethRoundLocation, false)
                                changeCardSettlementProcessToWaitingEscape(entity, round, escapeTime, extractTeethRoundLocation, sharkBiteTeethResultEntity, message.automate, message.sharkRotation, message.playCardTypes, message.extractPositions)
                            }

                            val delayTime = startTime - serverTimeMillis
                            if (delayTime > 0)
                                _workerThreadMessageSender.postDelayed(runnable, delayTime)
                            else
                                runnable.run()
                        }
                    }
                }
            }

            // 拔牙的动画尚未开始播放
            if (serverTimeMillis < extractToothStartTime) {

                // 根据当前手牌，保留未被拔牙结果使用的卡牌
                val handCardsWaitingDelete = ArrayList<SharkBiteCard>()

                // 将已经吃牌的卡牌删除。
                player.cards?.forEach { card -> if (teeth.none { it.card?.cardId == card.id() }) handCardsWaitingDelete.add(card) }

                // Before any tooth animation starts, the hand is shown without every card the
                // teeth carry: taking 7 and 9 from [7, 9, 3] leaves [3]. The extract guide and
                // remote rotation are applied next.
                val handCardsWaitingToUpdate = handCardsWaitingDelete.toTypedArray()

                // 修正淘牌引导
                _sharkModelModule.syncToothSelectedState(message.extractPositions)
                message.sharkRotation?.let {
                    if (it.size == 2)
                        _sharkModelModule.processRemoteModelRotateInstructions(it[0], it[1])
                }

                // A card animation needs the latest card. A missing card type becomes "unknown",
                // and a card that cannot be built throws.
                message.cardAnimation?.let {
                    entity.latestCard?.card?.let { cardEntity ->
                        val card = SharkBiteCard.buildCard(cardEntity.cardId, cardEntity.cardType
                                ?: "unknown")
                                ?: throw IllegalStateException("received extract teeth result msg with escape card player, but has not latest card")

                        val startTime = it.startTime
                        val endTime = it.endTime
                        // The card animation has ended, so hands and playable types are caught up
                        // without a replay.
                        if (endTime < serverTimeMillis) { // 卡牌动画已经结束，移除手牌操作，设置能出的牌就可以

                            updateSeatHandCards(5, entity.players, _allSeatNotProcessIndices)

                            // 更新手牌状态
                            updateSelfSelectableTypeFilters(
                                if (round.seatIndex == _selfRecord.seat?.seatIndex)
                                    message.playCardTypes
                                else
                                    _anyCardUnselectableFilter
                            )

                        } else { // 卡牌动画

                            val runnable = Runnable {
                                changeGameProcessToPlaying(entity, round, startTime, extractTeethRoundLocation, false)
                                // The extracting seat's hand is left out of the settlement sync
                                // and then set to the reduced hand as an in-process change.
                                changeCardSettlementProcessToPlayingCard(entity, round, it, card, extractTeethRoundLocation, null, intArrayOf(extractTeethRoundLocation.seatIndex), message.extractPositions)
                                updateSeatHandCards(5, true, extractTeethRoundLocation, handCardsWaitingToUpdate)
                            }

                            val delayTime = startTime - serverTimeMillis
                            if (delayTime > 0)
                                _workerThreadMessageSender.postDelayed(runnable, delayTime)
                            else
                                runnable.run()
                        }

                    } ?: throw IllegalStateException("received extract teeth result msg with escape card player, but has not latest card")
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Moves to the playing process (code 5) for a seat. Both times and the max remain time are -1,
     * so changeGameProcess starts no countdown. The playing param links the settlement observable,
     * which makes changeGameProcess initialise it again and renew the observer's subscription.
     */
    private fun changeGameProcessToPlaying(gameBase: SharkBiteGameBaseEntity, gameRound: SharkBiteRoundEntity, processStartTimeMillis: Long, playingSeat: SharkBiteSeatEntity, isRoundStarting: Boolean) {

        if (isGameProcessAvailable(gameBase.playId, gameBase.msgSeq, processStartTimeMillis)) {

            val updateModel = SharkBiteProcessParam(_roomId,
                    gameBase.playId,
                    playingSeat.seatIndex,
                    5,
                    gameRound.pipelineId,
                    startTimeMillis = -1L,
                    finishTimeMillis = -1L,
                    processRemainMaxTimeMillis = -1L,
                    direction = gameBase.direction)

            updateModel.playingParam = ProcessParams.PlayingProcessParam(playingSeat, _cardSettlementProcessObservable)

            changeGameProcess(true, updateModel, gameBase.players, playingSeat, gameBase.latestCard, gameBase.direction, isRoundStarting)
        }
    }

    /**
     * 切换卡牌结算进程到拔牙结果
     *
     * @param gameBase               基础数据
     * @param gameRound              游戏关键数据
     * @param processTime            淘牌动画展示时间
     * @param extractToothSeat       淘牌角色
     * @param extractToothResult     淘牌的结果
     * @param automate               系统代替玩家操作的类型
     * @param extractToothPlayerCards 淘牌角色要展示的手牌内容
     */
    private fun changeCardSettlementProcessToExtractToothResult(gameBase: SharkBiteGameBaseEntity, gameRound: SharkBiteRoundEntity, processTime: SharkBiteAnimationEntity,
                                                                extractToothSeat: SharkBiteSeatEntity, extractToothResult: SharkBiteTeethResultEntity, isLastTooth: Boolean,
                                                                automate: Int, sharkRotation: FloatArray?, playCardTypes: Array<String>?, extractPositions: IntArray?,
                                                                extractToothPlayerCards: Array<SharkBiteCard>) {

        // The settlement steps share a pattern: pass the watermark, push the param with its
        // settlement code to the observable, update the last card, sync the model, then update the
        // hands. Here the result also marks the tooth and shows the extractor's reduced hand.
        if (isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, processTime.startTime)) {

            val updateModel = SharkBiteSettlementProcessParam(gameBase.playId, gameRound.pipelineId, 8, gameBase.direction)
            updateModel.extractToothResultParam = SettlementProcessParams.ExtractToothResultParam(processTime.startTime, processTime.endTime, extractToothSeat, extractToothResult, isLastTooth, automate, sharkRotation)
            _cardSettlementProcessObservable.updateProcess(updateModel)

            // isCardPlaying false: a changed last card is announced to subscribers as played
            // outside the process time.
            updateLastCard(false, gameBase.latestCard)

            syncSharkModelState(gameBase, extractPositions)
            _sharkModelModule.updateToothStateInGameProcess(extractToothResult.position, 5)

            // Every seat except the extractor's is caught up as a plain sync. The extractor then
            // gets the precomputed hand as an in-process change, so removed cards go out as
            // removed callbacks.
            updateSeatHandCards(5, gameBase.players, _allSeatNotProcessIndices, intArrayOf(extractToothSeat.seatIndex))
            updateSeatHandCards(5, true, extractToothSeat, extractToothPlayerCards)

            updateSelfSelectableTypeFilters(
                if (gameRound.seatIndex == _selfRecord.seat?.seatIndex)
                    playCardTypes
                else
                    _anyCardUnselectableFilter
            )
        }
    }

    /**
     * Waiting for the turn player to play or extract. The param carries the local user's
     * diagnostics, found by user id, so a user with no player entry gets null.
     */
    private fun changeCardSettlementProcessToWaitingPlayCardOrExtractTooth(gameBase: SharkBiteGameBaseEntity, gameRound: SharkBiteRoundEntity, processTime: SharkBiteAnimationEntity,
                                                                           processSeat: SharkBiteSeatEntity, extractToothNum: Int, playCardTypes: Array<String>?,
                                                                           extractGuidePosition: Int, guideLocation: FloatArray?, isInRoundAnimation: Boolean) {

        if (isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, processTime.startTime)) {

            val updateModel = SharkBiteSettlementProcessParam(gameBase.playId, gameRound.pipelineId, 1, gameBase.direction)
            val players = gameBase.players
            val selfIndiana = players?.firstOrNull { it.userId == _selfUserId }?.diagnostics
            updateModel.waitingPlayOrExtractToothParam = SettlementProcessParams.WaitingPlayOrExtractToothParam(processTime.startTime, processTime.endTime, processSeat, extractToothNum, extractGuidePosition, guideLocation, selfIndiana)

            _cardSettlementProcessObservable.updateProcess(updateModel)

            updateLastCard(false, gameBase.latestCard)

            syncSharkModelState(gameBase, null)
            // Only the turn seat counts as in-process.
            updateSeatHandCards(5, players, intArrayOf(processSeat.seatIndex))

            // 根据自己是否在当前处理的座位上，确定能出什么牌。
            updateSelfSelectableTypeFilters(
                if (processSeat.seatIndex == _selfRecord.seat?.seatIndex)
                    playCardTypes
                else
                    _anyCardUnselectableFilter
            )

            // For the local turn player, the selection is sent again only when no round-start
            // animation came with the message.
            if (processSeat.seatIndex == _selfRecord.seat?.seatIndex && !isInRoundAnimation) {
                forceNotifySelectHandCards()
            }

        }
    }

    /**
     * Settlement code 2, for a card being played.
     */
    private fun changeCardSettlementProcessToPlayingCard(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        playedCard: SharkBiteCard,
        playedSeat: SharkBiteSeatEntity,
        targetSeat: SharkBiteSeatEntity?,
        excludeSyncCardSeatIndices: IntArray?,
        excludeServerToothPosition: IntArray?
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 2,
            gameBase.direction
        )
        param.playingCardParam = SettlementProcessParams.CardPlayingParam(
            processTime.startTime,
            processTime.endTime, playedCard, playedSeat, targetSeat
        )
        _cardSettlementProcessObservable.updateProcess(param)
        // isCardPlaying true: the last card is stored without an out-of-process announcement,
        // because the animation shows it.
        updateLastCard(true, gameBase.latestCard)
        syncSharkModelState(gameBase, excludeServerToothPosition)
        // The played seat counts as in-process. Seats in excludeSyncCardSeatIndices are not
        // touched here, so callers set those hands themselves.
        updateSeatHandCards(
            5,
            gameBase.players, intArrayOf(playedSeat.seatIndex), excludeSyncCardSeatIndices
        )
    }

    /**
     * Settlement code 5 with the snatchable cards; all seats are caught up as plain syncs.
     */
    private fun changeCardSettlementProcessToSnatchCard(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        snatchCardId: Int,
        processTime: SharkBiteAnimationEntity,
        snatchSeat: SharkBiteSeatEntity,
        beSnatchSeat: SharkBiteSeatEntity,
        snatchableCards: Array<SharkBiteCard>
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 5,
            gameBase.direction
        )
        param.snatchCardParam = SettlementProcessParams.SnatchCardParam(
            processTime.startTime,
            processTime.endTime, snatchCardId, snatchSeat, beSnatchSeat, snatchableCards
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    /**
     * Settlement code 6, carrying both seats, the snatched card, the automation type and the
     * latest card entity.
     */
    private fun changeCardSettlementProcessToSnatchCardResult(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        startTime: Long,
        endTime: Long,
        snatchSeat: SharkBiteSeatEntity,
        beSnatchSeat: SharkBiteSeatEntity,
        snatchedCard: SharkBiteCard,
        @SharkBiteConfig.AutoManage automate: Int,
        card: SharkBiteCardEntity?
    ) {
        if (!isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, startTime)) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId,
            gameRound.pipelineId, 6, gameBase.direction
        )
        param.snatchResultParam = SettlementProcessParams.SnatchResultParam(
            startTime, endTime,
            snatchSeat, beSnatchSeat, snatchedCard, automate, card
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    /**
     * Settlement code 7; both swapping seats count as in-process, so their hand changes go out as
     * in-process callbacks.
     */
    private fun changeCardSettlementProcessToSwapCard(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        swapSeat: SharkBiteSeatEntity,
        beSwapSeat: SharkBiteSeatEntity
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 7,
            gameBase.direction
        )
        param.swapCardParam = SettlementProcessParams.SwapCardParam(
            processTime.startTime,
            processTime.endTime, swapSeat, beSwapSeat
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, intArrayOf(swapSeat.seatIndex, beSwapSeat.seatIndex)
        )
    }

    /**
     * Settlement code 3, carrying the number of teeth to pick.
     */
    private fun changeCardSettlementProcessToDiagnosticTooth(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        diagnosticToothSeat: SharkBiteSeatEntity,
        diagnosticToothCount: Int
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId,
            gameRound.pipelineId, 3, gameBase.direction
        )
        param.diagnosticToothParam = SettlementProcessParams.DiagnosticToothParam(
            processTime.startTime,
            processTime.endTime, diagnosticToothSeat, diagnosticToothCount
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    /**
     * Settlement code 4. The diagnosed positions are passed to syncSharkModelState along with the
     * teeth.
     */
    private fun changeCardSettlementProcessToDiagnosticToothResult(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        startTime: Long,
        endTime: Long,
        diagnosticToothSeat: SharkBiteSeatEntity,
        diagnosticToothResult: Array<SharkBiteDiagnosticEntity>,
        diagnosticToothPositions: IntArray?,
        @SharkBiteConfig.AutoManage automate: Int,
        sharkRotation: FloatArray?
    ) {
        if (!isCardSettlementProcessAvailable(gameBase.playId, gameBase.msgSeq, startTime)) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId,
            gameRound.pipelineId, 4,
            gameBase.direction
        )
        param.diagnosticResultParam = SettlementProcessParams.DiagnosticResultParam(
            startTime, endTime,
            diagnosticToothSeat, diagnosticToothResult, automate, sharkRotation
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, diagnosticToothPositions)

        // Only the diagnosing player sees which teeth hold a card
        if (_selfRecord.seat?.seatIndex == diagnosticToothSeat.seatIndex) {
            // Entries with a card mark their tooth with state 4; entries without one mark it with
            // state 3.
            val length = diagnosticToothResult.size
            for (i in 0 until length) {
                val entity = diagnosticToothResult[i]
                if (entity.card != null) {
                    _sharkModelModule.updateToothStateInGameProcess(
                        entity.position,
                        4
                    )
                } else {
                    _sharkModelModule.updateToothStateInGameProcess(
                        entity.position,
                        3
                    )
                }
            }
        }
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    /**
     * Settlement code 9. It marks the extracted tooth with state 5 and gives the message's
     * playable types to the extractor only.
     */
    private fun changeCardSettlementProcessToWaitingEscape(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        extractedSeat: SharkBiteSeatEntity,
        extractToothResult: SharkBiteTeethResultEntity,
        automate: Int,
        sharkRotation: FloatArray?,
        playCardTypes: Array<String>?,
        extractPositions: IntArray?
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 9,
            gameBase.direction
        )
        param.waitingEscapeParam = SettlementProcessParams.WaitingEscapeParam(
            processTime.startTime,
            processTime.endTime, extractedSeat, extractToothResult, automate, sharkRotation
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, extractPositions)
        _sharkModelModule.updateToothStateInGameProcess(
            extractToothResult.position,
            5
        )
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
        updateSelfSelectableTypeFilters(
            if (_selfRecord.seat?.seatIndex == extractedSeat.seatIndex) playCardTypes
            else _anyCardUnselectableFilter
        )
    }

    /**
     * Settlement code 10, with the bitten seat and the outed player.
     */
    private fun changeCardSettlementProcessToSharkBitten(
        gameBase: SharkBiteGameBaseEntity,
        gameRound: SharkBiteRoundEntity,
        processTime: SharkBiteAnimationEntity,
        obsoletedSeat: SharkBiteSeatEntity,
        outedPlayer: SharkBiteOutedPlayerEntity
    ) {
        if (!isCardSettlementProcessAvailable(
                gameBase.playId,
                gameBase.msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            gameBase.playId, gameRound.pipelineId, 10,
            gameBase.direction
        )
        param.sharkBittenParam = SettlementProcessParams.SharkBittenParam(
            processTime.startTime,
            processTime.endTime, obsoletedSeat, outedPlayer
        )
        _cardSettlementProcessObservable.updateProcess(param)
        updateLastCard(false, gameBase.latestCard)
        syncSharkModelState(gameBase, null)
        updateSeatHandCards(
            5,
            gameBase.players, _allSeatNotProcessIndices
        )
    }

    /**
     * Also code 10, but with no seat or player, for a game that ends on a bite. It only updates
     * the observable.
     */
    private fun changeCardSettlementProcessToSharkBittenByGameOver(
        playId: String,
        msgSeq: Int,
        pipelineId: Int,
        @SharkBiteConfig.Direction direction: Int,
        processTime: SharkBiteAnimationEntity
    ) {
        if (!isCardSettlementProcessAvailable(
                playId,
                msgSeq,
                processTime.startTime
            )
        ) {
            return
        }
        val param = SharkBiteSettlementProcessParam(
            playId, pipelineId, 10,
            direction
        )
        param.sharkBittenParam = SettlementProcessParams.SharkBittenParam(
            processTime.startTime,
            processTime.endTime, null, null
        )
        _cardSettlementProcessObservable.updateProcess(param)
    }

    /**
     * If the display window is over, goes straight to waiting. Otherwise it schedules the bite,
     * then the game-over process at the display start, then waiting one second after that.
     */
    fun messageProcessGameOver(message: SharkBiteGameOverMessage) {
        val playId = message.playId
        if (playId.isNullOrEmpty()) {
            return
        }
        if (isMessageProcessed(playId, message.msgSeq)) {
            return
        }
        var hasOpHr = false
        _lock.lock()
        try {
            val curTime = SharkBiteConfig.Time.provideCurrentTimeMillis()
            // A missing display time gives -1 for both values, and any current time is at least
            // -1, so such a message goes straight to waiting.
            val overAnimationStartTime = message.displayTime?.startTime ?: -1L
            val overAnimationEndTime = message.displayTime?.endTime ?: -1L
            // Pending tasks are cleared first, so no scheduled step of this play runs after
            // waiting has been set.
            if (curTime >= overAnimationEndTime) {
                _workerThreadMessageSender.clear()
                changeGameProcessToWaiting(
                    _roomId.orEmpty(), message.playId, message.msgSeq,
                    message.sendTime, SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
                )
                if (_selfRecord.isInSeat) {
                    processAutoStartGameSelfPrepareTimeoutChanged(message.prepareTimeout)
                }
                return
            }
            val bittenAnimation = message.bittenAnimation
            // The bite is replayed only if it has not ended. Its settlement step needs the same
            // play to still be in a playing process, while the mouth closes either way.
            if (bittenAnimation != null) {
                if (bittenAnimation.endTime > curTime) {
                    val module = this
                    val runnable = Runnable {
                        val processParams = _gameProcessRecord.processParams
                        val playingParam = processParams.playingParam
                        if (processParams.isSamePlayRound(message.roomId, playId)
                            && playingParam != null
                        ) {
                            module.changeCardSettlementProcessToSharkBittenByGameOver(
                                playId, message.msgSeq,
                                processParams.pipelineId, processParams.direction ?: 0, bittenAnimation
                            )
                        }
                        _sharkModelModule.closeSharkMouth(null, false)
                    }
                    val delay = bittenAnimation.startTime - curTime
                    if (delay > 0) {
                        _workerThreadMessageSender.postDelayed(runnable, delay)
                    } else {
                        runnable.run()
                    }
                }
            }
            // True when the display has not started yet; it becomes isInProcess for the game-over
            // process.
            hasOpHr = overAnimationStartTime - curTime > 0
            val finalHasOpHr = hasOpHr
            val runnable = Runnable {
                changeGameProcessToGameOver(
                    finalHasOpHr, _roomId.orEmpty(), message.playId, message.msgSeq,
                    message.sendTime, message.displayTime, message.prepareTimeout, message.players
                )
                // Clearing before the return-to-waiting step is posted drops leftover tasks of the
                // play but keeps that step.
                _workerThreadMessageSender.clear()
                // Return to the waiting process one second after the game over process
                val run: Runnable = Runnable {
                    _sharkModelModule.updateModelMatrix(
                        SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX, true
                    )
                    // A start of sendTime + 1000 beats the game-over watermark, which has the same
                    // play and sequence with start sendTime, so isGameProcessAvailable accepts it.
                    // Example: a sendTime of 50,000 gives 51,000 > 50,000.
                    changeGameProcessToWaiting(
                        _roomId.orEmpty(), message.playId, message.msgSeq,
                        1000L + message.sendTime, SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
                    )

                    if (_selfRecord.isInSeat) {
                        processAutoStartGameSelfPrepareTimeoutChanged(message.prepareTimeout)
                    }
                }
                _workerThreadMessageSender.postDelayed(run, 1000L)
            }
            if (finalHasOpHr) {
                _workerThreadMessageSender.postDelayed(runnable, overAnimationStartTime - curTime)
            } else {
                runnable.run()
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * An interruption returns to waiting only when it names the current play; otherwise it is just
     * marked as seen.
     */
    fun processGameInterceptMessage(message: SharkBiteGameInterruptedMessage) {
        val playId = message.playId
        if (playId.isNullOrEmpty()) {
            return
        }
        if (isMessageProcessed(playId, message.msgSeq)) {
            return
        }
        _lock.lock()
        try {
            if (_lastGameProcessPlayId == message.playId) {
                _workerThreadMessageSender.clear()
                changeGameProcessToWaiting(
                    message.roomId, message.playId, message.msgSeq, message.sendTime,
                    SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
                )
                if (_selfRecord.isInSeat) {
                    processAutoStartGameSelfPrepareTimeoutChanged(message.prepareTimeout)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Applies a remote pose and tooth selection only when they come from the seat currently
     * processing. The message goes back to the pool in every case, so callers must not use it
     * after this call.
     */
    public fun rtcMessageModel(sharkBiteModelMessage: SharkBiteModelMessage) {
        val curProcessSeat = _gameProcessRecord.curProcessSeat
        // Seat numbers in model messages are one-based
        if (curProcessSeat?.seatIndex == sharkBiteModelMessage.seatNo - 1) {
            _sharkModelModule.updateModelMatrix(sharkBiteModelMessage.mm, true)
            _sharkModelModule.syncToothSelectedState(sharkBiteModelMessage.selectedPositions)
        }
        SharkBiteModelMessage.recycle(sharkBiteModelMessage)
    }

    /**
     * Game-over process code 6 with no round seat. Once the watermark accepts it, game-over
     * subscribers are told even if changeGameProcess found the process unchanged.
     */
    private fun changeGameProcessToGameOver(
        isInProcess: Boolean,
        roomId: String,
        playId: String,
        msgSeq: Int,
        sendTime: Long,
        displayTime: SharkBiteAnimationEntity?,
        prepareTimeout: Long,
        players: Array<SharkBiteGameOverUserEntity>?
    ) {
        if (!isGameProcessAvailable(
                playId,
                msgSeq,
                sendTime
            )
        ) {
            return
        }
        val param =
            SharkBiteProcessParam(roomId, playId, -1, 6, 0, -1L, -1L, -1L, null)
        param.finishingParam = ProcessParams.FinishingProcessParam(
            roomId, playId, displayTime, prepareTimeout, players
        )
        changeGameProcess(isInProcess, param, null, null, null, 0, false)
        for (subscriber in _gameOverSubscribers) {
            subscriber.onGameOver(isInProcess, param)
        }
    }

    /**
     * Reports the flag last set by init or refresh.
     */
    override fun isAutoStartGame(): Boolean {
        return _isAutoStartGame
    }

    /**
     * members is indexed by seat index, and a null slot is empty. Off-seat players are applied
     * after the members and can override them. Notifications go out after the lock is released.
     */
    fun refreshMembers(@VoiceChatRoomMemberChangeReason reason: Int, members: Array<out VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason changeReasons: IntArray?, offSeatPlayers: Array<SharkBiteOffSeatUsers>?, preparingUsers: IntArray?) {
        var selfInSeat = false
        var observedSeatObsoleted = false
        var detectSeatObsoleted = false
        var selfSeat: SharkBiteSeatEntity? = null

        _lock.lock()
        try {
            // gameStart is true only for process code 1. With it set, an empty slot clears the
            // seat and the download flags are refreshed.
            val gameStart = _gameProcessRecord.processParams.gameProcess == 1

            //先从members中拿，数组下标即座位号
            members.forEachIndexed { index, entity ->
                for (seat in _allSeats) {
                    if (seat.seatIndex != index) {
                        continue
                    }
                    // Outside process code 1, an empty slot does not simply drop the seat's user.
                    // If that user is still found in members, the seat is reset; otherwise the
                    // seat is marked left and idle but keeps the user.
                    if (!gameStart && entity == null) {
                        val u = seat.user
                        if (u != null) {
                            //看看members中还有没有该用户
                            val find = members.any { member->
                                member?.userId == u.userId
                            }
                            if (find) {
                                resetSeatStatus(seat)
                                observedSeatObsoleted = true
                            } else {
                                // Only a seat in the normal state moves to state 1 here and is
                                // reported as newly obsolete.
                                if (seat.isNormal) {
                                    seat.updateSeatUserState(1)
                                    detectSeatObsoleted = true
                                }
                                //没找到说明不在了，强制清理
                                seat.updateSeatUserLeavedState(true)
                                u.updateSpeakingStatus(false)
                                if (u.userId == _selfUserId) {
                                    selfSeat = seat
                                }

                                seat.updateRoundStart(false)
                                seat.updateCurseStatus(false)
                                seat.updatePlaying(false)
                                seat.updateSharkToothAnim(false)
                                u.updateState(1)
                            }
                        }
                    } else {
                        // An empty seat reaching this branch counts as a member change, even when
                        // the slot is empty too.
                        if (seat.user == null) {
                            observedSeatObsoleted = true
                        }
                        // A null entry clears the seat. The download flag is set only under
                        // process code 1, for users listed in preparingUsers.
                        seat.updateUser(entity)
                        //刷新下载中的用户
                        seat.updateResourceDownloadingStatus(gameStart && entity != null && preparingUsers != null && preparingUsers.contains(entity.userId))
                        if (entity?.userId == _selfUserId) {
                            selfInSeat = true
                            selfSeat = seat
                        }
                    }
                    break
                }
            }
            //再拿离座的
            if (offSeatPlayers != null && offSeatPlayers.isNotEmpty()) {
                // Off-seat players are placed on their seat even if it is occupied. They get state
                // 1 when runaway and 2 otherwise, and are marked left. A change in their
                // obsolete-or-escaped status triggers onSeatObsoleted.
                offSeatPlayers.forEach { outUser ->
                    val member = outUser.member
                    if (member != null) {
                        for (seat in _allSeats) {
                            if (seat.seatIndex != member.seatIndex) {
                                continue
                            }
                            if (seat.user == null) {
                                observedSeatObsoleted = true
                            }
                            seat.updateUser(member)

                            val lastObsoleted = seat.isObsoleted || seat.isEscaped

                            //及时更新状态
                            if (outUser.isRunaway) {
                                seat.updateSeatUserState(1)
                            } else {
                                seat.updateSeatUserState(2)
                            }

                            val obsoleted = seat.isObsoleted || seat.isEscaped
                            if (lastObsoleted != obsoleted) {//状态改变了就通知
                                detectSeatObsoleted = true
                            }

                            seat.updateSeatUserLeavedState(true)

                            if (member.userId == _selfUserId) {
                                selfInSeat = false
                                selfSeat = seat
                            }
                            break
                        }
                    }
                }
            }
        } finally {
            _lock.unlock()
        }

        //更新自身状态
        updateSelfStatus(selfInSeat, selfSeat)

        // Member listeners get the caller's reason. The listener is called when a seat newly left
        // the normal state.
        if (observedSeatObsoleted) {
            _memberRefreshedSubscribers.forEach {
                it.onSeatsMemberChanged(_allSeats, reason)
            }
        }
        if (detectSeatObsoleted) {
            _listener?.onSeatObsoleted()
        }
    }

    /**
     * A null list clears every seat's download flag; no subscriber is notified here.
     */
    fun refreshResourcePreparingUsersChanged(preparingUsers: IntArray?) {
        _lock.lock()
        try {
            _allSeats.forEach { seat ->
                val user = seat.user
                if (user != null) {
                    seat.updateResourceDownloadingStatus(preparingUsers != null && preparingUsers.contains(user.userId))
                } else {
                    seat.updateResourceDownloadingStatus(false)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Returns the process code of the current params.
     */
    @SharkBiteConfig.GameProcess fun provideGameProcess(): Int = _gameProcessRecord.processParams.gameProcess

    /**
     * A nonzero neverCardId takes precedence and is built as a "never" card. Otherwise the stored
     * card entity is rebuilt, or null is returned.
     */
    fun provideLastCard(): SharkBiteCard? {
        val card = _gameProcessRecord.lastCard
        if (card != null && card.neverCardId != 0) {
            return SharkBiteCard.buildCard(card.neverCardId, "never")
        }
        return card?.card?.run {
            SharkBiteCard.buildCard(cardId, cardType)
        }
    }

    internal fun isToothAvailable(index: Int): Boolean = _sharkModelModule.isToothAvailable(index)

    internal fun processToothSelectedStateChanged(index: Int, selected: Boolean) {
        _sharkModelModule.updateToothSelectedState(index, selected)
        // Selection changes ask the worker thread to send this message; changeToothFlashState and
        // processModelMatrixRotated do not.
        _workerThreadMessageSender.s(SharkBiteGameProcessTimeCountdownHandler.MSG_MODEL_MATRIX_OR_SELECT_TOOTH_OPERATED)
    }

    /**
     * Clears every selected tooth (a null list) and sends the same operated message that selection
     * changes send.
     */
    internal fun clearAllTeethSelectedState() {
        _sharkModelModule.clearToothSelectedState(null)
        _workerThreadMessageSender.s(SharkBiteGameProcessTimeCountdownHandler.MSG_MODEL_MATRIX_OR_SELECT_TOOTH_OPERATED)
    }

    internal fun changeToothFlashState(index: Int, flash: Boolean) {
        if (flash) {
            _sharkModelModule.startToothFlash(index)
        } else {
            _sharkModelModule.stopToothFlash(index)
        }
    }

    /**
     * A local pose change: updateModelMatrix gets false here, while the remote and reset paths
     * pass true, and the operated message follows.
     */
    internal fun processModelMatrixOperated(mm: FloatArray) {
        _sharkModelModule.updateModelMatrix(mm, false)
        _workerThreadMessageSender.s(SharkBiteGameProcessTimeCountdownHandler.MSG_MODEL_MATRIX_OR_SELECT_TOOTH_OPERATED)
    }

    /**
     * The same pose update, without the operated message.
     */
    internal fun processModelMatrixRotated(mm: FloatArray) {
        _sharkModelModule.updateModelMatrix(mm, false)
    }

    /**
     * Needs both a room id and a current play id; otherwise nothing is sent.
     */
    internal fun processSyncModelMatrixToServer() {
        val roomId = _roomId ?: return
        val playId = _lastGameProcessPlayId ?: return
        _sharkModelModule.syncModelMatrixToServer(roomId, playId)
    }

    internal fun provideSelectedToothCount(): Int = _sharkModelModule.provideSelectedToothCount()

    /**
     * Builds the broadcast for the local seat. It is skipped when the user is not seated, has no
     * pose, or the pose is not a 4×4 matrix of 16 floats. The seat number goes out one-based,
     * matching the -1 in rtcMessageModel.
     */
    internal fun innerProcessModelMatrixOrSelectToothOperated() {
        //只有在座位上才能操作
        val inSeat = _selfRecord.isInSeat
        val seat = _selfRecord.seat
        if (!inSeat || seat == null) {
            return
        }
        //每次操作都需要发送信息给RTC
        val mm = _sharkModelModule.provideModelMatrix()
        val selectedToothPositions = _sharkModelModule.provideSelectedToothPositions()

        if (mm == null || mm.size != 4 * 4) {
            return
        }

        val message = SharkBiteModelMessage.toByteArray(seat.seatIndex + 1, _selfUserId, mm, selectedToothPositions)
        if (message != null) {
            _listener?.onSendRtcMessage(message)
        }
    }

    /**
     * Returns the first seat whose user has this id, or null.
     */
    internal fun findSeatWithUserId(userId: Int): SharkBiteSeatEntity? {
        _allSeats.forEach { seat ->
            val user = seat.user
            if ((user != null) && (user.userId == userId)) {
                return seat
            }
        }
        return null
    }

    /**
     * Returns the first seat with this zero-based index, or null for an index outside the array.
     */
    private fun findSeatWithSeatIndex(index: Int): SharkBiteSeatEntity? {
        _allSeats.forEach { seat ->
            if (seat.seatIndex == index) {
                return seat
            }
        }
        return null
    }

    /**
     * Stores the new seated state and seat and derives the obsolete flag from the seat's escaped
     * or obsoleted flags. Identity and obsolescence are announced separately, each only when it
     * changed; a seat change is compared by index.
     */
    private fun updateSelfStatus(selfInSeat: Boolean, selfSeat: SharkBiteSeatEntity?) {
        val last = _selfRecord.isInSeat
        val lastSeat = _selfRecord.seat
        val lastObsoleted = _selfRecord.isObsoleted
        _selfRecord.isInSeat = selfInSeat
        _selfRecord.seat = selfSeat
        _selfRecord.isObsoleted = (selfSeat?.isEscaped == true) || (selfSeat?.isObsoleted == true)

        if (last != selfInSeat || lastSeat?.seatIndex != selfSeat?.seatIndex) {
            _selfIdentitySubscribers.forEach {
                it.onSelfIdentifyChanged(selfInSeat, selfSeat)
            }
        }

        if (lastObsoleted != _selfRecord.isObsoleted) {
            _selfIdentitySubscribers.forEach {
                it.onSelfObsolescenceChanged(_selfRecord.isObsoleted)
            }
        }
    }

    /**
     * Becoming obsolete also clears the card selection.
     */
    private fun updateSelfObsoletedState(obsoleted: Boolean) {
        if (_selfRecord.isObsoleted != obsoleted) {
            _selfRecord.isObsoleted = obsoleted
            _selfIdentitySubscribers.forEach {
                it.onSelfObsolescenceChanged(_selfRecord.isObsoleted)
            }

            if (obsoleted) {
                innerClearSelectedHandCards()
            }
        }
    }

    @JvmOverloads
    private fun updateSelfOutPlayerData(out: SharkBiteOutedPlayerEntity?, notify: Boolean = false) {
        // A null value is always stored and broadcast. A non-null value is stored only when it
        // belongs to the local seat and its round, tooth or played-card count differs from the
        // stored one.
        if (out == null || (_selfRecord.seat?.seatIndex == out.seatIndex && (_selfRecord.userOutedPlayerEntity?.roundNum != out.roundNum
                || _selfRecord.userOutedPlayerEntity?.toothNum != out.toothNum || _selfRecord.userOutedPlayerEntity?.playedCardNum != out.playedCardNum))) {
            _selfRecord.userOutedPlayerEntity = out
            _selfGamePlayerDataSubscribers.forEach {
                it.onSelfOutPlayerDataChanged(out)
            }
        }
        // With notify set, onReceivedSelfOuted goes to the local seat's subscribers even when the
        // data did not change.
        if (notify && out != null) {
            if (_selfRecord.seat?.seatIndex == out.seatIndex) {
                _selfGamePlayerDataSubscribers.forEach {
                    it.onReceivedSelfOuted(out)
                }
            }
        }
    }

    private fun updateSelfSelectableTypeFilters(typeFilters: Array<String>?) {
        _selfRecord.processSelectableHandCardsTypeFilter = typeFilters
        // The process filter is kept as given, but the effective filter is the all-unselectable
        // one while the local seat is obsoleted. A null filter makes isHandCardPlayable treat
        // every card as playable.
        _selfRecord.selectableHandCardsTypeFilter = if (_selfRecord.seat?.isObsoleted == true) {
            _anyCardUnselectableFilter
        } else {
            typeFilters
        }
        _selfHandCardsSubscribers.forEach {
            it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
        }
    }

    private fun innerClearSelectedHandCards() {
        //清理手牌上选中的牌
        _lock.lock()
        // The selection is reset under _lock, and subscribers are told outside it, only when
        // something was selected. The selection they are told is read after the reset.
        val needSync = try {
            val selectingCards = _selfRecord.selectingCards
            val needSync = selectingCards != null && selectingCards.isNotEmpty()
            if (needSync) {
                _selfRecord.selectingCards = null
                _selfRecord.selectingSeat = null
                true
            } else {
                false
            }
        } finally {
            _lock.unlock()
        }
        if (needSync) {
            val params = _gameProcessRecord.processParams
            val handCards = _selfRecord.seat?.cards ?: _emptyHandCards
            val selectingCards = _selfRecord.selectingCards?.toTypedArray()
            val selectingSeat = _selfRecord.selectingSeat
            _selfHandCardsSubscribers.forEach {
                it.onSelfSelectedCardsChanged(params.gameProcess, params, handCards, selectingCards, selectingSeat)
            }
        }
    }

    @SharkBiteSeatEntity.SeatUserState
    private fun resetSeatStatus(seat: SharkBiteSeatEntity): Int {
        // Returns 1 when the seat's user was removed (escaped or left), 0 for a normal seat, and
        // otherwise the previous seat user state. changeGameProcessToWaiting uses 1 and 2 to
        // choose its listener callback. The per-turn flags are cleared in every case.
        seat.updatePlaying(false)
        val retState: Int
        if (seat.isNormal) {
            //继续往下不用处理（正常）
            retState = 0
        } else {
            val escaped = seat.isEscaped
            if (escaped) {
                seat.updateUser(null)
                retState = 1
            } else {
                if (seat.isUserLeaved) {
                    seat.updateUser(null)
                    retState = 1
                } else {
                    //出局状态
                    retState = seat.seatUserState
                }
            }
            seat.updateSeatUserState(0)
            //判断是不是自身
            val selfSeat = _selfRecord.seat
            if (selfSeat != null && seat.seatIndex == selfSeat.seatIndex) {
                //清理自己状态
                updateSelfObsoletedState(false)
            }
        }
        seat.updateSeatUserLeavedState(false)
        seat.updateResourceDownloadingStatus(false)
        seat.updateCurseStatus(false)
        seat.updateRoundStart(false)
        seat.updatePlayingCountdown(0, 0)
        seat.updateSharkToothAnim(false)
        return retState
    }

    /**
     * Applies server player entries to the seats: playing and curse flags and seat user state. For
     * the local seat it also sets the out data and the obsolete flag, and it sets round start only
     * when inGame.
     */
    private fun updateSeatStatus(roundUserSeatIndex: Int, players: Array<SharkBiteGameUserEntity>?, inGame: Boolean) {
        var errorFound = false
        var obsoleted = false
        players?.forEach { player ->
            loop@ for (itemSeat in _allSeats) {
                if (itemSeat.seatIndex == player.seatIndex) {
                    // An empty seat, or a runaway player whose seat is not marked left, means
                    // local seats disagree with the server. Other-process subscribers get
                    // onPlayersMismatched after the loop.
                    if (itemSeat.user == null || player.isRunAway == 1 && !itemSeat.isUserLeaved) {
                        errorFound = true
                    }
                    itemSeat.updatePlaying(roundUserSeatIndex == player.seatIndex)
                    itemSeat.updateCurseStatus(player.isCursed == 1)

                    // Priority: an escaped seat or a runaway player gives 1; otherwise an outed
                    // player gives 2; otherwise 0.
                    val status = when {
                        itemSeat.isEscaped -> {//只要是涉及到了逃跑的，都需要显示离开的态
                            1
                        }
                        player.isRunAway == 1 -> {//逃离状态
                            1
                        }
                        else -> {
                            if (player.isOuted == 1) {//出局状态
                                2
                            } else {
                                0
                            }
                        }
                    }
                    val lastObsoleted = itemSeat.isObsoleted || itemSeat.isEscaped
                    itemSeat.updateSeatUserState(status)
                    val currObsoleted = itemSeat.isObsoleted || itemSeat.isEscaped
                    // Only a move into the obsolete-or-escaped state counts for the listener
                    // callback.
                    if (currObsoleted && !lastObsoleted) {//有玩家变成观察者
                        obsoleted = true
                    }
                    //方便系统判断自身
                    if (itemSeat.seatIndex == _selfRecord.seat?.seatIndex) {
                        // For the local seat, the out data is rebuilt from the player's counters.
                        updateSelfOutPlayerData(SharkBiteOutedPlayerEntity(player.seatIndex, player.roundNum, player.toothNum, player.playedCardNum))
                        updateSelfObsoletedState(currObsoleted)
                    }
                    itemSeat.updateRoundStart(inGame && itemSeat.seatIndex == roundUserSeatIndex)
                    break@loop
                }
            }
        }

        if (obsoleted) {
            _listener?.onSeatObsoleted()
        }

        if (errorFound) {
            //需要去获取玩家信息并刷新
            _otherProcessSubscribers.forEach {
                it.onPlayersMismatched()
            }
        }
    }

    fun clearSelectedHandCards() {
        // Called on the main looper, it posts itself to the worker sender; anywhere else it clears
        // directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.postDelayed({ clearSelectedHandCards() }, 0)
        } else {
            innerClearSelectedHandCards()
        }
    }

    /**
     * Sends the current hand and selection again without changing them.
     */
    private fun forceNotifySelectHandCards() {
        val processParams = _gameProcessRecord.processParams
        _selfHandCardsSubscribers.forEach { subscriber ->
            subscriber.onSelfSelectedCardsChanged(processParams.gameProcess, processParams, _selfRecord.seat?.cards ?: _emptyHandCards, _selfRecord.selectingCards?.toTypedArray(), _selfRecord.selectingSeat)
        }
    }

    /**
     * 判断当前消息是否能够更新结算过程(处理消息顺序异常问题)
     */
    private fun isCardSettlementProcessAvailable(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        // Accepts an update for another play, one with a higher sequence, or one with the same
        // sequence and a later start, and then records it. Example: after (p, 4, 1000), (p, 4,
        // 900) is rejected, while (p, 4, 1100), (p, 5, 0) and any other play id pass.
        _cardSettlementProcessAvailableLock.withLock {
            return (playId != _lastCardSettlementProcessPlayId || msgSeq > _lastCardSettlementProcessMessageSeq || (msgSeq == _lastCardSettlementProcessMessageSeq && processStartTimeMillis > _lastCardSettlementProcessStartTimeMillis)).apply {
                if (this) {
                    _lastCardSettlementProcessPlayId = playId
                    _lastCardSettlementProcessMessageSeq = msgSeq
                    _lastCardSettlementProcessStartTimeMillis = processStartTimeMillis
                }
            }
        }
    }

    /**
     * 通知监听游戏进度的订阅者游戏进度已经切换为等待阶段
     */
    private fun changeGameProcessToWaiting(roomId: String, playId: String, msgSeq: Int, startTimeMillis: Long, modelMatrix: FloatArray) {
        // The waiting transition sets the pose, then process code 1, then resets every seat and
        // empties its cards. Finally it clears the self out data and makes nothing selectable.
        if (!isGameProcessAvailable(playId, msgSeq, startTimeMillis)) {
            return
        }
        _sharkModelModule.updateModelMatrix(modelMatrix, true)
        val processParam = SharkBiteProcessParam(roomId, playId, -1, 1, 0, -1L, -1L, -1L, null)
        changeGameProcess(true, processParam, null, null, null, isRoundStarting = false)
        var hasRunAwayUser = false
        var needCallSeatObsoletedCallback = false
        // resetSeatStatus results choose the listener callback: any 1 wins over any 2.
        _allSeats.forEach { seat ->
            resetSeatStatus(seat).let {
                when (it) {
                    1 -> hasRunAwayUser = true
                    2 -> needCallSeatObsoletedCallback = true
                    else -> {
                        //do nothing
                    }
                }
            }
            // Cards are emptied as an in-process change, so a non-empty hand reaches subscribers
            // through removed callbacks.
            updateSeatHandCards(processParam.gameProcess, true, seat, _emptyHandCards)
        }
        updateSelfOutPlayerData(null)
        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
        //回调(等待阶段)
        // The callback is sent after the self data and filters have been reset.
        if (hasRunAwayUser) {
            _listener?.onClearedRunAwayUsers()
        } else if (needCallSeatObsoletedCallback) {
            _listener?.onSeatObsoleted()
        }
    }

    /**
     * 通知监听游戏进度的订阅者游戏状态切换
     */
    private fun changeGameProcess(isInProcess: Boolean, curGameProcessParams: SharkBiteProcessParam, players: Array<SharkBiteGameUserEntity>?, processSeat: SharkBiteSeatEntity?, lastCard: SharkBiteLatestCardEntity?, @SharkBiteConfig.Direction direction: Int = 0, isRoundStarting: Boolean): Boolean {
        // If the process is unchanged, only the seat status is refreshed and false is returned,
        // with no subscriber notified.
        if (_gameProcessRecord.processParams.isSameGameProcess(curGameProcessParams)) {
            updateSeatStatus(curGameProcessParams.roundUserSeatIndex, players, isRoundStarting)
            return false
        }
        val previousGameProcessParams = _gameProcessRecord.processParams
        val previousPlayId = _gameProcessRecord.processParams.playId
        val playId = curGameProcessParams.playId
        // Play-id listeners hear about the change before the record is replaced.
        if (previousPlayId != playId) {
            _playIdChangedSubscribers.forEach { subscriber ->
                subscriber.onGamePlayIdChanged(previousPlayId, playId)
            }
        }
        _gameProcessRecord.processParams = curGameProcessParams
        _gameProcessRecord.curProcessSeat = processSeat
        // Returning to waiting forgets the handled sequences of the previous play.
        if (SharkBiteConfig.GameProcess.isWaiting(curGameProcessParams.gameProcess)) {
            _gameProcessRecord.gameStartedTimeMillis = -1
            if (!previousPlayId.isNullOrEmpty()) {
                clearMessageProcessed(previousPlayId)
            }
        } else {
            // The game start time is stamped once, on the first non-waiting process, and any
            // pending auto start is cancelled.
            if (_gameProcessRecord.gameStartedTimeMillis == -1L) {
                _gameProcessRecord.gameStartedTimeMillis = SharkBiteConfig.Time.provideCurrentTimeMillis()
            }
            clearAutoStartTime()
            //播放音效
            if (curGameProcessParams.gameProcess == 2) {
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.GAME_START, false)
            }
            // Leaving waiting posts onGameStarted through the worker sender instead of calling it
            // in place.
            if (SharkBiteConfig.GameProcess.isWaiting(previousGameProcessParams.gameProcess)) {
                _workerThreadMessageSender.postDelayed({ _listener?.onGameStarted() }, 0)
            }
        }
        curGameProcessParams.let {
            //可能是结算，更新最后一张卡牌显示
            val playingParam = it.playingParam
            // A playing param tied to this module's observable initialises it again with the
            // worker looper, the playing seat and the direction, and renews the observer's
            // subscription. Any other process releases it, tells the observer it is not
            // initialised, and catches up the last card.
            if (playingParam?.settlementProcessObservable == _cardSettlementProcessObservable) {
                _cardSettlementProcessObservable.init(_workerThreadMessageSender.looper(), playingParam.playingSeat, direction)
                _cardSettlementProcessSubscription?.unsubscribe()
                _cardSettlementProcessSubscription = null
                _cardSettlementProcessSubscription = _cardSettlementProcessObservable.subscribeCardSettlementProcessTimeCountdown(_cardSettlementProcessObserver)
            } else {
                _cardSettlementProcessObservable.release()
                _cardSettlementProcessSubscription?.unsubscribe()
                _cardSettlementProcessSubscription = null
                _cardSettlementProcessObserver.onCardSettlementTimeCountdownNotInitialed()
                updateLastCard(false, lastCard)
            }
            //开局
            if (it.roundStartParam != null) {
                // With a round-start param, seats first show no round player. Then, 500 ms after
                // the finish time and only if the process has not changed, they show the round
                // seat. Example: a finish 1,500 ms ahead gives a 2,000 ms delay.
                val timeMillis = it.finishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis() + 500L
                if (timeMillis > 0L) {
                    updateSeatStatus(-1, players, isRoundStarting)
                    _workerThreadMessageSender.postDelayed({
                        (it == _gameProcessRecord.processParams).apply {
                            if (this) {
                                updateSeatStatus(it.roundUserSeatIndex, players, isRoundStarting)
                            }
                        }
                    }, timeMillis)
                } else {
                    updateSeatStatus(it.roundUserSeatIndex, players, isRoundStarting)
                }
            } else {
                updateSeatStatus(it.roundUserSeatIndex, players, isRoundStarting)
            }
            //进度倒计时
            var time = -1L
            var millis = -1L
            // Only a positive max remain time starts the countdown: the first tick message is
            // sent, and subscribers get the remaining time clamped at 0 together with that
            // maximum.
            if (curGameProcessParams.processRemainMaxTimeMillis > 0) {
                millis = curGameProcessParams.processRemainMaxTimeMillis
                time = (curGameProcessParams.finishTimeMillis - SharkBiteConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0)
                //发送倒计时消息(表现TimeCountDown同步)
                _workerThreadMessageSender.s(SharkBiteGameProcessTimeCountdownHandler.MSG_GAME_PROCESS_TIME_COUNTDOWN, curGameProcessParams)
            }
            //数据表现
            _processSubscribers.forEach { subscriber ->
                subscriber.onGameProcessChanged(isInProcess, curGameProcessParams.gameProcess, curGameProcessParams, processSeat)
            }
            //倒计时表现
            _processTimeCountdownSubscribers.forEach { subscriber ->
                subscriber.onGameProcessTimeCountdownChanged(curGameProcessParams.gameProcess, curGameProcessParams, processSeat, time, millis)
            }
        }
        return true
    }

    /**
     * Stores a new prepare deadline and refreshes the countdown, but only with auto start on and
     * when the value differs.
     */
    fun processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout: Long) {
        if (_isAutoStartGame && _autoStartGamePrepareTimeout != prepareTimeout) {
            _autoStartGamePrepareTimeout = prepareTimeout
            refreshAutoStartTimeCountDown()
        }
    }

    private fun isMessageProcessed(playId: String, msgSeq: Int): Boolean {
        _messageProcessedLock.withLock {
            // Check and mark in one step. The first call for a play id and sequence returns false
            // and records the pair; later calls return true. Example: ("p", 3) gives false and
            // then true, and ("p", 4) gives false.
            return _processedMessages[playId]?.let {
                it.get(msgSeq, false).apply {
                    if (!this) {
                        it.append(msgSeq, true)
                    }
                }
            } ?: false.apply {
                _processedMessages[playId] = SparseBooleanArray().apply {
                    append(msgSeq, true)
                }
            }
        }
    }

    /**
     * Forgets every handled sequence of one play.
     */
    private fun clearMessageProcessed(playId: String) {
        _messageProcessedLock.withLock {
            _processedMessages.remove(playId)
        }
    }

    private fun isGameProcessAvailable(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        // previousPlayId is read before the lock for the listener call. That call happens after
        // the lock is released, and only when the accepted play id differs from the last one.
        val previousPlayId = _lastGameProcessPlayId
        var playIdChanged = false
        return _gameProcessAvailableLock.withLock {
            (playId != _lastGameProcessPlayId || msgSeq > _lastGameProcessMessageSeq || (msgSeq == _lastGameProcessMessageSeq && processStartTimeMillis > _lastGameProcessStartTimeMillis)).apply {
                if (this) {
                    playIdChanged = playId != _lastGameProcessPlayId
                    _lastGameProcessPlayId = playId
                    _lastGameProcessMessageSeq = msgSeq
                    _lastGameProcessStartTimeMillis = processStartTimeMillis
                }
            }
        }.apply {
            if (this && playIdChanged) {
                _playIdChangedSubscribers.forEach { subscriber ->
                    subscriber.onGamePlayIdChanged(previousPlayId, playId)
                }
            }
        }
    }

    fun isHandCardsPlayable(cards: Array<SharkBiteCard>): Boolean {
        // Every card's type must be in the filter. A null filter, or an empty array of cards,
        // gives true.
        return _selfRecord.selectableHandCardsTypeFilter?.let { filters ->
            for (card in cards) {
                if (!filters.contains(card.type())) {
                    return false
                }
            }
            true
        } ?: true
    }

    /**
     * True when the card's type is in the filter, or when there is no filter.
     */
    fun isHandCardPlayable(cards: SharkBiteCard): Boolean {
        return _selfRecord.selectableHandCardsTypeFilter?.contains(cards.type()) ?: true
    }

    fun processHandCardClicked(card: SharkBiteCard) {
        // Clicks made on the main looper are moved to the worker sender before the selection
        // changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.postDelayed({ processHandCardClicked(card) }, 0)
        } else {
            innerSelectHandCard(card)
        }
    }

    /**
     * 更新最后一张卡牌(卡牌表现)
     */
    private fun updateLastCard(isCardPlaying: Boolean, lastCard: SharkBiteLatestCardEntity?) {
        // A change means a different card id or never-card id. When the change does not come from
        // a playing animation, subscribers get the resulting card as played outside the process
        // time.
        val oldLastCard = _gameProcessRecord.lastCard
        if (oldLastCard?.card?.cardId != lastCard?.card?.cardId || oldLastCard?.neverCardId != lastCard?.neverCardId) {
            _gameProcessRecord.lastCard = lastCard
            if (!isCardPlaying) {
                provideLastCard()?.let { playedCard ->
                    _otherProcessSubscribers.forEach { subscriber ->
                        subscriber.onCardPlayedOutOfGameProcessTime(playedCard)
                    }
                }
            }
        }
    }

    private fun updateSeatHandCards(@SharkBiteConfig.GameProcess process: Int, players: Array<SharkBiteGameUserEntity>?, inProcessSeatIndices: IntArray?, excludeSeatIndices: IntArray? = null) {
        if (players.isNullOrEmpty()) {
            return
        }
        // Players listed in excludeSeatIndices are skipped. A seat counts as in-process when it is
        // listed in inProcessSeatIndices, and missing cards count as an empty hand.
        players.forEach { newPlayer ->
            if (excludeSeatIndices?.isNotEmpty() != true || !excludeSeatIndices.contains(newPlayer.seatIndex)) {
                val seatIndex = newPlayer.seatIndex
                for (index in _allSeats.indices) {
                    if (_allSeats[index].seatIndex == seatIndex) {
                        updateSeatHandCards(process, inProcessSeatIndices?.contains(newPlayer.seatIndex) == true, _allSeats[index], newPlayer.cards ?: _emptyHandCards)
                        break
                    }
                }
            }
        }
    }


    /**
     * 座位上玩家的手牌发生了变化
     * [process] 当前游戏流程
     * [isInProcess] 是否在游戏过程中
     */
    private fun updateSeatHandCards(@SharkBiteConfig.GameProcess process: Int, isInProcess: Boolean, seat: SharkBiteSeatEntity, curCards: Array<SharkBiteCard>) {
        // Compares hands by card id, as multisets: each previous card uses up one matching current
        // card. Example: going from [1, 2, 2] to [2, 3] gives removed [1, 2] and added [3].
        val preHandCards = seat.cards

        val tempCurHandCards = ArrayList<SharkBiteCard>()
        tempCurHandCards.addAll(curCards)

        val add = ArrayList<SharkBiteCard>()
        val reduce = ArrayList<SharkBiteCard>()

        var exist = false
        for (preCard in preHandCards) {
            exist = false
            val tempCurIterator = tempCurHandCards.iterator()
            var tempCurCard: SharkBiteCard
            while (tempCurIterator.hasNext()) {
                tempCurCard = tempCurIterator.next();
                if (tempCurCard.id() == preCard.id()) {
                    exist = true
                    tempCurIterator.remove()
                    break
                }
            }
            if (!exist) {
                reduce.add(preCard)
            }
        }

        add.addAll(tempCurHandCards)

        // Seats and subscribers are touched only when the hand actually changed.
        if (add.isNotEmpty() || reduce.isNotEmpty()) {
            // 更新玩家手牌
            seat.refreshCards(curCards)
            val selfRecord = seat.user?.userId == _selfUserId
            // Outside a process change, subscribers just get the new hand. Inside one they get
            // appended, removed, or both, together with the settlement's current playing and swap
            // params.
            if (!isInProcess) {
                if (selfRecord) {
                    for (subscriber in _selfHandCardsSubscribers) {
                        subscriber.onHandCardsSynced(process, curCards)
                    }
                } else {
                    for (subscriber in _othersHandCardsSubscribers) {
                        subscriber.onHandCardsSynced(process, seat, curCards)
                    }
                }
            } else {// 游戏过程中，手牌变化
                if (add.isNotEmpty() && reduce.isEmpty()) {
                    // 添加牌 新的数组
                    val newCards = add.toTypedArray()
                    if (selfRecord) {
                        for (subscriber in _selfHandCardsSubscribers) {
                            subscriber.onHandCardsAppended(process, _selfRecord.isInSeat, seat, preHandCards, curCards, newCards, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    } else {
                        for (subscriber in _othersHandCardsSubscribers) {
                            subscriber.onHandCardsAppended(process, seat, preHandCards, curCards, newCards, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    }
                } else if (add.isEmpty()) {
                    // 移除手牌 移除的数组
                    val oldCards = reduce.toTypedArray()
                    if (selfRecord) {
                        for (subscriber in _selfHandCardsSubscribers) {
                            subscriber.onHandCardsRemoved(process, _selfRecord.isInSeat, seat, preHandCards, curCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    } else {
                        for (subscriber in _othersHandCardsSubscribers) {
                            subscriber.onHandCardsRemoved(process, seat, preHandCards, curCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    }
                } else {
                    // 移除添加新的手牌 移除和添加数组
                    val newCards = add.toTypedArray()
                    val oldCards = reduce.toTypedArray()
                    if (selfRecord) {
                        for (subscriber in _selfHandCardsSubscribers) {
                            subscriber.onHandCardsRemovedAndAppended(process, _selfRecord.isInSeat, seat, preHandCards, curCards, newCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    } else {
                        for (subscriber in _othersHandCardsSubscribers) {
                            subscriber.onHandCardsRemovedAndAppended(process, seat, preHandCards, curCards, newCards, oldCards, _cardSettlementProcessObservable.curProcessParams.playingCardParam, _cardSettlementProcessObservable.curProcessParams.swapCardParam)
                        }
                    }
                }
            }
            // If a removed card was part of the local selection, the whole selection is cleared.
            if (selfRecord && reduce.isNotEmpty()) {
                val oldCards = reduce.toTypedArray()
                val selectedCards = _selfRecord.selectingCards
                if (!selectedCards.isNullOrEmpty()) {
                    var clear = false
                    for (selectedCard in selectedCards) {
                        for (removeCard in oldCards) {
                            if (selectedCard.id() == removeCard.id()) {
                                clear = true
                                break
                            }
                        }
                        if (clear) {
                            break
                        }
                    }
                    if (clear) {
                        clearSelectedHandCards()// 清空选定手牌
                    }
                }
            }
        }
    }

    private fun innerSelectHandCard(card: SharkBiteCard) {
        // Only a seated, non-obsolete local user can select. A card that is no longer in the hand
        // causes a hand resync instead.
        if (_selfRecord.isInSeat && !_selfRecord.isObsoleted) {
            var selectedCards: Array<SharkBiteCard>? = null

            var handCardsUpdate = false
            lateinit var processParams: SharkBiteProcessParam
            var selfHandCards: Array<SharkBiteCard>? = null
            _lock.lock()
            try {
                processParams = _gameProcessRecord.processParams
                selfHandCards = _selfRecord.seat?.cards
                handCardsUpdate = hasHandCard(card.id(), selfHandCards)
                if (handCardsUpdate) {
                    selectedCards = innerSelectSingleHandCardInLock(card)
                    _selfRecord.selectingSeat = null
                }
            } finally {
                _lock.unlock()
            }

            if (handCardsUpdate) {
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.CARD_CLICK, false)
                for (subscriber in _selfHandCardsSubscribers) {
                    subscriber.onSelfSelectedCardsChanged(processParams.gameProcess, processParams, selfHandCards
                            ?: _emptyHandCards, selectedCards, _selfRecord.selectingSeat)
                }
            } else {
                for (subscriber in _selfHandCardsSubscribers) {
                    subscriber.onHandCardsSynced(processParams.gameProcess, selfHandCards
                            ?: _emptyHandCards)
                }
            }
        }
    }

    /**
     * Matches by id; a null hand gives false.
     */
    private fun hasHandCard(id: Int, handCards: Array<SharkBiteCard>?): Boolean {
        if (handCards == null) {
            return false
        }
        for (handCard in handCards) {
            if (handCard.id() == id) {
                return true
            }
        }
        return false
    }

    /**
     * Toggles a single card. With nothing selected, the card becomes the selection; clicking the
     * selected card sets it to null; clicking another card replaces it. Example: select 5, click 5
     * again to get null, then click 8 to get [8].
     */
    private fun innerSelectSingleHandCardInLock(card: SharkBiteCard): Array<SharkBiteCard>? {
        var selectedCards = _selfRecord.selectingCards
        if (selectedCards != null) {
            var cardInHandExisted = false
            var selectedIterator = selectedCards.iterator()
            var selectedCard: SharkBiteCard
            while (selectedIterator.hasNext()) {
                selectedCard = selectedIterator.next()
                if (selectedCard.id() == card.id()) {
                    cardInHandExisted = true
                    selectedIterator.remove()
                    break
                }
            }
            if (!cardInHandExisted) {
                selectedCards.clear()
                selectedCards.offer(card)
                return arrayOf(card)
            } else {
                _selfRecord.selectingCards = null
                return null
            }
        } else {
            selectedCards = LinkedBlockingQueue()
            selectedCards.offer(card)
            _selfRecord.selectingCards = selectedCards
            return arrayOf(card)
        }
    }
    /**
     * 执行当前用户身份发生变化
     * @param identity
     */
    fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int) {
        /**
         * 清空自动开始相关的属性
         */
        if (identity != 1) {// 清空自动开始游戏的时间
            // Any identity other than 1 drops all auto-start timing, and the refresh then reports
            // -1.
            _lastUpdateTime = -1L
            _autoStartTime = -1L
            _autoStartGamePrepareTimeout = -1L
            refreshAutoStartTimeCountDown()
        }
    }
    // 自动开始游戏的系统时间

    fun onReceivedAutoStartMessage(lastUpdateTime: Long, autoStartTime: Long) {
        // A message whose timestamp is not newer than the last accepted one is ignored, and a
        // repeated start time does not trigger a refresh.
        if (lastUpdateTime > _lastUpdateTime) {
            _lastUpdateTime = lastUpdateTime
            if (_autoStartTime != autoStartTime) {
                _autoStartTime = autoStartTime;
                refreshAutoStartTimeCountDown()
            }
        }
    }
    // 游戏准备等待的超时时间

    fun refreshAutoStartTimeCountDown() {
        // Picks the prepare deadline when it is set and the auto-start time otherwise, then tells
        // subscribers and arms or removes the will-start message.
        var autoStartTime = 0L
        // Auto-start applies only in process 0 or 1. In any other process, the will-start
        // countdown message is removed and subscribers get -1.
        if (_gameProcessRecord.processParams.gameProcess == 0 || _gameProcessRecord.processParams.gameProcess == 1) {
            if (_autoStartGamePrepareTimeout > 0) {// 开启游戏准备的超时时间
                autoStartTime = _autoStartGamePrepareTimeout
            } else {
                autoStartTime = _autoStartTime
            }
            // A time of 0 or below, such as the reset value -1, means no auto start is pending.
            if (autoStartTime <= 0) {// 不自动开启游戏
                _workerThreadMessageSender.r(SharkBiteGameProcessTimeCountdownHandler.MSG_GAME_WILL_START_TIME_COUNTDOWN)
                for (subscriber in _autoStartGameSubscribers) {
                    subscriber.onAutoStartTimeCountdown(-1L)
                }
            } else {// 开始自动开始游戏的时间 以毫秒为单位
                // Subscribers get the remaining time clamped at 0. The value passed to sd is
                // capped at 300: 1,250 becomes 300 and 120 stays 120.
                val curTime = SharkBiteConfig.Time.provideCurrentTimeMillis();
                var countdown = autoStartTime - curTime// 合理的倒计时
                if (countdown < 0L) {
                    countdown = 0L
                }
                for (subscriber in _autoStartGameSubscribers) {
                    subscriber.onAutoStartTimeCountdown(countdown)
                }

                countdown = if (countdown <= 300L) {
                    countdown
                } else {
                    300L// 最大不超过300毫秒
                }

                _workerThreadMessageSender.sd(SharkBiteGameProcessTimeCountdownHandler.MSG_GAME_WILL_START_TIME_COUNTDOWN, countdown, countdown)
            }
        } else {
            _workerThreadMessageSender.r(SharkBiteGameProcessTimeCountdownHandler.MSG_GAME_WILL_START_TIME_COUNTDOWN)
            for (subscriber in _autoStartGameSubscribers) {
                subscriber.onAutoStartTimeCountdown(-1L)
            }
        }
    }

    /**
     * 清空自动开启游戏的时间
     */
    private fun clearAutoStartTime() {
        // Acts only when auto start is on and a time is pending, and resets all three values to
        // -1.
        if (_isAutoStartGame && (_autoStartTime > 0 || _autoStartGamePrepareTimeout > 0)) {// 取消自动开始游戏
            _autoStartGamePrepareTimeout = -1L
            _autoStartTime = -1L
            _lastUpdateTime = -1L
            refreshAutoStartTimeCountDown()
        }
    }

    /**
     * [gameProcessParams] 当前要检测的游戏流程参数
     * 定时检测流程时间
     */
    internal fun processGameProcessTimeCountdownInterval(gameProcessParams: SharkBiteProcessParam) {
        // The identity check stops ticks for a process that has since been replaced. Subscribers
        // get the remaining time and the full phase length. The next tick is passed to sd only
        // while time remains, and is never more than PROGRESS_TIME_COUNTDOWN_INTERVAL.
        if (_gameProcessRecord.processParams === gameProcessParams) {
            val curTime = SharkBiteConfig.Time.provideCurrentTimeMillis()
            val startTime = _gameProcessRecord.processParams.startTimeMillis
            val finishedTime = _gameProcessRecord.processParams.finishTimeMillis
            val countdown = (finishedTime - curTime).coerceAtLeast(0L)
            val interval = finishedTime - startTime
            for (subscriber in _processTimeCountdownSubscribers) {
                subscriber.onGameProcessTimeCountdownChanged(_gameProcessRecord.processParams.gameProcess, _gameProcessRecord.processParams, _gameProcessRecord.curProcessSeat, countdown, interval)
            }

            if (countdown > 0L) {
                _workerThreadMessageSender.sd(SharkBiteGameProcessTimeCountdownHandler.MSG_GAME_PROCESS_TIME_COUNTDOWN, gameProcessParams, countdown.coerceAtMost(SharkBiteConfig.Time.PROGRESS_TIME_COUNTDOWN_INTERVAL))
            }
        }
    }
    // 当前正在进行游戏渐进状态的唯一标识，用于对游戏中途接收到的服务器消息过滤

    fun isSelfCardEmpty(): Boolean {
        // True when the user is not seated or the hand is empty.
        val selfHandCards = _selfRecord.seat?.cards
        return selfHandCards == null || selfHandCards.isEmpty()

    }

    /**
     * True when any card in the local hand has exactly this type.
     */
    fun hasHandCard(cardType: String): Boolean {
        var has = false
        val selfHandCards = _selfRecord.seat?.cards
        if (selfHandCards != null) {
            for (selfHandCard in selfHandCards) {
                if (selfHandCard.type() == cardType) {
                    has = true
                    break
                }
            }
        }
        return has
    }

    private fun syncSharkModelState(baseInfo: SharkBiteGameBaseEntity, extractedToothPositionList: IntArray?) {
        // The tooth selection is cleared first, with the extracted positions handed to the clear.
        // The teeth are then synced with the local user's diagnostics, found by user id.
        _sharkModelModule.clearToothSelectedState(extractedToothPositionList)
        val teethEntity = baseInfo.teeth
        val players = baseInfo.players
        var playerDiagnostics: Array<SharkBiteDiagnosticEntity>? = null
        if (!players.isNullOrEmpty()) {
            for (i in players.indices) {
                val player = players[i]
                if (player.userId == _selfUserId) {
                    playerDiagnostics = player.diagnostics
                    break
                }
            }
        }
        if (teethEntity != null) {
            _sharkModelModule.syncTeeth(teethEntity, playerDiagnostics, extractedToothPositionList)
        } else {
            LogUtil.e(_tag, "processBaseInfo 鲨鱼模型信息异常: teethEntity null")
        }
    }

    fun processGameSnatchSyncMessage(message: SharkBiteSnatchSyncMessage) {
        _lock.lock()
        try {
            // A snatch sync applies only to the current play, and it is passed to subscribers
            // without being stored in the snatch record.
            if (message.playId == _lastGameProcessPlayId) {// 判断真实性
                for (subscriber in _snatchCardSynSubscribers) {
                    subscriber.onReceivedSnatchCardSynInfo(message.sendTime, message.snatchCardId, message.currentCardId)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * 接收到游戏中有统计出局数据需要处理
     * @param message
     */
    fun processGamePlayerOutedMessage(message: SharkBitePlayerOutMessage) {
        // Stores the out data and notifies the local seat, only for the current play.
        _lock.lock()
        try {
            if (message.playId == _lastGameProcessPlayId) {
                updateSelfOutPlayerData(message.outedPlayer, true);
            }
        } finally {
            _lock.unlock()
        }
    }

    fun provideSeat(seatIndex: Int): SharkBiteSeatEntity? {
        var outSeat: SharkBiteSeatEntity? = null
        // The loop does not stop early, so it keeps the last seat with this index.
        for (seat in _allSeats) {
            if (seat.seatIndex == seatIndex) {
                outSeat = seat
            }

        }
        return outSeat
    }

    /**
     * Returns null when no seat holds a user.
     */
    fun provideAllHasMemberSeats(): Array<SharkBiteSeatEntity>? {

        val resultSeats = ArrayList<SharkBiteSeatEntity>()
        for (seat in _allSeats) {
            if (seat.user != null) {
                resultSeats.add(seat)
            }
        }
        val size = resultSeats.size
        return if (size > 0) resultSeats.toTypedArray() else null
    }

    /**
     * Escaped seats whose user is still set.
     */
    fun provideEscapedUsers(): List<VoiceChatRoomMemberEntity> {

        val users = ArrayList<VoiceChatRoomMemberEntity>()
        var userEntity: VoiceChatRoomMemberEntity?
        for (seat in _allSeats) {
            if (seat.isEscaped) {// 逃跑
                userEntity = seat.user
                if (userEntity != null) {
                    users.add(userEntity)
                }
            }
        }
        return users
    }

    /**
     * Seats marked as left whose user is still set.
     */
    fun provideLeavedUsers(): List<VoiceChatRoomMemberEntity> {

        val users = ArrayList<VoiceChatRoomMemberEntity>()
        var userEntity: VoiceChatRoomMemberEntity?
        for (seat in _allSeats) {
            if (seat.isUserLeaved) {
                userEntity = seat.user
                if (userEntity != null) {
                    users.add(userEntity)
                }
            }
        }
        return users
    }

    /**
     * Obsoleted seats whose user is still set.
     */
    fun provideObsoleteUsers(): List<VoiceChatRoomMemberEntity> {

        val users = ArrayList<VoiceChatRoomMemberEntity>()
        var userEntity: VoiceChatRoomMemberEntity?
        for (seat in _allSeats) {
            if (seat.isObsoleted) {
                userEntity = seat.user
                if (userEntity != null) {
                    users.add(userEntity)
                }
            }
        }
        return users
    }


    // Voice recognition is not used by this game.
    override fun checkRecognitionResult(voiceRecognitionLanguage: Int, content: String?) {}

    /**
     * Lets every member chat message through unchanged by returning no Runnable.
     */
    override fun filterMemberChatMessage(mResources: Resources, isSenderInSeat: Boolean, message: MemberChatMessage): Runnable? = null

    override fun isVoiceRecognitionIdentity(identity: Int): Boolean = false

    /**
     * Holds the module weakly, so the console installed in SharkBiteConfig does not keep the
     * module alive; events are dropped once the module is collected.
     */
    private class EventTrackConsoleImpl(module: SharkBiteGameModule) : SharkBiteEventTrackConsole {
        private val _moduleRef = WeakReference(module)

        override fun eventExtractToothBtnClicked(c: Context?) {
            c ?: return
            _moduleRef.get()?.apply {
                // Sent only during a waiting-play-or-extract settlement; otherwise the method
                // returns without a request.
                val playingParam = _gameProcessRecord.processParams.playingParam ?: return
                val settlementProcParam = playingParam.settlementProcessObservable
                        ?.curProcessParams ?: return
                val extractTooth = settlementProcParam.waitingPlayOrExtractToothParam ?: return
                val builder = generateRequestBuilder(c)
                builder.param("event", "extractTooth")
                builder.param("playId", _gameProcessRecord.processParams.playId ?: "")
                // Remaining seconds of the current round
                builder.param("roundDuration", ((extractTooth.endTime - SharkBiteConfig.Time.provideCurrentTimeMillis()) / 1000L).toString())
                builder.buildOwn().enqueue()
            }
        }

        override fun eventCancelExtractTooth(c: Context?) {
            c ?: return
            _moduleRef.get()?.apply {
                val playingParam = _gameProcessRecord.processParams.playingParam ?: return
                val settlementProcParam = playingParam.settlementProcessObservable
                        ?.curProcessParams ?: return
                val playOrExtractToothParam = settlementProcParam.waitingPlayOrExtractToothParam ?: return
                val builder = generateRequestBuilder(c)
                builder.param("event", "cancelExtractTooth")
                builder.param("playId", _gameProcessRecord.processParams.playId ?: "")
                builder.param("selectedTooth", if (this@apply.provideSelectedToothCount() > 0) "1" else "0")
                // Remaining seconds are truncated toward zero: 7,900 ms gives "7" and -500 gives
                // "0". selectedTooth is "1" when any tooth is selected.
                builder.param("roundDuration", ((playOrExtractToothParam.endTime - SharkBiteConfig.Time.provideCurrentTimeMillis()) / 1000L).toString())
                builder.buildOwn().enqueue()
            }
        }

        /**
         * A POST with no loading indicator and no toast.
         */
        private fun generateRequestBuilder(c: Context): OwnRequest.OwnRequestBuilder<*>
                = OwnRequest.OwnRequestBuilder(c, OwnRequest.SimpleCallback())
                .interfaceName("/api/user/event")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
    }

    /**
     * Same membership pattern as GameProcessSubscription, for the play-id queue.
     */
    private class PlayIdChangedSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteGamePlayIdChangedSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGamePlayIdChangedSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGamePlayIdChangedSubscriber)
                : Boolean = !observer._playIdChangedSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGamePlayIdChangedSubscriber) {
            observer._playIdChangedSubscribers.remove(subscriber)
        }
    }

    private class MemberRefreshedSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteGameMemberChangedSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGameMemberChangedSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameMemberChangedSubscriber)
                : Boolean = !observer._memberRefreshedSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameMemberChangedSubscriber) {
            observer._memberRefreshedSubscribers.remove(subscriber)
        }
    }

    private class AutoStartGameSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteAutoStartGameSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteAutoStartGameSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteAutoStartGameSubscriber)
                : Boolean = !observer._autoStartGameSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteAutoStartGameSubscriber) {
            observer._autoStartGameSubscribers.remove(subscriber)
        }
    }

    private class GameProcessTimeCountdownSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteGameProcessCountdownSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteGameProcessCountdownSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessCountdownSubscriber)
                : Boolean = !observer._processTimeCountdownSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteGameProcessCountdownSubscriber) {
            observer._processTimeCountdownSubscribers.remove(subscriber)
        }
    }

    private class OtherProcessSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteOtherProcessSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteOtherProcessSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteOtherProcessSubscriber)
                : Boolean = !observer._otherProcessSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteOtherProcessSubscriber) {
            observer._otherProcessSubscribers.remove(subscriber)
        }
    }

    private class SelfIdentityStatusSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteSelfIdentitySubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSelfIdentitySubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSelfIdentitySubscriber)
                : Boolean = !observer._selfIdentitySubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSelfIdentitySubscriber) {
            observer._selfIdentitySubscribers.remove(subscriber)
        }
    }

    private class SelfGameDataSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteSelfGameDataSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSelfGameDataSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSelfGameDataSubscriber)
                : Boolean = !observer._selfGamePlayerDataSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSelfGameDataSubscriber) {
            observer._selfGamePlayerDataSubscribers.remove(subscriber)
        }
    }

    private class SelfHandCardsSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteSelfHandCardsSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSelfHandCardsSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSelfHandCardsSubscriber)
                : Boolean = !observer._selfHandCardsSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSelfHandCardsSubscriber) {
            observer._selfHandCardsSubscribers.remove(subscriber)
        }
    }

    private class OthersHandCardsSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteOthersHandCardsSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteOthersHandCardsSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteOthersHandCardsSubscriber)
                : Boolean = !observer._othersHandCardsSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteOthersHandCardsSubscriber) {
            observer._othersHandCardsSubscribers.remove(subscriber)
        }
    }

    private class SharkBiteSnatchCardSynSubscription(observer: SharkBiteGameModule?, subscriber: SharkBiteSnatchCardSynSubscriber?)
        : SubscriptionImpl<SharkBiteGameModule, SharkBiteSnatchCardSynSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SharkBiteGameModule, subscriber: SharkBiteSnatchCardSynSubscriber)
                : Boolean = !observer._snatchCardSynSubscribers.contains(subscriber)

        override fun unsubscribe(observer: SharkBiteGameModule, subscriber: SharkBiteSnatchCardSynSubscriber) {
            observer._snatchCardSynSubscribers.remove(subscriber)
        }
    }
}
