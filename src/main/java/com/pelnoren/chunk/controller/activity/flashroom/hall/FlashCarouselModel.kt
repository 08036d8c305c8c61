/*
 * Connects the flash carousel room's background modules to the UI layer. It starts the room
 * manager on the looper that the application hands back, subscribes to the room and message
 * modules, and turns their callbacks into numbered messages that InnerHandler delivers on the main
 * looper to four subscriber slots: initial, chat, audio and room. When a round changes, it works
 * out from server time the gaps for the beat update, the apply window, the match start and the
 * match check. Match outcomes from IM are stored under matchResultLock until the timed check takes
 * them. Values that travel together ride in pooled object arrays, which are returned to the pool
 * after dispatch.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.exifinterface.media.ExifInterface
import com.pelnoren.chunk.app.base.AbsFrameworkApplication
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyApplyMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyChangeMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchFailMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyMatchSuccessMessage
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriberImpl
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselContract.IModel
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselRoomDataTransform.DataTransformHolder
import com.pelnoren.chunk.controller.activity.flashroom.hall.console.FlashCarouselRoomConsole
import com.pelnoren.chunk.controller.activity.flashroom.hall.subscriber.FlashCarouselRoomModuleSubscriber
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * Each subscriber field holds one subscriber at a time. Subscribing again replaces the previous
 * one. The returned Subscription reports itself unsubscribed as soon as the slot holds a different
 * object.
 */
class FlashCarouselModel : FlashCarouselContract.IModel {
    /** 进入房间的初始数据容器. */
    private var mInitialDataHolder: DataTransformHolder? = null

    /** 主线程的 Handler. */
    private var mHandler: InnerHandler? = null

    /** 自定义线程的 Handler. */
    private var mTaskHandler: TaskHandler? = null

    /** 房间主控制器. */
    private var roomConsole: FlashCarouselRoomConsole? = null

    /** 初始化订阅者. */
    private var mInitialSubscriber: IModel.InitialSubscriber? = null

    /** 聊天消息订阅者. */
    private var mChatMessageSubscriber: IModel.ChatMessageSubscriber? = null

    /** 音频流相关订阅者. */
    private var mAudioSubscriber: IModel.AudioSubscriber? = null

    /** 房间和场次对应的订阅者. */
    private var mRoomSubscriber: IModel.RoomSubscriber? = null

    /** 房间主操作的订阅.*/
    private var mRoomSubscription: Subscription? = null

    /** 房间内消息的订阅. */
    private var mMessageSubscription: Subscription? = null

    /** 主控制器的初始化标识. */
    private var initialTag: Long = 0

    /** 等待中的下一轮 ID. */
    private var waitingNextRoundId: String? = null
    /**
     * Holds the latest match success or failure that named the current user. messageSubscriber
     * writes it under matchResultLock, and the match check in processRound takes it and resets it
     * to null, so each outcome is consumed only once.
     */
    private var selfMatchedResult: SelfMatchedResult? = null
    /**
     * Guards selfMatchedResult. IM callbacks write it and the match runnable reads and clears it,
     * and these may run on different threads.
     */
    private val matchResultLock: ReentrantLock by lazy { ReentrantLock() }

    /** 延时触发房间的状态主动轮询同步 Runnable. */
    private val mWaitingNextRoundSyncRunnable = Runnable { this.mRoomSubscriber?.onReceivedSyncRoundStatus() }

    /**
     * Holds the apply users waiting to be shown one at a time, never the logged-in user.
     * processRound and onReceiveApplyMessage fill it, and pollApplyUser drains it from the main
     * looper, so every access goes through synchronized(showApplyUsers). An entry can be null when
     * an apply message carries no user.
     */
    private val showApplyUsers = LinkedList<BaseUserEntity?>()

    /**
     * Keeps the unsent group chat draft across view changes. Only saveGroupChatText and
     * provideSavedGroupChatText touch it.
     */
    private var mSavedGroupChatText: CharSequence? = null
    /**
     * Keeps the @-mentions that go with the saved draft. It is created lazily by
     * provideSavedGroupChatAt.
     */
    private var atUser: MutableList<AtUserEntity>? = null

    /**
     * Bound to the main-thread InnerHandler in initRoom, so messages handed to it before initRoom
     * have no handler behind them.
     */
    private val mMessageSender = MessageSender()
    /**
     * Bound to TaskHandler in innerInit. processRound and the round sync runnable go through it,
     * so they run on the worker looper and not on the main thread.
     */
    private val mTaskSender = MessageSender()
    /**
     * Supplies the reusable Any? arrays used by provideOA. Each one goes back through recycle
     * after InnerHandler has read it.
     */
    private val mObjectArrayPool = ObjectArrayRecycleMapPool()

    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()
    /**
     * Holds eight unread counters, indexed in the listener's parameter order: new chat version,
     * friend, stranger, comment, like, chorus, mood gift and chat visitor. The
     * MSG_PRIVATE_CHAT_REMIND_COUNT handler reads this field directly, so a message without a
     * payload still delivers the latest stored values.
     */
    private val mPrivateChatRemindCounts = LongArray(8)
    /**
     * Records each remind update into mPrivateChatRemindCounts before notifying. Every slot is a
     * Long, so the Int-typed counts are widened with toLong.
     */
    private val mPrivateChatRemindListener = IMManagerPartyExtChat.IRemindChatMessageCountListener { newChatVersion,
                                                                               friendTotalUnReadCountOfRemind,
                                                                               strangerTotalUnReadCountOfRemind,
                                                                               commentCount,
                                                                               likeCount,
                                                                               chorusCount,
                                                                               moodGiftUnreadCount,
                                                                               chatVisitorRemind ->
        mPrivateChatRemindCounts[0] = newChatVersion
        mPrivateChatRemindCounts[1] = friendTotalUnReadCountOfRemind.toLong()
        mPrivateChatRemindCounts[2] = strangerTotalUnReadCountOfRemind
        mPrivateChatRemindCounts[3] = commentCount.toLong()
        mPrivateChatRemindCounts[4] = likeCount.toLong()
        mPrivateChatRemindCounts[5] = chorusCount.toLong()
        mPrivateChatRemindCounts[6] = moodGiftUnreadCount
        mPrivateChatRemindCounts[7] = chatVisitorRemind.toLong()

        // The shared array is passed, not a copy. A second update that arrives before the handler
        // runs overwrites the slots, and the subscriber then sees only the newest values.
        mMessageSender.s(InnerHandler.MSG_PRIVATE_CHAT_REMIND_COUNT, mPrivateChatRemindCounts)
    }

