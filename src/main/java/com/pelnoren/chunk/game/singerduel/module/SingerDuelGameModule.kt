/*
 * Runs one singer duel game inside a voice chat room: red and blue team seats, the local player's
 * identity, hand and card selection, and a game process state machine driven by timed server
 * messages. Each process*Message method compares the message's time windows with the current clock
 * and either applies a state change at once or posts it to the worker message sender for later.
 * Changes go through changeGameProcess and the changeCardSettlementProcessTo* methods, whose
 * sequence gates drop stale or repeated steps, then reach subscribers held in per-kind queues.
 * Calls made on the main looper are re-posted to the worker looper before they touch selection or
 * singing detection.
 */
package com.pelnoren.chunk.game.singerduel.module

import android.os.Looper
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.AbsGameModel
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.impl.SingerDuelRtcAudioConsoleImp
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelOffSeatUsers
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelScoreConfigEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.module.audio.SingerDuelGameSingingDetect
import com.pelnoren.chunk.game.singerduel.module.observable.CardSettlementProcessObservable
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelAutoStartGameSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelCardSettlementResultSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessTimeCountdownSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameSeatsIdleStatusSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameStyleSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelModuleInnerListener
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelOthersHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfHandCardsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSingingDetectSubscriber
import com.pelnoren.chunk.model.guess.SingerDuelConfigEntity
import com.pelnoren.chunk.model.guess.SingerDuelVolumeConfigEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerChangedCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelStyleChangedMessage
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePlayerEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity
import android.app.Application
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameFinalResultMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameInterruptedMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePlayerDyingMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGamePrepareDiscardCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameSelectSongChangedMessage
import kotlin.concurrent.withLock
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameGrabCardResultMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameStartSingMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameChangeSingerCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameRaidCardMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelGameCardSettlementResultMessage
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameEntity
import android.util.SparseArray
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardChangedPlayerEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGamePipelineEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelTurnAnimationEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.GameProcessParams
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultDamageStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultSingStatEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameTeamEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameCardEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameExamineCardSeatStatusEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSingSelectSongPartEntity
import android.content.res.Resources
import com.pelnoren.chunk.app.im.message.MemberChatMessage

/**
 * Team sizes are fixed here for the module's whole life; the seat arrays below are built once and
 * later calls only change the seats' contents. The listener is where the module asks the room for
 * seat resets, voice mode changes, skip toasts and run-away cleanup.
 */
