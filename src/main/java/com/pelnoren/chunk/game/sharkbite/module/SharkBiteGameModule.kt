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

class SharkBiteGameModule(debug: Boolean, selfUserId: Int, _listener: SharkBiteGameModuleInnerListener? = null) : AbsGameModel() {

    private val _listener: SharkBiteGameModuleInnerListener? = _listener
    private val _tag = "SharkBiteGameModule"
    internal val _selfUserId = selfUserId
    private var _roomId: String? = null
    private var _enterRoomSource: String? = null
    private var _isAutoStartGame = false
    private var _cardSettlementProcessSubscription: Subscription? = null
    private var _lastCardSettlementProcessMessageSeq = 0
    private var _lastCardSettlementProcessPlayId: String? = null
    private var _lastCardSettlementProcessStartTimeMillis = 0L
    private var _lastGameProcessMessageSeq = 0
    private var _lastGameProcessPlayId: String? = null
    private var _lastGameProcessStartTimeMillis = 0L
    private var _autoStartGamePrepareTimeout = -1L
    private val _lock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    private val _messageProcessedLock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    private val _gameProcessAvailableLock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
    private val _cardSettlementProcessAvailableLock: ReentrantLock by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ReentrantLock() }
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

    /**
     * This holds the seat currently waiting to escape, and is null when there is none.
     */
    internal var _isWaitingEscape: SharkBiteSeatEntity? = null
    internal var _isWaitingEscapeEffectPlaying = false

    /**
     * There is always one seat entity per seat of the six-seat mode, with seatIndex running from 0
     * to 5.
     */
    private val _allSeats: Array<SharkBiteSeatEntity> = Array(VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX.seatCount) { index -> SharkBiteSeatEntity(index) }
    private val _workerThreadMessageSender: MessageSender by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MessageSender.create("SharkBiteGameModuleWorkerThread") }
    private var _lastUpdateTime = -1L

    private var _autoStartTime = -1L
    /**
     * This is a full hand of SELF_CARDS hidden-render placeholder cards, used where a hand has no
     * real cards to show.
     */
    private val _emptyHandCards: Array<SharkBiteCard> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Array<SharkBiteCard>(SharkBiteConfig.SELF_CARDS) { _ -> SharkBiteCard.instanceError(SharkBiteCard.CardEnum.CardHideRender) }
    }
    /**
     * This has one empty string per hand card, SELF_CARDS in all, so every card slot gets an empty
     * filter entry.
     */
    private val _anyCardUnselectableFilter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Array<String>(SharkBiteConfig.SELF_CARDS) { _ -> "" }
    }
    /**
     * This holds every seat index from 0 to 5, so it can mark all seats as taking part in a
     * process.
     */
    private val _allSeatInProcessIndices = IntArray(VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX.seatCount) { index -> index }
    private var _allSeatNotProcessIndices: IntArray? = null
    private val _sharkModelModule: SharkModelModule by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SharkModelModule() }
    internal val _selfRecord: SharkBiteGameModuleRecords.SelfStatusRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteGameModuleRecords.SelfStatusRecord()
    }
    private val _cardSettlementProcessObserver: SettlementProcessObservable.CardSettlementProcessTimeCountdownObserverWithNotInitialed by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        object : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserverWithNotInitialed() {
        }
    }
    private val _gameProcessRecord: SharkBiteGameModuleRecords.GameProcessRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteGameModuleRecords.GameProcessRecord()
    }
    private val _cardSettlementProcessObservable: SettlementProcessObservable by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SettlementProcessObservable()
    }
    private val _snatchCardSynRecord: SharkBiteGameModuleRecords.SnatchCardSynRecord by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        SharkBiteGameModuleRecords.SnatchCardSynRecord()
    }
    private val _gameOverSubscribers: LinkedBlockingQueue<SharkBiteGameOverSubscriber> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedBlockingQueue<SharkBiteGameOverSubscriber>()
    }
    /**
     * Processed messages are keyed by a string, each with a SparseBooleanArray of int flags. This
     * pairs with _messageProcessedLock.
     */
    private val _processedMessages: HashMap<String, SparseBooleanArray> by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        HashMap<String, SparseBooleanArray>()
    }

    fun init(looper: Looper?, audioConsole: VoiceChatRoomConsole.AudioConsole, roomId: String, enterRoomSource: String?, isAutoStartGame: Boolean, members: Array<VoiceChatRoomMemberEntity>, lockedSeatNumbers: IntArray, room: VoiceChatRoomEntity?, preparingUsers: IntArray?) {
        var sharkBiteStatus: SharkBiteStatusEntity? = null
        var runawayUsers: Array<SharkBiteOffSeatUsers?>? = null
        var autoStartTime = 0L
        var prepareTimeout = 0L

        // With a null room, status and runaway users stay null and both times stay 0. So
        // _autoStartGamePrepareTimeout becomes 0 here rather than its declared -1.
        room?.apply {
            sharkBiteStatus = this.sharkBiteStatus
            runawayUsers = sharkBiteStatus.offSeatPlayers
            autoStartTime = this.autoStartTime
            prepareTimeout = this.prepareTimeout
        }
        this._roomId = roomId
        this._enterRoomSource = enterRoomSource
        this._isAutoStartGame = isAutoStartGame
        this._autoStartGamePrepareTimeout = prepareTimeout
        // The model module is set up before the branch below, because both paths of that branch
        // push a matrix into it.
        this._sharkModelModule.init(looper)
        val lastMessage = room?.lastMessage
        // If the room or its status is null, or the status has no matrix, the initial model matrix
        // from SharkBiteConfig is used, so the model module always gets a matrix.
        val modelMatrix = sharkBiteStatus?.modelMatrix ?: SharkBiteConfig.SharkModel.INITIAL_MODEL_MATRIX
        // Only a room with no last message starts in the waiting process, using playId "none", seq
        // 0 and no start time. Otherwise just the model matrix is applied and the process state is
        // left for later messages to set.
        if (lastMessage.isNullOrEmpty()) {
            // 初始化等待
            changeGameProcessToWaiting(roomId, "none", 0, -1L, modelMatrix)
        } else {
            _sharkModelModule.updateModelMatrix(modelMatrix, true)
        }
        // Members are refreshed before locked seats, so the lock flags are applied to seats that
        // already hold the current members.
        refreshMembers(-1, members, null, runawayUsers, preparingUsers)
        refreshLockedSeats(lockedSeatNumbers)
        // The countdown handler is bound to the given looper, or to the main looper when none is
        // given, so countdown messages are always handled on a looper thread.
        _workerThreadMessageSender.initial(SharkBiteGameProcessTimeCountdownHandler(this, looper ?: Looper.getMainLooper()))
        // The audio and event-track consoles are stored in SharkBiteConfig, shared rather than
        // held by this instance, so the module initialised last owns them.
        SharkBiteConfig.audioConsole = VoiceChatRoomGameAudioConsole(audioConsole, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite)
        SharkBiteConfig.eventTrackConsole = EventTrackConsoleImpl(this)
        SharkBiteModelMessage.initRecyclerPool()
    }

    /**
     * 刷新已锁定的座位
     */
    fun refreshLockedSeats(lockedSeatNumbers: IntArray) {
        // The whole pass runs under _lock, so another thread holding _lock sees all seats from
        // either the old list or the new one, never a mix. The unlock sits in finally so a
        // throwing seat update cannot leave the lock held.
        this._lock.lock()
        try {
            // Seats are numbered from 1 in lockedSeatNumbers but indexed from 0 here, so seat
            // index 0 matches locked number 1 and seat index 5 matches locked number 6. Numbers
            // outside 1 to 6 match no seat.
            _allSeats.forEach { seat ->
                var acTurallLockState = false
                for (lockedSeatNumber in lockedSeatNumbers) {
                    if (seat.seatIndex + 1 == lockedSeatNumber) {
                        acTurallLockState = true
                        break
                    }
                }
                // Every seat is written on each call, not just the listed ones, so a seat missing
                // from lockedSeatNumbers is unlocked. An empty array unlocks all six seats.
                seat.updateLockStatus(acTurallLockState)
            }
        } finally {
            this._lock.unlock()
        }
    }

    /**
     * Only the room id, entry source and auto-start flag are stored here. The members, runaway
     * users and locked seats passed in are not applied by this method.
     */
    fun refresh(roomId: String, enterRoomSource: String?, isAutoStartGame: Boolean, members: Array<VoiceChatRoomMemberEntity>, runawayUsers: Array<SharkBiteOffSeatUsers?>?, lockedSeatNumbers: IntArray) {
        this._roomId = roomId
        this._enterRoomSource = enterRoomSource
        this._isAutoStartGame = isAutoStartGame
    }

}