    /**
     * Relays room-module callbacks into InnerHandler messages. It is subscribed in
     * processAfterCallbackInitialSucceed and unsubscribed in release.
     */
    private val roomModuleSubscriber = object : FlashCarouselRoomModuleSubscriber {
        override fun onJoinGroupSucceed() = mMessageSender.s(InnerHandler.MSG_CONNECT_IM_GROUP_SUCCEED)

        override fun onJoinGroupFailed() = mMessageSender.s(InnerHandler.MSG_CONNECT_IM_GROUP_FAILED)

        // Reconnecting is reported first. MSG_IM_GROUP_DISCONNECTED is then passed to r and passed
        // again to sd with 10 * 1000L. onGroupReconnected passes the same code to r before sending
        // MSG_IM_GROUP_RECONNECTED.
        override fun onGroupDisconnected() {
            mMessageSender.s(InnerHandler.MSG_IM_GROUP_RECONNECTING)
            mMessageSender.r(InnerHandler.MSG_IM_GROUP_DISCONNECTED)
            mMessageSender.sd(InnerHandler.MSG_IM_GROUP_DISCONNECTED, 10 * 1000L)
        }

        override fun onGroupReconnected() {
            mMessageSender.r(InnerHandler.MSG_IM_GROUP_DISCONNECTED)
            mMessageSender.s(InnerHandler.MSG_IM_GROUP_RECONNECTED)
        }

        override fun onGroupRecycled() = mMessageSender.s(InnerHandler.MSG_IM_GROUP_RECYCLED)

        // The member count travels in arg1, as onReceiveMemberChange does in messageSubscriber.
        override fun onReceivedMemberCountChanged(memberNum: Int) = mMessageSender.s(InnerHandler.MSG_IM_MEMBER_COUNT_CHANGED, 0, memberNum, 0)

        // Prepares the next round. It does nothing when next is null, when next is already the
        // console's round, or when next is already the round being waited for, so duplicate change
        // events are dropped. Example: now=10_000 and next.roundStartTime=15_000 give
        // startTimeGap=5000. If the current round differs from the console's round,
        // immediateNotifyCurrent is true: the current round is processed at once with enterRoom,
        // and next is posted with enterRoom false, so enterRoom is reported only once.
        override fun onReceiveFlashDuetRoundChanged(enterRoom: Boolean, currentRoundEntity: FlashCarouselRoundEntity?, nextRoundEntity: FlashCarouselRoundEntity?) {
            val now = FlashDuetRoomConfig.serverTimeMillis
            if (nextRoundEntity == null) return
            val isConsoleInit = roomConsole?.room()?.provideRoundId() == nextRoundEntity.roundId
            if (isConsoleInit || (waitingNextRoundId != null && waitingNextRoundId == nextRoundEntity.roundId)) return

            // A round that has already started gives a negative difference, which is clamped to 0,
            // so processRound is posted with no wait.
            val startTimeGap = 0L.coerceAtLeast(nextRoundEntity.roundStartTime - now)
            // The current round is pushed at once only if next is more than 1000 ms away and the
            // console is not already on the current round.
            val immediateNotifyCurrent = (startTimeGap > 1000 ) && currentRoundEntity != null && roomConsole?.room()?.provideRoundId() != currentRoundEntity.roundId

            // Example: roundEndTime=40_000 with now=10_000 gives endTimeGap=30_000, so the sync
            // runnable is posted with 33_000.
            val endTimeGap = 0L.coerceAtLeast(nextRoundEntity.roundEndTime - now)
            // Set before posting, so a repeated change event for the same next round returns early
            // above.
            waitingNextRoundId = nextRoundEntity.roundId
            mTaskSender.p({ processRound(nextRoundEntity, enterRoom && !immediateNotifyCurrent) }, startTimeGap)
            // Any earlier sync runnable is cancelled first, so only one status sync stays pending,
            // 3000 ms after the latest known round end.
            mTaskSender.c(mWaitingNextRoundSyncRunnable)
            mTaskSender.p(mWaitingNextRoundSyncRunnable, endTimeGap + 3000)

            // 立即通知当前轮次数据更新
            if (immediateNotifyCurrent) currentRoundEntity?.let { processRound(it, enterRoom) }
        }

        // Runs the whole timeline of one round. It first updates the console's round record, so
        // provideRoundId and the apply checks below refer to realRound. It then pushes the beat,
        // opens the apply window, resets the apply queue, posts match start, and posts the match
        // check.
        private fun processRound(realRound: FlashCarouselRoundEntity, enterRoom: Boolean) {
            val now = FlashDuetRoomConfig.serverTimeMillis
            this@FlashCarouselModel.roomConsole?.room()?.updateRoundRecord(realRound)

            // Filled only when the round has a beat. The match-start payload captures them later,
            // so without a beat it shows null names.
            var beatName: String? = null
            var singerName: String? = null

            // 更新 曲库的展示
            realRound.beat?.let {
                // The lyric is split into lines and trailing empty lines are dropped. An empty
                // result, or any exception from parsing, leaves parsedLyric null, and the beat is
                // still pushed.
                val lrcLines = it.lyric?.split("\n".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                val parsedLyric = lrcLines?.takeIf { it.isNotEmpty() }?.let {
                    try { return@let NewLyricParse.getInstance().parseStaticLyric(*it) }
                    catch (e: Exception) { null }
                }
                // The slot order (beat name, singer name, lyric, enterRoom) must match the casts
                // in the MSG_IM_FLASH_DUET_BEAT_CHANGE branch of InnerHandler.
                provideOA(4).apply {
                    beatName = LangManager.instance().convertString(it.beatName)
                    singerName = LangManager.instance().convertString(it.buildSingerName())
                    this[0] = beatName
                    this[1] = singerName
                    this[2] = parsedLyric
                    this[3] = enterRoom
                }.also { mMessageSender.s(InnerHandler.MSG_IM_FLASH_DUET_BEAT_CHANGE, it) }
            }

            // 更新申请人数
            roomConsole?.room()?.changeReceiveApplyUser(false)
            // The window is posted only when applying is allowed and at least 3000 ms remain
            // before applyEndTime. Example: applyStart=20_000, applyEnd=30_000, now=18_000. Then
            // 18_000 <= 27_000 holds and the block is posted with 2000. At now=28_000 the window
            // is skipped.
            if (roomConsole?.room()?.isAbleApply() == true) {
                val timeTillApplyStart = realRound.applyStartTime - now
                if (now <= realRound.applyEndTime - 3000) {
                    mMessageSender.p({
                        // This two-slot array [applyStartTime, applyEndTime] is handed on to the
                        // MSG_APPLY_PROGRESS loop, which recycles it once the end has passed.
                        provideOA(2).apply {
                            this[0] = realRound.applyStartTime
                            this[1] = realRound.applyEndTime

                            val current = FlashDuetRoomConfig.serverTimeMillis
                            // Both values are recomputed when the block runs. Example:
                            // current=20_050 gives progress=50, duration=10_000 and
                            // timeTillEnd=9_950, so progress starts at 0 or more even if the block
                            // runs early or late.
                            val progress = 0.coerceAtLeast((current - realRound.applyStartTime).toInt())
                            val duration = abs(realRound.applyEndTime.minus(realRound.applyStartTime)).toInt()
                            // Progress and duration travel in arg1 and arg2, which the
                            // MSG_APPLY_START handler reads as milliseconds.
                            mMessageSender.s(InnerHandler.MSG_APPLY_START, this, progress, duration)
                            val timeTillEnd = 0.coerceAtLeast((realRound.applyEndTime - current).toInt())
                            mMessageSender.sd(InnerHandler.MSG_APPLY_END, timeTillEnd.toLong())
                        }
                    }, 0.coerceAtLeast(timeTillApplyStart.toInt()).toLong())
                }
            }

            // The queue is replaced with this round's applicant snapshot. Later IM apply messages
            // append to it until match start stops the intake.
            synchronized(showApplyUsers) {
                showApplyUsers.clear()
                realRound.applyUsers?.let { showApplyUsers.addAll(it) }
            }
            // arg1=1 starts the handler's poll loop, which delivers one queued user per pass.
            // arg1=0, sent at match start, ends it.
            mMessageSender.s(InnerHandler.MSG_QUERY_APPLY_USER, null, 1, 0)
            mMessageSender.s(InnerHandler.MSG_APPLY_COUNT_CHANGED, null, realRound.applyNum, 0)

            // A negative gap (match already started) is clamped to 0 for the match-start post but
            // not in timeToWaitForMatch below.
            val timeTillMatchStart = realRound.matchStartTime - now
            mMessageSender.p({
                // Stops the apply-user loop. The handler also sets changeReceiveApplyUser(true)
                // and clears the queue, so late apply messages are ignored.
                mMessageSender.s(InnerHandler.MSG_QUERY_APPLY_USER, null, 0, 0)

                val applyCount = roomConsole?.room()?.getApplyCount() ?: 0
                // With one applicant or none there is nobody to pair, so only the not-matched hint
                // is raised and no match-start payload is built.
                if (applyCount <= 1) mMessageSender.s(InnerHandler.MSG_NOT_MATCH_HINT)
                else {
                    val avatars = this@FlashCarouselModel.roomConsole?.room()?.getApplyUser()?.let {
                        // With more than five applicants, five portraits other than the logged-in
                        // user's are drawn at random without replacement. Example: seven
                        // applicants including self leave six candidates, five are drawn and one
                        // stays. If candidates run out, the slot repeats picked[0]. With five or
                        // fewer, every other applicant's portrait is kept in list order.
                        if (it.size > 5) {
                            val filtered: LinkedList<String?> = LinkedList()
                            it.forEach {
                                if (!BaseUserConfig.ins().isLogin(it.userId)) filtered.add(it.portrait)
                            }
                            val random = Random()
                            val picked = arrayOfNulls<String>(5)
                            for (i in 0 until 5) {
                                picked[i] = if (filtered.size > 0) filtered.removeAt(random.nextInt(filtered.size))
                                else picked[0]
                            }
                            picked
                        } else {
                            it.filter { !BaseUserConfig.ins().isLogin(it.userId) }.map { it.portrait }.toTypedArray()
                        }
                    }
                    // Read here and stored at index 4. The MSG_MATCH_START branch casts that slot
                    // to Boolean.
                    val findPairSuccess = this@FlashCarouselModel.roomConsole?.room()?.isUserApplied()
                    // The slot order (avatars, beat, singer, count, applied flag) must match the
                    // casts in the MSG_MATCH_START branch.
                    provideOA(5).apply {
                        this[0] = avatars
                        this[1] = beatName
                        this[2] = singerName
                        this[3] = applyCount
                        this[4] = findPairSuccess
                    }.also { mMessageSender.s(InnerHandler.MSG_MATCH_START, it) }
                }
            }, 0L.coerceAtLeast(timeTillMatchStart))

            // Lets the match runnable post itself again, since a lambda cannot name itself. It is
            // set through also right after construction.
            var waitRunnable: Runnable? = null
            // Takes the stored result and clears it in one locked step. A result whose round is
            // not the console's round is discarded. Success reports the partner and then JOIN_DUET
            // with the room id. Failure reports the failure and then BACK_HALL. With no usable
            // result, the check is posted again for the remaining time until matchEndTime. After
            // that time a missing result counts as a failure.
            val matchRunnable = Runnable {
                val matchedResult = matchResultLock.withLock {
                    selfMatchedResult.also { selfMatchedResult = null }
                }
                if (matchedResult != null
                        && matchedResult.roundId == this@FlashCarouselModel.roomConsole?.room()?.provideRoundId()) {
                    if (matchedResult.isSucceed) {
                        mMessageSender.s(InnerHandler.MSG_IM_FLASH_DUET_MATCH_SUCCESS, matchedResult.another)
                        mMessageSender.sd(InnerHandler.MSG_IM_FLASH_DUET_JOIN_DUET, matchedResult.roomId, 0, 0, 1000)
                    } else {
                        mMessageSender.s(InnerHandler.MSG_IM_FLASH_DUET_MATCH_FAIL)
                        mMessageSender.sd(InnerHandler.MSG_IM_FLASH_DUET_BACK_HALL, 1000)
                    }
                } else {
                    val gapToEnd = realRound.matchEndTime - FlashDuetRoomConfig.serverTimeMillis
                    if (gapToEnd > 0) mMessageSender.p({ waitRunnable?.run() }, gapToEnd)
                    else {
                        mMessageSender.s(InnerHandler.MSG_IM_FLASH_DUET_MATCH_FAIL)
                        mMessageSender.sd(InnerHandler.MSG_IM_FLASH_DUET_BACK_HALL, 1000)
                    }
                }
            }.also { waitRunnable = it }

            // The first check is posted 2000 ms after match start, or at match end if that comes
            // sooner. Example: now=20_000, matchStart=50_000, matchEnd=60_000 gives min(32_000,
            // 40_000)=32_000.
            val timeToWaitForMatch = minOf(timeTillMatchStart + 2000, realRound.matchEndTime - now)
            mMessageSender.p(matchRunnable, timeToWaitForMatch)
        }

        override fun onReceivedApplyChanged(applyCount: Int) = mMessageSender.s(InnerHandler.MSG_IM_FLASH_APPLY_COUNT_CHANGE, null, applyCount, 0)

        override fun onReceivedVipLevelNot(errMsg: String?) = mMessageSender.s(InnerHandler.MSG_IS_VIP_LEVEL_NOT, errMsg)

        override fun onAudioStreamReconnected() = mMessageSender.s(InnerHandler.MSG_AUDIO_STREAM_CONNECTED)

        override fun onAudioStreamDisconnected() = mMessageSender.s(InnerHandler.MSG_AUDIO_STREAM_DISCONNECT_TIMEOUT)
    }

    /**
     * Relays IM room messages. It is subscribed on the console's message module after init and
     * unsubscribed in release.
     */
    private val messageSubscriber = object : FlashRoomMessageModuleSubscriberImpl() {
        override fun onGroupChatMessage(message: AbsRoomChatMessage<*>?) = mMessageSender.s(InnerHandler.MSG_GROUP_CHAT, message)

        override fun onReceiveMemberChange(memberNum: Int) = mMessageSender.s(InnerHandler.MSG_IM_MEMBER_COUNT_CHANGED, 0, memberNum, 0)

        override fun onReceiveFlashDuetChanged(message: FlashRoomLobbyChangeMessage?) {
            // Round-change messages are not processed here. They are handed to the current
            // manager's config module.
            FlashCarouselRoomManager.currentNullableInstance()?.getConfigModule()?.processRoomRoundChangedMessage(message)
        }

        // Dropped once apply intake has stopped or when the message belongs to another round. The
        // logged-in user is not queued for display, but the message is still forwarded to the
        // config module.
        override fun onReceiveApplyMessage(message: FlashRoomLobbyApplyMessage?) {
            if (roomConsole?.room()?.isStopReceiveApplyUser() == true) return
            if (message?.roundId != roomConsole?.room()?.provideRoundId()) return
            if (!BaseUserConfig.ins().isLogin(message?.user?.userId ?: 0)) {
                synchronized(showApplyUsers) { showApplyUsers.offer(message?.user) }
            }
            FlashCarouselRoomManager.currentNullableInstance()?.getConfigModule()?.processRoomRoundApplyMessage(message)
        }

        // Applies only to the console's current round. The first stored result wins:
        // selfMatchedResult is checked before and again inside the lock, so a second message
        // cannot overwrite it. Of the pairs, only the one holding exactly two non-null users, one
        // of them the logged-in user, is used, and the other user is stored as the partner.
        override fun onReceiveMatchSuccess(message: FlashRoomLobbyMatchSuccessMessage?) {
            if (message?.roundId != roomConsole?.room()?.provideRoundId()) return
            if (selfMatchedResult != null) return

            matchResultLock.withLock {
                if (selfMatchedResult != null) return@withLock
                val myselfId = BaseUserConfig.ins().userIdInt
                if (message == null) return@withLock
                message.user?.find {
                    val users = it?.users
                    users != null && users.size == 2 && users[0] != null && users[1] != null
                            && (users[0]!!.userId == myselfId || users[1]!!.userId == myselfId)
                }?.let {
                    val one = it.users!![0]!!
                    val two = it.users!![1]!!
                    when {
                        one.userId == myselfId ->  selfMatchedResult = SelfMatchedResult(it.roomId, message.roundId, true, two)
                        two.userId == myselfId -> selfMatchedResult = SelfMatchedResult(it.roomId, message.roundId, true, one)
                    }
                }
            }
        }

        // Records a failure only if the logged-in user's id is in fails. The roomId comes from the
        // message itself. The same first-wins double check as for success applies.
        override fun onReceiveMatchFailed(message: FlashRoomLobbyMatchFailMessage?) {
            if (message?.roundId != roomConsole?.room()?.provideRoundId()) return
            if (selfMatchedResult != null) return

            matchResultLock.withLock {
                if (selfMatchedResult != null) return@withLock
                if (message == null) return@withLock
                val myselfId = BaseUserConfig.ins().userIdInt
                message.fails?.find { it == myselfId }?.let {
                    selfMatchedResult = SelfMatchedResult(message.roomId, message.roundId, false, null)
                }
            }
        }

        // The slot order (user, level info, send time, count) must match the casts in the
        // MSG_RECEIVED_LEVEL_UP_MESSAGE branch.
        override fun onReceiveLevelUpgradeMessage(user: BaseUserEntity?, levelInfo: LevelUpNotificationEntity?, sendTime: Long, kdNum: Long) {
            provideOA(4).apply {
                this[0] = user
                this[1] = levelInfo
                this[2] = sendTime
                this[3] = kdNum
            }.also { mMessageSender.s(InnerHandler.MSG_RECEIVED_LEVEL_UP_MESSAGE, it) }
        }

        // The slot order (animation id, charm number, rewards, notice text) must match the casts
        // in the MSG_RECEIVED_CHARM_REWARD branch.
        override fun onReceiveCharmReward(animationId: Int, charmNum: Long, rewards: MutableList<LevelAndCharmRewardEntity>?, noticeText: MultiLanguageString?) {
            provideOA(4).apply {
                this[0] = animationId
                this[1] = charmNum
                this[2] = rewards
                this[3] = noticeText
            }.also { mMessageSender.s(InnerHandler.MSG_RECEIVED_CHARM_REWARD, it) }
        }
    }

    /**
     * The handler and sender are bound first so later messages have a target. An existing manager
     * is reused, otherwise one is created, and addReferenceParent(this) pairs with release(false,
     * this). The manager is initialised only when the application is an AbsFrameworkApplication.
     * The looper callback routes through MSG_INNER_INIT, so innerInit runs on the main thread. The
     * method returns true in every case.
     */
    override fun initRoom(context: Context, userId: Int, holder: DataTransformHolder): Boolean {
        mHandler = InnerHandler(this)
        mInitialDataHolder = holder
        mMessageSender.initial(mHandler)

        val manager = FlashCarouselRoomManager.currentNullableInstance() ?: FlashCarouselRoomManager(false, context, userId)
        manager.addReferenceParent(this)

        val applicationContext = context.applicationContext
        if (applicationContext is AbsFrameworkApplication) {
            // The timestamp tags this init. innerInit and its callbacks compare it against
            // initialTag, so a later initRoom or a release makes an older init's results be
            // ignored.
            val initialTagTemp = System.currentTimeMillis()
            initialTag = initialTagTemp
            applicationContext.getHandlerThreadLooper { looper ->
                provideOA(3).apply {
                    this[0] = initialTagTemp
                    this[1] = manager
                    this[2] = looper
                }.also { mMessageSender.s(InnerHandler.MSG_INNER_INIT, it) }
            }
        }
        // The listener is added and a refresh is forced, so the remind counts are filled before a
        // chat subscriber asks for them.
        IMManagerParty.instance().extChat.apply {
            add(mPrivateChatRemindListener)
            forceNotifyUnreadCount()
        }
        return true
    }

    /**
     * Stores the new holder and drops every pending message and runnable on both handlers, which
     * includes the previous round's apply, match and poll timers. It then reports the switch.
     * Subscriptions, the console and initialTag are left unchanged.
     */
    override fun switchRoom(context: Context, holder: DataTransformHolder) {
        mInitialDataHolder = holder
        mHandler?.removeCallbacksAndMessages(null)
        mTaskHandler?.removeCallbacksAndMessages(null)

        mHandler?.sendEmptyMessage(InnerHandler.MSG_SWITCH_ROOM)
    }

    /**
     * The pool's array is cast so slots can take any value. Callers must fill every index they
     * read back.
     */
    private fun provideOA(size: Int): Array<Any?> = mObjectArrayPool.provide(size) as Array<Any?>
    /**
     * The slots are nulled before the array goes back to the pool, so pooled arrays do not keep
     * users, lyrics or messages reachable. Empty arrays skip the fill.
     */
    private fun recycle(oa: Array<Any?>?) {
        oa?.takeIf { it.isNotEmpty() }?.fill(null)
        mObjectArrayPool.recycle(oa)
    }

    /**
     * Does nothing when the tag is stale. TaskHandler is created on the worker looper and bound to
     * mTaskSender before manager.init, so round callbacks arriving during init have somewhere to
     * go. Both init callbacks check the tag again because init completes asynchronously, and a
     * failure resets initialTag to 0.
     */
    private fun innerInit(tag: Long, manager: FlashCarouselRoomManager, looper: Looper) {
        if (initialTag == tag) {
            mTaskHandler = TaskHandler(looper, this).also { mTaskSender.initial(it) }
            manager.init(looper, object : FlashCarouselRoomManager.InitialCallback {
                override fun onInitialSucceed(console: FlashCarouselRoomConsole) {
                    if (initialTag != tag) return // manager 的缓存已经被 另外一次的 init 覆盖了
                    this@FlashCarouselModel.roomConsole = console
                    mMessageSender.s(InnerHandler.MSG_INIT_SUCCEED)
                }

                override fun onInitialFailed() {
                    if (initialTag != tag) return // manager 的缓存已经被 另外一次的 init 覆盖了
                    initialTag = 0
                    mMessageSender.s(InnerHandler.MSG_INIT_FAILED)
                }
            })
        }
    }

    /**
     * Subscribes only once the console is set. The room subscription comes before the message
     * subscription, and onSubscribeSucceed follows both. InnerHandler calls onInitialSucceed
     * before this method.
     */
    private fun processAfterCallbackInitialSucceed() {
        this.roomConsole?.run {
            this@FlashCarouselModel.mRoomSubscription = this.room().subscribe(roomModuleSubscriber)
            this@FlashCarouselModel.mMessageSubscription = this.message().subscribe(messageSubscriber)
        }
        mInitialSubscriber?.onSubscribeSucceed()
    }

    /**
     * Zeroing initialTag makes any in-flight innerInit or init callback a no-op. The worker
     * handler is cleared, both module subscriptions are dropped, the manager reference taken in
     * initRoom is released, and the remind listener is removed. roomConsole itself is kept, so
     * provideConsole still returns it.
     */
    override fun release() {
        initialTag = 0
        synchronized(showApplyUsers) { showApplyUsers.clear() }
        waitingNextRoundId = null
        mTaskHandler?.removeCallbacksAndMessages(null)

        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null

        mMessageSubscription?.unsubscribe()
        mMessageSubscription = null

        FlashCarouselRoomManager.currentNullableInstance()?.release(false, this)

        IMManagerParty.instance().extChat.remove(mPrivateChatRemindListener)

        mMessageSender.release(true)
    }

    override fun provideConsole() = roomConsole
    override fun provideInitialData() = mInitialDataHolder
    /**
     * Returns null when the queue is empty. The poll loop forwards that null to the room
     * subscriber as it is.
     */
    fun pollApplyUser(): BaseUserEntity? = synchronized(showApplyUsers) { this.showApplyUsers.poll() }

    /**
     * Does nothing without a context or a lobby id. The room entity is pushed into the console
     * from onParseData, during parsing, so the success and failure callbacks have nothing left to
     * do.
     */
    override fun requestSyncRoomStatus(context: Context?, isDisconnected: Boolean, isJoinGroupSucceed: Boolean) {
        if (context == null) return
        val lobbyId = roomConsole?.room()?.provideLobbyId() ?: return

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<FlashCarouselRoomEntity>() {
            override fun onParseData(jsonObject: JSONObject?): FlashCarouselRoomEntity? {
                return jsonObject?.let { FlashCarouselRoomEntity(it) }?.also {
                    roomConsole?.syncStatus(it, false, isDisconnected, isJoinGroupSucceed)
                }
            }

            override fun onRequestSuccess(t: FlashCarouselRoomEntity) {}

            override fun onRequestFailed(errno: Int, errMsg: String?) {}
        }).interfaceName("/v3/api/flashduet/round")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("lobbyId", lobbyId)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * 当前 Model 创建一个定时任务, 延时执行传入的任务.
     *
     * @param r 需要定时执行的任务
     * @param delayTime 延时时间
     */
    override fun requestRunDelayedTask(r: Runnable?, delayTime: Long) { if (r != null) mMessageSender.p(r, delayTime) }

    /**
     * 取消定时任务.
     */
    override fun requestCancelDelayedTask(r: Runnable?) { if (r != null) mMessageSender.c(r) }

    /**
     * Needs a lobby id. The outcome reaches the room subscriber only through the success and
     * failure callbacks.
     */
    override fun requestQuitRoomAsync(context: Context?) {
        if (context == null) return
        val lobbyId = this.roomConsole?.room()?.provideLobbyId() ?: return

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(o: Any) { mRoomSubscriber?.onReceivedQuitRoomSuccess() }
            override fun onRequestFailed(errno: Int, errMsg: String?) { mRoomSubscriber?.onReceivedQuitRoomFail(errno, errMsg) }
        }).interfaceName("/v3/api/flashduet")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("lobbyId", lobbyId)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * Re-sends the last stored counters without reading new ones, because the handler reads
     * mPrivateChatRemindCounts directly.
     */
    override fun requestNotifyPrivateChatRemindCount() = mMessageSender.s(InnerHandler.MSG_PRIVATE_CHAT_REMIND_COUNT)