class SingerDuelGameModule(
    debug: Boolean,
    selfUserId: Int,
    readTeamSeatsCount: Int, blueTeamSeatsCount: Int,
    private val _listener: SingerDuelModuleInnerListener
) : AbsGameModel() {
    //state
    private val _lock by lazy { ReentrantLock() }
    /**
     * Set in the init block and compared with seat users throughout to find which seat, if any,
     * belongs to the local player.
     */
    private val _selfUserId: Int

    /**
     * Set by init and compared with the room id of countdown requests, so countdown ticks for
     * another room do nothing.
     */
    private var _roomId: String? = null
    //进房来源
    private var _enterRoomSource: String? = null


    //是否是匹配进入房间
    private var _isAutoStartGame = false
    //其他配置
    private var _style: SingerDuelStyleEntity? = null
    /**
     * Update time of the style now held; processStyleChangedMessage only applies a message with a
     * strictly later time, and init seeds this from the config's status.
     */
    private var _styleUpdateTime: Long = 0L
    private var _seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    //tips
    private var _tips1v1: Array<MultiLanguageString>? = null
    /**
     * provideTips returns the 1v1 tips only when each team has exactly one seat, and these for
     * every other layout.
     */
    private var _tips2v2: Array<MultiLanguageString>? = null
    private var _scoreConfig: SingerDuelScoreConfigEntity? = null
    /**
     * Returned by provideTeamAudioChannel for any team other than 1 or 2; delegateAudioVolume
     * gives full volume on this channel when no singing volume rule applies.
     */
    private var _publicAudioChannel: Int = 0
    /**
     * Team channels; delegateAudioVolume maps a channel back to a team by comparing it with these,
     * red first.
     */
    private var _redTeamAudioChannel: Int = 0
    private var _blueTeamAudioChannel: Int = 0
    /**
     * Volume levels used only while a singing step is active; when null, delegateAudioVolume
     * always falls back to the channel rules.
     */
    private var _volumeConfig: SingerDuelVolumeConfigEntity? = null
    /**
     * Handed to the singing detect subscriber together with each detection result.
     */
    private var _uploadAudioFile: Boolean = false
    /**
     * Folder each new singing detector is created with; null when init got no config.
     */
    private var _singingDetectFolder: File? = null

    /**
     * Each sequence gate has its own lock, so checking and recording a gate does not depend on
     * _lock and behaves the same from posted steps.
     */
    private val _gameProcessAvailableLock by lazy { ReentrantLock() }
    private val _cardSettlementProcessAvailableLock by lazy { ReentrantLock() }

    /**
     * Every subscriber kind has its own queue; the matching Subscription class removes from it,
     * and notifications walk it in insertion order.
     */
    private val _styleSubscribers: LinkedBlockingQueue<SingerDuelGameStyleSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGameStyleSubscriber>() }
    private val _seatsIdleStatusSubscribers: LinkedBlockingQueue<SingerDuelGameSeatsIdleStatusSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGameSeatsIdleStatusSubscriber>() }
    private val _memberRefreshedSubscribers: LinkedBlockingQueue<SingerDuelGameMemberRefreshedSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGameMemberRefreshedSubscriber>() }
    private val _seatsSubscribers: LinkedBlockingQueue<SingerDuelGameTeamSeatsSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGameTeamSeatsSubscriber>() }
    private val _processSubscribers: LinkedBlockingQueue<SingerDuelGameProcessSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGameProcessSubscriber>() }
    private val _processTimeCountdownSubscribers: LinkedBlockingQueue<SingerDuelGameProcessTimeCountdownSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGameProcessTimeCountdownSubscriber>() }
    private val _autoStartGameSubscribers: LinkedBlockingQueue<SingerDuelAutoStartGameSubscriber> by lazy { LinkedBlockingQueue<SingerDuelAutoStartGameSubscriber>() }
    private val _selfIdentitySubscribers: LinkedBlockingQueue<SingerDuelSelfIdentitySubscriber> by lazy { LinkedBlockingQueue<SingerDuelSelfIdentitySubscriber>() }
    private val _selfHandCardsSubscribers: LinkedBlockingQueue<SingerDuelSelfHandCardsSubscriber> by lazy { LinkedBlockingQueue<SingerDuelSelfHandCardsSubscriber>() }
    private val _othersHandCardsSubscribers: LinkedBlockingQueue<SingerDuelOthersHandCardsSubscriber> by lazy { LinkedBlockingQueue<SingerDuelOthersHandCardsSubscriber>() }
    private val _playIdChangedSubscribers: LinkedBlockingQueue<SingerDuelGamePlayIdChangedSubscriber> by lazy { LinkedBlockingQueue<SingerDuelGamePlayIdChangedSubscriber>() }
    private val _cardSettlementResultSubscribers: LinkedBlockingQueue<SingerDuelCardSettlementResultSubscriber> by lazy { LinkedBlockingQueue<SingerDuelCardSettlementResultSubscriber>() }

    /**
     * Runs posted state changes and countdown messages on the looper init binds it to; init must
     * call initial on it before timed steps can run.
     */
    private val _workerThreadMessageSender: MessageSender by lazy(WorkerThreadMessageSenderFactory)
    /**
     * Absolute clock time when the local player's auto-start prepare window ends; values of zero
     * or below mean no window, and -1 is the value the code passes to end one.
     */
    private var _autoStartGamePrepareTimeout: Long = -1

    /**
     * An empty hand: no cards rather than null.
     */
    private val _emptyHandCards by lazy(EmptyHandCardsDefault)

    /**
     * Filter assigned to the local player while its seat is obsoleted and in every step where the
     * code grants no card types, such as waiting, dealing and song selection.
     */
    private val _anyCardUnselectableFilter: IntArray by lazy { intArrayOf(0, 1, 2) }
    /**
     * Starts as null, and a null filter makes isHandCardSelectable, isHandCardPlayable and
     * isHandCardsPlayable accept every card type.
     */
    private var _anyCardSelectableFilter: IntArray? = null

    /**
     * Local player's team, seat, in-seat and obsoleted flags, current selection and target seat,
     * plus both the process filter and the effective filter.
     */
    private val _selfRecord: SelfStatusRecord by lazy(SelfRecordFactory)
    /**
     * Holds the current process params, the seat that process is about, and when the game left
     * waiting; changeGameProcess replaces them.
     */
    private val _gameProcessRecord: GameProcessRecord by lazy { GameProcessRecord() }
    /**
     * Last step accepted by isGameProcessAvailable; -1 and null mean nothing accepted yet, so the
     * first step of any play id passes.
     */
    private var _lastGameProcessMessageSeq: Int = -1
    private var _lastGameProcessPlayId: String? = null
    private var _lastGameProcessStartTimeMillis: Long = -1
    /**
     * Last step accepted by isCardSettlementProcessAvailable, kept apart from the game process
     * record so the two gates never block each other.
     */
    private var _lastCardSettlementProcessMessageSeq: Int = -1
    private var _lastCardSettlementProcessPlayId: String? = null
    private var _lastCardSettlementProcessStartTimeMillis: Long = -1

    /**
     * A single observable reused by every playing process; changeGameProcess re-inits it when new
     * playing params carry it and releases it when they do not.
     */
    private val _cardSettlementProcessObservable: CardSettlementProcessObservable by lazy { CardSettlementProcessObservable() }

    // Red team seats take the even seat indices, blue team seats the odd ones.
    private val _redTeamSeats: Array<SingerDuelSeatEntity> = Array(readTeamSeatsCount) {
        // Seat index doubles per slot: with 3 red seats the indices are 0, 2, 4.
        SingerDuelSeatEntity(it * 2, SingerDuelConfig.Team.RED)
    }
    /**
     * Cached idle flags for red seats; each recount compares against these, so subscribers hear
     * only actual changes.
     */
    private val _redTeamSeatsIdleStatus: TeamSeatIdleStatus = TeamSeatIdleStatus()
    // Blue seats fill the odd indices: with 3 blue seats they are 1, 3, 5.
    private val _blueTeamSeats: Array<SingerDuelSeatEntity> = Array(blueTeamSeatsCount) {
        SingerDuelSeatEntity(it * 2 + 1, SingerDuelConfig.Team.BLUE)
    }
    private val _blueTeamSeatsIdleStatus: TeamSeatIdleStatus = TeamSeatIdleStatus()

    /**
     * Filled as a side effect of building _allSeats below, so it must be declared first; it lists
     * every seat index in _allSeats order and is passed where all seats count as in process.
     */
    private val _allSeatInProcessIndices: IntArray = IntArray(_redTeamSeats.size + _blueTeamSeats.size)
    /**
     * Red seats first, then blue, so the order is not by seat index: with two seats per team it is
     * 0, 2, 1, 3.
     */
    private val _allSeats: Array<SingerDuelSeatEntity> = Array(_redTeamSeats.size + _blueTeamSeats.size) {
        if (it < _redTeamSeats.size) {
            _allSeatInProcessIndices[it] = _redTeamSeats[it].seatIndex
            _redTeamSeats[it]
        } else {
            // Offset into the blue array: with 2 red seats, position 3 reads _blueTeamSeats[1],
            // which is seat index 3.
            val at = it - _redTeamSeats.size
            _allSeatInProcessIndices[it] = _blueTeamSeats[at].seatIndex
            _blueTeamSeats[at]
        }
    }


    // Seat filter meaning that no seat is currently in process
    private val _allSeatNotProcessIndices: IntArray = IntArray(0)

    /**
     * Active singing detector; processStartSing sets it and processStopSing takes it under _lock,
     * while processLocalProcessedAudioFrame writes to whatever is set at that moment.
     */
    private var _singingDetect: SingerDuelGameSingingDetect? = null

    /**
     * Only one singing detect subscriber is held; subscribing again replaces the previous one.
     */
    private var _singingDetectSubscriber: SingerDuelSingingDetectSubscriber? = null
        set(value) {
            field = value
        }

    /**
     * A style subscription counts as active while its subscriber is still queued; the other
     * Subscription classes below follow the same pattern for their own queues.
     */
    private class StyleSubscription(o: SingerDuelGameModule?, s: SingerDuelGameStyleSubscriber?) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameStyleSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameStyleSubscriber
        ): Boolean {
            return !observer._styleSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameStyleSubscriber
        ) {
            observer._styleSubscribers.remove(subscriber)
        }
    }

    /**
     * Runs during construction, so _selfUserId is set before any seat lookup can compare with it.
     */
    init {
        _selfUserId = selfUserId
    }

    //method
    fun init(
        looper: Looper?,
        roomId: String,
        audioConsole: VoiceChatRoomConsole.AudioConsole,
        seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode,
        enterRoomSource: String?,
        singerDuelConfig: SingerDuelConfigEntity?,
        isAutoStartGame: Boolean,
        members: Array<VoiceChatRoomMemberEntity>,
        runawayUsers: Array<SingerDuelOffSeatUsers>?,
        lockedSeatNumbers: IntArray
    ) {
        // The steps keep this order: config first, then the waiting process, which resets every
        // seat and hand, then members and locks placed on the reset seats, and last the worker
        // sender and sound pool.
        _roomId = roomId
        _enterRoomSource = enterRoomSource
        _isAutoStartGame = isAutoStartGame
        _seatMode = seatMode
        _style = null
        _styleUpdateTime = 0
        if (null != singerDuelConfig) {
            // requireNoNulls throws IllegalArgumentException if the tips array holds a null entry.
            _tips1v1 = singerDuelConfig.tips1v1?.requireNoNulls()
            _tips2v2 = singerDuelConfig.tips2v2?.requireNoNulls()
            _scoreConfig = singerDuelConfig.scoreConfig
            _publicAudioChannel = singerDuelConfig.getPublicChannel()
            _redTeamAudioChannel = singerDuelConfig.redChannel
            _blueTeamAudioChannel = singerDuelConfig.blueChannel
            _volumeConfig = singerDuelConfig.volumeConfig
            _uploadAudioFile = singerDuelConfig.isSingRecord
            _singingDetectFolder = singerDuelConfig.getSingDetectCacheFolder()
            // A running status in the config carries the room's current style and its time, so a
            // later style message only wins if it is newer.
            singerDuelConfig.singerDuelStatus?.let {
                _style = it.style
                _styleUpdateTime = it.styleUpdateTime
            }
        } else {
            // Without a config the tips, score, team channel, volume and detection settings are
            // cleared.
            _tips1v1 = null
            _tips2v2 = null
            _scoreConfig = null
            _redTeamAudioChannel = 0
            _blueTeamAudioChannel = 0
            _volumeConfig = null
            _uploadAudioFile = false
            _singingDetectFolder = null
        }
        // Enters waiting with play id none, sequence 0 and start -1. On a fresh module the
        // recorded play id is null, so the gate accepts it and every seat's game data and hand are
        // cleared.
        changeGameProcessToWaiting(roomId, "none", 0, -1, -1)
        // Reason -1 with no change reasons; member refresh subscribers receive -1 for this first
        // fill.
        refreshMembers(-1, members, null, runawayUsers)
        refreshLockedSeats(lockedSeatNumbers)
        // The countdown handler runs on the given looper, or the main looper when none is passed;
        // every posted step and countdown tick runs there.
        _workerThreadMessageSender.initial(
            SingerDuelGameProcessTimeCountdownHandler(
                this,
                looper ?: Looper.getMainLooper()
            )
        )
        initSoundPool(audioConsole)
    }

    /**
     * Re-applies the room's run-away player list to seats that are empty; the list is ignored
     * while the game is waiting.
     */
    fun sync(sync:VoiceChatRoomEntity){
        fixRunAwayUsers(sync.singerDuelStatus.runawayPlayers)
    }

    /**
     * Releases the worker sender first, then clears the config copies, the shared sound pool and
     * any active singing detector; subscriber queues, seats and process records are left as they
     * are.
     */
    fun release() {
        _workerThreadMessageSender.release(true)
        _enterRoomSource = null
        _isAutoStartGame = false
        _style = null
        _styleUpdateTime = 0L
        _seatMode = null
        _tips1v1 = null
        _tips2v2 = null
        _scoreConfig = null
        _redTeamAudioChannel = 0
        _blueTeamAudioChannel = 0
        _volumeConfig = null
        _singingDetectFolder = null
        _uploadAudioFile = false
        releaseSoundPool()
        releaseSingingDetect()
    }

    /**
     * Replays the current style, if any, before queuing the subscriber. A null subscriber gets a
     * subscription bound to no module.
     */
    fun subscribeStyle(s: SingerDuelGameStyleSubscriber?): Subscription {
        val sub = if (null != s) {
            _style?.let { s.onSingerDuelGameStyleChanged(it) }
            _styleSubscribers.offer(s)
            StyleSubscription(this, s)
        } else {
            StyleSubscription(null, null)
        }
        return sub
    }


    /**
     * The sound pool console is held in the companion, so it is shared by every module instance
     * and reachable through soundPool() without a module reference.
     */
    companion object {

        //region SoundPool

        private var _soundPoolConsole: SingerDuelRtcAudioConsoleImp? = null

        fun soundPool(): SingerDuelRtcAudioConsoleImp? = _soundPoolConsole

        @JvmName("initSoundPool")
        private fun initSoundPool(audioConsole: VoiceChatRoomConsole.AudioConsole) {
            // Each init stores a new console wrapping the room's audio console in the shared slot.
            _soundPoolConsole = SingerDuelRtcAudioConsoleImp(audioConsole)
        }

        @JvmName("releaseSoundPool")
        private fun releaseSoundPool() {
            // Releases and empties the shared slot; soundPool() returns null afterwards until the
            // next init.
            _soundPoolConsole?.release()
            _soundPoolConsole = null
        }

        //endregion

    }

    /**
     * Replays a change from null to the current play id, so the subscriber learns which game it
     * starts in.
     */
    fun subscribePlayIdChanged(s: SingerDuelGamePlayIdChangedSubscriber?): Subscription {
        return if (s != null) {
            s.onSingerDuelGamePlayIdChanged(
                null,
                _gameProcessRecord.processParams.playId
            )
            _playIdChangedSubscribers.offer(s)
            PlayIdChangedSubscription(this, s)
        } else {
            PlayIdChangedSubscription(null, null)
        }
    }

    /**
     * Queued first, then told the current idle flags for team 1 (red) and team 2 (blue).
     */
    fun subscribeSeatsIdleStatus(s: SingerDuelGameSeatsIdleStatusSubscriber?): Subscription {
        return if (s != null) {
            _seatsIdleStatusSubscribers.offer(s)
            s.onTeamSeatsIdleStatusChanged(
                1,
                _redTeamSeatsIdleStatus.idleWithoutLock,
                _redTeamSeatsIdleStatus.idleWithLock
            )
            s.onTeamSeatsIdleStatusChanged(
                2,
                _blueTeamSeatsIdleStatus.idleWithoutLock,
                _blueTeamSeatsIdleStatus.idleWithLock
            )
            SeatsIdleStatusSubscription(this, s)
        } else {
            SeatsIdleStatusSubscription(null, null)
        }
    }

    /**
     * Gets copies of both seat arrays, so the module's arrays cannot be reordered through them,
     * though the seat objects themselves are shared.
     */
    fun subscribeSeats(s: SingerDuelGameTeamSeatsSubscriber?): Subscription {
        return if (s != null) {
            s.onSeatsChanged(
                1,
                _redTeamSeats.copyOf()
            )
            s.onSeatsChanged(
                2,
                _blueTeamSeats.copyOf()
            )
            this._seatsSubscribers.offer(s)
            SeatsSubscription(this, s)
        } else {
            SeatsSubscription(null, null)
        }
    }

    /**
     * No replay: refreshMembers, the run-away update and refreshLockedSeats are what notify these
     * subscribers.
     */
    fun subscribeMemberRefreshed(s: SingerDuelGameMemberRefreshedSubscriber?): Subscription {
        return if (s != null) {
            _memberRefreshedSubscribers.offer(s)
            MemberRefreshedSubscription(this, s)
        } else {
            MemberRefreshedSubscription(null, null)
        }
    }

    /**
     * Queued only in an auto-start game; otherwise the returned subscription's isUnsubscribed
     * check finds its subscriber missing from the queue.
     */
    fun subscribeAutoStartGame(s: SingerDuelAutoStartGameSubscriber?): Subscription {
        return if (s != null) {
            if (_isAutoStartGame) {
                // Replays the time left in the prepare window when one is set. Example: timeout 12
                // 000 at clock 9 500 gives 2 500; a timeout already past gives 0.
                if (_autoStartGamePrepareTimeout > 0) {
                    val timeout =
                        (_autoStartGamePrepareTimeout - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(
                            0
                        )
                    s.onAutoStartGameSelfPrepareTimeoutUpdated(timeout)
                }
                _autoStartGameSubscribers.offer(s)
            }
            AutoStartGameSubscription(this, s)
        } else {
            AutoStartGameSubscription(null, null)
        }
    }

    /**
     * Replays the current process with isInProcess false and the current process seat, then queues
     * the subscriber.
     */
    fun subscribeGameProcess(s: SingerDuelGameProcessSubscriber?): Subscription {
        return if (s != null) {
            val processParams = _gameProcessRecord.processParams
            s.onGameProcessChanged(
                false,
                processParams.gameProcess, processParams,
                _gameProcessRecord.curProcessSeat
            )
            _processSubscribers.offer(s)
            GameProcessSubscription(this, s)
        } else {
            GameProcessSubscription(null, null)
        }
    }

    /**
     * Replays remaining time as finish minus now, floored at -1. Example: finish 8 000 at 5 000
     * gives 3 000; waiting has finish -1, so it gives -1.
     */
    fun subscribeGameProcessTimeCountdown(s: SingerDuelGameProcessTimeCountdownSubscriber?): Subscription {
        return if (s != null) {
            _processTimeCountdownSubscribers.offer(s)
            val processParams = _gameProcessRecord.processParams
            s.onGameProcessTimeCountdownChanged(
                processParams.gameProcess, processParams,
                _gameProcessRecord.curProcessSeat, (processParams.finishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(
                    -1
                ),
                processParams.maxTimeMillis
            )
            GameProcessTimeCountdownSubscription(this, s)
        } else {
            GameProcessTimeCountdownSubscription(null, null)
        }
    }

    /**
     * No replay; settlement results are only announced as messages arrive.
     */
    fun subscribeCardSettlementResult(s: SingerDuelCardSettlementResultSubscriber?): Subscription {
        return if (s != null) {
            _cardSettlementResultSubscribers.offer(s)
            CardSettlementResultSubscription(this, s)
        } else {
            CardSettlementResultSubscription(null, null)
        }
    }

    /**
     * Replays identity and eliminated status from the self record before queuing.
     */
    fun subscribeSelfIdentityStatus(s: SingerDuelSelfIdentitySubscriber?): Subscription {
        return if (s != null) {
            s.onSelfIdentityChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.seat)
            s.onSelfSeatEliminatedStatusChanged(
                _selfRecord.team,
                _selfRecord.isInSeat,
                _selfRecord.isObsoleted
            )
            _selfIdentitySubscribers.offer(s)
            SelfIdentityStatusSubscription(this, s)
        } else {
            SelfIdentityStatusSubscription(null, null)
        }
    }

    /**
     * Replays the local hand, empty when the local player has no seat, then the current selection
     * and selected target seat.
     */
    fun subscribeSelfHandCards(s: SingerDuelSelfHandCardsSubscriber?): Subscription {
        return if (s != null) {
            val processParams = _gameProcessRecord.processParams
            s.onHandCardsSynced(
                processParams.gameProcess,
                _selfRecord.seat?.cards ?: _emptyHandCards
            )
            s.onSelfSelectedCardsChanged(
                processParams.gameProcess,
                processParams,
                _selfRecord.seat?.cards ?: _emptyHandCards,
                _selfRecord.selectingCards?.toTypedArray() ?: null,
                _selfRecord.selectingSeat
            )
            _selfHandCardsSubscribers.offer(s)
            SelfHandCardsSubscription(this, s)
        } else {
            SelfHandCardsSubscription(null, null)
        }
    }

    /**
     * Replays every seat's hand, the local seat included, in _allSeats order.
     */
    fun subscribeOthersHandCards(s: SingerDuelOthersHandCardsSubscriber?): Subscription {
        return if (s != null) {
            val processParams = _gameProcessRecord.processParams
            for (info in _allSeats) {
                s.onHandCardsSynced(processParams.gameProcess, info, info.cards)
            }
            _othersHandCardsSubscribers.offer(s)
            OthersHandCardsSubscription(this, s)
        } else {
            OthersHandCardsSubscription(null, null)
        }
    }

    /**
     * Replaces any earlier singing detect subscriber; only the newest one receives detection
     * results.
     */
    fun subscribeSingingDetect(s: SingerDuelSingingDetectSubscriber?): Subscription {
        return if (s != null) {
            _singingDetectSubscriber = s
            SingingDetectSubscription(this, s)
        } else {
            SingingDetectSubscription(null, null)
        }
    }

    override fun isAutoStartGame(): Boolean {
        return _isAutoStartGame
    }

    fun provdeEnterRoomSource(): String? {
        return _enterRoomSource
    }

    /**
     * True only when each team has exactly one seat.
     */
    fun is1v1Mode(): Boolean {
        return _redTeamSeats.size == 1 && _blueTeamSeats.size == 1
    }

    fun provideTips(): Array<MultiLanguageString>? {
        return if (_redTeamSeats.size == 1 && _blueTeamSeats.size == 1) {
            _tips1v1
        } else _tips2v2
    }

    fun provideStyle(): SingerDuelStyleEntity? {
        return _style
    }

    fun provideSeatMode(): VoiceChatRoomConfig.VoiceChatRoomSeatMode? {
        return _seatMode
    }

    fun isTeamSeatsCountMatched(redTeamSeatsCount: Int, blueTeamSeatsCount: Int): Boolean {
        return _redTeamSeats.size == redTeamSeatsCount && _blueTeamSeats.size == blueTeamSeatsCount
    }

    /**
     * Collects users of seats flagged escaped, skipping seats without a user; the new list follows
     * _allSeats order, red before blue.
     */
    fun provideEscapedUsers(): List<VoiceChatRoomMemberEntity> {
        return mutableListOf<VoiceChatRoomMemberEntity>().also {
            for (seat in _allSeats) {
                if (seat.isEscaped) {
                    seat.user?.let { user -> it.add(user) }
                }
            }
        }
    }

    /**
     * Same walk as provideEscapedUsers, keyed on the leaved flag.
     */
    fun provideLeavedUsers(): List<VoiceChatRoomMemberEntity> {
        return mutableListOf<VoiceChatRoomMemberEntity>().also {
            for (seat in _allSeats) {
                if (seat.isLeaved) {
                    seat.user?.let { user -> it.add(user) }
                }
            }
        }
    }

    /**
     * Same walk keyed on the obsoleted flag.
     */
    fun provideObsoletedUsers(): List<VoiceChatRoomMemberEntity> {
        return mutableListOf<VoiceChatRoomMemberEntity>().also {
            for (seat in _allSeats) {
                if (seat.isObsoleted) {
                    seat.user?.let { user -> it.add(user) }
                }
            }
        }
    }

    /**
     * Returns a new list. Unsorted it holds all red seats then all blue; sorted it alternates by
     * seat index: 0 red, 1 blue, 2 red and so on.
     */
    fun provideAllSeats(sortBySeatIndex: Boolean): ArrayList<SingerDuelSeatEntity> {
        return arrayListOf(*_redTeamSeats, *_blueTeamSeats).also {
            if (sortBySeatIndex) {
                if (it.size > 1) {
                    it.sortBy { item -> item.seatIndex }
                }
            }
        }
    }

    /**
     * Scans every seat without stopping; indices are unique by construction, so at most one
     * matches, and an unknown index gives null.
     */
    fun provideSeat(seatIndex: Int): SingerDuelSeatEntity? {
        var seat: SingerDuelSeatEntity? = null
        for (item in _allSeats) {
            if (item.seatIndex == seatIndex) {
                seat = item
            }
        }
        return seat
    }

    //队伍的座位数量 1:红队 2:蓝队
    fun provideTeamSeatsCount(@SingerDuelConfig.Team team: Int): Int {
        return when (team) {
            1 -> _redTeamSeats.size
            2 -> _blueTeamSeats.size
            else -> 0
        }
    }

    /**
     * Returns a copy of the team's array, or null for a team other than 1 or 2.
     */
    fun provideTeamSeats(@SingerDuelConfig.Team team: Int): Array<SingerDuelSeatEntity>? {
        return when (team) {
            1 -> _redTeamSeats.copyOf()
            2 -> _blueTeamSeats.copyOf()
            else -> null
        }
    }

    /**
     * Returns the first seat of the local player's team with a different seat index. It is null
     * when the local player is not seated, has no team 1 or 2, or the team has a single seat.
     */
    fun provideTeammateSeat(): SingerDuelSeatEntity? {
        var teammate: SingerDuelSeatEntity? = null
        if (_selfRecord.isInSeat) {
            val seat = _selfRecord.seat
            if (seat != null) {
                val seats = when (seat.seatTeam) {
                    1 -> _redTeamSeats
                    2 -> _blueTeamSeats
                    else -> null
                }
                if (seats != null && seats.size > 1) {
                    for (teammateSeat in seats) {
                        if (teammateSeat.seatIndex != seat.seatIndex) {
                            teammate = teammateSeat
                            break
                        }
                    }
                }
            }
        }
        return teammate
    }

    //队伍音频通道 其他:公共房间的音频通道
    fun provideTeamAudioChannel(@SingerDuelConfig.Team team: Int): Int {
        return when (team) {
            1 -> _redTeamAudioChannel
            2 -> _blueTeamAudioChannel
            else -> _publicAudioChannel
        }
    }

    /**
     * Returns the volume at which user userId hears audioUserId on the given channel. While a
     * singing step is active and a volume config exists, the singing rules decide; otherwise a
     * team channel gives 100 only to members seated in that team, and the public channel gives
     * 100.
     */
    fun delegateAudioVolume(userId: Int, channel: Int, audioUserId: Int): Int {
        val volumeConfig = _volumeConfig
        val singing = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing
        return when {
            // Singing rules. Example with user 7 singing on red: userId 7 and audioUserId 9 also
            // seated on red gives acceptTeam; userId 3 and audioUserId 7 gives acceptSinger;
            // userId 3 and audioUserId 4 gives acceptOtherSinger.
            volumeConfig != null && singing != null -> {
                when {
                    singing.singingSeat.user?.userId == userId -> {
                        when {
                            isUserInTeam(audioUserId, singing.singingSeat.seatTeam) -> volumeConfig.acceptTeam
                            else -> volumeConfig.acceptOtherTeam
                        }
                    }
                    singing.singingSeat.user?.userId == audioUserId -> volumeConfig.acceptSinger
                    else -> volumeConfig.acceptOtherSinger
                }
            }
            // Maps the channel to team 1 or 2, or 0 when it matches neither team channel. Team 0
            // finds no seats, so such a channel gives 0.
            channel != _publicAudioChannel -> {
                val team = when (channel) {
                    _redTeamAudioChannel -> 1
                    _blueTeamAudioChannel -> 2
                    else -> 0
                }
                when {
                    isUserInTeam(userId, team) -> 100
                    else -> 0
                }
            }
            else -> 100
        }
    }

    /**
     * Mode 1 gives the local team's channel, which is the public channel when the record holds no
     * team 1 or 2; any other mode gives 0.
     */
    fun provideSelfTeamAudioChannel(teamMode: Int): Int {
        return if (teamMode == 1) {
            provideTeamAudioChannel(_selfRecord.team)
        } else {
            0
        }
    }

    //某个用户是否在团队中
    fun isUserInTeam(userId: Int, @SingerDuelConfig.Team team: Int): Boolean {
        // Counts only a user still in the seat, so a player marked not in seat is outside the
        // team. Any team other than 1 or 2 gives false.
        val teamSeats = when (team) {
            1 -> _redTeamSeats
            2 -> _blueTeamSeats
            else -> null
        }
        return if (teamSeats != null && teamSeats.isNotEmpty()) {
            var inTeam = false
            for (i in teamSeats.indices) {
                val seat = teamSeats[i]
                val tempUserId = seat.user?.userId
                if (tempUserId == userId && !seat.isUserNotInSeat) {
                    inTeam = true
                    break
                }
            }
            inTeam
        } else false
    }

    //某个用户是否在座位
    fun isUserInTeam(userId: Int): Boolean {
        // Unlike the team overload, this matches any seat holding the user, including seats kept
        // for players who left mid-game.
        val teamSeats = _allSeats
        return if (teamSeats.isNotEmpty()) {
            var inTeam = false
            for (i in teamSeats.indices) {
                val seat = teamSeats[i]
                val tempUserId = seat.user?.userId
                if (tempUserId == userId) {
                    inTeam = true
                    break
                }
            }
            inTeam
        } else false
    }

    //查询某个用户所在的座位
    fun queryUserSeat(userId: Int): SingerDuelSeatEntity? {
        // Returns the first seat in _allSeats order whose user has this id, whether or not that
        // user is still in the seat.
        val teamSeats = _allSeats
        return if (teamSeats.isNotEmpty()) {
            var seat: SingerDuelSeatEntity? = null
            for (i in teamSeats.indices) {
                val tempSeat = teamSeats[i]
                val tempUserId = tempSeat.user?.userId
                if (tempUserId == userId) {
                    seat = tempSeat
                    break
                }
            }
            seat
        } else null
    }

    private class PlayIdChangedSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGamePlayIdChangedSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGamePlayIdChangedSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGamePlayIdChangedSubscriber
        ): Boolean {
            return !observer._playIdChangedSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGamePlayIdChangedSubscriber
        ) {
            observer._playIdChangedSubscribers.remove(subscriber)
        }
    }

    private class SeatsIdleStatusSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGameSeatsIdleStatusSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameSeatsIdleStatusSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameSeatsIdleStatusSubscriber
        ): Boolean {
            return !observer._seatsIdleStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameSeatsIdleStatusSubscriber
        ) {
            observer._seatsIdleStatusSubscribers.remove(subscriber)
        }
    }

    private class SeatsSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGameTeamSeatsSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameTeamSeatsSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameTeamSeatsSubscriber
        ): Boolean {
            return !observer._seatsSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameTeamSeatsSubscriber
        ) {
            observer._seatsSubscribers.remove(subscriber)
        }
    }

    private class MemberRefreshedSubscription(
        o: SingerDuelGameModule?,
        s: SingerDuelGameMemberRefreshedSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameMemberRefreshedSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameMemberRefreshedSubscriber
        ): Boolean {
            return !observer._memberRefreshedSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameMemberRefreshedSubscriber
        ) {
            observer._memberRefreshedSubscribers.remove(subscriber)
        }
    }

    private class AutoStartGameSubscription(
        o: SingerDuelGameModule?, s: SingerDuelAutoStartGameSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelAutoStartGameSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelAutoStartGameSubscriber
        ): Boolean {
            return !observer._autoStartGameSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelAutoStartGameSubscriber
        ) {
            observer._autoStartGameSubscribers.remove(subscriber)
        }
    }

    private class GameProcessSubscription(
        o: SingerDuelGameModule?,
        s: SingerDuelGameProcessSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameProcessSubscriber>(o, s) {

        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessSubscriber
        ): Boolean {
            return !observer._processSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessSubscriber
        ) {
            observer._processSubscribers.remove(subscriber)
        }
    }

    private class GameProcessTimeCountdownSubscription(
        o: SingerDuelGameModule?, s: SingerDuelGameProcessTimeCountdownSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameProcessTimeCountdownSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessTimeCountdownSubscriber
        ): Boolean {
            return !observer._processTimeCountdownSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameProcessTimeCountdownSubscriber
        ) {
            observer._processTimeCountdownSubscribers.remove(subscriber)
        }
    }

    private class CardSettlementResultSubscription(
        o: SingerDuelGameModule?, s: SingerDuelCardSettlementResultSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelCardSettlementResultSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelCardSettlementResultSubscriber
        ): Boolean {
            return !observer._cardSettlementResultSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelCardSettlementResultSubscriber
        ) {
            observer._cardSettlementResultSubscribers.remove(subscriber)
        }
    }

    private class SelfHandCardsSubscription(
        o: SingerDuelGameModule?, s: SingerDuelSelfHandCardsSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSelfHandCardsSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfHandCardsSubscriber
        ): Boolean {
            return !observer._selfHandCardsSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfHandCardsSubscriber
        ) {
            observer._selfHandCardsSubscribers.remove(subscriber)
        }
    }

    private class OthersHandCardsSubscription(
        o: SingerDuelGameModule?, s: SingerDuelOthersHandCardsSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelOthersHandCardsSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelOthersHandCardsSubscriber
        ): Boolean {
            return !observer._othersHandCardsSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelOthersHandCardsSubscriber
        ) {
            observer._othersHandCardsSubscribers.remove(subscriber)
        }
    }

    private class SelfIdentityStatusSubscription(
        o: SingerDuelGameModule?, s: SingerDuelSelfIdentitySubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSelfIdentitySubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfIdentitySubscriber
        ): Boolean {
            return !observer._selfIdentitySubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSelfIdentitySubscriber
        ) {
            observer._selfIdentitySubscribers.remove(subscriber)
        }
    }

    /**
     * Checks by reference against the single held subscriber, so unsubscribing an older
     * subscription leaves a newer one in place.
     */
    private class SingingDetectSubscription(
        o: SingerDuelGameModule?, s: SingerDuelSingingDetectSubscriber?
    ) : SubscriptionImpl<SingerDuelGameModule, SingerDuelSingingDetectSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSingingDetectSubscriber
        ): Boolean {
            return observer._singingDetectSubscriber !== subscriber
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelSingingDetectSubscriber
        ) {
            if (observer._singingDetectSubscriber === subscriber) {
                observer._singingDetectSubscriber = null
            }
        }
    }

    fun isOnlyLocal(): Boolean {
        return false
    }

    class Params(
        val player: SingerDuelGamePlayerEntity
    )

    class Builder {
        internal var listener: SingerDuelModuleInnerListener? = null

        fun setListener(listener: SingerDuelModuleInnerListener?): Builder {
            this.listener = listener
            return this
        }
    }


    /**
     * False when there is no playing process, no singing step, or no user on the singing seat.
     */
    fun isUserSinging(userId: Int) = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing?.singingSeat?.user?.let{ it.userId == userId } ?: false

    /**
     * Only answers while finishing params exist; in every other process it returns null even when
     * the local player is seated.
     */
    fun findRankingSelfUser(): SingerDuelSeatEntity? {
        if (_gameProcessRecord.processParams.finishingProcessParams == null)
            return null
        return _allSeats.find { it.user?.userId == _selfUserId }
    }

    /**
     * Finds a user's seat in any process.
     */
    fun findRankingSelfUserSeat(userId: Int): SingerDuelSeatEntity? {
        return _allSeats.find { it.user?.userId == userId }
    }

    /**
     * -1 while waiting; otherwise the clock time when changeGameProcess first moved past waiting.
     */
    fun provideGameStartTimeMillis() = _gameProcessRecord.gameStartedTimeMillis

    fun provideCurProcessParams() = _gameProcessRecord.processParams

    fun isSelfInSeat(): Boolean = _selfRecord.isInSeat

    /**
     * Applies a room member snapshot to the seats, recounts idle seats per team, and then updates
     * the local identity. members is indexed by seat index, so entry 3 belongs to seat 3. While
     * waiting, every seat takes its entry, empty ones included; during a game an empty entry keeps
     * the previous user and marks them as left.
     */
    fun refreshMembers(@VoiceChatRoomMemberChangeReason reason: Int, members: Array<out VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason changeReasons: IntArray?, runawayUsers: Array<SingerDuelOffSeatUsers>?) {
        var needRefreshRedTeamSeatIdle = false
        var needRefreshBlueTeamSeatIdle = false
        var refreshSelfTeam = 0
        var isSelfInSeat = false
        var refreshSelfSeat: SingerDuelSeatEntity? = null
        // Seat and idle changes happen under _lock; subscribers and updateSelfStatus are called
        // after it is released.
        _lock.lock()
        try {
            // Process 0 is the waiting process set by changeGameProcessToWaiting.
            val notInRanking = _gameProcessRecord.processParams.gameProcess == 0
            members.indices.forEach { i ->
                val member = members [i]
                _allSeats.find{ it.seatIndex == i }?.apply {
                    // Either waiting or a user present: the seat takes the entry as it is, which
                    // empties the seat when the entry is null, and its user state returns to 0.
                    if (notInRanking || member != null) {
                        updateUser(member)
                        updateSeatUserState(0)
                        if (member?.userId == _selfUserId) {
                            refreshSelfTeam = seatTeam
                            isSelfInSeat = true
                            refreshSelfSeat = this
                        }
                    } else {
                        // Mid-game with no entry: a seat that had a user keeps it, gets user state
                        // 2 if obsoleted or 1 otherwise unless it is already out of seat, and the
                        // user is marked state 1 and not speaking. A local player found here keeps
                        // team and seat but is not in seat.
                        if (user != null) {
                            if (!isUserNotInSeat)
                                updateSeatUserState(if (isObsoleted) 2 else 1)
                            if (user!!.userId == _selfUserId) {
                                refreshSelfTeam = seatTeam
                                refreshSelfSeat = this
                            }
                            user!!.apply {
                                updateState(1)
                                updateSpeakingStatus(false)
                            }
                        } else
                            updateSeatUserState(0)
                    }
                }
            }
            // Run-away entries put their member back on the matching seat with user state 1 for a
            // runaway and 2 otherwise; a local player placed this way is not in seat.
            runawayUsers?.apply {
                if (isNotEmpty()) {
                    forEach { offSeatUsers ->
                        val member = offSeatUsers.member
                        member?.apply {
                            _allSeats.find{ it.seatIndex == seatIndex }?.apply {
                                member.updateState(1)
                                updateUser(member)
                                updateSeatUserState(if (offSeatUsers.isRunaway) 1 else 2)
                                if (member.userId == _selfUserId) {
                                    refreshSelfTeam = seatTeam
                                    refreshSelfSeat = this
                                    isSelfInSeat = false
                                }
                            }
                        }
                    }
                }
            }

            // idleWithoutLock is true when some seat is empty and unlocked; idleWithLock when some
            // seat is empty at all. Example: red seat 0 taken and seat 2 empty but locked gives
            // false and true.
            var redIdleWithoutLock = false
            var redIdleWithLock = false
            _redTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        redIdleWithoutLock = true
                        redIdleWithLock = true
                        // This return only skips to the next seat; the loop still visits the rest.
                        return@forEach
                    }
                    redIdleWithLock = true
                }
            }
            var blueIdleWithoutLock = false
            var blueIdleWithLock = false
            _blueTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        blueIdleWithoutLock = true
                        blueIdleWithLock = true
                        return@forEach
                    }
                    blueIdleWithLock = true
                }
            }
            // Flags are written and marked for notice only when either one differs from the cached
            // value.
            if (redIdleWithoutLock != _redTeamSeatsIdleStatus.idleWithoutLock || redIdleWithLock != _redTeamSeatsIdleStatus.idleWithLock) {
                _redTeamSeatsIdleStatus.idleWithoutLock = redIdleWithoutLock
                _redTeamSeatsIdleStatus.idleWithLock = redIdleWithLock
                needRefreshRedTeamSeatIdle = true
            }
            if (blueIdleWithoutLock != _blueTeamSeatsIdleStatus.idleWithoutLock || blueIdleWithLock != _blueTeamSeatsIdleStatus.idleWithLock) {
                _blueTeamSeatsIdleStatus.idleWithoutLock = blueIdleWithoutLock
                _blueTeamSeatsIdleStatus.idleWithLock = blueIdleWithLock
                needRefreshBlueTeamSeatIdle = true
            }
        } finally {
            _lock.unlock()
        }
        // Only the team whose flags changed is announced to each subscriber.
        if (needRefreshRedTeamSeatIdle || needRefreshBlueTeamSeatIdle) {
            _seatsIdleStatusSubscribers.forEach { subscriber ->
                if (needRefreshRedTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(1, _redTeamSeatsIdleStatus.idleWithoutLock, _redTeamSeatsIdleStatus.idleWithLock)
                if (needRefreshBlueTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(2, _blueTeamSeatsIdleStatus.idleWithoutLock, _blueTeamSeatsIdleStatus.idleWithLock)
            }
        }
        // If no seat held the local player, this passes team 0, not in seat and no seat, which
        // clears the local identity.
        updateSelfStatus(refreshSelfTeam, isSelfInSeat, refreshSelfSeat)
        _memberRefreshedSubscribers.forEach { subscriber -> subscriber.onSeatsMemberRefreshed(reason) }
    }

    /**
     * Puts run-away members back on seats that are empty, without touching occupied ones. It does
     * nothing while waiting or with an empty list, and notifies idle, identity and member
     * subscribers only when a seat was filled.
     */
    fun fixRunAwayUsers(runawayUsers: Array<SingerDuelOffSeatUsers>?) {
        var needRefreshRedTeamSeatIdle = false
        var needRefreshBlueTeamSeatIdle = false
        var isUpdateUser = false
        var refreshSelfSeat: SingerDuelSeatEntity? = null
        // Starts from the recorded identity so the local player's status stays as it is unless the
        // player is among those placed.
        var refreshSelfTeam = _selfRecord.team
        var isSelfInSeat = _selfRecord.isInSeat
        refreshSelfSeat = _selfRecord.seat
        _lock.lock()
        try {
            if (_gameProcessRecord.processParams.gameProcess != 0 && !runawayUsers.isNullOrEmpty()) {
                runawayUsers.forEach { offSeatUsers ->
                    val member = offSeatUsers.member
                    member?.apply {
                        _allSeats.find{ it.seatIndex == seatIndex }?.apply {
                            // Only an empty seat takes the member; a seat already holding a user
                            // is left alone.
                            if (user == null) {
                                member.updateState(1)
                                updateUser(member)
                                updateSeatUserState(if (offSeatUsers.isRunaway) 1 else 2)
                                if (member.userId == _selfUserId) {
                                    refreshSelfTeam = seatTeam
                                    refreshSelfSeat = this
                                    isSelfInSeat = false
                                }
                                isUpdateUser = true
                            }
                        }
                    }
                }
            }
            if (isUpdateUser) {
                var redIdleWithoutLock = false
                var redIdleWithLock = false
                _redTeamSeats.forEach {
                    if (it.user == null) {
                        if (!it.isLocked) {
                            redIdleWithoutLock = true
                            redIdleWithLock = true
                            return@forEach
                        }
                        redIdleWithLock = true
                    }
                }
                var blueIdleWithoutLock = false
                var blueIdleWithLock = false
                _blueTeamSeats.forEach {
                    if (it.user == null) {
                        if (!it.isLocked) {
                            blueIdleWithoutLock = true
                            blueIdleWithLock = true
                            return@forEach
                        }
                        blueIdleWithLock = true
                    }
                }
                if (redIdleWithoutLock != _redTeamSeatsIdleStatus.idleWithoutLock || redIdleWithLock != _redTeamSeatsIdleStatus.idleWithLock) {
                    _redTeamSeatsIdleStatus.idleWithoutLock = redIdleWithoutLock
                    _redTeamSeatsIdleStatus.idleWithLock = redIdleWithLock
                    needRefreshRedTeamSeatIdle = true
                }
                if (blueIdleWithoutLock != _blueTeamSeatsIdleStatus.idleWithoutLock || blueIdleWithLock != _blueTeamSeatsIdleStatus.idleWithLock) {
                    _blueTeamSeatsIdleStatus.idleWithoutLock = blueIdleWithoutLock
                    _blueTeamSeatsIdleStatus.idleWithLock = blueIdleWithLock
                    needRefreshBlueTeamSeatIdle = true
                }
            }
        } finally {
            _lock.unlock()
        }
        if (needRefreshRedTeamSeatIdle || needRefreshBlueTeamSeatIdle) {
            _seatsIdleStatusSubscribers.forEach { subscriber ->
                if (needRefreshRedTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(1, _redTeamSeatsIdleStatus.idleWithoutLock, _redTeamSeatsIdleStatus.idleWithLock)
                if (needRefreshBlueTeamSeatIdle)
                    subscriber.onTeamSeatsIdleStatusChanged(2, _blueTeamSeatsIdleStatus.idleWithoutLock, _blueTeamSeatsIdleStatus.idleWithLock)
            }
        }
        // Member subscribers receive reason -1 here, as for the init refresh.
        if (isUpdateUser) {
            updateSelfStatus(refreshSelfTeam, isSelfInSeat, refreshSelfSeat)
            _memberRefreshedSubscribers.forEach { subscriber -> subscriber.onSeatsMemberRefreshed(-1) }
        }
    }

    /**
     * Marks seats locked from 1-based seat numbers, recounts idle flags, and notifies idle changes
     * plus a lock refresh.
     */
    fun refreshLockedSeats(lockedSeatNumbers: IntArray) {
        var refreshRedTeamSeatsIdleStatus = false
        var refreshBlueTeamSeatsIdleStatus = false
        _lock.lock()
        try {
            // Seat numbers are seat index plus one: numbers [1, 4] lock seat 0 (red) and seat 3
            // (blue) and unlock the rest.
            _allSeats.forEach { it.updateLockStatus(lockedSeatNumbers.find { number -> it.seatIndex + 1 == number } != null) }
            var redIdleWithoutLock = false
            var redIdleWithLock = false
            _redTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        redIdleWithoutLock = true
                        redIdleWithLock = true
                        return@forEach
                    }
                    redIdleWithLock = true
                }
            }
            var blueIdleWithoutLock = false
            var blueIdleWithLock = false
            _blueTeamSeats.forEach {
                if (it.user == null) {
                    if (!it.isLocked) {
                        blueIdleWithoutLock = true
                        blueIdleWithLock = true
                        return@forEach
                    }
                    blueIdleWithLock = true
                }
            }
            if (redIdleWithoutLock != _redTeamSeatsIdleStatus.idleWithoutLock || redIdleWithLock != _redTeamSeatsIdleStatus.idleWithLock) {
                _redTeamSeatsIdleStatus.idleWithoutLock = redIdleWithoutLock
                _redTeamSeatsIdleStatus.idleWithLock = redIdleWithLock
                refreshRedTeamSeatsIdleStatus = true
            }
            if (blueIdleWithoutLock != _blueTeamSeatsIdleStatus.idleWithoutLock || blueIdleWithLock != _blueTeamSeatsIdleStatus.idleWithLock) {
                _blueTeamSeatsIdleStatus.idleWithoutLock = blueIdleWithoutLock
                _blueTeamSeatsIdleStatus.idleWithLock = blueIdleWithLock
                refreshBlueTeamSeatsIdleStatus = true
            }
        } finally {
            _lock.unlock()
        }
        if (refreshRedTeamSeatsIdleStatus || refreshBlueTeamSeatsIdleStatus)
            _seatsIdleStatusSubscribers.forEach { subscriber ->
                if (refreshRedTeamSeatsIdleStatus) subscriber.onTeamSeatsIdleStatusChanged(1, _redTeamSeatsIdleStatus.idleWithoutLock, _redTeamSeatsIdleStatus.idleWithLock)
                if (refreshBlueTeamSeatsIdleStatus) subscriber.onTeamSeatsIdleStatusChanged(2, _blueTeamSeatsIdleStatus.idleWithoutLock, _blueTeamSeatsIdleStatus.idleWithLock)
            }
        // Sent on every call, even when no lock flag changed.
        _memberRefreshedSubscribers.forEach { subscriber -> subscriber.onSeatsLockStatusRefreshed() }
    }

    /**
     * Opens a singing detector for a singing step, but only while that step is still the current
     * one. A main-looper call is re-posted to the worker looper with no delay so the detector is
     * opened there.
     */
    fun processStartSing(gameProcessParams: SingerDuelGameProcessParams,
                         singingParams: CardProcessParams.Singing) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p({
                processStartSing(
                    gameProcessParams,
                    singingParams
                )
            }, 0)
        } else {
            _lock.lock()
            try {
                val folder = this._singingDetectFolder
                _gameProcessRecord.processParams.apply {
                    // Requires both that the current process matches the caller's params and that
                    // the current singing step equals singingParams; otherwise the call is
                    // dropped.
                    if (isSameGameProcess(gameProcessParams) &&
                        playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing == singingParams) {
                        // The detector is keyed by room, play, pipeline and snippet so
                        // processStopSing can match it to the step it was opened for.
                        val detect = SingerDuelGameSingingDetect(
                            _scoreConfig,
                            folder,
                            gameProcessParams.roomId,
                            gameProcessParams.playId,
                            gameProcessParams.pipelineId,
                            singingParams.song.snippetId,
                            singingParams.song.midi
                        )
                        detect.open()
                        this@SingerDuelGameModule._singingDetect = detect
                        // Voice mode goes to true with 0 while recording; processStopSing restores
                        // it.
                        _listener?.onGameChangeVoiceMode(true, 0)
                    }
                }
            } finally {
                _lock.unlock()
            }
        }
    }

    /**
     * Stops the active detector and either keeps its recording for detection or deletes it.
     * Returns early when no detector is set, before any looper hop.
     */
    fun processStopSing(isUserClicked: Boolean, detect: Boolean) {
        if (_singingDetect == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p({
                processStopSing(
                    isUserClicked,
                    detect
                )
            }, 0)
        } else {
            _lock.lock()
            try {
                // The detector is taken and cleared under _lock, so a second stop call finds
                // nothing to close.
                val singingDetect = this._singingDetect
                this@SingerDuelGameModule._singingDetect = null
                singingDetect?.apply {
                    close()
                    _listener?.onGameRestoreVoiceMode()
                    var deleteFile = true
                    _gameProcessRecord.processParams.apply {
                        if (detect) {
                            // Keeps the file only when detection was asked for, the detector's
                            // room, play and pipeline match the current process, and the current
                            // singing song has the detector's snippet id; any mismatch deletes it.
                            if (isSamePipeline(singingDetect.roomId, singingDetect.playId, singingDetect.pipelineId)) {
                                val singedSnippetEntity =
                                    playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing?.song
                                singedSnippetEntity?.apply {
                                    if (singedSnippetEntity.snippetId == singingDetect.snippetId) {
                                        singedSnippetEntity.updateDetectState(true)
                                        deleteFile = false
                                        // the recorded file is handed to a background task instead of being deleted
                                        Task(-1, { _, _, _ ->
                                            notifySelfSingingDetected(singingDetect, this@SingerDuelGameModule)
                                        }).postToBackground()
                                    }
                                }
                            }
                        }
                    }
                    if (deleteFile) singingDetect.deleteFile()
                }
            } finally {
                _lock.unlock()
            }
        }
    }


    /**
     * Runs the detector's analysis on the background task and hands the result, the upload flag
     * and the detector's ids and audio file to the current singing detect subscriber, if any.
     */
    private fun notifySelfSingingDetected(singingDetect: SingerDuelGameSingingDetect,  module: SingerDuelGameModule){
        val detect = singingDetect.detect()
        module._singingDetectSubscriber?.onSelfSingingDetected(module._uploadAudioFile, singingDetect.roomId
                , singingDetect.playId, singingDetect.pipelineId, singingDetect.snippetId
                , singingDetect.audioFile, detect)
    }
    /**
     * Frames go to the active detector only; null data or no detector drops the frame.
     */
    fun processLocalProcessedAudioFrame(data: ByteArray?){
        if(data!==null){
            _singingDetect?.write(data)
        }
    }
    fun processStyleChangedMessage(message: SingerDuelStyleChangedMessage){
        val updateTime = message.updateTime
        val style = message.style
        // Example: stored time 100 ignores a message at 100 and applies one at 101, so an older
        // message never replaces a newer style.
        if(updateTime > _styleUpdateTime){
            _styleUpdateTime = updateTime
            _style = style
            for (subscriber: SingerDuelGameStyleSubscriber in _styleSubscribers){
                subscriber.onSingerDuelGameStyleChanged(style)
            }
        }
    }
    /**
     * Schedules the opening sequence from the message's time windows: starting animation, dealing,
     * then card changing. Phases already over are skipped, the reached phase is applied at once
     * with isInProcess false, and later phases are posted to run at their start times.
     */
    fun processGameStartMessage(message: SingerDuelGameStartMessage){
        val gameInfo = message.gameInfo
        if(gameInfo == null) {
            return
        }
        _lock.lock()
        try {
            if(!isMessageAvailable(gameInfo)) {
                return
            }
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val startTime = message.animationStartTime
            val endTime = message.animationEndTime
            val dealingStartTime = message.initCardStartTime
            val dealingEndTime = message.initCardEndTime
            // Cards are shown 750 ms after the opening animation ends; changeGameProcessToDealing
            // posts the hand update for that time.
            val dealTime = endTime + 750
            val changeCardStartTime = message.changeCardStartTime
            val changeCardEndTime = message.changeCardEndTime

            // Asks the listener to reset seats to the players' positions, using seat numbers one
            // above seat indices (index 0 becomes 1) and the message's member update time; no
            // players means no request.
            val seatResetRunnable = Runnable{
                val players = message.gameInfo.players
                val resetSeats = if(players !== null && players.isNotEmpty()) players.mapNotNull {
                    VoiceChatRoomResetSeatsEntity(it.userId, (it.seatIndex + 1)) }.toTypedArray()
                else null
                if(resetSeats !== null && resetSeats.isNotEmpty()){
                    _listener?.onSeatsReset(resetSeats, message.memberUpdateTime)
                }
            }
            // Card changing has already ended, so seats are reset and the card-changing state
            // applied directly.
            if(currentTimeMillis > changeCardEndTime){
                seatResetRunnable.run()
                //换牌阶段已结束，直接进入换牌状态
                changeGameProcessToShuffling(false, message.roomId, gameInfo
                        , message.changeCardAvailableSeatIndices
                        ,null, changeCardStartTime, changeCardEndTime)
            }else{
                // Example: now 1 000, animation 2 000 to 5 000, dealing ends 8 000: starting is
                // posted for +1 000, dealing for +4 000 with cards at 5 750, and card changing for
                // +7 000.
                val dealingDelay = dealingEndTime - currentTimeMillis
                if(dealingDelay > 0){
                    _workerThreadMessageSender.p({
                        //进入换牌阶段
                        changeGameProcessToShuffling(true, message.roomId, gameInfo
                                , message.changeCardAvailableSeatIndices
                                ,null, changeCardStartTime, changeCardEndTime)
                    }, dealingDelay)

                    // The dealing step is posted for when the opening animation ends.
                    val startAnimationDelay = endTime - currentTimeMillis
                    if(startAnimationDelay > 0){
                        val animationStartingDelay = startTime - currentTimeMillis
                        //开场动画结束后进入发牌阶段（发牌时间为开场动画结束后750ms）
                        _workerThreadMessageSender.p({
                            changeGameProcessToDealing(true, message.roomId , gameInfo, dealingStartTime
                                    , dealingEndTime, dealTime)
                        }, startAnimationDelay)

                        // The seat reset runs together with the starting step, at the animation
                        // start.
                        if(animationStartingDelay > 0){
                            //进入开场动画
                            _workerThreadMessageSender.p({
                                seatResetRunnable.run()
                                changeGameProcessToStarting(true, message.roomId
                                        , gameInfo, startTime, endTime)

                            }, animationStartingDelay)
                            // Countdown params use process 0, start now, finish at the animation
                            // start and a span equal to the time left.
                            val processParams = SingerDuelGameProcessParams(message.roomId, gameInfo.playId
                                    , gameInfo.turn, gameInfo.roundUserSeatIndex, 0, 0
                                    , currentTimeMillis, startTime, animationStartingDelay)
                            // The message carries the time left until the animation starts
                            // (animationStartingDelay), measured from currentTimeMillis. Example:
                            // start 10 000, now 7 000 gives 3 000 ms.
                            _workerThreadMessageSender.s(SingerDuelGameProcessTimeCountdownHandler.MSG_GAME_WILL_START_TIME_COUNTDOWN, processParams)

                        }else{
                            //动画开始时间已过，直接进入开场阶段
                            seatResetRunnable.run()
                            changeGameProcessToStarting(false, message.roomId
                            , gameInfo, startTime, endTime)


                        }

                    }else{
                        //开场动画已结束，直接进入发牌阶段
                        seatResetRunnable.run()
                        // Dealing is reached but already under way, so it is applied now without
                        // animation.
                        changeGameProcessToDealing(false, message.roomId
                                , gameInfo, dealingStartTime, dealingEndTime, dealTime)

                    }


                }else{
                    //发牌已结束，直接进入换牌阶段
                    seatResetRunnable.run()
                    // Dealing is over but card changing is not: seats are reset and the
                    // card-changing state applied now.
                    changeGameProcessToShuffling(false, message.roomId
                            , gameInfo, message.changeCardAvailableSeatIndices
                            ,null, changeCardStartTime, changeCardEndTime)

                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * A player changed cards: re-applies card changing with each player's change status and
     * updated hands, with isInProcess true.
     */
    fun processShuffledMessage(message: SingerDuelGamePlayerChangedCardMessage) {
        val gameInfo = message.gameInfo
        if(gameInfo == null) {
            return
        }
        _lock.lock()
        try {
            if(!isMessageAvailable(gameInfo)) {
                return
            }
            //继续动画即可
            changeGameProcessToShuffling(true, message.roomId, gameInfo
                    , message.changeCardAvailableSeatIndices, message.cardChangedPlayers
                    , message.changeCardStartTime, message.changeCardEndTime)
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Handles a card-play turn prompt. The timeline is an optional round-start animation with a
     * turn animation, the previous round's discard animation, and then the card-play window in
     * which the card settlement waits. Steps already past are applied at once and later ones
     * posted.
     */
    fun processPlayingMessage(message: SingerDuelGamePrepareCardMessage){
        val game = message.gameInfo
        if(game == null){
            return
        }
        // Without pipeline info the message is ignored.
        val pipeline = game.pipelineInfo ?: return
        _lock.lock()
        try {
            if(!isMessageAvailable(game)) {
                return
            }

            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val isRoundStart = message.isRoundStart
            val animationStartTime = message.animationStartTime
            val animationEndTime = message.animationEndTime
            val cardSettlementStartTime = message.playCardStartTime
            val cardSettlementEndTime = message.playCardEndTime
            // The play window has closed: playing and the waiting settlement are applied at once.
            if(currentTimeMillis > cardSettlementEndTime){
                changeGameProcessToPlaying(true, message.roomId, game
                        , pipeline, false, isRoundStart, animationStartTime
                        , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                changeCardSettlementProcessToWaiting(game, pipeline, cardSettlementStartTime
                        , cardSettlementEndTime, message.playCardTypes)
            }else{
                // Example: play window starting at 6 000 with now 4 000 posts playing and waiting
                // for +2 000.
                val cardSettlementDelay = cardSettlementStartTime - currentTimeMillis
                if(cardSettlementDelay > 0){
                    _workerThreadMessageSender.p({
                        // At a round start the playing step comes from the animation branch below,
                        // so this posted step only adds the waiting settlement.
                        if (!isRoundStart) {
                            changeGameProcessToPlaying(true, message.roomId, game
                                    , pipeline, false, false, animationStartTime
                                    , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)
                        }
                        changeCardSettlementProcessToWaiting(game, pipeline, cardSettlementStartTime
                                , cardSettlementEndTime, message.playCardTypes)
                    }, cardSettlementDelay)

                    // Round start: the playing step is marked as a pipeline start, so hand updates
                    // wait for the animation end.
                    if(isRoundStart){
                        val animationDelay = animationStartTime - currentTimeMillis
                        if(animationDelay > 0){
                            _workerThreadMessageSender.p({
                                //进入playing阶段(单次)
                                changeGameProcessToPlaying(true, message.roomId, game
                                        , pipeline, false, true, animationStartTime
                                        , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                            }, animationDelay)

                            // Only when the round animation is still ahead: the turn animation is
                            // posted for its start time or applied now, each time first showing
                            // the skip toast if the last round was auto-skipped.
                            val turnAnimation = message.turnAnimation
                            if(turnAnimation !== null){
                                //计算判定回合动画开始/结束时间
                                val turnAnimationStartTime = turnAnimation.startTime
                                val turnAnimationEndTime = turnAnimation.endTime
                                val turnStartDelay = turnAnimationStartTime - currentTimeMillis
                                if (turnStartDelay > 0) {
                                    //计算完回合动画时间未过，等待回合动画
                                    _workerThreadMessageSender.p({
                                        if (message.isLastRoundAutoSkip) {
                                            // onLastRoundAutoSkipped gets the skipped seat number
                                            // and the local seat number, seat index plus one or 0
                                            // when unseated; a returned toast is shown and posted
                                            // to cancel 3000 ms later.
                                            _listener?.onLastRoundAutoSkipped(message.seatNoOfLastRound(), (_selfRecord.seat?.seatIndex ?: -1) + 1)?.let {
                                                toast -> toast.show()
                                                //3s后清空toast
                                                _workerThreadMessageSender.p({toast.cancel()}, 3000)
                                            }
                                        }
                                        //进入回合开始阶段
                                        changeGameProcessToTurnStarting(true, message.roomId, game, pipeline, turnAnimation
                                                , turnAnimationStartTime, turnAnimationEndTime)

                                    }, turnStartDelay)
                                }else{

                                    if (message.isLastRoundAutoSkip) {
                                        _listener?.onLastRoundAutoSkipped(message.seatNoOfLastRound(), (_selfRecord.seat?.seatIndex ?: -1) + 1)?.let {
                                            toast -> toast.show()
                                            //3s后清空toast
                                            _workerThreadMessageSender.p({toast.cancel()}, 3000)
                                        }
                                    }
                                    //回合动画开始时间已过，直接进入回合开始阶段
                                    changeGameProcessToTurnStarting(true, message.roomId, game
                                            , pipeline, turnAnimation, turnAnimationStartTime, turnAnimationEndTime)
                                }

                            }


                        }else{
                            //动画时间已过，直接进入playing阶段(单次)
                            changeGameProcessToPlaying(true, message.roomId, game
                                    , pipeline, false, true, animationStartTime
                                    , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                        }
                    }
                    // The previous round's discard is shown on the discarding seat at its
                    // animation start, posted or run now.
                    val discardingEntity = message.lastRoundDiscardEntity
                    if(discardingEntity !== null){
                        val seat = findSeatWithSeatIndex(discardingEntity.seatIndex)
                        val player: SingerDuelGamePlayerEntity? = game.players?.firstOrNull {
                            it.seatIndex == discardingEntity.seatIndex
                        }
                        if(seat !== null && player !== null){
                            val currentDiscardingParams = _gameProcessRecord.processParams.discardingProcessParams
                            // The hand change animates only when the current discarding step is
                            // for the same play and the same seat; otherwise the hand is synced
                            // without animation.
                            val isCurrentDiscardingAnimation = if (_gameProcessRecord.processParams.isSamePlayRound(message.roomId, game.playId)) {
                                if (currentDiscardingParams?.discardingSeat?.seatIndex == seat.seatIndex) {
                                    true
                                } else {
                                    false
                                }
                            } else {
                                false
                            }
                            // The hand is rebuilt from the player's cards in the message, dropping
                            // cards buildCard cannot make.
                            val cards = buildHandCards(player.cards)
                            val discardingStartTime = discardingEntity.cardAnimationStartTime
                            val discardingEndTime = discardingEntity.cardAnimationEndTime
                            val discardingDelay = discardingStartTime - currentTimeMillis
                            if(discardingDelay > 0){
                                _workerThreadMessageSender.p({
                                    currentDiscardingParams?.updateDiscardingResult(seat.seatIndex, cards)
                                    updateSeatHandCards(5, isCurrentDiscardingAnimation, seat, cards, null)
                                }, discardingDelay)
                            }else{
                                currentDiscardingParams?.updateDiscardingResult(seat.seatIndex, cards)
                                updateSeatHandCards(5
                                    , isCurrentDiscardingAnimation, seat, cards, null)

                            }
                            // Selection is cleared at once when the discarding player is the local
                            // one, even if the hand update is still posted.
                            if(player.userId == _selfUserId){
                                innerClearSelectedHandCards()
                            }
                        }

                    }
                }else{
                    //动画时间已过（补全动画）
                    changeGameProcessToPlaying(true, message.roomId, game
                            , pipeline, false, isRoundStart, animationStartTime
                            , animationEndTime, message.playCardTypes, intArrayOf(game.roundUserSeatIndex), null)

                    changeCardSettlementProcessToWaiting(game, pipeline, cardSettlementStartTime
                            , cardSettlementEndTime, message.playCardTypes)

                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Discarding is applied with isInProcess false once its window has closed, otherwise with
     * true, either now or at its start time.
     */
    fun processDiscardingMessage(message: SingerDuelGamePrepareDiscardCardMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        _lock.withLock {
            if (isMessageAvailable(game)) {
                val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                val discardStartTime = message.discardStartTime
                val discardEndTime = message.discardEndTime
                // Example: window 4 000 to 9 000 at now 3 000 posts discarding for +1 000; at now
                // 10 000 it applies at once without animation.
                if (currentTimeMillis > discardEndTime) {
                    // The discard phase is already over
                    changeGameProcessToDiscarding(
                        false, message.roomId, game, pipeline, message.discardCardNum,
                        discardStartTime, discardEndTime
                    )
                } else {
                    val delay = discardStartTime - currentTimeMillis
                    if (delay > 0L) {
                        _workerThreadMessageSender.p({
                            changeGameProcessToDiscarding(
                                true, message.roomId, game, pipeline, message.discardCardNum,
                                discardStartTime, discardEndTime
                            )
                        }, delay)
                    } else {
                        changeGameProcessToDiscarding(
                            true, message.roomId, game, pipeline, message.discardCardNum,
                            discardStartTime, discardEndTime
                        )
                    }
                }
            }
        }
    }

    /**
     * Every dying step here is applied with isInProcess false. When the dying window is still
     * ahead, settlement subscribers hear onSeatDying right away and the step is posted for its
     * start.
     */
    fun processDyingMessage(message: SingerDuelGamePlayerDyingMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        _lock.withLock {
            if (isMessageAvailable(game)) {
                val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                val playCardStartTime = message.playCardStartTime
                val playCardEndTime = message.playCardEndTime
                if (currentTimeMillis > playCardEndTime) {
                    changeGameProcessToDying(
                        false, message.roomId, game, pipeline, message.dyingUserSeatIndex,
                        message.playCardAvailableSeatIndices, message.playCardTypes,
                        playCardStartTime, playCardEndTime
                    )
                } else {
                    val delay = playCardStartTime - currentTimeMillis
                    if (delay > 0L) {
                        _workerThreadMessageSender.p({
                            changeGameProcessToDying(
                                false, message.roomId, game, pipeline, message.dyingUserSeatIndex,
                                message.playCardAvailableSeatIndices, message.playCardTypes,
                                playCardStartTime, playCardEndTime
                            )
                        }, delay)
                        // Announce the dying seat right away, before the dying phase starts
                        val seat = findSeatWithSeatIndex(message.dyingUserSeatIndex)
                        // In debug builds a dying seat that is not found throws; otherwise the
                        // early announcement is skipped.
                        if (seat != null) {
                            for (subscriber in _cardSettlementResultSubscribers) {
                                subscriber.onSeatDying(seat)
                            }
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("game process changed to dying,but could not find dying seat, unbelievable!")
                        }
                    } else {
                        changeGameProcessToDying(
                            false, message.roomId, game, pipeline, message.dyingUserSeatIndex,
                            message.playCardAvailableSeatIndices, message.playCardTypes,
                            playCardStartTime, playCardEndTime
                        )
                    }
                }
            }
        }
    }

    /**
     * Shows the final result and then returns to waiting. If the display window has already ended
     * it goes straight to waiting.
     */
    fun processGameFinishMessage(message: SingerDuelGameFinalResultMessage) {
        _lock.withLock {
            if (isMessageAvailable(message.msgSeq)) {
                val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                val displayStartTime = message.displayStartTime
                val displayFinishTime = message.displayFinishTime
                if (currentTimeMillis > displayFinishTime) {
                    // The result display is already over, go straight back to waiting
                    _workerThreadMessageSender.clear()
                    // Waiting starts at the send time here; this branch records no finishing step
                    // for this play and sequence.
                    changeGameProcessToWaiting(
                        message.roomId, message.playId, message.msgSeq,
                        message.prepareTimeout, message.sendTime
                    )
                } else {
                    val delay = displayStartTime - currentTimeMillis
                    if (delay > 0L) {
                        // At the display start the finishing step is applied, the sender is
                        // cleared, and waiting is posted 1000 ms later.
                        _workerThreadMessageSender.p({
                            changeGameProcessToFinishing(
                                true, message.msgSeq, message.roomId, message.playId, message.turn,
                                message.winner, message.red, message.blue, message.sendTime, displayFinishTime,
                                message.damageStat, message.singStat, message.playcardStat, message.discardStat
                            )
                            _workerThreadMessageSender.clear()
                            // Waiting starts 1000 ms after the send time because finishing was
                            // recorded with the send time for the same play id and sequence, and
                            // the gate only accepts a strictly later start. Example: send 50 000
                            // records finishing at 50 000; waiting at 51 000 passes.
                            _workerThreadMessageSender.p({
                                changeGameProcessToWaiting(
                                    message.roomId, message.playId, message.msgSeq,
                                    message.prepareTimeout, 1000L + message.sendTime
                                )
                            }, 1000L)
                        }, delay)
                    } else {
                        changeGameProcessToFinishing(
                            true, message.msgSeq, message.roomId, message.playId, message.turn,
                            message.winner, message.red, message.blue, message.sendTime, displayFinishTime,
                            message.damageStat, message.singStat, message.playcardStat, message.discardStat
                        )
                        _workerThreadMessageSender.clear()
                        _workerThreadMessageSender.p({
                            changeGameProcessToWaiting(
                                message.roomId, message.playId, message.msgSeq,
                                message.prepareTimeout, 1000L + message.sendTime
                            )
                        }, 1000L)
                    }
                }
            }
        }
    }

    /**
     * An interrupted game clears the sender and returns to waiting at once.
     */
    fun processGameInterceptMessage(message: SingerDuelGameInterruptedMessage) {
        _lock.withLock {
            if (isMessageAvailable(message.msgSeq)) {
                _workerThreadMessageSender.clear()
                changeGameProcessToWaiting(
                    message.roomId, message.playId, message.msgSeq,
                    message.prepareTimeout, message.sendTime
                )
            }
        }
    }

    /**
     * Moves the card settlement into song selection after the card animation, and shows the card
     * play during that animation. Past the select window, or past the animation end, playing and
     * song selection are applied now.
     */
    fun processSelectSongStateChangedMessage(message: SingerDuelGameSelectSongChangedMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        _lock.withLock {
            if (!isMessageAvailable(game)) {
                return
            }
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val animationStartTime = message.animationStartTime
            val animationEndTime = message.animationEndTime
            val selectSnippetStartTime = message.selectSnippetStartTime
            val selectSnippetEndTime = message.selectSnippetEndTime
            if (currentTimeMillis > selectSnippetEndTime) {
                // Playing with the unselectable filter and no seat in process, then song
                // selection.
                changeGameProcessToPlaying(
                    false, message.roomId, game, pipeline, false, false, -1L, -1L,
                    _anyCardUnselectableFilter, _allSeatNotProcessIndices, null
                )
                changeCardSettlementProcessToSelectingSong(
                    message.roomId, game, pipeline, message.reason,
                    message.availableSeatIndices, message.selectSongEntities,
                    selectSnippetStartTime, selectSnippetEndTime
                )
                return
            }
            // Song selection starts when the card animation ends, not at the selection window
            // start.
            val selectingSongDelay = animationEndTime - currentTimeMillis
            if (selectingSongDelay <= 0L) {
                changeGameProcessToPlaying(
                    false, message.roomId, game, pipeline, false, false, -1L, -1L,
                    _anyCardUnselectableFilter, _allSeatNotProcessIndices, null
                )
                changeCardSettlementProcessToSelectingSong(
                    message.roomId, game, pipeline, message.reason,
                    message.availableSeatIndices, message.selectSongEntities,
                    selectSnippetStartTime, selectSnippetEndTime
                )
                return
            }
            // Song selection starts once the card animation has ended
            _workerThreadMessageSender.p({
                changeCardSettlementProcessToSelectingSong(
                    message.roomId, game, pipeline, message.reason,
                    message.availableSeatIndices, message.selectSongEntities,
                    selectSnippetStartTime, selectSnippetEndTime
                )
            }, selectingSongDelay)
            // A zero-length card animation skips the card-playing display.
            if (animationEndTime <= animationStartTime) {
                return
            }
            val playingCardDelay = animationStartTime - currentTimeMillis
            // Example: animation 3 000 to 5 000 at now 2 000: the card play is posted for +1 000
            // and song selection for +3 000.
            if (playingCardDelay > 0L) {
                _workerThreadMessageSender.p({
                    val playing = buildPlayingCardCardSettlementProcessParam(
                        game, pipeline, false, false, animationStartTime, animationEndTime, null
                    )
                    if (playing != null) {
                        changeGameProcessToPlaying(
                            false, message.roomId, game, pipeline, false, false, -1L, -1L,
                            _anyCardUnselectableFilter, intArrayOf(playing.curCardSeat.seatIndex), playing
                        )
                        changeCardSettlementProcessToPlayingCard(game, pipeline, playing)
                    }
                }, playingCardDelay)
                return
            }
            // Animation already running: the card play is built and applied now, unless the
            // pipeline's cards cannot be built.
            val playing = buildPlayingCardCardSettlementProcessParam(
                game, pipeline, false, false, animationStartTime, animationEndTime, null
            ) ?: return
            changeGameProcessToPlaying(
                false, message.roomId, game, pipeline, false, false, -1L, -1L,
                _anyCardUnselectableFilter, intArrayOf(playing.curCardSeat.seatIndex), playing
            )
            changeCardSettlementProcessToPlayingCard(game, pipeline, playing)
        }
    }

    /**
     * Moves the card settlement into singing at the sing start, and during the card animation
     * before it may show the card being played.
     */
    fun processStartSingMessage(message: SingerDuelGameStartSingMessage) {
        val gameInfo = message.gameInfo ?: return
        val pipelineInfo = gameInfo.pipelineInfo ?: return
        _lock.lock()
        try {
            if (!isMessageAvailable(gameInfo)) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val animationStartTime = message.animationStartTime
            val animationEndTime = message.animationEndTime
            val singStartTime = message.singStartTime
            val singEndTime = message.singEndTime
            // Singing already ended: playing and the singing step are applied at once.
            if (curTime > singEndTime) {
                changeGameProcessToPlaying(false,
                        message.roomId,
                        gameInfo,
                        pipelineInfo,
                        false,
                        false,
                        -1L,
                        -1L,
                        message.playCardTypes,
                        _allSeatNotProcessIndices,
                        null)
                changeCardSettlementProcessToSinging(gameInfo,
                        pipelineInfo,
                        message.singerSeatIndex,
                        message.singPartEntity,
                        message.playCardTypes,
                        message.selectSongEntities,
                        message.nextPlaySingCardSeatIndex,
                        message.originalPlayDurationMs,
                        singStartTime,
                        singEndTime)
            } else {
                val singDelay = singStartTime - curTime
                // Singing still ahead: both steps are posted for the sing start.
                if (singDelay > 0) {
                    _workerThreadMessageSender.p({
                        changeGameProcessToPlaying(false,
                                message.roomId,
                                gameInfo,
                                pipelineInfo,
                                false,
                                false,
                                -1L,
                                -1L,
                                message.playCardTypes,
                                _allSeatNotProcessIndices,
                                null)
                        changeCardSettlementProcessToSinging(gameInfo,
                                pipelineInfo,
                                message.singerSeatIndex,
                                message.singPartEntity,
                                message.playCardTypes,
                                message.selectSongEntities,
                                message.nextPlaySingCardSeatIndex,
                                message.originalPlayDurationMs,
                                singStartTime,
                                singEndTime)
                    }, singDelay)
                    // A card animation with length shows the pipeline's first card before singing.
                    if (animationEndTime > animationStartTime) {
                        val runnable = Runnable {
                            val cardInfo = pipelineInfo.firstCard
                            val cardDetailInfo = cardInfo?.card
                            val card = cardDetailInfo?.let {
                                SingerDuelCard.buildCard(it.cardId,
                                        it.cardType,
                                        _redTeamSeats.size,
                                        _blueTeamSeats.size)
                            }
                            val inPlaySeat = findSeatWithSeatIndex(message.singerSeatIndex)
                            // A missing seat or unbuildable card throws in debug builds and
                            // otherwise skips the display.
                            if (inPlaySeat == null || card == null) {
                                if (SingerDuelConfig.DEBUG) {
                                    throw IllegalStateException("received sing start with error params, unbelievable!")
                                } else {
                                    return@Runnable
                                }
                            }
                            when (card.type()) {
                                // Type 100000 shows the card play again with
                                // isPostCardAttackPlaying true, while the game state shows playing
                                // with no seat in process.
                                100000 -> {
                                    val param = buildPlayingCardCardSettlementProcessParam(gameInfo,
                                            pipelineInfo,
                                            true,
                                            false,
                                            animationStartTime,
                                            animationEndTime,
                                            null)
                                    if (param != null) {
                                        changeGameProcessToPlaying(false,
                                                message.roomId,
                                                gameInfo,
                                                pipelineInfo,
                                                false,
                                                false,
                                                -1L,
                                                -1L,
                                                message.playCardTypes,
                                                _allSeatNotProcessIndices,
                                                null)
                                        changeCardSettlementProcessToPlayingCard(gameInfo,
                                                pipelineInfo,
                                                param)
                                    }
                                }
                                // PK card: subscribers are told that the PK singing has started
                                700000 -> {
                                    _cardSettlementResultSubscribers.forEach { subscriber ->
                                        subscriber.onPKCardSingStarted(card,
                                                inPlaySeat,
                                                animationStartTime,
                                                animationEndTime)
                                    }
                                }
                                else -> Unit
                            }
                        }
                        _cardSettlementResultSubscribers
                        // The card display runs at the animation start, or at once if that has
                        // passed while singing is still ahead.
                        val animationDelay = animationStartTime - curTime
                        if (animationDelay > 0) {
                            _workerThreadMessageSender.p({
                                runnable.run()
                            }, animationDelay)
                        } else {
                            runnable.run()
                        }
                    }
                } else {
                    // Singing already started: playing and singing apply now.
                    changeGameProcessToPlaying(false,
                            message.roomId,
                            gameInfo,
                            pipelineInfo,
                            false,
                            false,
                            -1L,
                            -1L,
                            message.playCardTypes,
                            _allSeatNotProcessIndices,
                            null)
                    changeCardSettlementProcessToSinging(gameInfo,
                            pipelineInfo,
                            message.singerSeatIndex,
                            message.singPartEntity,
                            message.playCardTypes,
                            message.selectSongEntities,
                            message.nextPlaySingCardSeatIndex,
                            message.originalPlayDurationMs,
                            singStartTime,
                            singEndTime)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Moves the card settlement into the grab step at the select window start, and during the card
     * animation shows the card being played.
     */
    fun processSnatchCardStartMessage(message: SingerDuelGameGrabCardMessage) {
        val gameInfo = message.gameInfo ?: return
        val pipelineInfo = gameInfo.pipelineInfo ?: return
        _lock.lock()
        try {
            if (!isMessageAvailable(gameInfo)) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            val selectCardStartTime = message.selectCardStartTime
            val selectCardEndTime = message.selectCardEndTime
            // Select window closed: only the playing state is applied and no grab step is created.
            if (curTime > selectCardEndTime) {
                changeGameProcessToPlaying(false,
                        message.roomId,
                        gameInfo,
                        pipelineInfo,
                        false,
                        false,
                        -1L,
                        -1L,
                        _anyCardUnselectableFilter,
                        _allSeatNotProcessIndices,
                        null)
            } else {
                val startDelay = selectCardStartTime - curTime
                if (startDelay > 0) {
                    _workerThreadMessageSender.p({
                        changeGameProcessToPlaying(false,
                                message.roomId,
                                gameInfo,
                                pipelineInfo,
                                false,
                                false,
                                -1L,
                                -1L,
                                _anyCardUnselectableFilter,
                                _allSeatNotProcessIndices,
                                null)
                        changeCardSettlementProcessToGrabCard(gameInfo,
                                pipelineInfo,
                                message.selectCards,
                                selectCardStartTime,
                                selectCardEndTime)
                    }, startDelay)
                    // The card play display runs at the animation start, posted or now, when the
                    // animation has length.
                    if (cardAnimationEndTime > cardAnimationStartTime) {
                        val animationDelay = cardAnimationStartTime - curTime
                        if (animationDelay > 0) {
                            _workerThreadMessageSender.p({
                                val playingProcessParams = buildPlayingCardCardSettlementProcessParam(gameInfo,
                                        pipelineInfo,
                                        false,
                                        false, cardAnimationStartTime, cardAnimationEndTime, null)
                                if (playingProcessParams != null) {
                                    changeGameProcessToPlaying(false,
                                            message.roomId,
                                            gameInfo,
                                            pipelineInfo,
                                            false,
                                            false,
                                            -1L,
                                            -1L,
                                            _anyCardUnselectableFilter,
                                            intArrayOf(playingProcessParams.curCardSeat.seatIndex),
                                            playingProcessParams)
                                    changeCardSettlementProcessToPlayingCard(gameInfo,
                                            pipelineInfo,
                                            playingProcessParams)
                                }
                            }, animationDelay)
                        } else {
                            val playingProcessParams = buildPlayingCardCardSettlementProcessParam(gameInfo,
                                    pipelineInfo,
                                    false,
                                    false, cardAnimationStartTime, cardAnimationEndTime, null)
                            if (playingProcessParams != null) {
                                changeGameProcessToPlaying(false,
                                        message.roomId,
                                        gameInfo,
                                        pipelineInfo,
                                        false,
                                        false,
                                        -1L,
                                        -1L,
                                        _anyCardUnselectableFilter,
                                        intArrayOf(playingProcessParams.curCardSeat.seatIndex),
                                        playingProcessParams)
                                changeCardSettlementProcessToPlayingCard(gameInfo,
                                        pipelineInfo,
                                        playingProcessParams)
                            }
                        }
                    }
                } else {
                    // Select window already open: playing and the grab step apply now.
                    changeGameProcessToPlaying(false,
                            message.roomId,
                            gameInfo,
                            pipelineInfo,
                            false,
                            false,
                            -1L,
                            -1L,
                            _anyCardUnselectableFilter,
                            _allSeatNotProcessIndices,
                            null)
                    changeCardSettlementProcessToGrabCard(gameInfo,
                            pipelineInfo,
                            message.selectCards,
                            selectCardStartTime,
                            selectCardEndTime)
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Applies a grab result: the grabbed card and the hand updates for the target seat and the
     * grabbing seat.
     */
    fun processSnatchCardResultMessage(message: SingerDuelGameGrabCardResultMessage) {
        val gameInfo = message.gameInfo ?: return
        val pipelineInfo = gameInfo.pipelineInfo ?: return
        _lock.lock()
        try {
            if (!isMessageAvailable(gameInfo)) {
                return
            }
            val card = message.cardEntity?.let {
                SingerDuelCard.buildCard(it.cardId, it.cardType, _redTeamSeats.size, _blueTeamSeats.size)
            }
            // An unbuildable card throws in debug builds and otherwise drops the message.
            if (card == null) {
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("received snatch card result with unknown card, unbelievable!")
                } else {
                    return@processSnatchCardResultMessage
                }
            }

            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            val gameProcessParams = _gameProcessRecord.processParams

            // Decides how hands change. When the local player is the target or the grabbing seat,
            // all hands sync now with no seat in process and no runnable is returned; otherwise a
            // runnable is returned that animates the target's hand and shows the grabbed card on
            // the playing seat. Without a grab step, hands sync now.
            fun buildCardTransitionCallback(): Runnable? {
                if (gameProcessParams.isSamePipeline(message.roomId,
                                gameInfo.playId,
                                pipelineInfo.pipelineId)) {
                    val nextProcess = gameProcessParams.playingProcessParams
                    val snatchCard = nextProcess?.cardSettlementProcessObservable?.curProcessParams?.snatchCard
                    if (snatchCard != null) {
                        if (_selfRecord.isInSeat) {
                            if (snatchCard.targetSeat.user?.userId == _selfUserId) {
                                updateSeatHandCards(4, gameInfo.players, _allSeatNotProcessIndices, null)
                                return null
                            }
                            if (nextProcess?.playingSeat?.user?.userId == _selfUserId) {
                                updateSeatHandCards(4, gameInfo.players, _allSeatNotProcessIndices, null)
                                return null
                            }
                        }
                        return Runnable {
                            updateSeatHandCards(4, gameInfo.players, intArrayOf(snatchCard.targetSeat.seatIndex), null)
                            nextProcess?.playingSeat?.let { playingSeat ->
                                updateSeatHandCards(4, true, playingSeat, arrayOf(card), null)
                            }
                        }
                    } else {
                        updateSeatHandCards(4, gameInfo.players, _allSeatNotProcessIndices, null)
                    }
                }
                return null
            }
            // Built once on arrival, so the hand card updates above happen right away
            val cardTransitionCallback = buildCardTransitionCallback()
            // Animation over: the grab result is set with false and the hand runnable, if any,
            // runs now.
            if (curTime > cardAnimationEndTime) {
                if (gameProcessParams.isSamePipeline(message.roomId,
                                gameInfo.playId,
                                pipelineInfo.pipelineId)) {
                    gameProcessParams.playingProcessParams
                            ?.cardSettlementProcessObservable
                            ?.curProcessParams
                            ?.snatchCard
                            ?.updateSnatchResult(false,
                                    card,
                                    cardAnimationStartTime,
                                    cardAnimationEndTime)
                    cardTransitionCallback?.run()
                }
            } else {
                val animationStartDelay = cardAnimationStartTime - curTime
                // Animation ahead: the result is posted for its start with true; animation already
                // running: applied now with true.
                if (animationStartDelay > 0) {
                    _workerThreadMessageSender.p({
                        if (gameProcessParams.isSamePipeline(message.roomId,
                                        gameInfo.playId,
                                        pipelineInfo.pipelineId)) {
                            gameProcessParams.playingProcessParams
                                    ?.cardSettlementProcessObservable
                                    ?.curProcessParams
                                    ?.snatchCard
                                    ?.updateSnatchResult(true,
                                            card,
                                            cardAnimationStartTime,
                                            cardAnimationEndTime)
                            cardTransitionCallback?.run()
                        }
                    }, animationStartDelay)
                } else {
                    if (gameProcessParams.isSamePipeline(message.roomId,
                                    gameInfo.playId,
                                    pipelineInfo.pipelineId)) {
                        gameProcessParams.playingProcessParams
                                ?.cardSettlementProcessObservable
                                ?.curProcessParams
                                ?.snatchCard
                                ?.updateSnatchResult(true,
                                        card,
                                        cardAnimationStartTime,
                                        cardAnimationEndTime)
                        cardTransitionCallback?.run()
                    }
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Shows the card play carried by this message during its card animation. Past the animation
     * end only the playing state applies; a zero-length animation that has not ended does nothing.
     */
    fun processPlayPanCardMessage(message: SingerDuelGameChangeSingerCardMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return

        _lock.lock()
        try {
            if (isMessageAvailable(game).not()) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            if (curTime > cardAnimationEndTime) {
                changeGameProcessToPlaying(
                    false,
                    message.roomId, game, pipeline,
                    false, false,
                    -1, -1,
                    _anyCardUnselectableFilter,
                    _allSeatNotProcessIndices,
                    null
                )
            } else if (cardAnimationEndTime > cardAnimationStartTime) {
                val delayTime = cardAnimationStartTime - curTime
                if (delayTime > 0) {
                    _workerThreadMessageSender.p({
                        val processParams = buildPlayingCardCardSettlementProcessParam(
                            game, pipeline,
                            false, false,
                            cardAnimationStartTime, cardAnimationEndTime,
                            null
                        )
                        if (processParams != null) {
                            changeGameProcessToPlaying(
                                false,
                                message.roomId, game, pipeline,
                                false, false,
                                -1, -1,
                                _anyCardUnselectableFilter,
                                intArrayOf(processParams.curCardSeat.seatIndex),
                                processParams
                            )
                            changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                        }
                    }, delayTime)
                } else {
                    val processParams = buildPlayingCardCardSettlementProcessParam(
                        game, pipeline,
                        false, false,
                        cardAnimationStartTime, cardAnimationEndTime,
                        null
                    )
                    if (processParams != null) {
                        changeGameProcessToPlaying(
                            false,
                            message.roomId, game, pipeline,
                            false, false,
                            -1, -1,
                            _anyCardUnselectableFilter,
                            intArrayOf(processParams.curCardSeat.seatIndex),
                            processParams
                        )
                        changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                    }
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Handles the wait for a singing card response. reason 1 forces the waiting step to start at
     * the play window start; reason 2 builds the card play as a response to an examine card.
     */
    fun processWaitingPlaySingCardMessage(message: SingerDuelGameRaidCardMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return

        _lock.lock()
        try {
            if (isMessageAvailable(game).not()) {
                return
            }
            val curTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val cardAnimationStartTime = message.cardAnimationStartTime
            val cardAnimationEndTime = message.cardAnimationEndTime
            val playCardStartTime = message.playCardStartTime
            val playCardEndTime = message.playCardEndTime
            // Play window closed: only the playing state applies.
            if (curTime > playCardEndTime) {
                changeGameProcessToPlaying(
                    false,
                    message.roomId, game, pipeline,
                    false, false,
                    -1, -1,
                    _anyCardUnselectableFilter,
                    _allSeatNotProcessIndices,
                    null
                )
            } else {
                val delayTime = playCardStartTime - curTime
                val forceSingingWaiting = message.reason == 1
                if (delayTime > 0) {
                    if (forceSingingWaiting) {
                        _workerThreadMessageSender.p({
                            changeGameProcessToPlaying(
                                false,
                                message.roomId, game, pipeline,
                                false, false,
                                -1, -1,
                                _anyCardUnselectableFilter,
                                _allSeatNotProcessIndices,
                                null
                            )
                            changeCardSettlementProcessToWaitingPlaySingCard(
                                game, pipeline,
                                message.seatStatus,
                                message.playCardTypes,
                                playCardStartTime, playCardEndTime
                            )
                        }, delayTime)
                    }

                    // With a card animation, the card play is shown at its start, and unless
                    // reason 1 already posted it, the waiting step is applied with it just before
                    // the card play.
                    if (cardAnimationEndTime > cardAnimationStartTime) {
                        val waitingPlayingSingingFirst = message.reason == 2
                        val processParams = buildPlayingCardCardSettlementProcessParam(
                            game, pipeline,
                            false, waitingPlayingSingingFirst,
                            cardAnimationStartTime, cardAnimationEndTime,
                            null
                        )
                        if (processParams != null) {
                            val delayTime2 = cardAnimationStartTime - curTime
                            if (delayTime2 > 0) {
                                _workerThreadMessageSender.p({
                                    changeGameProcessToPlaying(
                                        false,
                                        message.roomId, game, pipeline,
                                        false, false,
                                        -1, -1,
                                        _anyCardUnselectableFilter,
                                        intArrayOf(processParams.curCardSeat.seatIndex),
                                        processParams
                                    )
                                    if (forceSingingWaiting.not()) {
                                        changeCardSettlementProcessToWaitingPlaySingCard(
                                            game, pipeline,
                                            message.seatStatus,
                                            message.playCardTypes,
                                            playCardStartTime, playCardEndTime
                                        )
                                    }
                                    changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                                }, delayTime2)
                            } else {
                                changeGameProcessToPlaying(
                                    false,
                                    message.roomId, game, pipeline,
                                    false, false,
                                    -1, -1,
                                    _anyCardUnselectableFilter,
                                    intArrayOf(processParams.curCardSeat.seatIndex),
                                    processParams
                                )
                                if (forceSingingWaiting.not()) {
                                    changeCardSettlementProcessToWaitingPlaySingCard(
                                        game, pipeline,
                                        message.seatStatus,
                                        message.playCardTypes,
                                        playCardStartTime, playCardEndTime
                                    )
                                }
                                changeCardSettlementProcessToPlayingCard(game, pipeline, processParams)
                            }
                        }
                    }
                } else {
                    // Play window already open: playing and the waiting step apply now.
                    changeGameProcessToPlaying(
                        false,
                        message.roomId, game, pipeline,
                        false, false,
                        -1, -1,
                        _anyCardUnselectableFilter,
                        _allSeatNotProcessIndices,
                        null
                    )
                    changeCardSettlementProcessToWaitingPlaySingCard(
                        game, pipeline,
                        message.seatStatus,
                        message.playCardTypes,
                        playCardStartTime, playCardEndTime
                    )
                }
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Applies a card settlement result. The message carries an HP change window and a settlement
     * window; the playing state with the settled seats in process is set at the HP change start,
     * and the reason-specific announcement runs at the settlement start.
     */
    fun processCardSettlementMessage(message: SingerDuelGameCardSettlementResultMessage) {
        val game = message.gameInfo ?: return
        val pipeline = game.pipelineInfo ?: return
        _lock.withLock {
            if (!isMessageAvailable(game)) return
            // A select timeout marks the current song selection as timed out at once, before any
            // timing checks.
            if (message.reason == "selectSnippetTimeout") {
                _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.selectingSong?.markTimeout()
            }
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val settlementStartTime = message.settlementStartTime
            val settlementEndTime = message.settlementEndTime
            val hpChangeStartTime = message.hpChangeStartTime
            val hpChangeEndTime = message.hpChangeEndTime
            // Without settlement seat indices the message is dropped after that mark.
            val settlementSeatIndices = message.settlementSeatIndices ?: return
            // HP change already over: playing applies with no seat in process and nothing is
            // announced.
            if (currentTimeMillis > hpChangeEndTime) {
                changeGameProcessToPlaying(
                    false,
                    message.roomId,
                    game,
                    pipeline,
                    false,
                    false,
                    -1L,
                    -1L,
                    _anyCardUnselectableFilter,
                    _allSeatNotProcessIndices,
                    null
                )
                return
            }
            val delay = hpChangeStartTime - currentTimeMillis
            if (delay > 0L) {
                _workerThreadMessageSender.p(Runnable {
                    changeGameProcessToPlaying(
                        false,
                        message.roomId,
                        game,
                        pipeline,
                        false,
                        false,
                        -1L,
                        -1L,
                        _anyCardUnselectableFilter,
                        settlementSeatIndices,
                        null
                    )
                }, delay)
                // The announcement only runs when the settlement window has length.
                if (settlementEndTime > settlementStartTime) {
                    val settlementAction = Runnable {
                        when (message.reason) {
                            "playerOuted" -> {
                                // playerOuted expects exactly one seat. Subscribers hear
                                // onSeatObsoleted, and when the same pipeline's dying step is for
                                // that seat its heal list is emptied.
                                var seat: SingerDuelSeatEntity? = null
                                if (settlementSeatIndices.size != 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with multi seats, unbelievable!")
                                    }
                                } else {
                                    seat = findSeatWithSeatIndex(settlementSeatIndices[0])
                                    if (seat == null) {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with unknown seat, unbelievable!")
                                        }
                                    } else {
                                        seat.let { seat1 ->
                                            _cardSettlementResultSubscribers.forEach {
                                                it.onSeatObsoleted(seat1, settlementStartTime, settlementEndTime)
                                            }
                                        }

                                        val dyingProcessParams = _gameProcessRecord.processParams.dyingProcessParams
                                        if (!_gameProcessRecord.processParams.isSamePipeline(
                                                message.roomId,
                                                game.playId,
                                                pipeline.pipelineId
                                            )) {
                                            return@Runnable
                                        }
                                        dyingProcessParams?.let {
                                            if (it.dyingSeat.seatIndex == seat.seatIndex) {//处于濒死回血阶段时，发现濒死座位离开，将其从可回血座位移除
                                                it.updateHealAvailableSeats(arrayOf())
                                            }
                                        }
                                    }
                                }
                            }
                            "playedHpCard" -> {
                                // playedHpCard: the single settlement seat becomes the energy
                                // target, and the card play is shown with ignoreUpdateSeats true
                                // so seat statuses are left alone.
                                var referenceSeat: SingerDuelSeatEntity? = null
                                if (settlementSeatIndices.size == 1) {
                                    referenceSeat = findSeatWithSeatIndex(settlementSeatIndices[0])
                                }
                                if (referenceSeat == null && SingerDuelConfig.DEBUG) {
                                    throw IllegalStateException("play energy card without any target,unbelievable!")
                                }

                                val cardPlaying =
                                    buildPlayingCardCardSettlementProcessParam(game, pipeline, false, false, settlementStartTime, settlementEndTime, referenceSeat)
                                        ?: return@Runnable
                                changeGameProcessToPlaying(
                                    false,
                                    message.roomId,
                                    game,
                                    pipeline,
                                    true,
                                    false,
                                    -1L,
                                    -1L,
                                    _anyCardUnselectableFilter,
                                    intArrayOf(cardPlaying.curCardSeat.seatIndex),
                                    cardPlaying
                                )
                                changeCardSettlementProcessToPlayingCard(game, pipeline, cardPlaying)
                            }
                            "selectSnippetTimeout" -> {
                                // selectSnippetTimeout: every found seat is announced with the
                                // pipeline's first card; no seats or no card ends the action.
                                val seats = ArrayList<SingerDuelSeatEntity>()
                                settlementSeatIndices.forEach {
                                    val seat = findSeatWithSeatIndex(it)
                                    if (seat != null) {
                                        seats += seat
                                    }
                                }
                                if (seats.size < 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with empty seats, unbelievable!")
                                    }
                                    return@Runnable
                                }
                                val singedCard = pipeline.firstCard?.card?.let { firstCard -> SingerDuelCard.buildCard(firstCard.cardId, firstCard.cardType, _redTeamSeats.size, _blueTeamSeats.size) }
                                    ?: let {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with inSettlement card, unbelievable!")
                                        }
                                        return@Runnable
                                    }

                                val seatArray = seats.toTypedArray()
                                _cardSettlementResultSubscribers.forEach {
                                    it.onSelectSnippedTimeout(singedCard, seatArray, settlementStartTime, settlementEndTime)
                                }
                            }
                            "singFinished" -> {
                                // singFinished: subscribers get the result for the found seats,
                                // and the current singing step records the result for the first of
                                // them when the pipeline is still the same.
                                val seats = ArrayList<SingerDuelSeatEntity>()
                                settlementSeatIndices.forEach {
                                    val seat = findSeatWithSeatIndex(it)
                                    if (seat != null) {
                                        seats += seat
                                    }
                                }
                                if (seats.size < 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with zero seats, unbelievable!")
                                    }
                                    return@Runnable
                                }
                                val seatArray = seats.toTypedArray()
                                val singedCard = pipeline.firstCard?.card?.let { firstCard -> SingerDuelCard.buildCard(firstCard.cardId, firstCard.cardType, _redTeamSeats.size, _blueTeamSeats.size) }
                                    ?: let {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with inSettlement card, unbelievable!")
                                        }
                                        null
                                    }

                                if (singedCard != null) {
                                    _cardSettlementResultSubscribers.forEach {
                                        it.onSingFinished(
                                            message.roomId,
                                            game.playId,
                                            pipeline.pipelineId,
                                            singedCard,
                                            seatArray,
                                            message.snippet,
                                            message.singResult,
                                            message.singScore,
                                            message.pkFinished,
                                            settlementStartTime,
                                            settlementEndTime
                                        )
                                    }
                                }
                                val processParams = _gameProcessRecord.processParams
                                if (processParams.isSamePipeline(
                                        message.roomId,
                                        game.playId,
                                        pipeline.pipelineId
                                    )) {
                                    processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.singing?.updateSingingResult(
                                        seats[0].seatIndex,
                                        message.singResult
                                    )
                                }
                            }
                            "skipPlayCard" -> {
                                // skipPlayCard: one seat and the first card are needed before
                                // subscribers hear onSkipPlayCard.
                                var seat: SingerDuelSeatEntity? = null
                                if (settlementSeatIndices.size != 1) {
                                    if (SingerDuelConfig.DEBUG) {
                                        throw IllegalStateException("card settlement with reason ${message.reason} with multi seats, unbelievable!")
                                    }
                                } else {
                                    seat = findSeatWithSeatIndex(settlementSeatIndices[0])
                                    if (seat == null) {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with unknown seat, unbelievable!")
                                        }
                                    }
                                }
                                if (seat == null) {
                                    return@Runnable
                                }
                                val singedCard = pipeline.firstCard?.card?.let { firstCard -> SingerDuelCard.buildCard(firstCard.cardId, firstCard.cardType, _redTeamSeats.size, _blueTeamSeats.size) }
                                    ?: let {
                                        if (SingerDuelConfig.DEBUG) {
                                            throw IllegalStateException("card settlement with reason ${message.reason} with inSettlement card, unbelievable!")
                                        }
                                        null
                                    }
                                if (singedCard == null) {
                                    return@Runnable
                                }
                                _cardSettlementResultSubscribers.forEach {
                                    it.onSkipPlayCard(singedCard, seat, settlementStartTime, settlementEndTime)
                                }
                            }
                        }
                    }
                    // Example: a settlement starting 2 000 ms after now posts the announcement for
                    // +2 000; one already started runs at once.
                    val delay1 = settlementStartTime - currentTimeMillis
                    if (delay1 > 0) {
                        _workerThreadMessageSender.p(Runnable {
                            settlementAction.run()
                        }, delay1)
                    } else {
                        settlementAction.run()
                    }
                }
                return
            }
            // HP change already started but not ended: playing applies now with the settled seats
            // in process, and no reason announcement runs.
            changeGameProcessToPlaying(
                false,
                message.roomId,
                game,
                pipeline,
                false,
                false,
                -1L,
                -1L,
                _anyCardUnselectableFilter,
                settlementSeatIndices,
                null
            )
        }
    }

    @SingerDuelConfig.GameProcess
    fun provideCurrentGameProcess() = _gameProcessRecord.processParams.gameProcess

    /**
     * Returns -1 when there is no playing process or no settlement step.
     */
    @SingerDuelConfig.CardSettlementProcess
    fun provideCurrentCardSettlementProcess(): Int {
        return _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.cardSettlementProcess
            ?: -1
    }

    /**
     * A directional card targets every non-obsoleted seat of the opposing team; any other card, or
     * a playing seat in neither team, gives null.
     */
    fun queryCardTargetSeats(playingSeat: SingerDuelSeatEntity, selectedCard: SingerDuelCard): Array<SingerDuelSeatEntity>? {
        var targetSeats: ArrayList<SingerDuelSeatEntity>? = null
        if (selectedCard.isDirectionalType()) {
            if (playingSeat.seatTeam == 1) {
                targetSeats = ArrayList()
                _blueTeamSeats.forEach {
                    if (!it.isObsoleted) {
                        targetSeats.add(it)
                    }
                }
            } else if (playingSeat.seatTeam == 2) {
                targetSeats = ArrayList()
                _redTeamSeats.forEach {
                    if (!it.isObsoleted) {
                        targetSeats.add(it)
                    }
                }
            }
        }
        // For type 200000 opposing seats with an empty hand are removed, so the array can be empty
        // but not null.
        if (targetSeats != null && targetSeats.isNotEmpty() && selectedCard.type() == 200000) {//排除没有手牌的座位
            val it = targetSeats.iterator()
            while (it.hasNext()) {
                val next = it.next()
                if (next.cards.size == 0) {
                    it.remove()
                }
            }
        }
        return targetSeats?.toTypedArray()
    }

    /**
     * Only acts in an auto-start game and when the value changes, so repeated -1 calls are
     * ignored; a change restarts the countdown from the new value.
     */
    fun processAutoStartGameSelfPrepareTimeoutChanged(prepareTimeout: Long) {
        if (_isAutoStartGame && _autoStartGamePrepareTimeout != prepareTimeout) {
            _autoStartGamePrepareTimeout = prepareTimeout
            processAutoStartGameSelfPrepareTimeoutCountdown(_roomId)
        }
    }

    /**
     * Reports the time until the game starts to auto-start subscribers, for the matching room
     * only, and re-posts itself while time remains.
     */
    fun processAutoStartGameWillStartTimeCountdown(gameProcessParams: SingerDuelGameProcessParams?) {
        gameProcessParams ?: return
        if (_isAutoStartGame && _roomId == gameProcessParams.roomId) {
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val delay = gameProcessParams.finishTimeMillis - currentTimeMillis
            val timeRemain = 0L.coerceAtLeast(delay)

            _autoStartGameSubscribers.forEach {
                it.onAutoStartGameWillStartTimeCountdownUpdated(timeRemain)
            }

            if (delay > 0) {
                // The countdown re-ticks at most every 300 ms, and sooner when less time remains.
                // For example, 1000 ms remaining ticks at 300, then 700, and so on.
                _workerThreadMessageSender.sd(SingerDuelGameProcessTimeCountdownHandler.MSG_GAME_WILL_START_TIME_COUNTDOWN, gameProcessParams, delay.coerceAtMost(300L))
            }
        }
    }

    /**
     * Reports the local prepare window's remaining time and re-posts while time remains. Example:
     * 750 ms left ticks after 300, 300 and 150 ms, and the last tick reports 0.
     */
    fun processAutoStartGameSelfPrepareTimeoutCountdown(roomId: String?) {
        if (_isAutoStartGame && _roomId == roomId) {
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val delay = _autoStartGamePrepareTimeout - currentTimeMillis
            val timeRemain = 0L.coerceAtLeast(delay)

            _autoStartGameSubscribers.forEach {
                it.onAutoStartGameSelfPrepareTimeoutUpdated(timeRemain)
            }

            if (delay > 0) {
                _workerThreadMessageSender.sd(SingerDuelGameProcessTimeCountdownHandler.MSG_AUTO_START_GAME_PREPARE_TIMEOUT_COUNTDOWN, _roomId, delay.coerceAtMost(300L))
            }
        }
    }

    /**
     * True when there is no filter or every card's type is in it; an empty array is playable.
     */
    fun isHandCardsPlayable(cards: Array<SingerDuelCard>): Boolean {
        val filters = _selfRecord.selectableHandCardsTypeFilter
        if (filters != null) {
            cards.forEach {
                if (!filters.contains(it.type())) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * A null filter makes every card playable.
     */
    fun isHandCardPlayable(cards: SingerDuelCard): Boolean {
        val filters = _selfRecord.selectableHandCardsTypeFilter
        return filters?.contains(cards.type()) ?: true
    }

    /**
     * Main-looper clicks are re-posted to the worker looper with no delay so selection changes run
     * there.
     */
    fun processHandCardClicked(card: SingerDuelCard) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p(Runnable {
                processHandCardClicked(card)
            }, 0L)
            return
        }
        innerSelectHandCard(card)
    }

    /**
     * Selects the target seat for the single selected directional card. Only during process 4, and
     * only when the local player owns the current settlement: settlement 0 with the local seat as
     * the process seat, or settlement 4 with the local player singing. The callback hears the new
     * seat only when it changed, on the worker looper.
     */
    fun processCardTargetSeatClicked(seatIndex: Int, callback: SingerDuelGameConsole.TargetSeatClickResultCallback?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p(Runnable {
                processCardTargetSeatClicked(seatIndex, callback)
            }, 0L)
            return
        }
        var isSeatSelectChanged = false
        var curProcessParams: SingerDuelGameProcessParams? = null
        var updateShouldHandCards: Array<SingerDuelCard>? = null
        var updateHandCards: Array<SingerDuelCard>? = null
        var updateSelectingSeat: SingerDuelSeatEntity? = null
        _lock.withLock {
            curProcessParams = _gameProcessRecord.processParams
            // Process 4 is the playing process set by changeGameProcessToPlaying.
            if (curProcessParams!!.gameProcess == 4) {
                val curProcessSeat = _gameProcessRecord.curProcessSeat
                val cardSettlementProcessObservable = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable
                if (cardSettlementProcessObservable == null) {
                    if (SingerDuelConfig.DEBUG) {
                        throw IllegalStateException("click card in playing process, but without process params!")
                    }
                } else {
                    val isSelfSettlement =
                        (cardSettlementProcessObservable.curProcess == 0 && curProcessSeat?.user?.userId == _selfUserId)
                    val isSelfSing = (cardSettlementProcessObservable.curProcess == 4 &&
                                cardSettlementProcessObservable.curProcessParams.singing?.singingSeat?.user?.userId == _selfUserId)
                    if (isSelfSettlement || isSelfSing) {
                        updateShouldHandCards = _selfRecord.seat?.cards ?: _emptyHandCards
                        updateHandCards = _selfRecord.selectingCards?.toTypedArray()
                        // Exactly one selected card of a directional type is needed; anything else
                        // throws in debug builds and leaves the target unchanged.
                        if (updateHandCards?.size == 1 && updateHandCards!![0].isDirectionalType()) {
                            // 根据己方队伍确定可选的目标座位
                            val curSelectTargetSeats = when (_selfRecord.team) {
                                1 -> _blueTeamSeats
                                2 -> _redTeamSeats
                                else -> _redTeamSeats + _blueTeamSeats
                            }
                            if (curSelectTargetSeats.isNotEmpty()) {
                                for (targetSeat in curSelectTargetSeats) {
                                    if (targetSeat.seatIndex == seatIndex) {
                                        updateSelectingSeat = targetSeat
                                        break
                                    }
                                }
                            }
                            // Selecting the same seat again stores it but sends nothing.
                            if (updateSelectingSeat != null) {
                                if (_selfRecord.selectingSeat?.seatIndex != updateSelectingSeat!!.seatIndex) {
                                    isSeatSelectChanged = true
                                }
                                _selfRecord.selectingSeat = updateSelectingSeat
                            } else if (SingerDuelConfig.DEBUG) {
                                throw IllegalStateException("select card target user with unavailable seat index!")
                            }
                        } else if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("select card target user with 0 or more than 1 selected card or not A DirectionalType card!")
                        }
                    } else {
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("select card target user in other seat playing process or out waiting play card settlement process!")
                        }
                        updateSelectingSeat = null
                    }
                }
            } else {
                if (SingerDuelConfig.DEBUG) {
                    throw IllegalStateException("select card target user out of playing process!")
                }
                updateSelectingSeat = null
            }
        }
        // Notifications use the values copied inside the lock.
        if (isSeatSelectChanged) {
            _selfHandCardsSubscribers.forEach {
                it.onSelfSelectedCardsChanged(curProcessParams!!.gameProcess, curProcessParams!!, updateShouldHandCards ?: _emptyHandCards,
                    updateHandCards, updateSelectingSeat)
            }
            callback?.onSelectedSeatChanged(updateSelectingSeat)
        }
    }

    /**
     * Main-looper calls are re-posted to the worker looper with no delay.
     */
    fun clearSelectedHandCards() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _workerThreadMessageSender.p(Runnable {
                clearSelectedHandCards()
            }, 0L)
            return
        }
        innerClearSelectedHandCards()
    }

    /**
     * One countdown tick. It only acts while these params are still the current ones, so ticks
     * from replaced processes stop by themselves. Subscribers get the time left and the full span,
     * and a new tick is scheduled at most one PROGRESS_TIME_COUNTDOWN_INTERVAL ahead.
     */
    internal fun processGameProcessTimeCountdownInterval(gameProcessParams: SingerDuelGameProcessParams) {
        if (_gameProcessRecord.processParams == gameProcessParams) {
            val currentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
            val startTimeMillis = _gameProcessRecord.processParams.startTimeMillis
            val finishTimeMillis = _gameProcessRecord.processParams.finishTimeMillis
            val countdownTimeMillis = (finishTimeMillis - currentTimeMillis).coerceAtLeast(0)
            _processTimeCountdownSubscribers.forEach {
                it.onGameProcessTimeCountdownChanged(_gameProcessRecord.processParams.gameProcess, _gameProcessRecord.processParams, _gameProcessRecord.curProcessSeat,
                    countdownTimeMillis, finishTimeMillis - startTimeMillis)
            }
            // 如果还有倒计时，则继续刷新
            if (countdownTimeMillis > 0) {
                _workerThreadMessageSender.sd(SingerDuelGameProcessTimeCountdownHandler.MSG_GAME_PROCESS_TIME_COUNTDOWN, gameProcessParams, countdownTimeMillis.coerceAtMost(SingerDuelConfig.Time.PROGRESS_TIME_COUNTDOWN_INTERVAL))
            }
        }
    }

    private fun isMessageAvailable(game: SingerDuelGameEntity): Boolean {
        return isMessageAvailable(game.msgSeq)
    }

    /**
     * Sequence gate for game process steps. Within one play id a step passes only with a higher
     * sequence, or the same sequence and a later start; a different play id always passes and
     * resets the record. Example: after (P, 5, 1 000), (P, 5, 1 000) and (P, 4, 9 999) fail, while
     * (P, 5, 1 200) and (Q, 1, 0) pass.
     */
    private fun isGameProcessAvailable(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _gameProcessAvailableLock.withLock {
            if (playId == _lastGameProcessPlayId) {
                if (msgSeq < _lastGameProcessMessageSeq || (msgSeq == _lastGameProcessMessageSeq && processStartTimeMillis <= _lastGameProcessStartTimeMillis)) {
                    return false
                }
            }
            _lastGameProcessPlayId = playId
            _lastGameProcessMessageSeq = msgSeq
            _lastGameProcessStartTimeMillis = processStartTimeMillis
            return true
        }
    }

    /**
     * True only for the step the gate last accepted, so a posted action can tell whether a newer
     * step has replaced its own.
     */
    private fun isGameProcess(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _gameProcessAvailableLock.withLock {
            return playId == _lastGameProcessPlayId && msgSeq == _lastGameProcessMessageSeq && processStartTimeMillis == _lastGameProcessStartTimeMillis
        }
    }

    /**
     * Same rules as isGameProcessAvailable, applied to the separate card settlement record.
     */
    private fun isCardSettlementProcessAvailable(playId: String?, msgSeq: Int, processStartTimeMillis: Long): Boolean {
        _cardSettlementProcessAvailableLock.withLock {
            if (playId == _lastCardSettlementProcessPlayId) {
                if (msgSeq < _lastCardSettlementProcessMessageSeq || (msgSeq == _lastCardSettlementProcessMessageSeq && processStartTimeMillis <= _lastCardSettlementProcessStartTimeMillis)) {
                    return false
                }
            }
            _lastCardSettlementProcessMessageSeq = msgSeq
            _lastCardSettlementProcessPlayId = playId
            _lastCardSettlementProcessStartTimeMillis = processStartTimeMillis
            return true
        }
    }

    /**
     * Linear search returning the seat with this index, or null.
     */
    private fun findSeatWithSeatIndex(seatIndex: Int): SingerDuelSeatEntity? {
        _allSeats.forEach {
            if (it.seatIndex == seatIndex) {
                return it
            }
        }
        return null
    }

    /**
     * 队伍座位状态同步
     */
    private fun updateSeatStatus(@SingerDuelConfig.GameProcess process: Int, roundUserSeatIndex: Int, isInProcessSeatIndices: IntArray?, players: Array<SingerDuelGamePlayerEntity>?) {
        // Matches each player to its seat. A seat is playing when it is the round seat, so -1
        // marks none, and in process when listed in isInProcessSeatIndices; a null list means
        // none.
        if (players?.isNotEmpty() == true) {
            players.forEach { player ->
                for (seat in _allSeats) {
                    if (seat.seatIndex == player.seatIndex) {
                        updateSeatStatus(process, roundUserSeatIndex == player.seatIndex, isInProcessSeatIndices?.contains(player.seatIndex) ?: false, player, seat)
                        break
                    }
                }
            }
        }
    }

    /**
     * 座位user的状态同步以及自身出局状态同步
     */
    private fun updateSeatStatus(@SingerDuelConfig.GameProcess process: Int, isPlaying: Boolean, isInProcess: Boolean, player: SingerDuelGamePlayerEntity, seat: SingerDuelSeatEntity) {
        // Copies play flag, process and HP into the seat, then derives its game state.
        if (seat.seatIndex == player.seatIndex) {
            // 更新玩家游戏内数据
            seat.updatePlaying(isPlaying)
            seat.updateGameProcess(process)
            seat.updateHPPoint(player.hp, player.hpTotal, isInProcess)
            val isDieout = player.isDieout
            // 2 when the player is out, 1 when HP is 0 in process 6 for an in-process seat, else
            // 0. Example: hp 0 while dying and in process gives 1; the same hp outside process 6
            // gives 0.
            val seatGameState = if (isDieout == 1) 2 else if (player.hp == 0 && process == 6 && isInProcess) 1 else 0
            if (_selfRecord.seat?.seatIndex == seat.seatIndex) {
                // 自己的座位出局状态变化时，同步自身出局状态
                val prevObsoleted = seat.isObsoleted
                seat.updateSeatGameState(seatGameState)
                val curObsoleted = seat.isObsoleted
                if (prevObsoleted != curObsoleted) {
                    updateSelfObsoletedState(curObsoleted)
                }
            } else {
                seat.updateSeatGameState(seatGameState)
            }
        }
    }

    /**
     * Clears a seat's game data. A user already marked not in seat is removed, and the return
     * value tells callers such a seat was cleared.
     */
    private fun resetSeatStatus(seat: SingerDuelSeatEntity): Boolean {
        // 清理玩家游戏内数据
        seat.updateGameProcess(0)
        seat.updateShuffleStatus(0)
        seat.updateHPPoint(0, 0, false)
        seat.updatePlaying(false)
        val isRemove = seat.isUserNotInSeat
        if (isRemove) {
            // 清理座位玩家数据
            seat.updateUser(null)
            seat.updateSeatUserState(0)
        }
        if (_selfRecord.seat?.seatIndex == seat.seatIndex) {
            // 自己的座位出局状态变化时，同步自身出局状态
            val prevObsoleted = seat.isObsoleted
            seat.updateSeatGameState(0)
            val curObsoleted = seat.isObsoleted
            if (prevObsoleted != curObsoleted) {
                updateSelfObsoletedState(curObsoleted)
            }
        } else {
            seat.updateSeatGameState(0)
        }
        return isRemove
    }

    /**
     * 修改当前玩家座位索引
     * @param team Int
     * @param isInSeat Boolean
     * @param selfSeat SingerDuelSeatEntity?
     */
    private fun updateSelfStatus(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, selfSeat: SingerDuelSeatEntity?) {
        // Compares the given identity with the record, writes changes under _lock, and notifies
        // outside it. Team or in-seat changes count as identity changes, a different seat index as
        // a seat change, and the seat's obsoleted flag as an eliminated change.
        var isSeatChanged = false
        var isIdentityChanged = false
        var isEliminatedChanged = false

        val prevTeam = _selfRecord.team
        val curTeam = team
        val prevIsInSeat = _selfRecord.isInSeat
        val curIsInSeat = isInSeat
        val prevSeat = _selfRecord.seat
        val curSeat = selfSeat
        val curIsEliminated = selfSeat?.isObsoleted ?: false

        // Seat objects are compared here, seat indices inside the lock.
        if (prevTeam != team || prevIsInSeat != isInSeat || prevSeat != selfSeat) {
            _lock.withLock {
                if (!(_selfRecord.team == team && _selfRecord.isInSeat == isInSeat)) {
                    _selfRecord.team = curTeam
                    _selfRecord.isInSeat = curIsInSeat
                    isIdentityChanged = true
                }
                if (_selfRecord.seat?.seatIndex != curSeat?.seatIndex) {
                    _selfRecord.seat = curSeat
                    isSeatChanged = true
                }
                if (_selfRecord.isObsoleted != curIsEliminated) {
                    _selfRecord.isObsoleted = curIsEliminated
                    isEliminatedChanged = true
                }
            }
        }

        if (isIdentityChanged) {
            innerClearSelectedHandCards()
            _selfIdentitySubscribers.forEach {
                it.onSelfIdentityChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.seat)
            }
            // Leaving a seat ends any auto-start prepare countdown.
            if (!isInSeat) {
                processAutoStartGameSelfPrepareTimeoutChanged(-1)
            }
            // 身份变化后，如果当前流程过滤类型与self过滤类型不同，则刷新过滤
            if (_selfRecord.processSelectableHandCardsTypeFilter != _selfRecord.selectableHandCardsTypeFilter) {
                // After an identity change the effective filter is reset to the process filter,
                // dropping any obsoleted override.
                _selfRecord.selectableHandCardsTypeFilter = _selfRecord.processSelectableHandCardsTypeFilter
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
                }
            }
        }
        // A new seat means a different hand, so the hand is re-sent.
        if (isSeatChanged) {
            if (!isIdentityChanged) {
                _selfIdentitySubscribers.forEach {
                    it.onSelfIdentityChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.seat)
                }
            }
            // 如果当前座位信息发生了变化，则刷新手牌信息
            val curProcessParams = _gameProcessRecord.processParams
            _selfHandCardsSubscribers.forEach {
                it.onHandCardsSynced(curProcessParams.gameProcess, _selfRecord.seat?.cards ?: _emptyHandCards)
            }
        }
        if (isEliminatedChanged) {
            _selfIdentitySubscribers.forEach {
                it.onSelfSeatEliminatedStatusChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.isObsoleted)
            }
            // 出局状态下，清空选择
            if (_selfRecord.isObsoleted) {
                innerClearSelectedHandCards()
            }
        }
    }

    /**
     * 出局时, 取消已选手牌和已选目标座位.
     * @param isObsoleted Boolean
     */
    private fun updateSelfObsoletedState(isObsoleted: Boolean) {
        // Only acts on a real change; becoming obsoleted clears the selection.
        if (_selfRecord.isObsoleted != isObsoleted) {
            _selfRecord.isObsoleted = isObsoleted
            _selfIdentitySubscribers.forEach {
                it.onSelfSeatEliminatedStatusChanged(_selfRecord.team, _selfRecord.isInSeat, _selfRecord.isObsoleted)
            }
            if (_selfRecord.isObsoleted) {
                innerClearSelectedHandCards()
            }
        }
    }

    /**
     * Records the process's filter and sets the effective filter, which is
     * _anyCardUnselectableFilter while the local seat is obsoleted. Subscribers hear the effective
     * filter on every call, changed or not.
     */
    private fun updateSelfSelectableTypeFilters(selectableFilter: IntArray?) {
        _selfRecord.processSelectableHandCardsTypeFilter = selectableFilter
        _selfRecord.selectableHandCardsTypeFilter = (_selfRecord.seat?.isObsoleted ?: false).let {
            if (it) _anyCardUnselectableFilter else selectableFilter
        }
        _selfHandCardsSubscribers.forEach {
            it.onHandCardsSelectableTypeFiltersChanged(_selfRecord.selectableHandCardsTypeFilter)
        }
    }

    // Methods that move the game into each process state (waiting, starting, dealing, shuffling, turn
    // starting, playing, discarding and dying) and update the seats and hand cards for it.
    private fun changeGameProcessToWaiting(roomId: String, playId: String?, msgSeq: Int,
                                           game1x1RestTimeout: Long, processStartTimeMillis: Long) {
        // Waiting uses round seat -1, pipeline 0 and no times, so changeGameProcess starts no
        // countdown for it.
        if (!isGameProcessAvailable(playId, msgSeq, processStartTimeMillis)) {
            return
        }
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, playId, 0,
                -1, 0,
                0, -1, -1, -1)
        var isSeatChanged = false

        // All seats count as in process for the seat status update.
        changeGameProcess(true, newGameProcessParams, _allSeatInProcessIndices, null, null)

        _allSeats.forEach {
            // A seat whose run-away user is removed here triggers onClearedRunAwayUsers at the
            // end.
            if (resetSeatStatus(it)) {
                isSeatChanged = true
            }
            updateSeatHandCards(newGameProcessParams.gameProcess, true, it, _emptyHandCards, null)
        }

        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)

        // In an auto-start game the given rest timeout becomes the new prepare window.
        if (_isAutoStartGame) {
            processAutoStartGameSelfPrepareTimeoutChanged(game1x1RestTimeout)
        }

        if (isSeatChanged) {
            _listener?.onClearedRunAwayUsers()
        }
    }

    private fun changeGameProcessToStarting(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                            processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        // Process 1 with the animation as its time window; the starting params hold every seat
        // keyed by seat index.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 1,
                0, processStartTimeMillis,
                processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)
        val seatParams = SparseArray<SingerDuelSeatEntity>()
        _allSeats.forEach {
            seatParams.put(it.seatIndex, it)
        }

        val startingProcessParams = GameProcessParams.StartingProcessParams(processStartTimeMillis,
                processFinishTimeMillis, seatParams)
        newGameProcessParams.startingProcessParams = startingProcessParams

        changeGameProcess(isInProcess, newGameProcessParams, _allSeatInProcessIndices, game.players, null)

        _allSeats.forEach {
            updateSeatHandCards(newGameProcessParams.gameProcess, true, it, _emptyHandCards, null)
        }

        // Hands are emptied and any card becomes selectable again.
        updateSelfSelectableTypeFilters(_anyCardSelectableFilter)
    }

    private fun changeGameProcessToDealing(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                           processStartTimeMillis: Long, processFinishTimeMillis: Long, processDealCardTimeMillis: Long) {
        // Process 2. Hands are filled at the deal time, posted if that is ahead; the posted update
        // only runs if this dealing step is still the latest one the gate accepted.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        // With isInProcess false the hand update is a plain sync without animation.
        val inProcessSeatIndices = if (isInProcess) _allSeatInProcessIndices else _allSeatNotProcessIndices
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 2, 0,
                processStartTimeMillis, processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)

        changeGameProcess(isInProcess, newGameProcessParams, inProcessSeatIndices, game.players, null)

        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)

        val dealDelay = processDealCardTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
        if (dealDelay > 0) {
            val runnable = Runnable {
                if (isGameProcess(game.playId, game.msgSeq, processStartTimeMillis)) {
                    updateSeatHandCards(newGameProcessParams.gameProcess, game.players, inProcessSeatIndices, null)
                }
            }
            _workerThreadMessageSender.p(runnable, dealDelay)
        } else {
            updateSeatHandCards(newGameProcessParams.gameProcess, game.players, inProcessSeatIndices, null)
        }
    }

    private fun changeGameProcessToShuffling(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                             shuffleAvailableSeatIndices: IntArray?,
                                             shuffleStatusPlayers: Array<SingerDuelGameCardChangedPlayerEntity>? = null,
                                             processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        // Process 3. Each player's change status is written to its seat, and the local player
        // counts as having changed when its status is 1 or 2.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 3,
                0, processStartTimeMillis,
                processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)
        var isSelfShuffled = false
        shuffleStatusPlayers?.forEach {
            val seat = findSeatWithSeatIndex(it.seatIndex)
            seat?.let { s ->
                s.updateShuffleStatus(it.shuffleStatus)
                if (s.user?.userId == _selfUserId) {
                    isSelfShuffled = it.shuffleStatus == 1 || it.shuffleStatus == 2
                }
            }
        }
        // Seats allowed to change cards, in the order given; unknown indices are skipped.
        val shuffleAvailabledSeats = mutableListOf<SingerDuelSeatEntity>()
        if (shuffleAvailableSeatIndices != null && shuffleAvailableSeatIndices.isNotEmpty()) {
            for (i in shuffleAvailableSeatIndices.indices) {
                for (j in _allSeats.indices) {
                    if (_allSeats[j].seatIndex == shuffleAvailableSeatIndices[i]) {
                        shuffleAvailabledSeats.add(_allSeats[j])
                        break
                    }
                }
            }
        }

        val shufflingProcessParams = GameProcessParams.ShufflingProcessParams(shuffleAvailabledSeats.toTypedArray(),
                _anyCardSelectableFilter)
        newGameProcessParams.shufflingProcessParams = shufflingProcessParams

        val isGameProcessChanged = changeGameProcess(isInProcess, newGameProcessParams, _allSeatNotProcessIndices,
                game.players, null)

        // Hands animate only when isInProcess is true and changeGameProcess found the process
        // unchanged; a first entry into card changing syncs hands without animation.
        val inProcessSeatIndices = if (isInProcess && !isGameProcessChanged) _allSeatInProcessIndices else _allSeatNotProcessIndices
        updateSeatHandCards(newGameProcessParams.gameProcess, game.players, inProcessSeatIndices, null)
        // The local player may select any card only when it has not changed yet and its seat is
        // allowed to; otherwise no card is selectable.
        updateSelfSelectableTypeFilters(
                if (!isSelfShuffled) {
                    if (shuffleAvailableSeatIndices != null
                            && shuffleAvailableSeatIndices.contains(_selfRecord.seat?.seatIndex ?: -1))
                        _anyCardSelectableFilter else _anyCardUnselectableFilter
                } else _anyCardUnselectableFilter)

        if (isSelfShuffled) {
            innerClearSelectedHandCards()
        }
    }

    private fun changeGameProcessToTurnStarting(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                                pipeline: SingerDuelGamePipelineEntity,
                                                turnAnimationInfo: SingerDuelTurnAnimationEntity,
                                                processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        // Uses process -1, round seat -1 and no times, with the turn animation attached as
        // turn-start params.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                -1, -1,
                pipeline.pipelineId, -1L, -1L, -1L)

        val turnStartProcessParams = GameProcessParams.TurnStartProcessParams(game.turn, turnAnimationInfo,
                processStartTimeMillis, processFinishTimeMillis)
        newGameProcessParams.turnStartProcessParams = turnStartProcessParams

        changeGameProcess(isInProcess, newGameProcessParams, _allSeatNotProcessIndices, game.players, null)

        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
    }

    private fun changeGameProcessToPlaying(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                           pipeline: SingerDuelGamePipelineEntity, ignoreUpdateSeats: Boolean,
                                           isPipelineStart: Boolean, processStartTimeMillis: Long,
                                           processFinishTimeMillis: Long,
                                           roundSeatCardSelectableFilter: IntArray,
                                           inProcessSeatIndices: IntArray,
                                           cardPlaying: CardProcessParams.CardPlaying?) {
        // Process 4 for the round seat; a missing round seat throws in debug builds and otherwise
        // drops the step. The params carry no times, so no process countdown runs while playing.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val processSeat = findSeatWithSeatIndex(game.roundUserSeatIndex)
        if (processSeat == null) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change game process state to playing with unknown seat, unbelievable!")
            }
            return
        }

        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 4, pipeline.pipelineId, -1, -1, -1)

        val playingProcessParams = GameProcessParams.PlayingProcessParams(isPipelineStart, processSeat,
                _cardSettlementProcessObservable, processStartTimeMillis, processFinishTimeMillis,
                roundSeatCardSelectableFilter)
        newGameProcessParams.playingProcessParams = playingProcessParams

        // ignoreUpdateSeats passes no players, so seat statuses stay as they are.
        val players = if (ignoreUpdateSeats) null else game.players
        changeGameProcess(isInProcess, newGameProcessParams, inProcessSeatIndices, players, processSeat)

        // At a pipeline start the hand update waits for the animation finish, and only runs if
        // these params are still current.
        val updatingHandCardsDelay = processFinishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
        if (isPipelineStart && updatingHandCardsDelay > 0) {
            val runnable = Runnable {
                if (_gameProcessRecord.processParams == newGameProcessParams) {
                    updateSeatHandCards(newGameProcessParams.gameProcess, game.players, inProcessSeatIndices, cardPlaying)
                }
            }
            _workerThreadMessageSender.p(runnable, updatingHandCardsDelay)
        } else {
            updateSeatHandCards(newGameProcessParams.gameProcess, game.players, inProcessSeatIndices, cardPlaying)
        }
    }

    private fun changeGameProcessToDiscarding(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                              pipeline: SingerDuelGamePipelineEntity, discardCount: Int,
                                              processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        // Process 5 for the round seat. The local player may select any card only when the round
        // seat is its own seat.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val processSeat = findSeatWithSeatIndex(game.roundUserSeatIndex)
        if (processSeat == null) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change game process state to discarding with unknown seat, unbelievable!")
            }
            return
        }
        val selfSeat = _selfRecord.seat
        val isSelfSeatStillAlive = selfSeat != null && selfSeat.seatIndex == processSeat.seatIndex
        val cardSelectableFilter = _anyCardSelectableFilter

        val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                game.roundUserSeatIndex, 5, pipeline.pipelineId,
                processStartTimeMillis, processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)

        val discardingProcessParams = GameProcessParams.DiscardingProcessParams(processSeat, discardCount,
                cardSelectableFilter)
        newGameProcessParams.discardingProcessParams = discardingProcessParams

        changeGameProcess(isInProcess, newGameProcessParams, _allSeatNotProcessIndices, game.players, processSeat)

        updateSeatHandCards(newGameProcessParams.gameProcess, game.players, _allSeatNotProcessIndices, null)
        updateSelfSelectableTypeFilters(if (isSelfSeatStillAlive) cardSelectableFilter else _anyCardUnselectableFilter)
    }

    private fun changeGameProcessToDying(isInProcess: Boolean, roomId: String, game: SingerDuelGameEntity,
                                         pipeline: SingerDuelGamePipelineEntity, dyingSeatIndex: Int,
                                         healAvailableSeatIndices: IntArray?,
                                         healableSeatCardSelectableFilter: IntArray,
                                         processStartTimeMillis: Long, processFinishTimeMillis: Long) {
        // Process 6. Either refreshes the heal list of the same pipeline's dying step for the same
        // seat, or opens a new dying step and, when the local player may heal, preselects a card
        // for it.
        if (!isGameProcessAvailable(game.playId, game.msgSeq, processStartTimeMillis)) {
            return
        }
        val dyingSeat = findSeatWithSeatIndex(dyingSeatIndex)
        val healAvailableSeats = mutableListOf<SingerDuelSeatEntity>()
        var isSelfCanHeal = false
        healAvailableSeatIndices?.forEach {
            var theSeat = findSeatWithSeatIndex(it)
            theSeat?.let { s ->
                val selfSeat = _selfRecord.seat
                if (selfSeat != null && s.seatIndex == selfSeat.seatIndex) {
                    isSelfCanHeal = true
                }
                healAvailableSeats.add(s)
            }
        }

        // No dying seat or no healer throws in debug builds and otherwise leaves the process
        // unchanged.
        if (dyingSeat == null) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("game process changed to dying, but could not find dying seat, unbelievable!")
            }
        } else if (healAvailableSeats.size <= 0) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("game process changed to dying, but no one could heal it, unbelievable!")
            }
        } else {
            val curHealAvailableSeats = healAvailableSeats.toTypedArray()
            val curDyingProcessParams = _gameProcessRecord.processParams.dyingProcessParams
            if (_gameProcessRecord.processParams.isSamePipeline(roomId, game.playId, pipeline.pipelineId) &&
                    curDyingProcessParams != null && curDyingProcessParams.dyingSeat.seatIndex == dyingSeat.seatIndex) {
                // A refresh applies only when the number of healers changed; the same count with
                // different seats is left as it was.
                if (curHealAvailableSeats.size != curDyingProcessParams.healAvailableSeats.size) {
                    curDyingProcessParams.updateHealAvailableSeats(curHealAvailableSeats)
                    updateSelfSelectableTypeFilters(if (isSelfCanHeal) healableSeatCardSelectableFilter else _anyCardUnselectableFilter)
                }
            } else {
                val newGameProcessParams = SingerDuelGameProcessParams(roomId, game.playId, game.turn,
                        game.roundUserSeatIndex, 6, pipeline.pipelineId,
                        processStartTimeMillis, processFinishTimeMillis, processFinishTimeMillis - processStartTimeMillis)

                val dyingProcessParams = GameProcessParams.DyingProcessParams(dyingSeat, curHealAvailableSeats,
                        healableSeatCardSelectableFilter)
                newGameProcessParams.dyingProcessParams = dyingProcessParams

                val syncSeatIndices = intArrayOf(dyingSeat.seatIndex)
                changeGameProcess(isInProcess, newGameProcessParams, syncSeatIndices, game.players, dyingSeat)

                updateSeatHandCards(newGameProcessParams.gameProcess, game.players, _allSeatNotProcessIndices, null)
                updateSelfSelectableTypeFilters(if (isSelfCanHeal) healableSeatCardSelectableFilter else _anyCardUnselectableFilter)

                if (isSelfCanHeal) {
                    // Preselect a card of type 400000 from the own hand unless exactly that one card is already selected
                    val selectingCards = _selfRecord.selectingCards
                    // Skips the preselection when exactly one card of type 400000 is already
                    // selected; otherwise the first such card in hand goes through
                    // innerSelectHandCard.
                    val isTypeCardSelecting = selectingCards != null && selectingCards.size == 1
                            && selectingCards.peek()?.type() == 400000
                    if (!isTypeCardSelecting) {
                        var selfHealCard: SingerDuelCard? = null
                        val cards = _selfRecord.seat?.cards
                        if (cards != null && cards.isNotEmpty()) {
                            for (i in cards.indices) {
                                if (cards[i].type() == 400000) {
                                    selfHealCard = cards[i]
                                    break
                                }
                            }
                        }
                        if (selfHealCard != null) {
                            innerSelectHandCard(selfHealCard)
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 切卡游戏流程结束
     * */
    private fun changeGameProcessToFinishing(isInProcess: Boolean,
                                             msgSeq: Int,
                                             roomId: String,
                                             playId: String,
                                             turn: Int,
                                             winner: String,
                                             red: SingerDuelGameTeamEntity,
                                             blue: SingerDuelGameTeamEntity,
                                             displayStartTimeMillis: Long,
                                             displayFinishTime: Long,
                                             damageStat: SingerDuelGameResultDamageStatEntity,
                                             singStat: SingerDuelGameResultSingStatEntity,
                                             playcardStat: ArrayList<SingerDuelGameResultStatCardEntity>,
                                             discardStat: ArrayList<SingerDuelGameResultStatCardEntity>) {
        // Process 7, gated by the display start time. All seats are reset and emptied, no card is
        // selectable, and the listener hears onClearedRunAwayUsers when a run-away user was
        // removed.
        if (!isGameProcessAvailable(playId,msgSeq,displayStartTimeMillis)) {
            //如果游戏进程不可用
            return
        }
        
        val curGameProcessParams = SingerDuelGameProcessParams(roomId,
                playId,
                turn,
                -1,//结束游戏流程，不需要该参数
                7,//结束流程
                0,//结束游戏流程，不需要参数
                -1L,//结束游戏流程，不需要参数
                -1L,//结束游戏流程，不需要参数
                -1L//结束游戏流程，不需要参数
        )
        
        //更新流程
        curGameProcessParams.finishingProcessParams = GameProcessParams.FinishingProcessParams(
                _redTeamSeats.size == 1 && _blueTeamSeats.size == 1,
                winner,//winner
                red,//redTeam
                blue,//blueTeam
                displayFinishTime,//displayFinishTime
                //自己在座位上且所在队伍未获胜时为13，否则为12
                if (_selfRecord.isInSeat && _selfRecord.team != 0) (if ((_selfRecord.team == 1 && "red" == winner)
                                || ((_selfRecord.team == 2 && "blue" == winner))
                        ) 12
                        else 13) else 12,
                damageStat,//damageStat
                singStat,//singStat
                playcardStat,//playcardStat
                discardStat)//discardStat
        changeGameProcess(isInProcess, curGameProcessParams,
                _allSeatNotProcessIndices,
                null,null)
        //重置所有手牌
        var runAwayCleared: Boolean = false
        _allSeats.forEach {
            //重置所有逃跑标记
            if (resetSeatStatus(seat=it)) {
                runAwayCleared = true
            }
            
            updateSeatHandCards(curGameProcessParams.gameProcess,
                    true,
                    it,
                    _emptyHandCards,
                    null)
        }
        //重置自己可出牌选择
        updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
        if (runAwayCleared) {
            _listener?.onClearedRunAwayUsers()
        }
    }
    
    /**
     * Central process switch. If the new params differ from the current ones it records them,
     * announces play id changes, re-inits or releases the shared card settlement observable,
     * updates seat statuses, starts the countdown, clears or re-sends the local selection and
     * notifies process subscribers, returning true. Otherwise it only updates seat statuses and
     * returns false.
     */
    private fun changeGameProcess(isInProcess: Boolean, curGameProcessParams: SingerDuelGameProcessParams,
                                  isInProcessSeatIndices: IntArray,
                                  players: Array<SingerDuelGamePlayerEntity>?,
                                  processSeat: SingerDuelSeatEntity?): Boolean {
        var needRefreshThis = false

        if (!_gameProcessRecord.processParams.isSameGameProcess(curGameProcessParams)) {
            //如果更新的流程和旧流程不一致
            var preGamePlayId = _gameProcessRecord.processParams.playId
            var change = _gameProcessRecord.processParams
            var curGamePlayId = curGameProcessParams.playId
            if (preGamePlayId != curGamePlayId) {
                _playIdChangedSubscribers.forEach {
                    it.onSingerDuelGamePlayIdChanged(preGamePlayId, curGamePlayId)
                }
            }
            //更新记录的流程
            _gameProcessRecord.processParams = curGameProcessParams
            _gameProcessRecord.curProcessSeat = processSeat
            // Leaving waiting stamps the game start time once and ends any auto-start prepare
            // countdown; returning to waiting resets the stamp to -1.
            if (curGameProcessParams.gameProcess != 0) {
                if (_gameProcessRecord.gameStartedTimeMillis == -1L) {
                    _gameProcessRecord.gameStartedTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                }
                processAutoStartGameSelfPrepareTimeoutChanged(-1L)
            }else {
                _gameProcessRecord.gameStartedTimeMillis = -1L
            }
            //更新卡牌结算流程
            val playingProcess = curGameProcessParams.playingProcessParams
            // Only playing params carry the shared observable, so every other process releases it.
            if (playingProcess != null && playingProcess.cardSettlementProcessObservable == _cardSettlementProcessObservable) {
                //如果卡牌结算流程一致
                _cardSettlementProcessObservable.init(
                    _workerThreadMessageSender.looper(),
                    playingProcess.playingSeat,
                    playingProcess.selectableCardTypeFilter
                )
            }else {
                _cardSettlementProcessObservable.release()
            }

            var delay200Shuffling = false
            // On the first playing step, if the animation has not ended, seats are first shown
            // with no round seat and the real round seat is set after the animation plus 500 ms.
            // Example: an animation ending 1 500 ms from now gives a 2 000 ms post.
            if (playingProcess != null && playingProcess.isFirstPlayingProcess) {
                val delay = playingProcess.animationFinishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis() + 500L
                if (delay > 0L) {
                    delay200Shuffling = true
                    //第一次进入出牌流程且动画未结束
                    //先以无回合座位更新座位状态
                    updateSeatStatus(curGameProcessParams.gameProcess,
                            -1,
                            isInProcessSeatIndices,
                            players)
                    _workerThreadMessageSender.p({
                        if (curGameProcessParams == _gameProcessRecord.processParams) {
                            //当前流程未变动
                            //延迟一段时间后更新运行的座位
                            updateSeatStatus(curGameProcessParams.gameProcess,
                                    curGameProcessParams.roundUserSeatIndex,
                                    isInProcessSeatIndices,
                                    players)
                        }
                    }, delay)
                }
            }
            if (!delay200Shuffling) {
                //更新所有座位的流程状态
                updateSeatStatus(curGameProcessParams.gameProcess,
                        curGameProcessParams.roundUserSeatIndex,
                        isInProcessSeatIndices,
                        players)
            }
            
            val curGameProcess = curGameProcessParams.gameProcess
            val curMaxTime: Long
            val curFinishTime: Long
            val curCountdownMillis: Long
            // A countdown starts only for a process with a positive span; the rest report -1 for
            // time left and span.
            if (curGameProcessParams.maxTimeMillis > 0L) {
                curMaxTime = curGameProcessParams.maxTimeMillis
                curFinishTime = curGameProcessParams.finishTimeMillis
                curCountdownMillis = (curFinishTime - SingerDuelConfig.Time.provideCurrentTimeMillis()).coerceAtLeast(0L)
                _workerThreadMessageSender.s(SingerDuelGameProcessTimeCountdownHandler.MSG_GAME_PROCESS_TIME_COUNTDOWN,
                        curGameProcessParams)
            }else {
                curMaxTime = -1L
                curFinishTime = -1L
                curCountdownMillis = -1L
            }

            val preGameProcess = change.gameProcess
            
            // Leaving card changing clears the selection when the local seat is in the available
            // list with hasNoneOperateShuffle set.
            if (preGameProcess == 3) {
                //上一个流程是洗牌流程
                val preShuffleProcess = change.shufflingProcessParams
                if (preShuffleProcess != null) {
                    if (preShuffleProcess.shuffleAvailableSeats.isNotEmpty()) {
                        for (i in 0 until preShuffleProcess.shuffleAvailableSeats.size) {
                            val userId = preShuffleProcess.shuffleAvailableSeats[i].user?.userId
                            if (userId == _selfUserId && preShuffleProcess.shuffleAvailableSeats[i].hasNoneOperateShuffle) {
                                //自己还未操作洗牌
                                needRefreshThis = true
                                break
                            }
                        }
                    }
                }else if (SingerDuelConfig.DEBUG) {
                    
                    var msg = "game process changed , pre[${change.gameProcess}] without process params, unbelievable!"
                    
                    throw IllegalStateException(msg)
                }
            }
            
            // Leaving playing clears the local selection if the local seat was the round seat and
            // either the next round seat is someone else or the next step is the local player
            // discarding after playing.
            if (preGameProcess == 4) {
                //上一个流程的回合座位是自己
                val preChangeSeatIndex = change.roundUserSeatIndex
                val selfSeatIndex = _selfRecord.seat?.seatIndex
                if (selfSeatIndex != null && _selfRecord.isInSeat && preChangeSeatIndex == selfSeatIndex) {
                    if (curGameProcessParams.roundUserSeatIndex == selfSeatIndex) {
                        //下一个流程的回合座位依然是自己
                        if (curGameProcess == 5
                                && change.playingProcessParams?.playingSeat?.seatIndex == selfSeatIndex
                                && curGameProcessParams.discardingProcessParams?.discardingSeat?.seatIndex == selfSeatIndex) {
                            needRefreshThis = true
                        }
                    }else {
                        //下一个流程的回合座位不是自己
                        needRefreshThis = true
                    }
                }
            }
            
            if (needRefreshThis) {
                //是否清空卡牌
                // 1.清空点击选中
                innerClearSelectedHandCards()
            }

            _processSubscribers.forEach {
                it.onGameProcessChanged(isInProcess,
                        curGameProcessParams.gameProcess,
                        curGameProcessParams,
                        processSeat)
            }
            
            _processTimeCountdownSubscribers.forEach {
                it.onGameProcessTimeCountdownChanged(curGameProcessParams.gameProcess,
                        curGameProcessParams,
                        processSeat,
                        curCountdownMillis,
                        curMaxTime)
            }

            // When the selection was kept, subscribers still get it again against the new process.
            if (!needRefreshThis) {
                //不需要清空
                // 1.更新选择状态
                forceNotifySelectedHandCards()
            }

            
            return true
        }else {
            //更新所有座位的流程状态
            updateSeatStatus(curGameProcessParams.gameProcess,
                    curGameProcessParams.roundUserSeatIndex,
                    isInProcessSeatIndices,
                    players)
            return false
        }
    }
    
    /**
     * 流程切卡->等待出牌
     * */
    private fun changeCardSettlementProcessToWaiting(game: SingerDuelGameEntity,
                                                     pipeline: SingerDuelGamePipelineEntity,
                                                     startTimeMillis: Long,
                                                     endTimeMillis: Long,
                                                     selectableCardTypeFilter: IntArray) {
        // Settlement 0: waiting for a card play in the given window. The local player gets the
        // message's filter only when it is the playing seat.
        if (!isCardSettlementProcessAvailable(game.playId,game.msgSeq,startTimeMillis)) {
            //结算流程未刷新
            return
        }
        val cardSettlementProcessParams = SingerDuelCardSettlementProcessParams(
                game.playId,
                pipeline.pipelineId,
                0
        )
        cardSettlementProcessParams.waiting = CardProcessParams.WaitingPlay(startTimeMillis,
                endTimeMillis,
                selectableCardTypeFilter
        )
        val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
        if (playingProcessParams != null) {
            //更新流程
            playingProcessParams.cardSettlementProcessObservable.updateProcess(cardSettlementProcessParams)
        
            //更新自己的可选类型
            val selfSeat = _selfRecord.seat
            updateSelfSelectableTypeFilters(if (selfSeat != null && playingProcessParams.playingSeat.seatIndex == selfSeat.seatIndex) selectableCardTypeFilter else _anyCardUnselectableFilter)
            forceNotifySelectedHandCards()
        }
    }
    
    /**
     * Builds the card play from the pipeline's first and last cards; without a last card entry the
     * first card's seat, target and type are used for both. Returns null when the first card type,
     * the last seat or the last card type is missing, including a last card entry whose card
     * cannot be built.
     */
    private fun buildPlayingCardCardSettlementProcessParam(game: SingerDuelGameEntity,
                                                           pipeline: SingerDuelGamePipelineEntity,
                                                           isPostCardAttackPlaying: Boolean,
                                                           isRespondingExamineCard: Boolean,
                                                           startTimeMillis: Long,
                                                           endTimeMillis: Long,
                                                           energyCardTargetSeat: SingerDuelSeatEntity?): CardProcessParams.CardPlaying? {
        var firstCardType: SingerDuelCard? = null
        var firstCardSeat: SingerDuelSeatEntity? = null
        var firstCardTarget: SingerDuelSeatEntity? = null
    
        var lastCardType: SingerDuelCard? = null
        var lastCardSeat: SingerDuelSeatEntity? = null
        var lastCardTarget: SingerDuelSeatEntity? = null
    
        pipeline.firstCard?.let {
            firstCardSeat = findSeatWithSeatIndex(it.seatIndex)
            firstCardTarget = findSeatWithSeatIndex(it.targetSeatIndex)
            it.card?.let {
                firstCardType = SingerDuelCard.buildCard(it.cardId,
                        it.cardType,
                        _redTeamSeats.size,
                        _blueTeamSeats.size)
            }
        }
        val lastCard = pipeline.lastCard
        if (lastCard != null) {
            lastCardSeat = findSeatWithSeatIndex(lastCard.seatIndex)
            lastCardTarget = findSeatWithSeatIndex(lastCard.targetSeatIndex)
            lastCard.card?.let {
                lastCardType = SingerDuelCard.buildCard(it.cardId,
                        it.cardType,
                        _redTeamSeats.size,
                        _blueTeamSeats.size)
            }
        } else {
            //没有最后一张牌时沿用第一张牌的数据
            lastCardSeat = firstCardSeat
            lastCardTarget = firstCardTarget
            lastCardType = firstCardType
        }
    
        if (firstCardType == null || lastCardSeat == null || lastCardType == null) {
            //无法构建流程，数据错误
            return null
        }
    
        return CardProcessParams.CardPlaying(firstCardType!!,
                lastCardTarget,
                energyCardTargetSeat,
                lastCardSeat!!,
                lastCardType!!,
                isPostCardAttackPlaying,
                isRespondingExamineCard,
                startTimeMillis,
                endTimeMillis)
    }
    
    /**
     * 切卡流程->出牌
     * */
    private fun changeCardSettlementProcessToPlayingCard(game: SingerDuelGameEntity,
                                                         pipeline: SingerDuelGamePipelineEntity,
                                                         cardPlaying: CardProcessParams.CardPlaying) {
        // Settlement 1, gated by the card play's start time, after which the selection is re-sent
        // against it.
        if (!isCardSettlementProcessAvailable(game.playId,game.msgSeq,cardPlaying.startTimeMillis)) {
            //结算流程未刷新
            return
        }
        val cardSettlementProcessParams = SingerDuelCardSettlementProcessParams(
                game.playId,
                pipeline.pipelineId,
                1
        )
        cardSettlementProcessParams.playing = cardPlaying
        //更新流程
        _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.updateProcess(cardSettlementProcessParams)
        forceNotifySelectedHandCards()
    }

    /**
     * 修改流程模块的数据为选歌中
     */
    private fun changeCardSettlementProcessToSelectingSong(
        roomId: String,
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        @SingerDuelConfig.SelectSongReason reason: Int,
        availableSeatIndices: IntArray?,
        selectableSongs: ArrayList<SingerDuelGameSelectSongEntity>?,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        // Settlement 2. A selection step already open for the same pipeline only takes new seat
        // choices for songs matched by snippet id; otherwise a new step opens when the card, its
        // seat, some available seats and some songs exist.
        if (!isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) return
        val existSelectingSongParams =
            if (_gameProcessRecord.processParams.isSamePipeline(roomId, game.playId, pipeline.pipelineId)) {
                _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.selectingSong
            } else null
        if (existSelectingSongParams != null) {
            if (!selectableSongs.isNullOrEmpty()) {
                existSelectingSongParams.selectableSongs.forEach { existSelectableSong: SingerDuelGameSelectSongEntity ->
                    for (i in selectableSongs.indices) {
                        // 判断请求过来的歌曲选项是否已经存在，是就更新请求中的歌曲选择信息（不取歌曲数据）
                        if (selectableSongs[i].partEntity?.snippetId == existSelectableSong.partEntity?.snippetId) {
                            // A selected seat index below 0 leaves the song's current choice
                            // alone.
                            if (selectableSongs[i].selectedSeatIndex >= 0) {
                                existSelectableSong.updateSelectedSeat(
                                    selectableSongs[i].selectedSeatIndex,
                                    findSeatWithSeatIndex(selectableSongs[i].selectedSeatIndex)
                                )
                            }
                            break
                        }
                    }
                }
            }
        } else {
            val firstCard = pipeline.firstCard
            val curSeat = if (firstCard != null) findSeatWithSeatIndex(firstCard.seatIndex) else null
            val targetSeat = if (firstCard != null) findSeatWithSeatIndex(firstCard.targetSeatIndex) else null
            val curCard =
                if (firstCard?.card != null)
                    SingerDuelCard.buildCard(
                        firstCard.card!!.cardId,
                        firstCard.card!!.cardType,
                        _redTeamSeats.size,
                        _blueTeamSeats.size
                    )
                else null
            val availableSeats = mutableListOf<SingerDuelSeatEntity>()
            availableSeatIndices?.forEach {
                val availableSeat = findSeatWithSeatIndex(it)
                if (availableSeat != null) {
                    availableSeats.add(availableSeat)
                }
            }
            val optimizeAvailableSeats =
                if (availableSeats.isNotEmpty()) availableSeats.toTypedArray()
                else null
            var optimizeAvailableSongs = selectableSongs?.toTypedArray()
            // 更新选择歌曲的座位信息
            optimizeAvailableSongs?.forEach {
                if (it.selectedSeatIndex >= 0) {
                    it.updateSelectedSeat(
                        it.selectedSeatIndex,
                        findSeatWithSeatIndex(it.selectedSeatIndex)
                    )
                }
            }
            // An empty song list counts as none.
            if (optimizeAvailableSongs != null && optimizeAvailableSongs.isEmpty()) {
                optimizeAvailableSongs = null
            }
            if (curSeat != null && curCard != null && !optimizeAvailableSeats.isNullOrEmpty() && !optimizeAvailableSongs.isNullOrEmpty()) {
                val processParams =
                    SingerDuelCardSettlementProcessParams(
                        game.playId,
                        pipeline.pipelineId,
                        2
                    )
                processParams.selectingSong =
                    CardProcessParams.SelectingSong(
                        curCard,
                        targetSeat,
                        optimizeAvailableSeats,
                        optimizeAvailableSongs,
                        startTimeMillis,
                        endTimeMillis
                    )
                val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
                if (playingProcessParams != null) {
                    playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                    // 进入了选歌流程则所有手牌都不可选
                    updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
                    forceNotifySelectedHandCards()
                }
            } else if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change card settlement state to selecting song with null params, unbelievable!")
            }
        }
    }

    /**
     * 修改流程模块的数据为演唱中
     */
    private fun changeCardSettlementProcessToSinging(
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        singerSeatIndex: Int,
        snippet: SingerDuelGameSingSelectSongPartEntity,
        selectableCardTypeFilter: IntArray?,
        selectSongEntities: ArrayList<SingerDuelGameSelectSongEntity>?,
        nextPlaySingCardSeatIndex: Int,
        originalPlayDurationMs: Long,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        // Settlement 4 for the singer seat. The final card is the pipeline's last card or, failing
        // that, the first. When the local player sings it gets the message's filter and its
        // selection is cleared; everyone else selects nothing.
        if (!isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) return
        val singerSeat: SingerDuelSeatEntity? = findSeatWithSeatIndex(singerSeatIndex)
        val firstCard = pipeline.firstCard
        val curCard =
            if (firstCard?.card != null)
                SingerDuelCard.buildCard(
                    firstCard.card!!.cardId,
                    firstCard.card!!.cardType,
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else null
        val lastCard = pipeline.lastCard
        val finalCard =
            if (lastCard?.card != null)
                SingerDuelCard.buildCard(
                    lastCard.card!!.cardId,
                    lastCard.card!!.cardType,
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else curCard
        // Songs with a selected seat index of 0 or more get their seat object resolved.
        selectSongEntities?.forEach {
            if (it.selectedSeatIndex >= 0) {
                it.updateSelectedSeat(
                    it.selectedSeatIndex,
                    findSeatWithSeatIndex(it.selectedSeatIndex)
                )
            }
        }
        val optimizeSelectSongEntities = selectSongEntities?.toTypedArray()
        // 选中并演唱中
        if (singerSeat != null && curCard != null) {
            val processParams =
                SingerDuelCardSettlementProcessParams(
                    game.playId,
                    pipeline.pipelineId,
                    4
                )
            processParams.singing =
                CardProcessParams.Singing(
                    curCard,
                    finalCard ?: curCard,
                    singerSeat,
                    snippet,
                    selectableCardTypeFilter,
                    optimizeSelectSongEntities,
                    nextPlaySingCardSeatIndex,
                    originalPlayDurationMs,
                    startTimeMillis,
                    endTimeMillis
                )
            val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
            if (playingProcessParams != null) {
                playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                // 进入了自己的演唱流程则根据演唱类型更新可选过滤的列表
                val selfSinging = (_selfRecord.seat != null && singerSeat.seatIndex == _selfRecord.seat!!.seatIndex)
                updateSelfSelectableTypeFilters(
                    if (selfSinging) selectableCardTypeFilter
                    else _anyCardUnselectableFilter
                )
                forceNotifySelectedHandCards()
                // 自己演唱
                if (selfSinging) {
                    innerClearSelectedHandCards()
                }
            }
        } else if (SingerDuelConfig.DEBUG) {
            throw IllegalStateException("change card settlement state to singing with unknown seats, unbelievable!")
        }
    }

    /**
     * 修改流程模块的数据为抢牌中
     */
    private fun changeCardSettlementProcessToGrabCard(
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        cards: ArrayList<SingerDuelGameCardEntity>?,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        // Settlement 5 when the first card, its target seat and at least one buildable grabbable
        // card exist; no card is selectable during the grab.
        if (!isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) return
        val firstCard = pipeline.firstCard
        val curCard =
            if (firstCard?.card != null)
                SingerDuelCard.buildCard(
                    firstCard.card!!.cardId,
                    firstCard.card!!.cardType,
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else null
        val targetSeat = if (firstCard != null) findSeatWithSeatIndex(firstCard.targetSeatIndex) else null
        // 抢牌中
        if (curCard != null && targetSeat != null) {
            val optimizeCards = buildHandCards(cards?.toTypedArray())
            if (optimizeCards.isNotEmpty()) {
                val processParams =
                    SingerDuelCardSettlementProcessParams(
                        game.playId,
                        pipeline.pipelineId,
                        5
                    )
                processParams.snatchCard =
                    CardProcessParams.SnatchCard(
                        curCard,
                        targetSeat,
                        optimizeCards,
                        startTimeMillis,
                        endTimeMillis
                    )
                val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
                if (playingProcessParams != null) {
                    playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                    updateSelfSelectableTypeFilters(_anyCardUnselectableFilter)
                    forceNotifySelectedHandCards()
                }
            } else if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("change card settlement state to grab card with empty cards, unbelievable!")
            }
        } else if (SingerDuelConfig.DEBUG) {
            throw IllegalStateException("change card settlement state to grab card with unknown seat, unbelievable!")
        }
    }

    /**
     * 修改流程模块的数据为等待演唱中
     */
    private fun changeCardSettlementProcessToWaitingPlaySingCard(
        game: SingerDuelGameEntity,
        pipeline: SingerDuelGamePipelineEntity,
        seatStatus: Array<SingerDuelGameExamineCardSeatStatusEntity>?,
        selectableCardTypeFilter: IntArray?,
        startTimeMillis: Long,
        endTimeMillis: Long
    ) {
        // Settlement 3. Examine statuses are written to the seats as they are read; an unknown
        // seat index discards the whole list. A status of 3 on a seat marks its success.
        val firstCard = pipeline.firstCard
        val curCard =
            if (firstCard?.card != null)
                SingerDuelCard.buildCard(
                    firstCard.card!!.cardId,
                    firstCard.card!!.cardType,
                    _redTeamSeats.size,
                    _blueTeamSeats.size
                )
            else null
        var successSeat: SingerDuelSeatEntity? = null
        val allSeats: Array<SingerDuelSeatEntity>? = if (!seatStatus.isNullOrEmpty()) {
            val seats = mutableListOf<SingerDuelSeatEntity>()
            for (status in seatStatus) {
                val seat = findSeatWithSeatIndex(status.seatIndex)
                if (seat != null) {
                    seat.updateExamineCardStatus(status.seatStatus)
                    seats.add(seat)
                    // 3：该座位检牌成功
                    if (status.seatStatus == 3) {
                        successSeat = seat
                    }
                } else {
                    // One unknown seat discards the collected list, so nothing else changes.
                    seats.clear()
                    successSeat = null
                    break
                }
            }
            if (seats.isNotEmpty()) seats.toTypedArray() else null
        } else null
        // 等待应答牌中，已经在检牌中
        if (curCard != null && allSeats != null) {
            val waitingPlaySingCardProcess = _gameProcessRecord.processParams.playingProcessParams?.cardSettlementProcessObservable?.curProcessParams?.waitingPlaySingCard
            // An open waiting step for the same card with no success yet only gets its seats'
            // statuses updated.
            val inSettlementCard = waitingPlaySingCardProcess?.inSettlementCard
            // 等待应答牌中
            if (waitingPlaySingCardProcess != null && inSettlementCard != null && inSettlementCard.id() == curCard.id() && successSeat == null) {
                // 检牌中已经存在，则只更新检牌座位的定格信息
                val allInSettlementSeats = waitingPlaySingCardProcess.allInSettlementSeats
                if (!seatStatus.isNullOrEmpty()) {
                    for (storeSeat in allInSettlementSeats) {
                        for (status in seatStatus) {
                            // 更新检牌中的座位检牌信息
                            if (status.seatIndex == storeSeat.seatIndex) {
                                storeSeat.updateExamineCardStatus(status.seatStatus)
                                waitingPlaySingCardProcess.updateResponseResult(
                                    storeSeat.seatIndex,
                                    status.seatStatus
                                )
                                break
                            }
                        }
                    }
                }
            } else
            // 如果进入到了应答牌中，则构建检牌中的相关信息
                if (successSeat != null) {
                    // Only a new step passes through the settlement gate; the status update above
                    // does not.
                    if (isCardSettlementProcessAvailable(game.playId, game.msgSeq, startTimeMillis)) {
                        val processParams =
                            SingerDuelCardSettlementProcessParams(
                                game.playId,
                                pipeline.pipelineId,
                                3
                            )
                        processParams.waitingPlaySingCard =
                            CardProcessParams.WaitingPlaySingCard(
                                curCard,
                                successSeat!!,
                                allSeats,
                                startTimeMillis,
                                endTimeMillis
                            )
                        val playingProcessParams = _gameProcessRecord.processParams.playingProcessParams
                        if (playingProcessParams != null) {
                            playingProcessParams.cardSettlementProcessObservable.updateProcess(processParams)
                            // 进入了自己的演唱流程则根据演唱类型更新可选过滤的列表
                            val selfSinging = (_selfRecord.seat != null && successSeat!!.seatIndex == _selfRecord.seat!!.seatIndex)
                            updateSelfSelectableTypeFilters(
                                if (selfSinging) selectableCardTypeFilter
                                else _anyCardUnselectableFilter
                            )
                            forceNotifySelectedHandCards()
                        }
                    }
                }
        } else if (SingerDuelConfig.DEBUG) {
            throw IllegalStateException("change card settlement state to grab card with unknown seat, unbelievable!")
        }
    }

    /**
     * 校验手牌是否可选
     */
    private fun isHandCardSelectable(filters: IntArray?, type: Int): Boolean {
        // A null filter accepts every type.
        return filters == null || filters.contains(type)
    }

    /**
     * 是否拥有牌
     */
    private fun hasHandCard(id: Int, cards: Array<SingerDuelCard>?): Boolean {
        if (!cards.isNullOrEmpty()) {
            for (card in cards) {
                if (card.id() == id) return true
            }
        }
        return false
    }

    /**
     * 更新麦位手牌信息
     */
    private fun updateSeatHandCards(
        @SingerDuelConfig.GameProcess process: Int,
        players: Array<SingerDuelGamePlayerEntity>?,
        inProcessSeatIndices: IntArray?,
        cardPlaying: CardProcessParams.CardPlaying?
    ) {
        // Matches each player to a seat and rebuilds its hand; a seat counts as in process when
        // listed in inProcessSeatIndices.
        if (!players.isNullOrEmpty()) {
            players.forEach {
                for (i in 0 until _allSeats.size) {
                    if (_allSeats[i].seatIndex == it.seatIndex) {
                        updateSeatHandCards(
                            process,
                            (inProcessSeatIndices != null && inProcessSeatIndices.contains(it.seatIndex)),
                            _allSeats[i],
                            buildHandCards(it.cards),
                            cardPlaying
                        )
                        break
                    }
                }
            }
        }
    }

    /**
     * Compares the seat's old hand with the new one by card id and notifies one of four events.
     * Each old card consumes one matching new card, so leftovers are appended. Example: old A, B,
     * C and new B, C, D give removed A and appended D, sent as removed-and-appended. Out of
     * process the hand is only synced.
     */
    private fun updateSeatHandCards(@SingerDuelConfig.GameProcess process: Int,
                                    isInProcess: Boolean,
                                    seat: SingerDuelSeatEntity,
                                    curCards: Array<SingerDuelCard>,
                                    cardPlaying: CardProcessParams.CardPlaying?) {
        val cards = seat.cards
        val newList = mutableListOf<SingerDuelCard>()
        newList.addAll(curCards)
        val appendedList = mutableListOf<SingerDuelCard>()
        val removedList = mutableListOf<SingerDuelCard>()
        // Old cards missing from the new hand were removed; new cards left unmatched were appended.
        cards.forEach {
            var exists = false
            val iterator = newList.iterator()
            while (iterator.hasNext()) {
                val removing = iterator.next()
                if (removing.id() == it.id()) {
                    exists = true
                    iterator.remove()
                    break
                }
            }
            if (!exists) {
                removedList.add(it)
            }
        }
        if (newList.size > 0) {
            appendedList.addAll(newList)
        }

        // An unchanged hand returns without refreshing or notifying.
        if (appendedList.size == 0 && removedList.size == 0) {
            return
        }

        seat.refreshCards(curCards)
        val seatUserId = seat.user
        val isOwnSeat = (null != seatUserId && seatUserId.getUserId() == _selfUserId)
        if (!isInProcess) {
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsSynced(process, curCards)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsSynced(process, seat, curCards)
                }
            }
        } else if (appendedList.size > 0 && removedList.size == 0) {
            // Only additions: onHandCardsAppended receives the old and new hands and the added
            // cards.
            val appendedCards = appendedList.toTypedArray()
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsAppended(process, _selfRecord.isInSeat, seat, cards, curCards, appendedCards)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsAppended(process, seat, cards, curCards, appendedCards)
                }
            }
        } else if (appendedList.size == 0) {
            // Only removals, with the card play that caused them when one is given.
            val removedCards = removedList.toTypedArray()
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsRemoved(process, _selfRecord.isInSeat, seat, cards, curCards, removedCards, cardPlaying)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsRemoved(process, seat, cards, curCards, removedCards, cardPlaying)
                }
            }
        } else {
            val appendedCards = appendedList.toTypedArray()
            val removedCards = removedList.toTypedArray()
            if (isOwnSeat) {
                _selfHandCardsSubscribers.forEach {
                    it.onHandCardsRemovedAndAppended(process, _selfRecord.isInSeat, seat, cards, curCards, appendedCards, removedCards, cardPlaying)
                }
            } else {
                _othersHandCardsSubscribers.forEach {
                    it.onHandCardsRemovedAndAppended(process, seat, cards, curCards, appendedCards, removedCards, cardPlaying)
                }
            }
        }

        // Drop the current selection if any selected card has left the own hand.
        if (isOwnSeat && !removedList.isEmpty()) {
            // If any selected card left the local hand, the whole selection is dropped.
            val removedCards = removedList.toTypedArray()
            val selectingCards = _selfRecord.selectingCards
            if (null != selectingCards && !selectingCards.isEmpty()) {
                val oldList = mutableListOf<SingerDuelCard>()
                selectingCards.forEach { selectingCard ->
                    var exists = false
                    removedCards.forEach {
                        if (it.id() == selectingCard.id()) {
                            exists = true
                        }
                    }
                    if (!exists) {
                        oldList.add(selectingCard)
                    }
                }
                if (oldList.size != selectingCards.size) {
                    clearSelectedHandCards()
                }
            }
        }
    }

    /**
     * Updates the local selection for a clicked card by process. Discarding by the local player
     * and card changing within the filter allow several cards; other cases keep at most one. A
     * card outside the local hand changes nothing and throws in debug builds.
     */
    private fun innerSelectHandCard(card: SingerDuelCard) {
        // Unseated or obsoleted players cannot select.
        if (!_selfRecord.isInSeat || _selfRecord.isObsoleted) {
            return
        }

        _lock.lock()
        val processParams: SingerDuelGameProcessParams
        var selectedCard: Array<SingerDuelCard>? = null
        val selectedSeat: SingerDuelSeatEntity?
        val selfCards: Array<SingerDuelCard>?
        var notInSelfHandCards = false
        var selected = false
        try {
            processParams = _gameProcessRecord.processParams
            selectedSeat = _selfRecord.seat
            selfCards = selectedSeat?.cards
            when (processParams.gameProcess) {
                // discarding process
                5 -> {
                    val curProcessSeat = _gameProcessRecord.curProcessSeat
                    val discardingProcessParams = processParams.discardingProcessParams
                    if (null != discardingProcessParams) {
                        val curUserId = curProcessSeat?.user
                        val isSelfProcessing = (null != curUserId) && (curUserId.getUserId() == _selfUserId)
                        // The discarding player may hold up to the discard count; others get
                        // single selection.
                        if (isSelfProcessing) {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                _selfRecord.selectingSeat = null
                                selectedCard = innerSelectMultiHandCardInLock(card, discardingProcessParams.discardCount)
                                selected = true
                            }
                        } else {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                selectedCard = innerSelectSingleHandCardInLock(card)
                                selected = true
                            }
                        }
                    } else {
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("click card in discarding process, but without process params!")
                        }
                    }
                }

                // shuffling process
                3 -> {
                    val shufflingProcessParams = processParams.shufflingProcessParams
                    if (null != shufflingProcessParams) {
                        // Cards passing the filter allow unlimited multiple selection; other cards
                        // fall back to single selection.
                        val fit = isHandCardSelectable(_selfRecord.selectableHandCardsTypeFilter, card.type())
                        if (fit) {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                _selfRecord.selectingSeat = null
                                // no upper limit on the number of selected cards
                                selectedCard = innerSelectMultiHandCardInLock(card, -1)
                                selected = true
                            }
                        } else {
                            notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                            if (!notInSelfHandCards) {
                                selectedCard = innerSelectSingleHandCardInLock(card)
                                selected = true
                            }
                        }
                    } else {
                        if (SingerDuelConfig.DEBUG) {
                            throw IllegalStateException("click card in shuffling process, but without process params!")
                        }
                    }
                }
                else -> {
                    // Every other process, process 4 included, uses single selection and clears
                    // the target seat.
                    notInSelfHandCards = !hasHandCard(card.id(), selfCards)
                    if (!notInSelfHandCards) {
                        selectedCard = innerSelectSingleHandCardInLock(card)
                        _selfRecord.selectingSeat = null
                        selected = true
                    }
                }
            }
        } finally {
            _lock.unlock()
        }

        // Subscribers hear the new selection after the lock is released.
        if (selected) {
            for (handCardsListener in _selfHandCardsSubscribers) {
                handCardsListener.onSelfSelectedCardsChanged(processParams.gameProcess, processParams,
                        selfCards ?: _emptyHandCards, selectedCard, _selfRecord.selectingSeat)
            }
        }

        if (notInSelfHandCards) {
            if (SingerDuelConfig.DEBUG) {
                throw IllegalStateException("click card not in self hand cards! card = $card")
            }
        }
    }

    /**
     * Single selection toggle: clicking the selected card clears the whole selection to null;
     * clicking another card replaces the selection with it.
     */
    private fun innerSelectSingleHandCardInLock(card: SingerDuelCard): Array<SingerDuelCard>? {
        val selectingCard: Array<SingerDuelCard>?
        val selectingCards = _selfRecord.selectingCards
        if (null != selectingCards) {
            val iterator = selectingCards.iterator()
            var isExists = false
            while (iterator.hasNext()) {
                val cardR = iterator.next()
                if (cardR.id() == card.id()) {
                    iterator.remove()
                    isExists = true
                    break
                }
            }
            if (!isExists) {
                selectingCards.clear()
                selectingCards.offer(card)
                selectingCard = arrayOf(card)
            } else {
                _selfRecord.selectingCards = null
                selectingCard = null
            }
        } else {
            val list = LinkedBlockingQueue<SingerDuelCard>()
            list.offer(card)
            _selfRecord.selectingCards = list
            selectingCard = arrayOf(card)
        }
        return selectingCard
    }

    /**
     * Multi selection toggle: clicking a selected card removes it, and a new card is added after
     * dropping the oldest ones until fewer than maxCount remain. Example: maxCount 2 with A, B
     * selected, clicking C gives B, C. A maxCount of 0 or less means no limit.
     */
    private fun innerSelectMultiHandCardInLock(card: SingerDuelCard, maxCount: Int): Array<SingerDuelCard> {
        val selectingCard: Array<SingerDuelCard>
        val selectingCards = _selfRecord.selectingCards
        if (null != selectingCards) {
            val iterator = selectingCards.iterator()
            var isExists = false
            while (iterator.hasNext()) {
                val cardR = iterator.next()
                if (cardR.id() == card.id()) {
                    iterator.remove()
                    isExists = true
                    break
                }
            }
            if (!isExists) {
                if (maxCount > 0) {
                    while (selectingCards.size >= maxCount) {
                        selectingCards.poll()
                    }
                }
                selectingCards.offer(card)
            }
            selectingCard = selectingCards.toTypedArray()
        } else {
            val list = LinkedBlockingQueue<SingerDuelCard>()
            list.offer(card)
            _selfRecord.selectingCards = list
            selectingCard = arrayOf(card)
        }
        return selectingCard
    }

    /**
     * Clears the selection and target seat under _lock and notifies only when something was
     * selected.
     */
    private fun innerClearSelectedHandCards() {
        _lock.lock()
        val someCardsSelected: Boolean
        try {
            val selectingCards = _selfRecord.selectingCards
            someCardsSelected = (null != selectingCards && !selectingCards.isEmpty())
            if (someCardsSelected) {
                _selfRecord.selectingCards = null
                _selfRecord.selectingSeat = null
            }
        } finally {
            _lock.unlock()
        }
        if (someCardsSelected) {
            val processParams = _gameProcessRecord.processParams
            val seat = _selfRecord.seat
            val cards = seat?.cards ?: _emptyHandCards
            val selectedList = _selfRecord.selectingCards
            val selectedCards = selectedList?.toTypedArray()
            val selectingSeat = _selfRecord.selectingSeat
            for (handCardsListener in _selfHandCardsSubscribers) {
                handCardsListener.onSelfSelectedCardsChanged(processParams.gameProcess, processParams, cards, selectedCards, selectingSeat)
            }
        }
    }

    /**
     * Re-sends the current selection to subscribers, changed or not.
     */
    private fun forceNotifySelectedHandCards() {
        val processParams = _gameProcessRecord.processParams
        val seat = _selfRecord.seat
        val cards = seat?.cards ?: _emptyHandCards
        val selectedList = _selfRecord.selectingCards
        val selectedCards = selectedList?.toTypedArray()
        val selectingSeat = _selfRecord.selectingSeat
        for (handCardsListener in _selfHandCardsSubscribers) {
            handCardsListener.onSelfSelectedCardsChanged(processParams.gameProcess, processParams, cards, selectedCards, selectingSeat)
        }
    }

    /**
     * Builds cards with the team sizes; entries buildCard cannot make are dropped, and an empty or
     * null input returns the shared empty hand.
     */
    private fun buildHandCards(cards: Array<SingerDuelGameCardEntity>?) : Array<SingerDuelCard> {
        if (cards == null || cards.isEmpty()) {
            return _emptyHandCards
        }

        val list = mutableListOf<SingerDuelCard>()
        cards.forEach {
            val card = SingerDuelCard.buildCard(it.cardId, it.cardType,
                    _redTeamSeats.size, _blueTeamSeats.size)
            if (null != card) {
                list.add(card)
            }
        }

        return list.toTypedArray()
    }

    fun refresh() {
    }

    /**
     * Closes the active detector and deletes its recording.
     */
    private fun releaseSingingDetect() {
        _singingDetect?.apply {
            close()
            deleteFile()
        }
        _singingDetect = null
    }

    private fun isMessageAvailable(seq: Int): Boolean {
        return true
    }

    override fun isVoiceRecognitionIdentity(identity: Int): Boolean {
        return false
    }

    override fun filterMemberChatMessage(mResources: Resources, isSenderInSeat: Boolean, message: MemberChatMessage): Runnable? {
        return null
    }

    override fun checkRecognitionResult(voiceRecognitionLanguage: Int, content: String?) {
    }
}
