/*
 * Tracks one client's view of a guess-and-draw game in a voice chat room and turns timestamped
 * server messages into staged, timed callbacks for five subscriber queues. Each onReceived…
 * handler first passes isMessageAvailable, then calls clearDelayMessageAndCallbacks, updates the
 * shared game record through updateGameStatus and the six seat entities, and hands later stages to
 * timesSender with countdowns measured against server time. Each stage stores a
 * GameStepSubscribeCallback so a step subscriber that arrives late, or a seat change, can replay
 * the current stage. GuessDrawTimer receives the countdown and SYNCHRONIZATION_PROCESS messages
 * and calls back into the module. init must run before any message, because it creates both
 * handlers and binds the two senders to them.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.SparseIntArray

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawReplayStatusChangedMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawResultMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawStatusChangedMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawTurnStartMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawVoteStatusChangedMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.branch.BranchConfig
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessDrawBranchLogSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawInnerSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawPointsTipsStatusSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSeatPlayStatusSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSelfStatusSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity

import java.util.Random
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * userId identifies the local user when the member list is scanned for the own seat, and when
 * branch log events and result info are built. Both subscribers are optional, and every use goes
 * through a safe call.
 */
class GuessDrawGameModule(
    val userId: Int,
    private val mInnerSubscriber: GuessDrawInnerSubscriber?,
    private val guessDrawBranchLogSubscriber: GuessDrawBranchLogSubscriber?
) : AbsGameModel() {
    /**
     * Starting value for lastMsgSeq. init restores it, and isMessageAvailable compares every
     * incoming msgSeq against lastMsgSeq.
     */
    private val MIN_MSG_SEQ = -1

    /**
     * LinkedBlockingQueue holds each subscriber group, so offer, remove and iteration can run
     * while callbacks are being delivered. Subscriptions check membership in these queues, and
     * unsubscribing removes from them.
     */
    private val mSubscribers: LinkedBlockingQueue<GuessWordDrawModuleSubscriber> = LinkedBlockingQueue()
    private val mGameStepSubscribers: LinkedBlockingQueue<GuessDrawGameStepSubscriber> = LinkedBlockingQueue()
    private val mSeatPlayStatusSubscribers: LinkedBlockingQueue<GuessDrawSeatPlayStatusSubscriber> = LinkedBlockingQueue()
    private val mSelfStatusSubscribers: LinkedBlockingQueue<GuessDrawSelfStatusSubscriber> = LinkedBlockingQueue()
    private val mPointsTipsStatusSubscribers = LinkedBlockingQueue<GuessDrawPointsTipsStatusSubscriber>()
    /**
     * Guards the message handlers, init, sync, refresh, reset, release and the member-list
     * refresh. It is reentrant, so init can call reset and refreshByMemberListChanged while it
     * already holds the lock.
     */
    private val lock = ReentrantLock()
    /**
     * timesSender carries the stage blocks and countdown messages for the game steps, and
     * clearDelayMessageAndCallbacks clears it. timesSenderTips carries only the public vocabulary
     * tip, so clearing timesSender does not touch that tip.
     */
    private val timesSender = MessageSender()
    private val timesSenderTips = MessageSender()
    /**
     * Created on the first init and reused by later init calls. A handler that already exists is
     * not rebuilt for a new looper.
     */
    private var guessDrawTimer: GuessDrawTimer? = null
    private var guessDrawTimerTips: GuessDrawTimerTips? = null

    /**
     * Copied from room.isAutoStart() in init. It is passed to onGameStage, it decides whether
     * subscribe sends a countdown, it lets clearAutoStartTime act, and getRoomClass maps it to 1
     * or 0.
     */
    private var isAutoStartGame: Boolean = false
    /**
     * The current stage's replay for new step subscribers; subscribeGameStep invokes it once for
     * each subscriber added. It is null when no stage has been staged yet, or after reset.
     */
    private var mGameStepSubscribeCallback: GameStepSubscribeCallback? = null
    /**
     * The replay sent to every step subscriber when updateSelfStatus runs with reason 1 and the
     * own role or word changed. Stages that do not depend on the own seat set it to null.
     */
    private var mSelfStatusChangedSubscribeCallback: GameStepSubscribeCallback? = null
    /**
     * The local user starts with no seat, no role, no word and no result until a member list or
     * game message fills these in.
     */
    internal val mSelfStatusRecord: SelfStatusRecord by lazy { SelfStatusRecord(NO_SEAT_NO, "none", "none", null, null) }
    internal val mGameStatusRecord: GameStatusRecord by lazy(GameStatusRecordInitializer)
    /**
     * The highest msgSeq accepted for the current playId. isMessageAvailable rejects any later
     * message whose msgSeq is not larger than this.
     */
    private var lastMsgSeq = -1
    @RoomConfig.EnterRoomSource
    private var enterRoomSource: String? = null
    /**
     * Compared with server time in shouldInviteShowTips. While it is still in the future, no
     * invite-to-seat tip is offered.
     */
    private var punishmentEndTime: Long = 0L

    /**
     * Forwards each seat's max palette package change to the inner subscriber, tagged with the
     * current playId and round number.
     */
    private val mPlayerMaxPalettePackageSubscriber = object : GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.MaxPalettePackageSubscriber {
        override fun onMaxPalettePackageUpdated(player: GuessDrawPlayersEntity, maxPalettePackage: Int, isInitial: Boolean) {
            mInnerSubscriber?.onMaxPalettePackageUpdated(mGameStatusRecord.playId, mGameStatusRecord.roundNumber, player.seatNo, maxPalettePackage, isInitial)
        }
    }

    /**
     * Six seat entities built with seat numbers 1 to 6, so seat n lives at index n-1. Lookups use
     * getOrNull(seatNo - 1), so NO_SEAT_NO (0) maps to index -1 and gives null.
     */
    private val guessDrawPlayers: Array<GuessDrawPlayersEntity> = Array(6) { GuessDrawPlayersEntity(it + 1, mPlayerMaxPalettePackageSubscriber) }
    internal val players: Array<GuessDrawPlayersEntity> get() = guessDrawPlayers

    /**
     * Maps a playId to "true" once its finished message is accepted. isMessageAvailable rejects
     * every later message for that play, and init and release empty the map.
     */
    private val mFinishedGames: HashMap<String, String> by lazy { HashMap() }

    /**
     * Last member list seen, one slot per seat. It is used to find the own member for vote seats
     * and to build provideMembersWithEscaped.
     */
    private val mTempMembers: Array<VoiceChatRoomMemberEntity?> by lazy { arrayOfNulls<VoiceChatRoomMemberEntity>(6) }

    /**
     * lastUpdateTime orders auto-start messages. autoStartTime and prepareTimeout are server-time
     * targets; a value of -1 or 0 means none, and prepareTimeout takes priority when both are
     * above 0.
     */
    private var lastUpdateTime: Long = -1L
    private var autoStartTime: Long = -1L
    private var prepareTimeout: Long = -1L
    /**
     * Holds the replay tip and replay end times of the last replay message for
     * provideIsShowReplayTalkMore.
     */
    private val mStepReplayFinishTimeRecord: StepReplayFinishTimeRecord by lazy(StepReplayFinishTimeRecordInitializer)
    /**
     * Built lazily, so one Runnable instance is used every time. That lets the replay handler pass
     * the same object to timesSenderTips.c before passing it again to timesSenderTips.p.
     */
    private val mShowReplayPublicVocabularyTask: Runnable by lazy { Runnable { showReplayPublicVocabulary() } }

    /**
     * Cached by getRootId and cleared by eventEnterRoom, so every branch log event after an
     * enter-room event shares one root id.
     */
    private var branchRootId: String? = null
    /**
     * Keys for mKeyPointMessageArray. Each key marks one kind of tip that is sent to the
     * points-tips subscribers at most once until the array is cleared.
     */
    private val KeyPointTypePainterPanel = 1
    private val KeyPointTypeThemePanel = 2
    private val KeyPointTypeDraw = 3
    private val KeyPointTypeVote = 4
    private val KeyPointTypeReplay = 5
    private val KeyPointTypePublicVocabulary = 6
    private val KeyPointTypeOvertime = 7

    /**
     * Records which key-point tips have been shown. It is cleared at turn start, when the step
     * returns to 1, and on reset, release, a new room sync and the finished message.
     */
    private val mKeyPointMessageArray = SparseIntArray()
    /**
     * Seat number meaning not seated. No seat entity has this number, and shouldInviteShowTips
     * compares the own seat against it.
     */
    private var NO_SEAT_NO = 0

    // 邀请上麦提示显示倒计时
    private var mInviteRoomOnSeatModule: GuessDrawInviteRoomOnSeatModule? = null
    private var mInviteSubscription: Subscription? = null


    /**
     * 获取题目
     */
    fun getSubject(): GuessDrawSubjectsEntity? {
        return mGameStatusRecord.subject
    }

    /**
     * 获取选手
     */
    fun getPlayers(): Array<GuessDrawPlayersEntity> {
        // Returns a new array each call, so callers cannot replace the module's seats. The entity
        // objects inside are shared, not copied.
        return guessDrawPlayers.clone()
    }

    override fun isAutoStartGame(): Boolean {
        return isAutoStartGame
    }


    /**
     * 获取游戏阶段状态
     */
    fun provideGameStage(): String {
        // Maps the stored step to "playing" or "waiting" through GuessDrawGameStep.Utils.isGaming.
        // runInviteRoomOnSeatModule compares against the literal "playing".
        return if (GuessDrawGameStep.Utils.isGaming(mGameStatusRecord.gameStep)) "playing" else "waiting"
    }

    /**
     * 获取playId
     */
    fun providePlayId(): String? {
        return mGameStatusRecord.playId
    }

    /**
     * 获取当前局数
     */
    fun provideRoundNo(): Int {
        return mGameStatusRecord.roundNumber
    }

    /**
     * 获取是否展示再说一次
     */
    fun provideIsShowReplayTalkMore(): Boolean {
        // True only in step 7 while server time lies between replayTip + 60000 and replay. With
        // replayTip = 1,000,000 and replay = 1,090,000 it is true from 1,060,000 to 1,090,000, the
        // same 60000 offset the replay handler uses for its talk-again block.
        return mGameStatusRecord.gameStep == 7 && provideCurrentServerTimeMs() in (mStepReplayFinishTimeRecord.replayTip + 60000L)..mStepReplayFinishTimeRecord.replay
    }

    fun updatePunishmentEndTime(punishmentEndTime: Long) {
        this.punishmentEndTime = punishmentEndTime
    }

    /**
     * Adds the subscriber, then at once pushes the current stage, round, subject and step to it,
     * so it does not wait for the next change.
     */
    fun subscribe(s: GuessWordDrawModuleSubscriber): Subscription {
        mSubscribers.offer(s)

        mInnerSubscriber?.onGameStateUpdated(provideGameStage())

        s.onGameStage(isAutoStartGame, provideGameStage())
        s.onGameRoundChanged(mGameStatusRecord.roundNumber, mGameStatusRecord.totalRoundCount)
        s.onGameRoundSubjectChanged(mGameStatusRecord.subject)
        s.onGameStepChanged(mGameStatusRecord.gameStep)

        // 是否需要启动倒计时
        if (isAutoStartGame) {
            // Uses the same priority as refreshAutoStartTimeCountDown: prepareTimeout first, then
            // autoStartTime, otherwise -1. A target already in the past is sent as 0, not as a
            // negative value.
            when {
                prepareTimeout > 0 -> {
                    val countDown = (prepareTimeout - provideCurrentServerTimeMs()).coerceAtLeast(0L)
                    s.onAutoStartTimeCountdown(countDown)
                }
                autoStartTime > 0 -> {
                    val countDown = (autoStartTime - provideCurrentServerTimeMs()).coerceAtLeast(0L)
                    s.onAutoStartTimeCountdown(countDown)
                }
                else -> s.onAutoStartTimeCountdown(-1L)
            }
        }

        // 是否需要展示邀请上麦提示
        if (mInviteRoomOnSeatModule?.isFirstRunButIsNotRunning() == true) {
            if (shouldInviteShowTips()) {
                s.showInviteRoomOnSeatTips()
            }
        }

        // The returned subscription reports itself unsubscribed once the subscriber is no longer
        // in mSubscribers.
        return GuessDrawSubscriptionImpl(this, s)
    }

    fun subscribeGameStep(s: GuessDrawGameStepSubscriber): Subscription {
        mGameStepSubscribers.offer(s)
        // Replays the stored stage to the new subscriber only. A null callback means there is
        // nothing to replay.
        mGameStepSubscribeCallback?.callbackBySubscribe(s)
        return GuessDrawGameStepSubscriptionImpl(this, s)
    }

    fun subscribeSeatPlayStatus(s: GuessDrawSeatPlayStatusSubscriber): Subscription {
        mSeatPlayStatusSubscribers.offer(s)
        // Delivers the current state of all six seats at once, on the caller's thread.
        s.onSeatPlayStatesChanged(guessDrawPlayers)
        return GuessDrawSeatPlayStatusSubscriptionImpl(this, s)
    }

    fun subscribeSelfStatus(s: GuessDrawSelfStatusSubscriber): Subscription {
        mSelfStatusSubscribers.offer(s)
        // The stored values go out as both the previous and the new role and word, with the last
        // recorded change reason. The subscriber gets a snapshot, not a change.
        s.onSelfRoleOrWordChanged(
            mSelfStatusRecord.preChangedReason,
            mSelfStatusRecord.reallyRole,
            mSelfStatusRecord.gameDisplayRole,
            mSelfStatusRecord.word,
            mSelfStatusRecord.reallyRole,
            mSelfStatusRecord.gameDisplayRole,
            guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1),
            mSelfStatusRecord.word
        )
        return GuessDrawSelfStatusSubscriptionImpl(this, s)
    }

    // 关键点提示消息订阅，如画手身份展示，主题展示，画画开冲，投票开始，再说一次，制定词库，收笔展示
    fun subscribersPointsTipsStatus(s: GuessDrawPointsTipsStatusSubscriber): Subscription {
        // Unlike the other subscribe methods, nothing is pushed here. Points-tips subscribers only
        // hear tips raised after they join.
        mPointsTipsStatusSubscribers.offer(s)
        return GuessDrawPointsTipsSubscriptionImpl(this, s)
    }


    /**
     * 初始化房间状态
     */
    fun init(looper: Looper, room: VoiceChatRoomEntity) {
        // reset runs inside this lock, which works because the lock is reentrant.
        lock.withLock {
            reset()
            // Clearing this map lets messages for any playId through again after a re-init.
            mFinishedGames.clear()
            enterRoomSource = room.enterRoomSource
            punishmentEndTime = room.punishmentEndTime
            if (guessDrawTimer == null) guessDrawTimer = GuessDrawTimer(looper, this)
            // The sender is bound to the handler each time init runs, including when the handler
            // already existed.
            timesSender.initial(guessDrawTimer!!)
            if (guessDrawTimerTips == null) guessDrawTimerTips = GuessDrawTimerTips(looper, this)
            timesSenderTips.initial(guessDrawTimerTips!!)
            isAutoStartGame = room.isAutoStart()
            autoStartTime = room.autoStartTime
            prepareTimeout = room.prepareTimeout
            // Together with reset, this drops any sequence number left from an earlier room.
            lastMsgSeq = MIN_MSG_SEQ

            // 离场seat的游戏状态初始化
            room.leavedSeatsNo?.takeIf { it.isNotEmpty() }?.forEach {
                // Server seat numbers start at 1. Seat 3 becomes index 2, and numbers outside 1 to
                // 6 are skipped.
                val seatNo = it - 1
                if (seatNo >= 0 && seatNo < guessDrawPlayers.size) {
                    guessDrawPlayers[seatNo].updateSeatLeaveStatus(1)
                }
            }

            // 游戏状态信息初始化
            room.guessDrawStatus?.let {        // 更新房间游戏状态信息
                // Only playId and round come from the room; step, subject and settlement users are
                // taken from the record reset just cleared, so the step stays as reset left it
                // until a step message arrives.
                updateGameStatus(
                    playId = it.playId,
                    roundNumber = it.round,
                    totalRoundCount = mGameStatusRecord.totalRoundCount,
                    gameStep = mGameStatusRecord.gameStep,
                    subject = mGameStatusRecord.subject,
                    settlementUsers = mGameStatusRecord.settlementUsers,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )

                it.seats?.forEach { drawSeat ->
                    guessDrawPlayers.getOrNull(drawSeat.seatNo - 1)?.apply {
                        updateDisplayWork(drawSeat.isDisplayWork, true)
                        // The last argument is true here and false in sync, so this is the only
                        // place the max palette update is flagged as initial for both flags.
                        updateMaxPalettePackage(drawSeat.maxPalettePackage, true, true)
                    }
                }
            }
            clearInviteRoomOnSeatTips()
            // Any invite module from an earlier init is released before a new one replaces it. The
            // old subscription reference is then overwritten.
            mInviteRoomOnSeatModule?.release()
            val inviteModule = GuessDrawInviteRoomOnSeatModule("guess_draw_invite_room_on_seat")
            mInviteRoomOnSeatModule = inviteModule
            mInviteSubscription = inviteModule.subscribe(object : GuessDrawInviteRoomOnSeatModule.InviteRoomOnSeatSubscriber {
                override fun shouldShowInviteRoomOnSeatTips(): Boolean {
                    return shouldInviteShowTips()
                }

                override fun showInviteRoomOnSeatTips() {
                    val subscribers = mSubscribers.iterator()
                    while (subscribers.hasNext()) {
                        val s = subscribers.next()
                        // Null entries are dropped through the iterator while the tip is sent to
                        // the others.
                        if (s == null) {
                            subscribers.remove()
                            continue
                        }
                        s.showInviteRoomOnSeatTips()
                    }
                }
            })
            // Runs with null reasons, so this pass only copies members and finds the own seat;
            // leave status is not touched.
            refreshByMemberListChanged(room.members, null)
        }
    }

    /**
     * 房间状态同步
     */
    fun sync(status: VoiceChatRoomEntity) {
        lock.withLock {
            // A sync for a different playId or round returns from sync without changing anything,
            // since return leaves the lambda passed to the inline withLock.
            status.guessDrawStatus?.let { it ->
                if (it.playId != mGameStatusRecord.playId || it.round != mGameStatusRecord.roundNumber) {
                    return
                }
                it.seats?.forEach { drawSeat ->
                    guessDrawPlayers.getOrNull(drawSeat.seatNo - 1)?.apply {
                        updateDisplayWork(drawSeat.isDisplayWork, true)
                        updateMaxPalettePackage(drawSeat.maxPalettePackage, true, false)
                    }
                }

                val leavedSeatsNo = status.leavedSeatsNo
                // Seats listed as left get status 1 and every other seat gets 0. A null or empty
                // list clears all six.
                if (leavedSeatsNo != null && leavedSeatsNo.isNotEmpty()) {
                    guessDrawPlayers.forEach { player ->
                        if (leavedSeatsNo.contains(player.seatNo)) {
                            player.updateSeatLeaveStatus(1)
                        } else {
                            player.updateSeatLeaveStatus(0)
                        }
                    }
                } else {
                    guessDrawPlayers.forEach { player ->
                        player.updateSeatLeaveStatus(0)
                    }
                }

                // The offline reconnect notice needs a status sync entity that asks for the tip
                // and a seat number between 1 and 6.
                if (status is VoiceChatStatusSyncEntity && status.displayOnSeatTip()) {
                    val offlineSeatNo = status.offlineSeatNo
                    if (offlineSeatNo > 0 && offlineSeatNo <= guessDrawPlayers.size) {
                        mSelfStatusSubscribers.forEach { s ->
                            s.onSelfOfflineReconnectedAllowed(status.roomId, offlineSeatNo, it.playId, it.round)
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears state much like reset, but without taking lock and without clearing timesSenderTips.
     * It also takes enterRoomSource and punishmentEndTime from the new status.
     */
    fun onReceivedNewRoomSyncStatus(status: VoiceChatRoomEntity) {
        clearDelayMessageAndCallbacks()
        mGameStepSubscribeCallback = null
        mSelfStatusChangedSubscribeCallback = null
        updateGameStatus(
            playId = null,
            roundNumber = 0,
            totalRoundCount = mGameStatusRecord.totalRoundCount,
            gameStep = 1,
            subject = null,
            settlementUsers = null,
            seatNoOfPainter = 0,
            finishDisplay = null
        )
        guessDrawPlayers.forEach { it.reset() }
        updateSelfStatus(0, mSelfStatusRecord.seatNo)
        enterRoomSource = status.enterRoomSource
        punishmentEndTime = status.punishmentEndTime
        mKeyPointMessageArray.clear()
    }

    fun startInviteRoomOnSeat() {
        runInviteRoomOnSeatModule()
    }

    private fun runInviteRoomOnSeatModule() {
        // Passes 0 to the invite module only when a game is playing and the user came in through
        // "quickJoin"; every other case passes 3000.
        if (provideGameStage() == "playing" && TextUtils.equals(enterRoomSource, "quickJoin")) {
            mInviteRoomOnSeatModule?.run(0)
        } else {
            mInviteRoomOnSeatModule?.run(3000)
        }
    }

    fun stopInviteRoomOnSeat() {
        mInviteRoomOnSeatModule?.release()
    }

    /**
     * 刷新房间信息
     */
    fun refresh(room: VoiceChatRoomEntity) {
        // Takes the room's entry source and punishment time, then refreshes seats with null
        // reasons, so leave status is left as it was.
        lock.withLock {
            enterRoomSource = room.enterRoomSource
            punishmentEndTime = room.punishmentEndTime
            refreshByMemberListChanged(room.members, null)
        }
    }

    /**
     * 房间重置状态
     */
    fun reset() {
        lock.withLock {
            // Clearing the sender first keeps staged blocks from the old round from reaching
            // subscribers after the state below is cleared.
            clearDelayMessageAndCallbacks()
            mGameStepSubscribeCallback = null
            mSelfStatusChangedSubscribeCallback = null
            // Step 1 with no playId, round 0 and no subject. The total round count is kept.
            // Because the step changed, updateGameStatus also clears the key-point record.
            updateGameStatus(
                playId = null,
                roundNumber = 0,
                totalRoundCount = mGameStatusRecord.totalRoundCount,
                gameStep = 1,
                subject = null,
                settlementUsers = null,
                seatNoOfPainter = 0,
                finishDisplay = null
            )
            guessDrawPlayers.forEach { it.reset() }
            // Reason 0 bypasses the unchanged-seat shortcut in updateSelfStatus, so the own role
            // and word are read again from the reset seat entity.
            updateSelfStatus(0, mSelfStatusRecord.seatNo)
            // Unlike onReceivedNewRoomSyncStatus, this also clears the pending public vocabulary
            // tip.
            timesSenderTips.clear()
            mKeyPointMessageArray.clear()
        }
    }

    /**
     * 释放
     */
    fun release() {
        lock.withLock {
            // Releases the senders and the invite module but leaves the game record and seat
            // entities as they are. init must run again before the module handles messages.
            clearDelayMessageAndCallbacks()
            timesSenderTips.release()
            timesSender.release()
            mInviteSubscription?.unsubscribe()
            mInviteSubscription = null
            mInviteRoomOnSeatModule?.release()
            mInviteRoomOnSeatModule = null
            mFinishedGames.clear()
            punishmentEndTime = 0L
            mKeyPointMessageArray.clear()
        }
    }

    /**
     * 强制回调当前选手的最高画包信息
     */
    fun forceNotifyMaxPackId(isInitial: Boolean) {
        // Runs without taking lock, asking each seat entity to announce its current max palette
        // package again.
        guessDrawPlayers.forEach {
            it.forceNotifyMaxPalettePackage(isInitial)
        }
    }

    /**
     * 获取自己麦位的游戏状态
     */
    fun provideOwnSeatPlayStatus(): GuessDrawPlayersEntity? {
        return guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1)
    }

    /**
     * 获取自己的结果
     */
    fun provideOwnAnnounceResult(): Int {
        return mSelfStatusRecord.result ?: 0
    }

    /**
     * 获取当前房间的麦位信息，游戏中离场的空麦位以逃跑成员填充
     */
    fun provideMembersWithEscaped(): Array<VoiceChatRoomMemberEntity?> {
        // Copies mTempMembers, so filling empty seats below does not change the stored member
        // list.
        val members = Array(mTempMembers.size) { mTempMembers.getOrNull(it) }
        // Outside step 1, an empty seat whose player has leave status 1 is filled with a generated
        // escaped member. Index 2 becomes seat 3.
        if (mGameStatusRecord.gameStep != 1) {
            members.forEachIndexed { index, room ->
                if (room == null) {
                    guessDrawPlayers.getOrNull(index)?.let { player ->
                        if (player.seatLeaveStatus == 1) {
                            members[index] = GuessDrawConfig.generateEscapedMember(index + 1)
                        }
                    }
                }
            }
        }
        return members
    }

    /**
     * 麦上用户列表更新
     */
    fun refreshByMemberListChanged(members: Array<VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?) {
        lock.withLock {
            // Copies at most six entries. Slots beyond the length of a shorter list keep their old
            // members.
            System.arraycopy(members, 0, mTempMembers, 0, members.size.coerceAtMost(mTempMembers.size))
            var selfSeatNo = NO_SEAT_NO
            var selfMember: VoiceChatRoomMemberEntity? = null
            var index = 0
            members.forEach { room ->
                if (GuessDrawGameStep.Utils.isGaming(mGameStatusRecord.gameStep) &&
                    seatChangeReason != null && index < seatChangeReason.size) {
                    if (room != null) {
                        // Someone sitting in the seat clears its leave status. Between steps 2 and
                        // 4, as GuessDrawGameStep.Utils.isBetween decides, it also sets display
                        // work to 1 without the initial flag.
                        if (GuessDrawGameStep.Utils.isBetween(2, 4, mGameStatusRecord.gameStep)) {
                            guessDrawPlayers[index].updateDisplayWork(1, false)
                        }
                        guessDrawPlayers[index].updateSeatLeaveStatus(0)
                    } else {
                        // For an empty seat, reason 0 leaves the seat as it is, reasons 1 and 3
                        // mark it as left, and any other reason clears the mark.
                        when (seatChangeReason[index]) {
                            0 -> {}
                            1, 3 -> guessDrawPlayers[index].updateSeatLeaveStatus(1)
                            else -> guessDrawPlayers[index].updateSeatLeaveStatus(0)
                        }
                    }
                }

                // Matches on member userId. If no entry matches, selfSeatNo stays NO_SEAT_NO.
                if (room != null && room.userId == userId) {
                    selfSeatNo = room.seatNo
                    selfMember = room
                }
                index += 1
            }

            guessDrawPlayers.forEach {
                // Every seat recomputes its vote seats for the own member, or for null when the
                // user is not seated.
                it.refreshVoteSeatsOnlySelf(selfMember)
            }
            // Reason 1 returns early in updateSelfStatus when the own seat did not change, so this
            // costs nothing on most refreshes.
            updateSelfStatus(1, selfSeatNo)
        }
    }

    /**
     * 获取当前游戏步骤
     */
    @GuessDrawGameStep.GuessDrawGameStepDef
    fun gameStep(): Int {
        return mGameStatusRecord.gameStep
    }

    /**
     * 获取结算用户
     */
    fun guessDrawUser(): List<GuessDrawUserEntity>? {
        return mGameStatusRecord.settlementUsers
    }

    /**
     * Message timestamps are server times, so every countdown in this module subtracts this clock,
     * not the device clock.
     */
    internal fun provideCurrentServerTimeMs(): Long {
        return VoiceChatRoomConfig.provideServerTimeMillis()
    }

    private fun clearDelayMessageAndCallbacks() {
        timesSender.clear()
    }

    /**
     * Handles a new turn. It shows the round number at once, then the painter while
     * finishDisplayPainter is ahead, then subject selection. Example at now = 1000 with round
     * display ending at 3000, painter display at 6000 and selection at 16000: the painter block
     * gets 2000, the selection block 5000, and the sync check 17000.
     */
    fun onReceivedGuessDrawTurnStartMessage(arg: GuessDrawTurnStartMessage, isSync: Boolean) {
        lock.withLock {
            // Kotlin's || return leaves the whole handler when isMessageAvailable is false.
            // Because withLock is inline, the lock is still released.
            isMessageAvailable(isSync, arg.playId, arg.msgSeq) || return
            clearDelayMessageAndCallbacks()
            mKeyPointMessageArray.clear()
            val now = provideCurrentServerTimeMs()
            // Reason 3 raises the next-round tip only while the stage start time has not passed.
            if (arg.reason == 3 && now <= arg.stageStartTime) {
                callbackEnterNextRoundTips(arg.reason)
            }
            val finishDisplayPainterCountdown = (arg.finishDisplayPainter - now).coerceAtLeast(0L)
            if (finishDisplayPainterCountdown > 0L) {
                // Step 2 is entered only while the painter display is still ahead. A late arrival
                // skips it, so the selection block below gets a countdown of 0.
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 2,
                    subject = null,
                    settlementUsers = null,
                    seatNoOfPainter = arg.seatNoOfPainter,
                    finishDisplay = arg.finishDisplayPainter
                )
                guessDrawPlayers.forEachIndexed { index, status ->
                    if (gamePlayerChanged) status.reset(true)
                    if (index == arg.seatNoOfPainter - 1) {
                        status.updateRoleAndGameStep("painter", 2)
                    } else {
                        status.updateRoleAndGameStep("none", 2)
                    }
                }
            }
            updateSelfStatus(3, mSelfStatusRecord.seatNo)
            if (mGameStatusRecord.gameStep != 3) {
                // Tells subscribers that step 3 is coming when the step is not already 3, even
                // though step 2 may come first.
                callbackGameStepWillChanged(mGameStatusRecord.gameStep, 3)
            }
            // Both replay callbacks are cleared here, and the staged blocks below fill them in
            // when they reach their stage.
            mGameStepSubscribeCallback = null
            mSelfStatusChangedSubscribeCallback = null
            callbackShowRoundNumber(arg.finishDisplayRound)
            if (finishDisplayPainterCountdown > 0L) {
                // The painter block is given the time until the round number display ends. Its
                // replay shows the painter only while finishDisplayPainter is still ahead when a
                // subscriber joins.
                timesSender.p({
                    callbackShowPainter(arg.seatNoOfPainter, arg.finishDisplayPainter)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            if (arg.finishDisplayPainter - provideCurrentServerTimeMs() > 0L) {
                                subscriber.onShowPainterStep(arg.seatNoOfPainter, arg.finishDisplayPainter)
                            }
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = null
                }, (arg.finishDisplayRound - now).coerceAtLeast(0L))
            }
            val selectSubjectCountdown = (arg.finishSelectSubject - now).coerceAtLeast(0L)
            // The selection block is given the time until the painter display ends, 0 if that has
            // passed. It moves to step 3 and marks the painter seat again.
            timesSender.p({
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 3,
                    subject = null,
                    settlementUsers = null,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, status ->
                    if (gamePlayerChanged) status.reset(true)
                    if (index == arg.seatNoOfPainter - 1) {
                        status.updateRoleAndGameStep("painter", 3)
                    } else {
                        status.updateRoleAndGameStep("none", 3)
                    }
                }
                // Passes the countdown computed when the message arrived. The replay callback
                // below recomputes the remaining time when a subscriber joins.
                callbackSelectSubject(arg.seatNoOfPainter, arg.subjects, selectSubjectCountdown)
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onSelectSubjectStep(
                            mSelfStatusRecord.seatNo,
                            arg.seatNoOfPainter,
                            arg.subjects,
                            (arg.finishSelectSubject - provideCurrentServerTimeMs()).coerceAtLeast(0L)
                        )
                    }
                }
                // The same callback serves seat changes, since the selection view depends on the
                // own seat.
                mSelfStatusChangedSubscribeCallback = mGameStepSubscribeCallback
                // Hands the message to the SPEECH_STAGE_CHOOSE_THEME case of GuessDrawTimer, which
                // keeps updating the selection countdown while step 3 lasts.
                timesSender.s(GuessDrawTimer.SPEECH_STAGE_CHOOSE_THEME, arg)
            }, finishDisplayPainterCountdown)
            // The sync check is set 2000 after selection ends. When it reaches GuessDrawTimer it
            // calls callbackGameStepMismatched.
            val finishDrawTipCountdown = (selectSubjectCountdown + 2000L).coerceAtLeast(0L)
            timesSender.sd(GuessDrawTimer.SYNCHRONIZATION_PROCESS, finishDrawTipCountdown)
            // Only the first round logs the play-start event.
            if (arg.roundIndex == 1) {
                eventPlayStart()
            }
            // Clears the own result from the previous round.
            mSelfStatusRecord.result = null
        }
    }

    /**
     * Handles the move to drawing. It may show the subject and word first, then the draw tip, then
     * drawing itself, each at the server time the message gives.
     */
    fun onReceivedGuessDrawStatusChangedMessage(arg: GuessDrawStatusChangedMessage, isSync: Boolean) {
        lock.withLock {
            isMessageAvailable(isSync, arg.playId, arg.msgSeq) || return
            clearDelayMessageAndCallbacks()
            val now = provideCurrentServerTimeMs()
            // Not clamped. A word display end that has passed gives a negative value, and
            // shouldDisplayWord becomes false.
            val countdownWord = arg.finishDisplayWord - now
            val isReasonFirstDrawing = arg.reason == 1
            // Only reason 1 with the word display still ahead shows the word. That case updates
            // the own status with reason 2, every other case with reason 3.
            val shouldDisplayWord = (isReasonFirstDrawing && countdownWord > 0L)
            val selfStepUpdated = if (shouldDisplayWord) 2 else 3
            val finishDrawTipCountdown = (arg.finishDisplayDrawTip - now).coerceAtLeast(0L)
            // While the draw tip is still ahead, the step is set to what
            // GuessDrawGameStep.Utils.preStep returns for 4 and the current step, and each seat
            // takes its entry from arg.players.
            if (finishDrawTipCountdown > 0L) {
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = GuessDrawGameStep.Utils.preStep(4, mGameStatusRecord.gameStep),
                    subject = arg.subject,
                    settlementUsers = null,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.update(arg.players[index], GuessDrawGameStep.Utils.preStep(4, mGameStatusRecord.gameStep), gamePlayerChanged)
                }
            }
            if (mGameStatusRecord.gameStep != 4) {
                callbackGameStepWillChanged(mGameStatusRecord.gameStep, 4)
            }
            updateSelfStatus(selfStepUpdated, mSelfStatusRecord.seatNo)
            if (shouldDisplayWord) {
                // The subject and word go out at once, and showTheme raises the theme tip at most
                // once per cleared key-point record.
                callbackShowSubjectAndWord(arg.finishDisplaySubject, arg.finishDisplayWord)
                showTheme(arg.subject)
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onShowSubjectAndWordStep(
                            mSelfStatusRecord.seatNo,
                            mSelfStatusRecord.reallyRole,
                            mSelfStatusRecord.gameDisplayRole,
                            mGameStatusRecord.subject,
                            mSelfStatusRecord.word,
                            arg.finishDisplaySubject,
                            arg.finishDisplayWord
                        )
                        // A late step subscriber gets the theme tip again only if the word display
                        // has not yet ended. The seat-change callback below leaves out the theme
                        // tip.
                        if (arg.finishDisplayWord - provideCurrentServerTimeMs() > 0L) {
                            showTheme(arg.subject)
                        }
                    }
                }
                mSelfStatusChangedSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onShowSubjectAndWordStep(
                            mSelfStatusRecord.seatNo,
                            mSelfStatusRecord.reallyRole,
                            mSelfStatusRecord.gameDisplayRole,
                            mGameStatusRecord.subject,
                            mSelfStatusRecord.word,
                            arg.finishDisplaySubject,
                            arg.finishDisplayWord
                        )
                    }
                }
            }
            // The block given countdownWord shows the draw tip only for reason 1, and always
            // clears the seat-change replay.
            timesSender.p({
                if (isReasonFirstDrawing) {
                    callbackShowStartDrawTip(arg.finishDisplayDrawTip)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            subscriber.onShowStartDrawTipStep(arg.finishDisplayDrawTip)
                        }
                    }
                }
                mSelfStatusChangedSubscribeCallback = null
            }, countdownWord)
            // The drawing block is given the time until the draw tip ends. It sets step 4, which
            // also raises the draw-start tip through updateGameStatus.
            timesSender.p({
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 4,
                    subject = arg.subject,
                    settlementUsers = null,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.update(arg.players[index], 4, gamePlayerChanged)
                }
                updateSelfStatus(selfStepUpdated, mSelfStatusRecord.seatNo)
                // Sends false as the sixth argument here and true from both replay callbacks,
                // which also differ in that only the step replay resends the draw countdown.
                callbackStartDraw()
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartDrawStep(mSelfStatusRecord.seatNo, mSelfStatusRecord.reallyRole, mSelfStatusRecord.gameDisplayRole, mGameStatusRecord.subject, mSelfStatusRecord.word, true, guessDrawPlayers)
                        subscriber.onDrawStepTimeCountdown((arg.finishDraw - provideCurrentServerTimeMs()).coerceAtLeast(0L))
                    }
                }
                mSelfStatusChangedSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartDrawStep(mSelfStatusRecord.seatNo, mSelfStatusRecord.reallyRole, mSelfStatusRecord.gameDisplayRole, mGameStatusRecord.subject, mSelfStatusRecord.word, true, guessDrawPlayers)
                    }
                }
            }, finishDrawTipCountdown)
            // DRAW_DOWN starts when the drawing block does. GuessDrawTimer then updates the draw
            // countdown while step 4 lasts.
            timesSender.sd(GuessDrawTimer.DRAW_DOWN, arg, finishDrawTipCountdown)
            // The sync check is set 2000 after drawing ends. Drawing ending at now + 60000 gives
            // 62000.
            val finishDrawCountdown = (arg.finishDraw - now + 2000L).coerceAtLeast(0L)
            timesSender.sd(GuessDrawTimer.SYNCHRONIZATION_PROCESS, finishDrawCountdown)
        }
    }

    /**
     * Handles the move to voting. Reason 1 first dismisses the canvas and shows the vote tip;
     * every other reason goes straight to the voting block.
     */
    fun onReceivedGuessDrawVoteStatusChangedMessage(arg: GuessDrawVoteStatusChangedMessage, isSync: Boolean) {
        lock.withLock {
            isMessageAvailable(isSync, arg.playId, arg.msgSeq) || return
            clearDelayMessageAndCallbacks()
            val now = provideCurrentServerTimeMs()
            val countdownDrawManVote = arg.finishVoteSubmit - now
            // For reason 1 this is the time until the vote tip ends. Every other reason uses 0,
            // which skips the early step update below and gives the voting block a countdown of 0.
            val finishDisplayVoteTipCountDown =
                if (arg.reason == 1) {
                    val finishClosePaletteTimestampCountdown = arg.finishClosePaletteTimestamp - now
                    // The canvas dismissal goes out at once. The vote tip is given the time until
                    // the palette closes.
                    callbackDismissCanvas(arg.finishClosePaletteTimestamp)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            subscriber.onDismissCanvasStep(arg.finishClosePaletteTimestamp)
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = null
                    val finishDisplayVoteTipCountdown = arg.finishDisplayVoteTip - now
                    timesSender.p({
                        callbackShowStartVoteTip(arg.finishDisplayVoteTip)
                        mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                            override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                                subscriber.onShowStartVoteTipStep(arg.finishDisplayVoteTip)
                            }
                        }
                        mSelfStatusChangedSubscribeCallback = null
                    }, finishClosePaletteTimestampCountdown)
                    finishDisplayVoteTipCountdown
                } else {
                    0L
                }
            // Only a vote tip still ahead triggers the early update to the step preStep gives for
            // 5.
            if (finishDisplayVoteTipCountDown > 0L) {
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = GuessDrawGameStep.Utils.preStep(5, mGameStatusRecord.gameStep),
                    subject = arg.subject,
                    settlementUsers = null,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.update(arg.players[index], GuessDrawGameStep.Utils.preStep(5, mGameStatusRecord.gameStep), gamePlayerChanged)
                }
            }
            updateSelfStatus(3, mSelfStatusRecord.seatNo)
            if (mGameStatusRecord.gameStep != 5) {
                callbackGameStepWillChanged(mGameStatusRecord.gameStep, 5)
            }
            timesSender.p({
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 5,
                    subject = arg.subject,
                    settlementUsers = null,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                // The own member is found in the last member list so each seat can rebuild its
                // vote seats around the local user.
                val selfMember: VoiceChatRoomMemberEntity? = mTempMembers.firstOrNull { room -> room != null && room.id == userId }
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.update(arg.players[index], 5, gamePlayerChanged)
                    player.refreshVoteSeatsOnlySelf(selfMember)
                }
                updateSelfStatus(3, mSelfStatusRecord.seatNo)
                // The remaining vote time is computed when the block runs, not when the message
                // arrived.
                callbackStartVote(arg.finishVoteSubmit - provideCurrentServerTimeMs())
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartVoteStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), arg.finishVoteSubmit - provideCurrentServerTimeMs())
                    }
                }
                mSelfStatusChangedSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartVoteStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), arg.finishVoteSubmit - provideCurrentServerTimeMs())
                    }
                }
                // Starts the VOTE_COUNT_DOWN case of GuessDrawTimer, which keeps updating the vote
                // countdown while step 5 lasts.
                timesSender.s(GuessDrawTimer.VOTE_COUNT_DOWN, arg)
            }, finishDisplayVoteTipCountDown)
            // The sync check is set 2000 after vote submission ends, clamped at 0.
            timesSender.sd(GuessDrawTimer.SYNCHRONIZATION_PROCESS, (countdownDrawManVote + 2000L).coerceAtLeast(0L))
        }
    }

    /**
     * Handles the result stage. The staged blocks show the vote finish tip, vote results, the
     * result tip, the partner, the painter and partner works, and scores, each placed at a server
     * time from the message.
     */
    fun onReceivedGuessDrawResultMessage(arg: GuessDrawResultMessage, isSync: Boolean) {
        lock.withLock {
            isMessageAvailable(isSync, arg.playId, arg.msgSeq) || return
            clearDelayMessageAndCallbacks()
            val now = provideCurrentServerTimeMs()
            // The time until the result tip ends. It decides the early step update below and is
            // also the countdown given to the partner announcement.
            val countdownFinishDrawManVote = arg.finishPublishResultTip - now
            if (countdownFinishDrawManVote > 0L) {
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = GuessDrawGameStep.Utils.preStep(6, mGameStatusRecord.gameStep),
                    subject = arg.subject,
                    settlementUsers = null,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                val selfMember: VoiceChatRoomMemberEntity? = mTempMembers.firstOrNull { room -> room != null && room.id == userId }
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.update(player, GuessDrawGameStep.Utils.preStep(6, mGameStatusRecord.gameStep), gamePlayerChanged)
                    arg.players[index]?.let {
                        // For each seat that has an entry in the message, voted is 0 when that
                        // entry gave up its vote and 1 otherwise.
                        player.updateVoted(if (it.isGiveUpVote) 0 else 1)
                        player.specialRefreshVoteSeatsOnlySelf(it.originalVoteUsers, selfMember)
                    }
                    player.refreshVoteSeatsOnlySelf(selfMember)
                }
            }
            updateSelfStatus(3, mSelfStatusRecord.seatNo)
            if (mGameStatusRecord.gameStep != 6) {
                callbackGameStepWillChanged(mGameStatusRecord.gameStep, 6)
            }
            val finishDisplayWinVoteCountdown = arg.finishDisplayVoteFinishTip - now
            // The Mongolia step and the vote finish tip go out at once, and the stored replay
            // repeats both.
            callbackShowAnnounceResultMongoliaStep(arg.finishPublishScore)
            callbackShowFinishVoteTip(arg.finishDisplayVoteFinishTip)
            mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                    subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
                    subscriber.onShowFinishVoteTipStep(arg.finishDisplayVoteFinishTip)
                }
            }
            mSelfStatusChangedSubscribeCallback = null
            // While finishVoteDisplay is ahead, vote results come in a block given the time until
            // the vote finish tip ends. Otherwise step 6 and the settlement users are applied at
            // once.
            val finishDisplayVoteScoreCountdown = arg.finishVoteDisplay - now
            if (finishDisplayVoteScoreCountdown > 0L) {
                timesSender.p({
                    val gamePlayerChanged = updateGameStatus(
                        playId = arg.playId,
                        roundNumber = arg.roundIndex,
                        totalRoundCount = arg.totalRound,
                        gameStep = 6,
                        subject = arg.subject,
                        settlementUsers = arg.settlementUsers,
                        seatNoOfPainter = 0,
                        finishDisplay = null
                    )
                    guessDrawPlayers.forEachIndexed { index, player ->
                        player.update(arg.players[index], player.gameStep, gamePlayerChanged)
                        arg.players[index]?.updateGiveUpVote(0)
                    }
                    callbackShowVoteResults()
                    callbackShowAnnounceResultMongoliaStep(arg.finishPublishScore)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            subscriber.onShowVoteResultsStep(guessDrawPlayers)
                            subscriber.onShowAnnounceResultMongoliaStep(arg.finishPublishScore)
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = null
                }, finishDisplayWinVoteCountdown)
            } else {
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 6,
                    subject = arg.subject,
                    settlementUsers = arg.settlementUsers,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    arg.players[index]?.updateGiveUpVote(0)
                    player.update(arg.players[index], player.gameStep, gamePlayerChanged)
                }
                callbackShowAnnounceResultMongoliaStep(arg.finishPublishScore)
            }
            // The result tip block is given the time until finishVoteDisplay, and it first clears
            // give-up vote marks on all six seats.
            timesSender.p({
                guessDrawPlayers.forEach { player ->
                    player.updateGiveUpVote(0)
                }
                callbackShowAnnounceResultTip(arg.finishPublishResultTip)
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onShowAnnounceResultTipStep(arg.finishPublishResultTip)
                    }
                }
                mSelfStatusChangedSubscribeCallback = null
            }, finishDisplayVoteScoreCountdown)
            val countdownPublishPartnerCountdown = arg.finishPublishPartner - now
            val drawerItems = ArrayList<Int>()
            var partner: GuessDrawPlayersEntity? = null
            // Scans the message's seats for a partner (a later partner seat replaces an earlier
            // one) and gathers seats that display work and are not the painter.
            for (i in 0 until arg.players.size) {
                val status = arg.players.getOrNull(i)
                if (status != null && status.isPartner) {
                    partner = status
                }
                if (status != null && status.isDisplayWork && !status.isPainter) {
                    drawerItems.add(status.seatNo)
                }
            }
            if (partner != null) {
                // One of those seats is picked at random. With seats 2 and 5 collected, each is
                // chosen with equal chance; with none collected, seat 1 is used.
                val seatNo = if (drawerItems.size > 0) drawerItems[Random().nextInt(drawerItems.size)] else 1
                // The partner block is staged only when a partner was found.
                timesSender.p({
                    callbackAnnouncePartner(partner!!, arg.finishPublishPartner, seatNo)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            subscriber.onAnnouncePartnerStep(partner!!, arg.finishPublishPartner, seatNo)
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = null
                }, countdownFinishDrawManVote)
            }
            val countDownFinishAnnouncePartnerAndPainter = arg.finishDisplayPartnerAndPainter - now
            // The block given the time until finishPublishPartner applies step 6 with settlement
            // users, then shows the painter's word and the partner's votes.
            timesSender.p({
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 6,
                    subject = arg.subject,
                    settlementUsers = arg.settlementUsers,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.update(arg.players[index], 6, gamePlayerChanged)
                }
                updateSelfStatus(3, mSelfStatusRecord.seatNo)
                var painterWord: GuessDrawWordEntity? = null
                var partner: GuessDrawPlayersEntity? = null
                // Walks the seats in order and stops once both a painter word and a partner are
                // known. With the painter in seat 2 and the partner in seat 5, the loop ends at
                // seat 5.
                for (player in guessDrawPlayers) {
                    if (player.isPainter) {
                        painterWord = player.word
                        if (partner != null) {
                            break
                        }
                    }
                    if (player.isPartner) {
                        if (painterWord != null) {
                            partner = player
                            break
                        } else {
                            partner = player
                        }
                    }
                }
                // isAnyAnswer below is true only when the partner has at least one sorted voted
                // user. With no partner it is false.
                val currentPartnerVoteUsers = partner?.sortVotedUsers
                callbackShowPartnerAndPainterCompositions(
                    painterWord = painterWord,
                    settlementUsers = arg.settlementUsers,
                    partnerVotedUsers = currentPartnerVoteUsers,
                    isAnyAnswer = currentPartnerVoteUsers != null && currentPartnerVoteUsers.size > 0,
                    finishDisplayPartnerAndPainter = arg.finishDisplayPartnerAndPainter
                )
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onShowPartnerAndPainterCompositionsStep(
                            painterWord,
                            arg.settlementUsers,
                            currentPartnerVoteUsers,
                            currentPartnerVoteUsers != null && currentPartnerVoteUsers.size > 0,
                            arg.finishDisplayPartnerAndPainter
                        )
                    }
                }
                mSelfStatusChangedSubscribeCallback = null
            }, countdownPublishPartnerCountdown)
            val selfGameResultCountdown = arg.finishPublishScore - now
            // The local user id is read from BaseUserConfig here, not from the userId constructor
            // value.
            val currentUserId = BaseUserConfig.ins().userIdInt
            // If the local user is among the settlement users, their own result comes at the
            // painter-and-partner end and scores at finishPublishResult. Otherwise scores come at
            // the painter-and-partner end.
            if (arg.settlementUsers.any { item -> (item.userId == currentUserId) }) {
                val selfScoreCountdown = (arg.finishPublishResult - now).coerceAtLeast(0L)
                timesSender.p({
                    // Nothing is shown for the own result when the user has no seat.
                    guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1)?.let {
                        callbackAnnounceOwnGameResult(it, arg.settlementUsers, arg.finishPublishResult)
                        mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                            override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                                subscriber.onAnnounceOwnGameResultStep(it, arg.settlementUsers, arg.finishPublishResult)
                            }
                        }
                        mSelfStatusChangedSubscribeCallback = null
                    }
                }, countDownFinishAnnouncePartnerAndPainter)
                timesSender.p({
                    callbackAnnounceScores(arg.finishPublishScore)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            subscriber.onAnnounceScoresStep(guessDrawPlayers, arg.finishPublishScore)
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = null
                }, selfScoreCountdown)
            } else {
                timesSender.p({
                    callbackAnnounceScores(arg.finishPublishScore)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            subscriber.onAnnounceScoresStep(guessDrawPlayers, arg.finishPublishScore)
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = null
                }, countDownFinishAnnouncePartnerAndPainter.coerceAtLeast(0L))
            }
            val status = arg.players.getOrNull(mSelfStatusRecord.seatNo - 1)
            // The own result is read from the message's seat for the own seat number.
            // provideOwnAnnounceResult returns it, or 0 when it is null.
            mSelfStatusRecord.result = status?.result
            // The sync check is set 2000 after finishPublishScore.
            timesSender.sd(GuessDrawTimer.SYNCHRONIZATION_PROCESS, (selfGameResultCountdown + 2000L).coerceAtLeast(0L))
        }
    }

    /**
     * Handles the replay stage. It shows the replay tip for reason 1, then starts replay, then the
     * delay prompt 60000 after the tip ends, and may show the public vocabulary tip.
     */
    fun onReceivedGuessDrawReplayStatusChangedMessage(arg: GuessDrawReplayStatusChangedMessage, isSync: Boolean) {
        lock.withLock {
            isMessageAvailable(isSync, arg.playId, arg.msgSeq) || return
            clearDelayMessageAndCallbacks()
            // Stored first, so provideIsShowReplayTalkMore uses this message's times even if the
            // checks below stop early.
            mStepReplayFinishTimeRecord.update(arg.replayTip, arg.replay)
            val skippedSeats = arg.players
            val now = provideCurrentServerTimeMs()
            val countdownReplay = arg.replayTip - now
            // While the replay tip is ahead, every seat is told whether this came from a sync and
            // is updated to the step preStep gives for 7.
            if (countdownReplay > 0L) {
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = GuessDrawGameStep.Utils.preStep(7, mGameStatusRecord.gameStep),
                    subject = arg.subject,
                    settlementUsers = arg.settlementUsers,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.apply {
                        setSync(isSync)
                        update(arg.players[index], GuessDrawGameStep.Utils.preStep(7, mGameStatusRecord.gameStep), gamePlayerChanged)
                    }
                }
            }
            updateSelfStatus(3, mSelfStatusRecord.seatNo)
            val replayStart =
                if (arg.reason == 1) {
                    val start = countdownReplay.coerceAtLeast(0L)
                    callbackDisplayReplayTip(arg.replayTip)
                    mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                        override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                            if (arg.replayTip - provideCurrentServerTimeMs() > 0L) {
                                subscriber.onShowReplayTipStep(arg.replayTip)
                            }
                        }
                    }
                    mSelfStatusChangedSubscribeCallback = mGameStepSubscribeCallback
                    start
                } else {
                    0L
                }
            // 制定词库
            val isTimeAnnouncePublicVocabulary = (arg.replayPublicVocabularyStartTime - now)
            // Only a vocabulary time still ahead is handed on. The same runnable is first passed
            // to timesSenderTips.c, so a second replay message does not leave two copies waiting.
            if (isTimeAnnouncePublicVocabulary > 0L) {
                timesSenderTips.c(mShowReplayPublicVocabularyTask)
                timesSenderTips.p(mShowReplayPublicVocabularyTask, (arg.replayPublicVocabularyStartTime - now))
            }

            // Counts the message's seats marked skipped. Null entries are not counted.
            var skippedCount = 0
            skippedSeats?.forEach {
                if (it?.isSkipped == true) {
                    skippedCount += 1
                }
            }

            timesSender.p({
                val gamePlayerChanged = updateGameStatus(
                    playId = arg.playId,
                    roundNumber = arg.roundIndex,
                    totalRoundCount = arg.totalRound,
                    gameStep = 7,
                    subject = arg.subject,
                    settlementUsers = arg.settlementUsers,
                    seatNoOfPainter = 0,
                    finishDisplay = null
                )
                guessDrawPlayers.forEachIndexed { index, player ->
                    player.apply {
                        setSync(isSync)
                        update(arg.players[index], 7, gamePlayerChanged)
                    }

                }
                updateSelfStatus(3, mSelfStatusRecord.seatNo)
                // The third argument is reason 1 as a flag. The raw reason is passed as well.
                callbackStartReplay(skippedCount, arg.reason == 1, arg.reason)
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), skippedCount, guessDrawPlayers.size, arg.reason == 1, arg.reason)
                    }
                }
                mSelfStatusChangedSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), skippedCount, guessDrawPlayers.size, arg.reason == 1, arg.reason)
                    }
                }
            }, replayStart)
            // The talk-again and delay blocks are given the time until 60000 after the replay tip
            // ends. A tip ending at now + 5000 gives 65000.
            val replayCountdown = (arg.replayTip - now + 60000L).coerceAtLeast(0L)
            // 自己并没有点击再说一次
            if (arg.reason == 1) {
                // Only for reason 1, and only if the own seat has not been marked delayed when the
                // block runs. Without a seat nothing is shown.
                timesSender.p({
                    guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1)?.let {
                        if (!it.isDelayed) {
                            showReplayTalkAgain()
                        }
                    }
                }, replayCountdown)
            }
            // The delay block replays both the replay start and the delay prompt to late
            // subscribers and to seat changes.
            timesSender.p({
                callbackShowDelayReplay()
                mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), skippedCount, guessDrawPlayers.size, arg.reason == 1, arg.reason)
                        subscriber.onShowDelayReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1))
                    }
                }
                mSelfStatusChangedSubscribeCallback = object : GameStepSubscribeCallback {
                    override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                        subscriber.onStartReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), skippedCount, guessDrawPlayers.size, arg.reason == 1, arg.reason)
                        subscriber.onShowDelayReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1))
                    }
                }
            }, replayCountdown)
            // REPLAY_DOWN starts when replay does. GuessDrawTimer then updates the replay
            // countdown while step 7 lasts.
            timesSender.sd(GuessDrawTimer.REPLAY_DOWN, arg, replayStart)
            timesSender.sd(
                GuessDrawTimer.SYNCHRONIZATION_PROCESS,
                (arg.replay - now + 2000L).coerceAtLeast(0L)
            )
        }
    }

    /**
     * Handles game end. It shows the game-over tip at once, then at displayFinishTip it logs,
     * resets and opens the settlement page.
     */
    fun onReceivedGuessDrawFinishedMessage(arg: GuessDrawFinishedMessage, isSync: Boolean) {
        lock.withLock {
            isMessageAvailable(isSync, arg.playId, arg.msgSeq) || return
            // Marked finished before anything else, so isMessageAvailable rejects every later
            // message for this playId, sync or not.
            mFinishedGames[arg.playId] = "true"
            clearDelayMessageAndCallbacks()
            val displayFinishTip = (arg.displayFinishTip - provideCurrentServerTimeMs()).coerceAtLeast(0L)
            callbackDisplayGameOverTip(arg.displayFinishTip)

            mGameStepSubscribeCallback = object : GameStepSubscribeCallback {
                override fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber) {
                    subscriber.callbackDisplayGameOverTip(arg.displayFinishTip)
                }
            }
            timesSender.p({
                guessDrawBranchLogSubscriber?.queryMemberEntity()?.let {
                    if (it.assertSelfNonNull()) {
                        // Maps the finish reason to the end status for the branch log: 1 to 0, 2
                        // to 1, 3 to -1, and any other value to 0. The event is logged only when
                        // the queried member entity passes assertSelfNonNull.
                        val reason = when (arg.reason) {
                            1 -> 0
                            2 -> 1
                            3 -> -1
                            else -> 0
                        }
                        eventPlayEnd(reason, arg)
                    }
                }
                // reset runs before the enter-room and seat-on events, so those events report step
                // 1 and round 0. eventEnterRoom also clears the root id, so the following events
                // share a new one.
                reset()
                eventEnterRoom("newRound")
                eventSeatOn()
                runInviteRoomOnSeatModule()
                callbackOpenSettlementPage(arg.reason, arg.playId, arg.finishDisplayScore, arg.tacitUsers, arg.user)
                // The prepare timeout is applied only when the user has a seat after the reset.
                if (mSelfStatusRecord.seatNo > 0) {
                    onChangedPrepareTimeout(arg.prepareTimeout)
                }
            }, displayFinishTip)
            // Runs when the message arrives, not when the staged block runs.
            mSelfStatusRecord.result = null
            mKeyPointMessageArray.clear()
        }
    }

    /**
     * 判断消息是否可以处理
     * @return true 可以处理, false 不可以处理
     */
    private fun isMessageAvailable(isSync: Boolean, playId: String?, msgSeq: Int): Boolean {
        // Any playId recorded as finished is rejected before the sequence check.
        if ("true" == mFinishedGames[playId]) return false
        // A different playId from a live push is taken only when no play is known yet. While
        // another play is known, subscribers are told of the mismatch and the message is dropped.
        if (mGameStatusRecord.playId != playId) {
            if (!isSync) {
                val gamePlayId = mGameStatusRecord.playId
                if (gamePlayId.isNullOrEmpty()) {
                    lastMsgSeq = msgSeq
                } else {
                    mSubscribers.forEach { it.onPlayIdMismatched() }
                    return false
                }
            } else {
                // A sync message with a different playId is always taken, and its msgSeq becomes
                // the new base.
                lastMsgSeq = msgSeq
            }
        } else {
            // Within one play, msgSeq must rise strictly. With lastMsgSeq at 5, a message with 5
            // is dropped and 6 is taken.
            if (lastMsgSeq >= msgSeq) return false
            lastMsgSeq = msgSeq
        }
        return true
    }

    fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int) {
        // Any identity other than 1 clears all auto-start times to -1 and pushes -1 to
        // subscribers.
        if (identity != 1) {
            lastUpdateTime = -1L
            autoStartTime = -1L
            prepareTimeout = -1L
            refreshAutoStartTimeCountDown()
        }
    }

    fun onReceivedAutoStartMessage(lastUpdateTime: Long, autoStartTime: Long) {
        // Older or equal update times are ignored: with 100 stored, 90 or 100 is dropped. A newer
        // one refreshes only when the start time itself changed.
        if (lastUpdateTime > this.lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime
            if (this.autoStartTime != autoStartTime) {
                this.autoStartTime = autoStartTime
                refreshAutoStartTimeCountDown()
            }
        }
    }

    fun onChangedPrepareTimeout(prepareTimeout: Long) {
        if (this.prepareTimeout != prepareTimeout) {
            this.prepareTimeout = prepareTimeout
            refreshAutoStartTimeCountDown()
        }
    }

    /**
     * Outside step 1, or with no target above 0, passes COUNTDOWN_PREPARE to timesSender.r and
     * sends -1. Otherwise subscribers get the remaining time.
     */
    private fun refreshAutoStartTimeCountDown() {
        if (mGameStatusRecord.gameStep == 1) {
            val startTime = if (prepareTimeout > 0) prepareTimeout else autoStartTime
            if (startTime <= 0L) {
                timesSender.r(GuessDrawTimer.COUNTDOWN_PREPARE)
                for (s in mSubscribers) {
                    s.onAutoStartTimeCountdown(-1L)
                }
            } else {
                // A target 10000 past server time gives 10000, and one already passed gives 0.
                val attachTime = Math.max(0L, startTime - provideCurrentServerTimeMs())
                for (s in mSubscribers) {
                    s.onAutoStartTimeCountdown(attachTime)
                }
                // Passes the remaining time capped at 500 as both arguments to timesSender.sd.
                // With 200 left, t is 200; with none left, t is 0, which the COUNTDOWN_PREPARE
                // case of GuessDrawTimer checks for in msg.obj.
                val t = Math.min(attachTime, 500L)
                timesSender.sd(GuessDrawTimer.COUNTDOWN_PREPARE, t, t)
            }
        } else {
            timesSender.r(GuessDrawTimer.COUNTDOWN_PREPARE)
            for (s in mSubscribers) {
                s.onAutoStartTimeCountdown(-1L)
            }
        }
    }

    /**
     * Called by every updateGameStatus. It acts only for auto-start rooms with a target still set,
     * zeroing the targets so subscribers get -1.
     */
    private fun clearAutoStartTime() {
        if (isAutoStartGame && (autoStartTime > 0 || prepareTimeout > 0)) {
            prepareTimeout = 0L
            autoStartTime = 0L
            lastUpdateTime = 0L
            refreshAutoStartTimeCountDown()
        }
    }

    /**
     * 是否有回顾环节
     */
    fun hasReviewStage(): Boolean {
        return mGameStatusRecord.gameStep == 7
    }

    /**
     * Writes playId, round, step, subject and settlement users under the record's own lock, then
     * notifies subscribers of each kind of change. It returns true when the playId or the round
     * number changed, which callers use to reset seats.
     */
    private fun updateGameStatus(
        playId: String?,
        roundNumber: Int,
        totalRoundCount: Int,
        gameStep: Int,
        subject: GuessDrawSubjectsEntity?,
        settlementUsers: List<GuessDrawUserEntity>?,
        seatNoOfPainter: Int,
        finishDisplay: Long?
    ): Boolean {
        var gameStateChanged = false
        var hasNewRoundNo = false
        var stepChanged = false
        var isGaming = false
        var stageChanged = false
        var subjectChanged = false
        mGameStatusRecord.lock.withLock {
            clearAutoStartTime()
            // The returned flags are used as changed markers: playId here, round or total next,
            // then step and subject.
            gameStateChanged = mGameStatusRecord.updatePlayId(playId)
            hasNewRoundNo = mGameStatusRecord.updateRoundNumber(roundNumber, totalRoundCount)

            val lastGaming = GuessDrawGameStep.Utils.isGaming(mGameStatusRecord.gameStep)
            stepChanged = mGameStatusRecord.updateStep(gameStep)

            isGaming = GuessDrawGameStep.Utils.isGaming(mGameStatusRecord.gameStep)
            // Stage change means moving into or out of play, as isGaming decides. Subscribers hear
            // onGameStage only when the step also changed.
            stageChanged = lastGaming != isGaming
            subjectChanged = mGameStatusRecord.updateSubject(subject)
            mGameStatusRecord.updateSettlementUsers(settlementUsers)
        }
        val gameStage = if (isGaming) {
            "playing"
        } else {
            "waiting"
        }
        // The inner subscriber gets the stage on every call, whether or not it changed.
        mInnerSubscriber?.onGameStateUpdated(gameStage)
        if (gameStateChanged || hasNewRoundNo) {
            mInnerSubscriber?.onRoundChanged(mGameStatusRecord.playId, mGameStatusRecord.roundNumber)
        }
        for (s in mSubscribers) {
            if (hasNewRoundNo) {
                s.onGameRoundChanged(mGameStatusRecord.roundNumber, mGameStatusRecord.totalRoundCount)
            }
            if (stepChanged) {
                s.onGameStepChanged(mGameStatusRecord.gameStep)
                if (stageChanged) {
                    s.onGameStage(isAutoStartGame, gameStage)
                }
            }
            if (subjectChanged) {
                s.onGameRoundSubjectChanged(mGameStatusRecord.subject)
            }
        }
        if (stepChanged) {
            // A new step raises its key-point tip once. Step 1 clears the record, step 2 shows the
            // painter only while finishDisplay is ahead, and steps 3 and 6 raise nothing.
            when (mGameStatusRecord.gameStep) {
                1 -> mKeyPointMessageArray.clear()
                2 ->
                    if ((finishDisplay ?: 0L) - provideCurrentServerTimeMs() > 0L) {
                        showArtistIdentity(seatNoOfPainter)
                    }
                4 -> showDrawStart()
                5 -> showVoteStart()
                7 -> showReplayStart()
            }
        }
        return gameStateChanged || hasNewRoundNo
    }

    /**
     * Tells module subscribers to show the next-round tip with the turn-start reason.
     */
    private fun callbackEnterNextRoundTips(reason: Int) {
        for (s in mSubscribers) {
            s.callbackEnterNextRoundTips(reason)
        }
    }

    /**
     * Warns module subscribers before the step moves, with the current and the next step.
     */
    private fun callbackGameStepWillChanged(@GuessDrawGameStep.GuessDrawGameStepDef current: Int, @GuessDrawGameStep.GuessDrawGameStepDef next: Int) {

        for (s in mSubscribers) {
            s.onGameStepWillChanged(current, next)
        }
    }

    /**
     * Sends the stored round and total round count with the display end time.
     */
    private fun callbackShowRoundNumber(finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowRoundNumberStep(mGameStatusRecord.roundNumber, mGameStatusRecord.totalRoundCount, finishDisplayTimestamp)
        }
    }

    private fun callbackShowPainter(painterSeatNo: Int, finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowPainterStep(painterSeatNo, finishDisplayTimestamp)
        }
    }

    /**
     * Each step subscriber gets the own seat with the painter seat, so it can tell whether the
     * local user is choosing.
     */
    private fun callbackSelectSubject(seatNoOfPainter: Int, subjects: ArrayList<GuessDrawSubjectsEntity>, remainTimeMillis: Long) {
        for (s in mGameStepSubscribers) {
            s.onSelectSubjectStep(mSelfStatusRecord.seatNo, seatNoOfPainter, subjects, remainTimeMillis)
        }
    }

    /**
     * 选题倒计时刷新
     */
    private fun showSpeechStageChooseTheme(seatNoOfPainter: Int, time: Long) {
        // Sent by the SPEECH_STAGE_CHOOSE_THEME case of GuessDrawTimer with the remaining
        // selection time, or 0 once it has passed.
        for (s in mGameStepSubscribers) {
            s.onSelectSubjectStepTimeCountdown(mSelfStatusRecord.seatNo, seatNoOfPainter, time)
        }
    }

    /**
     * Sends the own seat, roles and word with the stored subject and the word display window.
     */
    private fun callbackShowSubjectAndWord(wordStartTimeMillis: Long, wordFinishTimeMillis: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowSubjectAndWordStep(mSelfStatusRecord.seatNo, mSelfStatusRecord.reallyRole, mSelfStatusRecord.gameDisplayRole, mGameStatusRecord.subject, mSelfStatusRecord.word, wordStartTimeMillis, wordFinishTimeMillis)
        }
    }

    private fun callbackShowStartDrawTip(finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowStartDrawTipStep(finishDisplayTimestamp)
        }
    }

    /**
     * The false flag marks a live start; the replay callbacks in the status handler pass true.
     */
    private fun callbackStartDraw() {
        for (s in mGameStepSubscribers) {
            s.onStartDrawStep(mSelfStatusRecord.seatNo, mSelfStatusRecord.reallyRole, mSelfStatusRecord.gameDisplayRole, mGameStatusRecord.subject, mSelfStatusRecord.word, false, guessDrawPlayers)
        }
    }

    /**
     * Called once the draw countdown reaches 0 while step 4 is still current.
     */
    private fun callbackFinishDraw() {
        for (s in mGameStepSubscribers) {
            s.onFinishDrawStep(mSelfStatusRecord.seatNo, mSelfStatusRecord.reallyRole, mSelfStatusRecord.gameDisplayRole, mGameStatusRecord.subject, mSelfStatusRecord.word, guessDrawPlayers)
        }
    }

    /**
     * Module subscribers get the time tagged with step 4, and step subscribers get the plain
     * countdown.
     */
    private fun callbackDrawStepTimeCountdown(millis: Long) {
        for (s in mSubscribers) {
            s.onGameStepTimeCountdown(4, millis)
        }
        for (s in mGameStepSubscribers) {
            s.onDrawStepTimeCountdown(millis)
        }
    }

    private fun callbackDismissCanvas(finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onDismissCanvasStep(finishDisplayTimestamp)
        }
    }

    private fun callbackShowStartVoteTip(finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowStartVoteTipStep(finishDisplayTimestamp)
        }
    }

    /**
     * Sends the own seat entity, or null without a seat, with the remaining vote time.
     */
    private fun callbackStartVote(millis: Long) {
        for (s in mGameStepSubscribers) {
            s.onStartVoteStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), millis)
        }
    }

    /**
     * max is the whole vote length, from vote tip end to submission end, and millis is what
     * remains. Module subscribers get only millis, tagged with step 5.
     */
    private fun callbackVoteStepTimeCountdown(max: Long, millis: Long) {
        for (s in mSubscribers) {
            s.onGameStepTimeCountdown(5, millis)
        }
        for (s in mGameStepSubscribers) {
            s.onVoteStepTimeCountdown(max, millis)
        }
    }

    /**
     * Sends the score publish time to every step subscriber.
     */
    private fun callbackShowAnnounceResultMongoliaStep(finishPublishScore: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowAnnounceResultMongoliaStep(finishPublishScore)
        }
    }

    private fun callbackShowFinishVoteTip(finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowFinishVoteTipStep(finishDisplayTimestamp)
        }
    }

    private fun callbackShowVoteResults() {
        for (s in mGameStepSubscribers) {
            s.onShowVoteResultsStep(guessDrawPlayers)
        }
    }

    private fun callbackShowAnnounceResultTip(finishPublishResultTip: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowAnnounceResultTipStep(finishPublishResultTip)
        }
    }

    /**
     * Sends the partner seat with a seat picked at random among the message's non-painter seats
     * that display work.
     */
    private fun callbackAnnouncePartner(partner: GuessDrawPlayersEntity, finishPublishPartner: Long, randomSeatNo: Int) {
        for (s in mGameStepSubscribers) {
            s.onAnnouncePartnerStep(partner, finishPublishPartner, randomSeatNo)
        }
    }

    /**
     * Sends the painter's word, the settlement users, the partner's sorted votes and whether any
     * exist.
     */
    private fun callbackShowPartnerAndPainterCompositions(painterWord: GuessDrawWordEntity?, settlementUsers: List<GuessDrawUserEntity>, partnerVotedUsers: Array<GuessDrawUserEntity>?, isAnyAnswer: Boolean, finishDisplayPartnerAndPainter: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowPartnerAndPainterCompositionsStep(painterWord, settlementUsers, partnerVotedUsers, isAnyAnswer, finishDisplayPartnerAndPainter)
        }
    }

    /**
     * Sends the own seat entity, the settlement users and the result publish time.
     */
    private fun callbackAnnounceOwnGameResult(selfSeatPlayStatus: GuessDrawPlayersEntity, settlementUsers: List<GuessDrawUserEntity>, finishPublishResult: Long) {
        for (s in mGameStepSubscribers) {
            s.onAnnounceOwnGameResultStep(selfSeatPlayStatus, settlementUsers, finishPublishResult)
        }
    }

    private fun callbackAnnounceScores(finishPublishScore: Long) {
        for (s in mGameStepSubscribers) {
            s.onAnnounceScoresStep(guessDrawPlayers, finishPublishScore)
        }
    }

    private fun callbackDisplayReplayTip(finishDisplayTimestamp: Long) {
        for (s in mGameStepSubscribers) {
            s.onShowReplayTipStep(finishDisplayTimestamp)
        }
    }

    /**
     * Sends the own seat, the skipped count against all six seats, the reason-1 flag and the raw
     * reason.
     */
    private fun callbackStartReplay(skippedCount: Int, checkShowExposeWhenStartReplay: Boolean, @GuessDrawConfig.ReplayDef reason: Int) {
        for (s in mGameStepSubscribers) {
            s.onStartReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1), skippedCount, guessDrawPlayers.size, checkShowExposeWhenStartReplay, reason)
        }
    }

    private fun callbackShowDelayReplay() {
        for (s in mGameStepSubscribers) {
            s.onShowDelayReplayStep(guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1))
        }
    }

    /**
     * Module subscribers get the time tagged with step 7, and step subscribers get the plain
     * countdown.
     */
    private fun callbackReplayStepTimeCountdown(millis: Long) {
        for (s in mSubscribers) {
            s.onGameStepTimeCountdown(7, millis)
        }
        for (s in mGameStepSubscribers) {
            s.onReplayStepTimeCountdown(millis)
        }
    }

    private fun callbackDisplayGameOverTip(displayFinishTip: Long) {
        for (s in mGameStepSubscribers) {
            s.callbackDisplayGameOverTip(displayFinishTip)
        }
    }

    /**
     * Skipped entirely when the finished message has no user list.
     */
    private fun callbackOpenSettlementPage(reason: Int, playId: String?, finishDisplayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>?, user: ArrayList<GuessDrawFinishedUserEntity>?) {
        if (user == null) return
        for (s in mGameStepSubscribers) {
            s.onOpenSettlementPageStep(reason, playId, finishDisplayScore, tacitUsers, user)
        }
    }

    /**
     * Called by the SYNCHRONIZATION_PROCESS case of GuessDrawTimer, which each message handler
     * sets 2000 past its stage end.
     */
    private fun callbackGameStepMismatched() {
        for (s in mGameStepSubscribers) {
            s.onStepMismatched()
        }
    }

    /**
     * 检查当前消息类型是否展示过
     */
    private fun checkHasShownKeyPointMessage(keyPoint: Int): Boolean {
        // Returns whether the tip was shown before and marks it as shown. The first call for a key
        // returns false and records it, and later calls return true until the array is cleared.
        val isHasShow = mKeyPointMessageArray.indexOfKey(keyPoint) >= 0
        if (!isHasShow) {
            mKeyPointMessageArray.put(keyPoint, 1)
        }
        return isHasShow
    }

    /**
     * 展示画手身份
     */
    internal fun showArtistIdentity(painter: Int) {
        // Raised by updateGameStatus on entering step 2 while the painter display is still ahead.
        if (checkHasShownKeyPointMessage(KeyPointTypePainterPanel)) {
            return
        }
        for (s in mPointsTipsStatusSubscribers) {
            s.showArtistIdentity(painter)
        }
    }

    /**
     * 展示主题
     */
    private fun showTheme(subject: GuessDrawSubjectsEntity) {
        // Raised when the status handler shows the word, and again from the step replay while the
        // word display lasts. The key keeps it to one showing.
        if (checkHasShownKeyPointMessage(KeyPointTypeThemePanel)) {
            return
        }
        for (s in mPointsTipsStatusSubscribers) {
            s.showTheme(subject)
        }
    }

    /**
     * 展示开始画画
     */
    internal fun showDrawStart() {
        // Raised by updateGameStatus on entering step 4.
        if (checkHasShownKeyPointMessage(KeyPointTypeDraw)) {
            return
        }
        for (s in mPointsTipsStatusSubscribers) {
            s.showDrawStart()
        }
    }

    /**
     * 展示开始投票
     */
    internal fun showVoteStart() {
        // Raised by updateGameStatus on entering step 5.
        if (checkHasShownKeyPointMessage(KeyPointTypeVote)) {
            return
        }
        for (s in mPointsTipsStatusSubscribers) {
            s.showVoteStart()
        }
    }

    /**
     * 展示开始回顾
     */
    internal fun showReplayStart() {
        // Raised by updateGameStatus on entering step 7.
        if (checkHasShownKeyPointMessage(KeyPointTypeReplay)) {
            return
        }
        for (s in mPointsTipsStatusSubscribers) {
            s.showReplayStart()
        }
    }

    /**
     * 展示制定词库提示
     */
    internal fun showReplayPublicVocabulary() {
        // Checks the key by hand instead of using checkHasShownKeyPointMessage, so the key is
        // recorded only when the tip is actually sent. A call that fails the seat checks can still
        // show it later.
        if (mKeyPointMessageArray.indexOfKey(KeyPointTypePublicVocabulary) >= 0) {
            return
        }
        val isSelfWork = guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1)
        if (isSelfWork == null || !isSelfWork.isDisplayWork || isSelfWork.isPublished) {      // 仅在自己的作品展示且未公开时提示
            return
        }
        mKeyPointMessageArray.put(KeyPointTypePublicVocabulary, 1)
        for (s in mPointsTipsStatusSubscribers) {
            s.showReplayPublicVocabulary()
        }
    }

    /**
     * 展示再说一次
     */
    internal fun showReplayTalkAgain() {
        // Raised by the replay handler's talk-again block when the own seat has not been marked
        // delayed.
        if (checkHasShownKeyPointMessage(KeyPointTypeOvertime)) {
            return
        }
        for (s in mPointsTipsStatusSubscribers) {
            s.showReplayTalkAgain()
        }
    }

    /**
     * 清除邀请上麦提示
     */
    private fun clearInviteRoomOnSeatTips() {
        // Sent to self-status subscribers during init, before the invite module is rebuilt.
        for (s in mSelfStatusSubscribers) {
            s.clearInviteRoomOnSeatTips()
        }
    }

    /**
     * Reads the own role, display role and word from the seat at selfSeatNo and stores them.
     * Subscribers hear of it only when the record reports a change. Reason 1, used for member list
     * changes, returns early when the seat number is unchanged.
     */
    private fun updateSelfStatus(@GuessDrawConfig.SelfStatusChangeReason reason: Int, selfSeatNo: Int) {
        if (reason == 1 && mSelfStatusRecord.seatNo == selfSeatNo) {
            return
        }
        val preRole = mSelfStatusRecord.reallyRole
        val preGameDisplayRole = mSelfStatusRecord.gameDisplayRole
        val preWord = mSelfStatusRecord.word
        // Both seats are looked up before the record changes, so the isSelf flag can move from the
        // old seat entity to the new one.
        val oldSeatPlayStatus = guessDrawPlayers.getOrNull(mSelfStatusRecord.seatNo - 1)
        val newSeatPlayStatus = guessDrawPlayers.getOrNull(selfSeatNo - 1)
        // Without a seat, both roles fall back to "none" and the word to null.
        val seatRole = newSeatPlayStatus?.role ?: "none"
        val gameDisplayRole = newSeatPlayStatus?.displayRole ?: "none"
        val word = newSeatPlayStatus?.word

        if (mSelfStatusRecord.update(selfSeatNo, seatRole, gameDisplayRole, word)) {
            mSelfStatusRecord.preChangedReason = reason
            for (s in mSelfStatusSubscribers) {
                s.onSelfRoleOrWordChanged(
                    reason,
                    preRole,
                    preGameDisplayRole,
                    preWord,
                    mSelfStatusRecord.reallyRole,
                    mSelfStatusRecord.gameDisplayRole,
                    newSeatPlayStatus,
                    mSelfStatusRecord.word
                )
            }
            // Only seat changes from the member list replay the current stage to step subscribers,
            // since game messages already send their own stage callbacks.
            if (reason == 1) {
                mSelfStatusChangedSubscribeCallback?.let { callback ->
                    for (s in mGameStepSubscribers) {
                        callback.callbackBySubscribe(s)
                    }
                }
            }
        }

        // Entities are compared by equality. On a move from seat 2 to seat 4, seat 2 loses the
        // self flag and seat 4 gains it; leaving the seats clears the old one only.
        if (oldSeatPlayStatus != newSeatPlayStatus) {
            oldSeatPlayStatus?.updateIsSelf(false)
            newSeatPlayStatus?.updateIsSelf(true)
        }
    }

    fun eventEnterRoom() {
        // Maps the stored entry source to the branch log source. Null, empty or unknown values
        // give "other", and several invite and want sources share "wantPlay".
        val source = if (TextUtils.isEmpty(enterRoomSource)) {
            "other"
        } else {
            when (enterRoomSource) {
                "homeRecommend" -> "homeRecommend"
                "roomWant" -> "wantPlay"
                "inviteCreate" -> "wantPlay"
                "chatroomWant" -> "wantPlay"
                "drawguessRecommend" -> "huacaiRecommend"
                "inviteJoin" -> "wantPlay"
                "quickJoin" -> "quickStart"
                "privateChatInvite" -> "chatInvite"
                else -> "other"
            }
        }
        eventEnterRoom(source)
    }

    /**
     * Maps steps to room status for logging: 2 and 3 give 1, 4 gives 2, 6 gives 3, 7 gives 4, and
     * steps 1 and 5 give 0.
     */
    private fun getRoomStatus() = when (mGameStatusRecord.gameStep) {
        2,
        3 -> 1

        4 -> 2
        6 -> 3
        7 -> 4
        else -> 0
    }

    private fun getRoomClass() = if (isAutoStartGame) 1 else 0

    /**
     * Built once from the user id, the current time in milliseconds and a digit from 1 to 9, since
     * a random 0 becomes 1. It is reused until eventEnterRoom clears it.
     */
    private fun getRootId(userId: Int): String {
        if (branchRootId.isNullOrEmpty()) {
            val random = Random().nextInt(10).let {
                if (it == 0) 1 else it
            }
            branchRootId = "" + userId + "_" + System.currentTimeMillis() + "_" + random
        }
        return branchRootId!!
    }

    /**
     * The cn title of the current subject, or null when no subject is set.
     */
    private fun getTheme() = getSubject()?.title?.cn

    /**
     * Builds the end-of-game JSON for the branch log: a bestPartner array with every round where
     * the user was on either side of a tacit pair, plus the user's score and rank.
     */
    private fun getResultInfo(userId: Int, arg: GuessDrawFinishedMessage): String {
        val obj = JSONObject()
        // When tacitUsers is null, the bestPartner key is left out. A list without a matching pair
        // still writes an empty array.
        arg.tacitUsers?.let { users ->
            val bestPartner = JSONArray()
            users.forEach { tacit ->
                if (tacit != null) {
                    val painterUserId = tacit.left?.userId
                    val partnerUserId = tacit.right?.userId
                    if ((painterUserId != null && userId == painterUserId) || (partnerUserId != null && userId == partnerUserId)) {
                        val mutationObj = JSONObject()
                        mutationObj.put("roundNumber", tacit.round)
                        mutationObj.put("painter", painterUserId ?: "")
                        mutationObj.put("partner", partnerUserId ?: "")
                        bestPartner.put(mutationObj)
                    }
                }
            }
            obj.put("bestPartner", bestPartner)
        }
        var myScore: GuessDrawFinishedUserEntity? = null
        var index = 0
        arg.user?.let {
            // Rank is the 1-based position in the finished user list. A user at index 2 gets rank
            // 3, and a user not in the list gets neither score nor rank.
            for (i in it.indices) {
                val user = it[i]
                if (user?.user?.userId == userId) {
                    index = i + 1
                    myScore = user
                    break
                }
            }
        }
        myScore?.let {
            obj.put("score", it.score)
            obj.put("rank", index)
        }
        return obj.toString()
    }

    /**
     * The elvis operator binds tighter than &&, so a missing inner subscriber makes the whole
     * check false. Round 3 of 3 in step 7 gives false, while round 2 of 3 in step 7 passes this
     * part.
     */
    private fun shouldInviteShowTips(): Boolean {
        // 未上麦、不在惩罚期、不在结算阶段且不在最后一局的回顾阶段时才提示
        return mSelfStatusRecord.seatNo == NO_SEAT_NO && punishmentEndTime - provideCurrentServerTimeMs() <= 0
            && mGameStatusRecord.gameStep != 6
            && (mGameStatusRecord.roundNumber != mGameStatusRecord.totalRoundCount || mGameStatusRecord.gameStep != 7)
            && mInnerSubscriber?.provideMemberAnyIdleNoLockSeat() ?: false
    }

    /**
     * Returns false for every identity.
     */
    override fun isVoiceRecognitionIdentity(identity: Int): Boolean {
        return false
    }

    override fun checkRecognitionResult(voiceRecognitionLanguage: Int, content: String?) {

    }

    /**
     * Returns null for every chat message, so this module never adds a runnable for member chat.
     */
    override fun filterMemberChatMessage(mResources: Resources, isSenderInSeat: Boolean, message: MemberChatMessage): Runnable? {
        return null
    }

    /**
     * Clears the root id first, so this event and every later one until the next enter-room event
     * share a newly built id.
     */
    fun eventEnterRoom(@BranchConfig.ChatEnterRoomSourceDef source: String) {
        branchRootId = null
        guessDrawBranchLogSubscriber?.eventEnterRoom(getRoomClass(), source, getRoomStatus(), mGameStatusRecord.roundNumber, getTheme(), getRootId(userId))
    }

    fun eventSeatOn() {
        guessDrawBranchLogSubscriber?.eventSeatOn(getRoomClass(), getRoomStatus(), mGameStatusRecord.playId, mGameStatusRecord.roundNumber, getRootId(userId), getTheme())
    }

    fun eventSeatOff(@BranchConfig.ChatRoomSeatOffReasonDef offReason: Int) {
        guessDrawBranchLogSubscriber?.eventSeatOff(getRoomClass(), getRoomStatus(), mGameStatusRecord.playId, mGameStatusRecord.roundNumber, getRootId(userId), getTheme(), offReason, 0)
    }

    fun eventPreparation() {
        guessDrawBranchLogSubscriber?.eventPreparation(getRoomClass(), getRoomStatus(), mGameStatusRecord.playId, mGameStatusRecord.roundNumber, getRootId(userId))
    }

    private fun eventPlayStart() {
        guessDrawBranchLogSubscriber?.eventPlayStart(getRoomClass(), getRoomStatus(), mGameStatusRecord.playId, mGameStatusRecord.roundNumber, getRootId(userId))
    }

    private fun eventPlayEnd(@BranchConfig.GuessDrawRoomGameEndStatusDef endReason: Int, arg: GuessDrawFinishedMessage) {
        guessDrawBranchLogSubscriber?.eventPlayEnd(getRoomClass(), getRoomStatus(), mGameStatusRecord.playId, mGameStatusRecord.roundNumber, getRootId(userId), endReason, getResultInfo(userId, arg))
    }

    fun eventRoomQuit(@BranchConfig.ChatRoomQuitStatusDef quitReason: Int) {
        guessDrawBranchLogSubscriber?.eventRoomQuit(getRoomClass(), getRoomStatus(), mGameStatusRecord.playId, mGameStatusRecord.roundNumber, getRootId(userId), getTheme(), quitReason)
    }

    fun providePlayGameRoundId(): Int {
        return mGameStatusRecord.roundNumber
    }

    /**
     * Reports unsubscribed once the subscriber is no longer in mSubscribers. Unsubscribing removes
     * it from that queue. The four classes below do the same for their own queues.
     */
    private class GuessDrawSubscriptionImpl(module: GuessDrawGameModule, subscriber: GuessWordDrawModuleSubscriber) :
        SubscriptionImpl<GuessDrawGameModule, GuessWordDrawModuleSubscriber>(module, subscriber) {

        override fun isUnsubscribed(observer: GuessDrawGameModule, subscriber: GuessWordDrawModuleSubscriber): Boolean {
            return !observer.mSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: GuessDrawGameModule, subscriber: GuessWordDrawModuleSubscriber) {
            observer.mSubscribers.remove(subscriber)
        }
    }

    private class GuessDrawGameStepSubscriptionImpl(module: GuessDrawGameModule, subscriber: GuessDrawGameStepSubscriber) :
        SubscriptionImpl<GuessDrawGameModule, GuessDrawGameStepSubscriber>(module, subscriber) {

        override fun isUnsubscribed(observer: GuessDrawGameModule, subscriber: GuessDrawGameStepSubscriber): Boolean {
            return !observer.mGameStepSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: GuessDrawGameModule, subscriber: GuessDrawGameStepSubscriber) {
            observer.mGameStepSubscribers.remove(subscriber)
        }
    }

    private class GuessDrawSeatPlayStatusSubscriptionImpl(module: GuessDrawGameModule, subscriber: GuessDrawSeatPlayStatusSubscriber) :
        SubscriptionImpl<GuessDrawGameModule, GuessDrawSeatPlayStatusSubscriber>(module, subscriber) {

        override fun isUnsubscribed(observer: GuessDrawGameModule, subscriber: GuessDrawSeatPlayStatusSubscriber): Boolean {
            return !observer.mSeatPlayStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: GuessDrawGameModule, subscriber: GuessDrawSeatPlayStatusSubscriber) {
            observer.mSeatPlayStatusSubscribers.remove(subscriber)
        }
    }

    private class GuessDrawSelfStatusSubscriptionImpl(module: GuessDrawGameModule, subscriber: GuessDrawSelfStatusSubscriber) :
        SubscriptionImpl<GuessDrawGameModule, GuessDrawSelfStatusSubscriber>(module, subscriber) {

        override fun isUnsubscribed(observer: GuessDrawGameModule, subscriber: GuessDrawSelfStatusSubscriber): Boolean {
            return !observer.mSelfStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: GuessDrawGameModule, subscriber: GuessDrawSelfStatusSubscriber) {
            observer.mSelfStatusSubscribers.remove(subscriber)
        }
    }

    private class GuessDrawPointsTipsSubscriptionImpl(module: GuessDrawGameModule, subscriber: GuessDrawPointsTipsStatusSubscriber) :
        SubscriptionImpl<GuessDrawGameModule, GuessDrawPointsTipsStatusSubscriber>(module, subscriber) {

        override fun isUnsubscribed(observer: GuessDrawGameModule, subscriber: GuessDrawPointsTipsStatusSubscriber): Boolean {
            return !observer.mPointsTipsStatusSubscribers.contains(subscriber)
        }

        override fun unsubscribe(observer: GuessDrawGameModule, subscriber: GuessDrawPointsTipsStatusSubscriber) {
            observer.mPointsTipsStatusSubscribers.remove(subscriber)
        }
    }

    /**
     * Adds nothing to Handler. init binds timesSenderTips to it, which the replay handler uses for
     * the public vocabulary tip.
     */
    class GuessDrawTimerTips(looper: Looper, val module: GuessDrawGameModule) : Handler(looper)

    /**
     * Handles the countdown and sync messages that the module gives to timesSender, calling back
     * into the module on the looper given to init.
     */
    class GuessDrawTimer(looper: Looper, val module: GuessDrawGameModule) : Handler(looper) {
        companion object {
            /**
             * Message codes. The what value of each message picks its branch in handleMessage, and
             * the countdown branches cast msg.obj to the message type their handler passed along.
             */
            const val COUNTDOWN_PREPARE = 7
            const val DRAW_DOWN = 3
            const val REPLAY_DOWN = 4
            const val SPEECH_STAGE_CHOOSE_THEME = 1
            const val SYNCHRONIZATION_PROCESS = 5
            const val VOTE_COUNT_DOWN = 2
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SPEECH_STAGE_CHOOSE_THEME -> {
                    val arg = msg.obj as GuessDrawTurnStartMessage
                    // Ticks only while the same play is in step 3. A message left from an earlier
                    // stage or play does nothing.
                    if (module.mGameStatusRecord.playId == arg.playId && module.mGameStatusRecord.gameStep == 3) {
                        val selectSubjectCountdown = arg.finishSelectSubject - module.provideCurrentServerTimeMs()
                        if (selectSubjectCountdown > 0) {
                            // Passes the next interval, at most 300 and never more than the time
                            // left, with 450 left that gives 300, with 120 left it gives 120.
                            module.timesSender.sd(SPEECH_STAGE_CHOOSE_THEME, arg, selectSubjectCountdown.coerceAtMost(300L))
                            module.showSpeechStageChooseTheme(arg.seatNoOfPainter, selectSubjectCountdown)
                        } else {
                            module.showSpeechStageChooseTheme(arg.seatNoOfPainter, 0L)
                        }
                    }
                }
                VOTE_COUNT_DOWN -> {
                    val arg = msg.obj as GuessDrawVoteStatusChangedMessage
                    if (module.mGameStatusRecord.playId == arg.playId && module.mGameStatusRecord.gameStep == 5) {
                        val voteCountdown = arg.finishVoteSubmit - module.provideCurrentServerTimeMs()
                        // Vote length from the tip end to submission end, sent as the maximum with
                        // each tick.
                        val voteDuring = arg.finishVoteSubmit - arg.finishDisplayVoteTip
                        if (voteCountdown > 0) {
                            // Passes 33 as the next interval, or the time left when that is less.
                            module.timesSender.sd(VOTE_COUNT_DOWN, arg, 33L.coerceAtMost(voteCountdown))
                            module.callbackVoteStepTimeCountdown(voteDuring, voteCountdown)
                        } else {
                            module.callbackVoteStepTimeCountdown(voteDuring, 0L)
                        }
                    }
                }
                DRAW_DOWN -> {
                    val arg = msg.obj as GuessDrawStatusChangedMessage
                    if (module.mGameStatusRecord.playId == arg.playId && module.mGameStatusRecord.gameStep == 4) {
                        val drawCountdown = arg.finishDraw - module.provideCurrentServerTimeMs()
                        if (drawCountdown > 0) {
                            // 如果大于10秒钟，则执行每300ms运行一次，否则按33ms一次更新计算时间差
                            val delayRefresh = if (drawCountdown > 10000L) 300L else 33L
                            module.timesSender.sd(DRAW_DOWN, arg, delayRefresh.coerceAtMost(drawCountdown))
                            module.callbackDrawStepTimeCountdown(drawCountdown)
                        } else {
                            // At 0 the countdown is sent once more as 0, followed by the
                            // finish-draw callback, and no further interval is passed.
                            module.callbackDrawStepTimeCountdown(0L)
                            module.callbackFinishDraw()
                        }
                    }
                }
                REPLAY_DOWN -> {
                    val arg = msg.obj as GuessDrawReplayStatusChangedMessage
                    if (module.mGameStatusRecord.playId == arg.playId && module.mGameStatusRecord.gameStep == 7) {
                        val replayCountdown = arg.replay - module.provideCurrentServerTimeMs()
                        if (replayCountdown > 0) {
                            // Passes 300 as the next interval, or the time left when that is less,
                            // while step 7 of the same play lasts.
                            module.timesSender.sd(REPLAY_DOWN, arg, 300L.coerceAtMost(replayCountdown))
                            module.callbackReplayStepTimeCountdown(replayCountdown)
                        } else {
                            module.callbackReplayStepTimeCountdown(0L)
                        }
                    }
                }
                // Reaches step subscribers whenever this message is handled, with no check on
                // playId or step.
                SYNCHRONIZATION_PROCESS -> module.callbackGameStepMismatched()
                COUNTDOWN_PREPARE -> {
                    // A message object equal to Long 0 skips the refresh. Any other object calls
                    // refreshAutoStartTimeCountDown again.
                    if (msg.obj != 0L) {
                        module.refreshAutoStartTimeCountDown()
                    }
                }
            }
        }
    }
}