    override fun saveGroupChatText(text: CharSequence?) { mSavedGroupChatText = text }
    override fun provideSavedGroupChatText(): CharSequence? = mSavedGroupChatText

    override fun saveGroupChatChatAt(atInfos: MutableList<AtUserEntity>?) { atUser = atInfos }
    /**
     * An empty list is created and stored when none is saved, so a caller's edits to the returned
     * list persist.
     */
    override fun provideSavedGroupChatAt(): MutableList<AtUserEntity> = (atUser ?: ArrayList<AtUserEntity>().apply { atUser = this })

    /**
     * Sends only when there is a console and a non-empty lobby id, and stamps the message with
     * server time.
     */
    override fun requestSendChatMessage(text: CharSequence?, at: MutableList<AtUserEntity>?) {
        roomConsole?.also { roomConsole ->
            roomConsole.room().provideLobbyId()?.takeIf { it.isNotEmpty() }?.let {
                roomConsole.message().sendGroupChatMessage(it, text, at, FlashDuetRoomConfig.serverTimeMillis)
            }
        }
    }

    /**
     * Runs on a background Task. Only the bounds are decoded, to read the size without allocating
     * the bitmap. outWidth and outHeight are preset to -1, so a failed decode reports 0x0. For 90°
     * and 270° EXIF orientations the width and height are swapped: a 4000x3000 file tagged
     * ROTATE_90 is sent as 3000x4000. Exceptions are swallowed, and an EXIF failure leaves angle
     * at 0 with the decoded size.
     */
    override fun sendImage(path: String?) {
        Task(257) { code, priority, body ->
            val console = provideConsole()
            if (console != null) {
                try {
                    val options = BitmapFactory.Options()
                    var angle = 0
                    val actWidth: Int
                    val actHeight: Int
                    try {
                        options.inJustDecodeBounds = true
                        options.outHeight = -1
                        options.outWidth = -1
                        BitmapFactory.decodeFile(path, options)
                        val attr = ExifInterface(path!!)
                        val orientation = attr.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        angle = when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> 90
                            ExifInterface.ORIENTATION_ROTATE_180 -> 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> 270
                            else -> 0
                        }
                    } catch (t: Exception) {}
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        if (angle / 90 % 2 == 1) {
                            actWidth = options.outHeight
                            actHeight = options.outWidth
                        } else {
                            actWidth = options.outWidth
                            actHeight = options.outHeight
                        }
                    } else {
                        actWidth = 0
                        actHeight = 0
                    }
                    console.message().sendImageChatMessage(console.room().provideLobbyId(),
                            path,
                            actWidth,
                            actHeight,
                            FlashDuetRoomConfig.serverTimeMillis)
                } catch (t: Exception) {}
            }
        }.postToBackground()
    }

    /**
     * Needs both a lobby id and a round id. On success MSG_APPLY_END is passed to r, and
     * setUserApplied runs before the room subscriber is told, so the match-start payload later
     * reads isUserApplied from it. headsetStatus is sent as text.
     */
    override fun requestFlashDuetApply(context: Context?, headsetStatus: Int) {
        if (context == null) return
        val lobbyId = roomConsole?.room()?.provideLobbyId() ?: return
        val roundId = roomConsole?.room()?.provideRoundId() ?: return

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(o: JSONObject) {
                mMessageSender.r(InnerHandler.MSG_APPLY_END)
                roomConsole?.room()?.setUserApplied()
                mRoomSubscriber?.onReceivedApplySuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) { mRoomSubscriber?.onReceivedApplyFail(errno, errMsg) }
        }).interfaceName("/v3/api/flashduet/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("lobbyId", lobbyId)
                .param("roundId", roundId)
                .param("hasHeadphone", headsetStatus.toString())
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * Replaces any earlier initial subscriber. The returned handle compares the slot with this
     * subscriber to tell whether it is still active.
     */
    override fun subscribeInitial(subscriber: IModel.InitialSubscriber): Subscription {
        mInitialSubscriber = subscriber
        return InitialSubscription(this, subscriber)
    }

    /**
     * Pushes the stored remind counts right away, so a new chat subscriber starts with current
     * values.
     */
    override fun subscribeChatMessage(subscriber: IModel.ChatMessageSubscriber): Subscription {
        mChatMessageSubscriber = subscriber
        mMessageSender.s(InnerHandler.MSG_PRIVATE_CHAT_REMIND_COUNT)
        return ChatMessageSubscription(this, subscriber)
    }

    override fun subscribeAudio(subscriber: IModel.AudioSubscriber): Subscription {
        mAudioSubscriber = subscriber
        return AudioSubscription(this, subscriber)
    }

    override fun subscribeRoom(subscriber: IModel.RoomSubscriber): Subscription {
        mRoomSubscriber = subscriber
        return RoomSubscription(this, subscriber)
    }

    /**
     * A bare Handler on the worker looper with no handleMessage override. Only posted runnables,
     * from mTaskSender, do any work on it.
     */
    class TaskHandler(looper: Looper, val module: FlashCarouselModel) : Handler(looper)

    /**
     * Runs on the main looper and keeps the model only through a WeakReference. Once the model has
     * been collected, queued messages are dropped instead of keeping it alive.
     */
    class InnerHandler(model: FlashCarouselModel) : Handler(Looper.getMainLooper()) {
        private val mModelReference = WeakReference<FlashCarouselModel?>(model)

        override fun handleMessage(msg: Message) {
            val model = mModelReference.get() ?: return
            when (msg.what) {
                MSG_INNER_INIT -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        model.innerInit(os[0] as Long, os[1] as FlashCarouselRoomManager, os[2] as Looper)
                        model.recycle(os)
                    }
                }
                // The subscriber hears of success before module subscriptions are made.
                MSG_INIT_SUCCEED -> {
                    model.mInitialSubscriber?.onInitialSucceed()
                    model.processAfterCallbackInitialSucceed()
                }
                MSG_INIT_FAILED -> model.mInitialSubscriber?.onInitialFailed()
                MSG_SWITCH_ROOM -> model.mRoomSubscriber?.onSwitchRoomSucceed()
                // Reads the shared counter array, not msg.obj, so every message of this code shows
                // the latest values.
                MSG_PRIVATE_CHAT_REMIND_COUNT -> {
                    model.mChatMessageSubscriber?.onReceivedPrivateChatRemindCountChanged(model.mPrivateChatRemindCounts[0],
                            model.mPrivateChatRemindCounts[1],
                            model.mPrivateChatRemindCounts[2],
                            model.mPrivateChatRemindCounts[3],
                            model.mPrivateChatRemindCounts[4],
                            model.mPrivateChatRemindCounts[5],
                            model.mPrivateChatRemindCounts[6],
                            model.mPrivateChatRemindCounts[7]
                    )
                }
                MSG_CONNECT_IM_GROUP_SUCCEED -> model.mInitialSubscriber?.onJoinGroupSucceed()
                MSG_CONNECT_IM_GROUP_FAILED -> model.mInitialSubscriber?.onJoinGroupFailed()
                MSG_IM_GROUP_RECONNECTING -> model.mInitialSubscriber?.onGroupReconnecting()
                MSG_IM_GROUP_DISCONNECTED -> model.mInitialSubscriber?.onGroupDisconnected()
                MSG_IM_GROUP_RECONNECTED -> model.mInitialSubscriber?.onGroupReconnected()
                MSG_IM_GROUP_RECYCLED -> model.mInitialSubscriber?.onGroupRecycled()
                MSG_GROUP_CHAT -> model.mChatMessageSubscriber?.onReceivedGroupChatMessage(msg.obj as AbsRoomChatMessage<*>)
                MSG_IM_FLASH_DUET_BEAT_CHANGE -> {
                    (msg.obj as? Array<Any?>)?.let { oa ->
                        model.mRoomSubscriber?.onReceivedCurrentRoundChanged(oa[0] as String?, oa[1] as String?, oa[2] as NewLyricInfo?, oa[3] as Boolean)
                        model.recycle(oa)
                    }
                }
                MSG_IM_FLASH_APPLY_COUNT_CHANGE -> model.mRoomSubscriber?.onReceivedApplyCountChanged(msg.arg1)
                MSG_IM_FLASH_DUET_APPLY_USER -> (msg.obj as? BaseUserEntity)?.let { model.mRoomSubscriber?.onReceivedApplyUser(it) }
                MSG_IM_FLASH_DUET_MATCH_SUCCESS -> model.mRoomSubscriber?.onReceivedMatchSuccess(msg.obj as BaseUserEntity?)
                MSG_IM_FLASH_DUET_MATCH_FAIL -> model.mRoomSubscriber?.onReceivedMatchFail()
                MSG_IM_FLASH_DUET_JOIN_DUET -> model.mRoomSubscriber?.onReceivedJoinDuetRoom(msg.obj as String?)
                MSG_IM_FLASH_DUET_BACK_HALL -> model.mRoomSubscriber?.onReceivedBackHallRoom()
                MSG_IM_MEMBER_COUNT_CHANGED -> model.mRoomSubscriber?.onReceivedMemberCountChanged(msg.arg1)
                MSG_APPLY_COUNT_CHANGED -> model.mRoomSubscriber?.onReceivedApplyCountChanged(msg.arg1)
                // Reports the window as open, with progress and duration in ms. The same array is
                // then handed on to start the progress loop.
                MSG_APPLY_START -> {
                    model.mRoomSubscriber?.onReceivedApplyStatusChanged(msg.arg1.toLong(), msg.arg2.toLong(), true)
                    model.mMessageSender.s(MSG_APPLY_PROGRESS, msg.obj)
                }
                // Reports progress and hands the message back to sd with at most 33 ms until the
                // end. Example: end=30_000 and now=29_990 give remaining=10, so the next step uses
                // 10. Once now passes end, the loop stops and the array is recycled.
                MSG_APPLY_PROGRESS -> {
                    (msg.obj as? Array<Any?>)?.let { oa ->
                        val start = oa[0] as Long
                        val end = oa[1] as Long
                        val now = FlashDuetRoomConfig.serverTimeMillis
                        val remaining = end - now
                        if (remaining >= 0) {
                            model.mMessageSender.sd(MSG_APPLY_PROGRESS, msg.obj, 33L.coerceAtMost(remaining))
                            model.mRoomSubscriber?.onReceivedApplyProgressChanged(0.coerceAtLeast((now - start).toInt()).toLong())
                        } else {
                            model.recycle(oa)
                        }
                    }
                }
                // A closed window is reported as zero progress and zero duration.
                MSG_APPLY_END -> model.mRoomSubscriber?.onReceivedApplyStatusChanged(0, 0, false)
                MSG_MATCH_START -> {
                    (msg.obj as? Array<Any?>)?.let { oa ->
                        model.mRoomSubscriber?.onReceivedStartMatch(oa[0] as Array<String?>?, oa[1] as String?, oa[2] as String?, oa[3] as Int, oa[4] as Boolean)
                        model.recycle(oa)
                    }
                }
                MSG_NOT_MATCH_HINT -> model.mRoomSubscriber?.onReceivedNotMatchHint()
                MSG_IS_VIP_LEVEL_NOT -> (msg.obj as? String)?.let { model.mRoomSubscriber?.onReceivedVipLevelNot(it) }
                MSG_AUDIO_STREAM_DISCONNECT_TIMEOUT -> model.mAudioSubscriber?.onAudioStreamDisconnectTimeout()
                MSG_AUDIO_STREAM_CONNECTED -> model.mAudioSubscriber?.onAudioStreamConnected()
                // With arg1=1 one queued user (possibly null) is delivered and the message is
                // handed back with 500. Any other arg1 stops intake through
                // changeReceiveApplyUser(true), passes the code to r, and empties the queue.
                MSG_QUERY_APPLY_USER -> {
                    if (msg.arg1 == 1) {
                        val user = model.pollApplyUser()
                        model.mRoomSubscriber?.onReceivedApplyUser(user)
                        model.mMessageSender.sd(MSG_QUERY_APPLY_USER, null, 1, 0, 500)
                    } else { // arg1 == 0 表示停止轮询申请用户
                        model.roomConsole?.room()?.changeReceiveApplyUser(true)
                        model.mMessageSender.r(MSG_QUERY_APPLY_USER)
                        synchronized(model.showApplyUsers) { model.showApplyUsers.clear() }
                    }
                }
                MSG_RECEIVED_LEVEL_UP_MESSAGE -> {
                    (msg.obj as? Array<Any?>)?.let { oa ->
                        val user = oa[0] as BaseUserEntity?
                        val levelInfo = oa[1] as LevelUpNotificationEntity?
                        val sendTime = oa[2] as Long
                        val kdNum = oa[3] as Long
                        model.mRoomSubscriber?.onReceivedLevelUpMessage(user, levelInfo, sendTime, kdNum)
                        model.recycle(oa)
                    }
                }
                MSG_RECEIVED_CHARM_REWARD -> {
                    (msg.obj as? Array<Any?>)?.let { oa ->
                        val animationId = oa[0] as Int
                        val charmNum = oa[1] as Long
                        val rewards = oa[2] as MutableList<LevelAndCharmRewardEntity>?
                        val noticeText = oa[3] as MultiLanguageString?
                        model.mRoomSubscriber?.onReceivedCharmReward(animationId, charmNum, rewards, noticeText)
                        model.recycle(oa)
                    }
                }
            }
        }

        /**
         * Each code must stay unique, since one handler dispatches on them and the senders look
         * them up by what.
         */
        companion object {
            const val MSG_INNER_INIT = 1
            const val MSG_INIT_SUCCEED = 2
            const val MSG_INIT_FAILED = 3
            const val MSG_SWITCH_ROOM = 4
            const val MSG_PRIVATE_CHAT_REMIND_COUNT = 5
            const val MSG_CONNECT_IM_GROUP_SUCCEED = 6
            const val MSG_CONNECT_IM_GROUP_FAILED = 7
            const val MSG_IM_GROUP_RECONNECTING = 8
            const val MSG_IM_GROUP_DISCONNECTED = 9
            const val MSG_IM_GROUP_RECONNECTED = 10
            const val MSG_IM_GROUP_RECYCLED = 11
            const val MSG_GROUP_CHAT = 12
            const val MSG_IM_FLASH_DUET_BEAT_CHANGE = 13
            const val MSG_IM_FLASH_APPLY_COUNT_CHANGE = 14
            const val MSG_IM_FLASH_DUET_APPLY_USER = 15
            const val MSG_IM_FLASH_DUET_MATCH_SUCCESS = 16
            const val MSG_IM_FLASH_DUET_MATCH_FAIL = 17
            const val MSG_IM_FLASH_DUET_JOIN_DUET = 18
            const val MSG_IM_FLASH_DUET_BACK_HALL = 19
            const val MSG_IM_MEMBER_COUNT_CHANGED = 20
            const val MSG_APPLY_COUNT_CHANGED = 21
            const val MSG_APPLY_START = 22
            const val MSG_APPLY_PROGRESS = 23
            const val MSG_APPLY_END = 24
            const val MSG_MATCH_START = 25
            const val MSG_NOT_MATCH_HINT = 26
            const val MSG_IS_VIP_LEVEL_NOT = 27
            const val MSG_AUDIO_STREAM_DISCONNECT_TIMEOUT = 28
            const val MSG_AUDIO_STREAM_CONNECTED = 29
            const val MSG_QUERY_APPLY_USER = 30
            const val MSG_RECEIVED_LEVEL_UP_MESSAGE = 31
            const val MSG_RECEIVED_CHARM_REWARD = 32
        }
    }

    /**
     * another is the partner on success and null on failure. roomId comes from the matched pair or
     * from the failure message, and roundId is compared with the console's round before use.
     */
    private class SelfMatchedResult(var roomId: String?,
                                    var roundId: String,
                                    var isSucceed: Boolean,
                                    var another: BaseUserEntity?)

    /**
     * isUnsubscribed uses != here, which is equals, while the other three subscriptions compare by
     * identity with !==. unsubscribe sets the slot to null.
     */
    private class InitialSubscription(observer: FlashCarouselModel, subscriber: IModel.InitialSubscriber) : SubscriptionImpl<FlashCarouselModel, IModel.InitialSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashCarouselModel, subscriber: IModel.InitialSubscriber) = observer.mInitialSubscriber != subscriber
        override fun unsubscribe(observer: FlashCarouselModel, subscriber: IModel.InitialSubscriber) { observer.mInitialSubscriber = null }
    }

    private class ChatMessageSubscription(observer: FlashCarouselModel, subscriber: IModel.ChatMessageSubscriber?) : SubscriptionImpl<FlashCarouselModel, IModel.ChatMessageSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashCarouselModel, subscriber: IModel.ChatMessageSubscriber) = observer.mChatMessageSubscriber !== subscriber
        override fun unsubscribe(observer: FlashCarouselModel, subscriber: IModel.ChatMessageSubscriber) { observer.mChatMessageSubscriber = null }
    }

    private class AudioSubscription(observer: FlashCarouselModel, subscriber: IModel.AudioSubscriber?) : SubscriptionImpl<FlashCarouselModel, IModel.AudioSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashCarouselModel, subscriber: IModel.AudioSubscriber) = observer.mAudioSubscriber !== subscriber
        override fun unsubscribe(observer: FlashCarouselModel, subscriber: IModel.AudioSubscriber) { observer.mAudioSubscriber = null }
    }

    private class RoomSubscription(observer: FlashCarouselModel, subscriber: IModel.RoomSubscriber?) : SubscriptionImpl<FlashCarouselModel, IModel.RoomSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashCarouselModel, subscriber: IModel.RoomSubscriber) = observer.mRoomSubscriber !== subscriber
        override fun unsubscribe(observer: FlashCarouselModel, subscriber: IModel.RoomSubscriber) { observer.mRoomSubscriber = null }
    }
}
