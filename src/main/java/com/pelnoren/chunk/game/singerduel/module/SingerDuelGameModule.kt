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

class SingerDuelGameModule(
    debug: Boolean,
    selfUserId: Int,
    readTeamSeatsCount: Int, blueTeamSeatsCount: Int,
    private val _listener: SingerDuelModuleInnerListener
) : AbsGameModel() {
    //state
    private val _lock by lazy { ReentrantLock() }
    private val _selfUserId: Int

    private var _roomId: String? = null
    private var _enterRoomSource: String? = null
    private var _isAutoStartGame = false
    private var _style: SingerDuelStyleEntity? = null
    private var _styleUpdateTime: Long = 0
    private var _seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    private var _tips1v1: Array<MultiLanguageString>? = null
    private var _tips2v2: Array<MultiLanguageString>? = null
    private var _scoreConfig: SingerDuelScoreConfigEntity? = null
    private var _publicAudioChannel: Int = 0
    private var _redTeamAudioChannel: Int = 0
    private var _blueTeamAudioChannel: Int = 0
    private var _volumeConfig: SingerDuelVolumeConfigEntity? = null
    private var _uploadAudioFile: Boolean = false
    private var _singingDetectFolder: File? = null

    private val _gameProcessAvailableLock by lazy { ReentrantLock() }
    private val _cardSettlementProcessAvailableLock by lazy { ReentrantLock() }

    /**
     * Each subscriber list is an unbounded thread-safe queue, so offer and remove are safe from
     * any thread and notifications follow subscription order.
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
     * A single worker sender drives the process countdown; it is created lazily and set up in init
     * with its handler.
     */
    private val _workerThreadMessageSender: MessageSender by lazy { MessageSender(1, "") }
    private var _autoStartGamePrepareTimeout: Long = -1

    /**
     * Every placeholder card is empty with zero point, score and raw value; the array length is
     * SingerDuelConfig.CardCount.
     */
    private val _emptyHandCards by lazy {
        Array<SingerDuelCard>(SingerDuelConfig.CardCount) {
            object : SingerDuelCard {
                override val isEmpty: Boolean = true
                override val point: Int = 0
                override val score: Int = 0
                override val rawCard: Int = 0
            }
        }
    }

    /**
     * Holds every slot index 0 to 2, unlike the selectable filter, which is nullable and unset
     * here.
     */
    private val _anyCardUnselectableFilter: IntArray by lazy { intArrayOf(0, 1, 2) }
    private var _anyCardSelectableFilter: IntArray? = null

    private val _selfRecord: SelfStatusRecord by lazy { SelfStatusRecord() }
    private val _gameProcessRecord: GameProcessRecord by lazy { GameProcessRecord() }

    private var _lastGameProcessMessageSeq: Int = 0
    private var _lastGameProcessPlayId: String? = null
    private var _lastGameProcessStartTimeMillis: Long = 0

    private var _lastCardSettlementProcessMessageSeq: Int = 0
    private var _lastCardSettlementProcessPlayId: String? = null
    private var _lastCardSettlementProcessStartTimeMillis: Long = 0

    private val _cardSettlementProcessObservable: CardSettlementProcessObservable by lazy { CardSettlementProcessObservable() }

    // Red team seats take the even seat indices, blue team seats the odd ones.
    private val _redTeamSeats: Array<SingerDuelSeatEntity> = Array(readTeamSeatsCount) {
        // Seat index doubles per slot: with 3 red seats the indices are 0, 2, 4; the second
        // argument marks the team, 1 for red.
        SingerDuelSeatEntity(it * 2, 1)
    }
    private val _redTeamSeatsIdleStatus = TeamSeatIdleStatus()

    private val _blueTeamSeats: Array<SingerDuelSeatEntity> = Array(blueTeamSeatsCount) {
        // Blue seats fill the odd indices: with 3 blue seats they are 1, 3, 5, with team marker 2.
        SingerDuelSeatEntity(it * 2 + 1, 2)
    }
    private val _blueTeamSeatsIdleStatus = TeamSeatIdleStatus()

    private val _allSeatInProcessIndices: IntArray = IntArray(_redTeamSeats.size + _blueTeamSeats.size)
    /**
     * All red seats come first, then all blue, so with 2 per team the order is 0, 2, 1, 3;
     * _allSeatInProcessIndices is filled in the same pass and stays aligned with this array
     * position by position.
     */
    private val _allSeats: Array<SingerDuelSeatEntity> = Array(_redTeamSeats.size + _blueTeamSeats.size) {
        if (it < _redTeamSeats.size) {
            _allSeatInProcessIndices[it] = _redTeamSeats[it].seatIndex
            _redTeamSeats[it]
        } else {
            val at = it - _redTeamSeats.size
            _allSeatInProcessIndices[it] = _blueTeamSeats[at].seatIndex
            _blueTeamSeats[at]
        }
    }

    private val _allSeatNotProcessIndices: IntArray? = null

    private var _singingDetect: SingerDuelGameSingingDetect? = null
    private var _singingDetectSubscriber: SingerDuelSingingDetectSubscriber? = null

    private class StyleSubscription(o: SingerDuelGameModule?, s: SingerDuelGameStyleSubscriber?) : SubscriptionImpl<SingerDuelGameModule, SingerDuelGameStyleSubscriber>(o, s) {
        override fun isUnsubscribed(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameStyleSubscriber
        ): Boolean {
            // A subscription counts as unsubscribed once its subscriber is no longer in the
            // module's queue, whoever removed it.
            return !observer._styleSubscribers.contains(subscriber)
        }

        override fun unsubscribe(
            observer: SingerDuelGameModule,
            subscriber: SingerDuelGameStyleSubscriber
        ) {
            observer._styleSubscribers.remove(subscriber)
        }
    }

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
        _roomId = roomId
        _enterRoomSource = enterRoomSource
        _isAutoStartGame = isAutoStartGame
        _seatMode = seatMode
        _style = null
        _styleUpdateTime = 0
        // Status from the config, when present, seeds the style and its update time after both are
        // cleared above, so a missing status leaves no style at all.
        if (null != singerDuelConfig) {
            _tips1v1 = singerDuelConfig.tips1v1
            _tips2v2 = singerDuelConfig.tips2v2
            _scoreConfig = singerDuelConfig.scoreConfig
            _publicAudioChannel = singerDuelConfig.publicChannel
            _redTeamAudioChannel = singerDuelConfig.redChannel
            _blueTeamAudioChannel = singerDuelConfig.blueChannel
            _volumeConfig = singerDuelConfig.volumeConfig
            _uploadAudioFile = singerDuelConfig.isSingRecord
            _singingDetectFolder = singerDuelConfig.singDetectCacheFolder
            singerDuelConfig.singerDuelStatus?.let {
                _style = it.style
                _styleUpdateTime = it.styleUpdateTime
            }
        } else {
            // Without a config the public audio channel is left as it was, unlike the red and blue
            // channels, which go back to 0.
            _tips1v1 = null
            _tips2v2 = null
            _scoreConfig = null
            _redTeamAudioChannel = 0
            _blueTeamAudioChannel = 0
            _volumeConfig = null
            _uploadAudioFile = false
            _singingDetectFolder = null
        }
        // Game process is reset to waiting before members and locked seats are applied, so a
        // re-init never carries a previous play's process into the new member list; -1 is passed
        // where no message sequence or time is known yet.
        changeGameProcessToWaiting(roomId, "none", 0, -1, -1)
        refreshMembers(-1, members, null, runawayUsers)
        refreshLockedSeats(lockedSeatNumbers)
        // The countdown handler runs on the given looper, falling back to the main looper when
        // none is passed, so timer callbacks arrive on that thread.
        _workerThreadMessageSender.initial(
            SingerDuelGameProcessTimeCountdownHandler(
                this,
                looper ?: Looper.getMainLooper()
            )
        )
        initSoundPool(audioConsole)
    }

    fun sync(sync:VoiceChatRoomEntity){
        // Only the runaway players list is taken from a sync; other room fields are ignored here.
        fixRunAwayUsers(sync.singerDuelStatus.runawayPlayers)
    }

    /**
     * Release stops the worker sender first, so no countdown message runs against state that is
     * being cleared; the room id and self user id are kept.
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

    fun subscribeStyle(s: SingerDuelGameStyleSubscriber?): Subscription {
        val sub = if (null != s) {
            // A new subscriber gets the current style at once when one is known, before it joins
            // the queue, so it does not wait for the next change; with no style yet it hears
            // nothing until one arrives.
            _style?.let { s.onSingerDuelGameStyleChanged(it) }
            _styleSubscribers.offer(s)
            StyleSubscription(this, s)
        } else {
            // A null subscriber still gets a subscription object, so callers can always
            // unsubscribe without a null check.
            StyleSubscription(null, null)
        }
        return sub
    }

    companion object {
        /**
         * The sound pool console lives in the companion object, so it is shared by every module
         * instance; a second init replaces the first console without releasing it, and any
         * module's release clears it for all.
         */
        private var _soundPoolConsole: SingerDuelRtcAudioConsoleImp? = null

        fun soundPool(): SingerDuelRtcAudioConsoleImp? {
            return _soundPoolConsole
        }

        private fun initSoundPool(audioConsole: VoiceChatRoomConsole.AudioConsole) {
            _soundPoolConsole = SingerDuelRtcAudioConsoleImp(audioConsole)
        }

        private fun releaseSoundPool() {
            // Release comes before the reference is cleared, so soundPool() never hands out a
            // console that has already been released; calling this twice is harmless because the
            // second call sees null.
            _soundPoolConsole?.release()
            _soundPoolConsole = null
        }
    }
}
