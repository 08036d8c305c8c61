/*
 * Serves the guess-song topic presenter: it answers queries by reading the room console's
 * guess-song, member and room modules and the local collect list, and sends the collect,
 * leave-seat and skip-subject HTTP requests. Each subscribe overload stores a presenter listener
 * and registers one of four private inner subscribers with the matching console module. Those
 * inner subscribers turn module callbacks into numbered messages on one MessageSender, packing
 * several values into pooled arrays and booleans into 1 or 0 ints. Delayed Runnables and the
 * prepare-sound-effects message go through the same sender, which init gives an InnerHandler built
 * around this model.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.content.Context

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomRoleReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.collect.AccompanyCollectResponseEntity
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStartParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSyncParam
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONArray
import org.json.JSONObject

/**
 * All reads and all outgoing room messages go through the one VoiceChatRoomConsole passed in;
 * apart from that, the model keeps only the listener references, their Subscriptions, the array
 * pool and one countdown value.
 */
class GuessSongTopicModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : GuessSongTopicContract.IModel {
    // Numbered messages sent here are handled by InnerHandler
    private val mMessageSender = MessageSender()

    /**
     * Presenter-side listeners, one per subscribe overload; each stays null until its overload
     * runs, and every call into them uses ?. so an unset listener just drops the event.
     */
    internal var mGuessSongSubscriber: GuessSongTopicContract.IModel.VoiceChatGuessSongSubscriber? = null
    internal var mMemberSubscriber: GuessSongTopicContract.IModel.VoiceChatMemberSubscriber? = null
    internal var mAudioSubscriber: GuessSongTopicContract.IModel.VoiceChatGuessSongAudioSubscriber? = null
    internal var mRoomSubscriber: GuessSongTopicContract.IModel.VoiceChatGuessSongRoomSubscriber? = null

    /**
     * Handles returned by the console modules for the inner subscribers, set in the same subscribe
     * call as the matching listener above; a repeat call overwrites the earlier handle.
     */
    internal var mInnerSubscription: Subscription? = null
    internal var mInnerMemberSubscription: Subscription? = null
    internal var mInnerAudioSubscription: Subscription? = null
    internal var mInnerRoomSubscription: Subscription? = null

    /**
     * Pool that hands out Object arrays by size for multi-value message payloads, such as the
     * two-slot array built in onGameChooseStyle.
     */
    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()

    /**
     * Returns an array of the requested length from the pool; the inner subscribers fill every
     * slot of each array they request before sending it.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> = mObjectArrayProvider.provide(size)

    /**
     * Gives an array back to the same pool; a null array is ignored.
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        params?.let { mObjectArrayProvider.recycle(it) }
    }

    /**
     * A null Runnable is ignored; otherwise it and the delay go straight to the sender.
     * requestRunDelayedTask makes the same call with its arguments in the other order.
     */
    override fun requestPostDelayTask(r: Runnable?, delayTimeMilliseconds: Long) {
        r?.let { mMessageSender.p(it, delayTimeMilliseconds) }
    }

    /**
     * A null Runnable is ignored; requestCancelDelayedTask makes the same call.
     */
    override fun requestCancelDelayTask(r: Runnable?) {
        r?.let { mMessageSender.c(it) }
    }

    /**
     * Creates a new InnerHandler holding this model each time it runs and passes it to the
     * sender's initial.
     */
    override fun init() {
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        mMessageSender.release(true)
    }

    override fun provideConsole(): VoiceChatRoomConsole = mVoiceChatRoomConsole

    override fun requestRunDelayedTask(delayTime: Long, r: Runnable?) {
        r?.let { mMessageSender.p(it, delayTime) }
    }

    override fun requestCancelDelayedTask(r: Runnable?) {
        r?.let { mMessageSender.c(it) }
    }

    /**
     * Unlike the Runnable methods, this schedules a fixed message code, so no object has to be
     * kept to cancel it; requestWillPreparedCancelDelayedTask passes the same code.
     */
    override fun requestWillPreparedRunDelayedTask(delayTime: Long) {
        mMessageSender.sd(InnerHandler.MSG_GUESS_SONG_PREPARE_SOUND_EFFECTS, delayTime)
    }

    override fun requestWillPreparedCancelDelayedTask() {
        mMessageSender.r(InnerHandler.MSG_GUESS_SONG_PREPARE_SOUND_EFFECTS)
    }

    override fun provideGuessSongStyleChooseEntity(): GuessSongStyleChooseEntity? {
        return mVoiceChatRoomConsole.guessSongGame().provideStyle()
    }

    /**
     * Maps a user to one of eight role codes from two facts: whether the game auto-starts and the
     * member's team and leadership. Unknown user: 7 with auto start, else 0. Known member with
     * auto start: 6 if blue team, 5 otherwise, leadership ignored. Without auto start: blue leader
     * 1, other leader 2, blue non-leader 3, anyone else 4. Example: a red-team leader in a manual
     * game gives 2.
     */
    @VoiceChatRoomRoleReason
    override fun provideMemberRole(userId: Int): Int {
        val isAutoStart = mVoiceChatRoomConsole.guessSongGame().isAutoStartGame()
        val target = mVoiceChatRoomConsole.member().queryMemberByUserId(userId)
        return if (target == null) {
            if (isAutoStart) 7 else 0
        } else {
            val isBlue = VoiceChatRoomConfig.isBlueTeam(target)
            if (isAutoStart) {
                if (isBlue) 6 else 5
            } else when {
                isBlue && target.isLeader -> 1
                !isBlue && target.isLeader -> 2
                isBlue -> 3
                else -> 4
            }
        }
    }

    /**
     * A user missing from the member list counts as mic-closed, so the result is true unless the
     * member exists with voice neither closed nor forbidden.
     */
    override fun provideMyIsCloseMic(userId: Int): Boolean {
        val target = mVoiceChatRoomConsole.member().queryMemberByUserId(userId)
        return target == null || target.isCloseVoice() || target.isForbiddenVoice()
    }

    override fun provideWinningTeam(isBlue: Boolean): List<String>? {
        return mVoiceChatRoomConsole.member().provideTeamAvatarUrls(isBlue)
    }

    /**
     * True only when every id is already in the local collected set; null or empty gives false.
     * Example: ids [4, 9] with only 4 collected counts 1 of 2, so false.
     */
    override fun provideIsCollect(beatIds: IntArray?): Boolean {
        if (beatIds == null || beatIds.isEmpty()) return false
        var collectedNum = 0
        beatIds.forEach {
            if (AccompanyCollectManager.ins().isAccompanyCollected(it)) collectedNum += 1
        }
        return collectedNum == beatIds.size
    }

    override fun provideLeadersSeatNo(): IntArray? {
        return mVoiceChatRoomConsole.guessSongGame().provideLeadersSeatNo()
    }

    /**
     * Posts the ids joined by commas, e.g. [12, 34] becomes beatId=12,34, with type songquiz and
     * no loading indicator; a null context or a null or empty id array sends nothing.
     */
    override fun requestCollectBeats(context: Context?, beatIds: IntArray?) {
        if (context == null || beatIds == null || beatIds.isEmpty()) return
        OwnRequest.OwnRequestBuilder(context,
                object: OwnRequest.OwnRequestCallback<AccompanyCollectResponseEntity>() {
            override fun onRequestSuccess(response: AccompanyCollectResponseEntity) {
                mGuessSongSubscriber?.onReceivedCollectedSuccess()

            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mGuessSongSubscriber?.onReceivedCollectedFailed(errno, errMsg)
            }

            // Every id the server returns in ids is added to the local collected set, which
            // provideIsCollect reads, and all of them are reported in one collect call; a null or
            // empty ids list records and reports nothing.
            override fun onParseData(jsonObject: JSONObject): AccompanyCollectResponseEntity {
                val response = AccompanyCollectResponseEntity(jsonObject)
                response.ids?.takeIf { it.isNotEmpty() }?.let {
                    it.forEach {
                        AccompanyCollectManager.ins().addCollectedAccompanyId(it)
                    }

                    DGDataManager.ins().reportData("collect", *it)
                }
                return response
            }
        })
                .interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(350005, 350002)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", beatIds.joinToString(separator = ","))
                .param("type", "songquiz")
                .buildOwn()
                .enqueue()
    }

    /**
     * Sends a DELETE on the room seat with the given reason, without loading UI or toast. It stops
     * early when the context is null, the reason is empty, or the room id is null or empty.
     * Failures end in the empty onRequestFailed.
     */
    override fun silenceRequestChangeIdentityToWatcher(context: Context?, reason: String) {
        if (context == null || reason.isEmpty()) return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
                    override fun onRequestSuccess(response: VoiceChatRoomMemberChangeEntity) {
                        // The listener is told first, even when the response fails
                        // assertSelfNonNull and no member-changed message follows.
                        mMemberSubscriber?.onSilenceChangeIdentityToWatcherSucceed(reason)

                        if (response.assertSelfNonNull()) {
                            val console = mVoiceChatRoomConsole
                            val seatMode = response.seatMode
                            // Rebroadcasts the server's new seat layout as a member-changed
                            // message for this room, with 3 as the second argument, the current
                            // server time, and an empty string when the response has no seat mode.
                            console.message()
                                    .sendMemberChangedMessage(roomId,
                                            3,
                                            response.members,
                                            response.exclusiveSeats,
                                            response.seatApplyNum,
                                            response.lastUpdateTime,
                                            response.memberNum,
                                            response.watchUserUpdateTime,
                                            VoiceChatRoomConfig.provideServerTimeMillis(),
                                            response.lockSeats,
                                            response.lockSeatUpdateTime,
                                            response.exclusiveSeatUpdateTime,
                                            seatMode?.serverName ?: "",
                                            response.autoStartTime)
                        }
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {}

                    override fun onParseData(jsonObject: JSONObject)
                            = VoiceChatRoomMemberChangeEntity(jsonObject)
                })
                .interfaceName("/v3/api/room/seat")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .param("reason", reason)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildWithSerTimeOwn()
                .enqueue()
    }

    /**
     * Asks the server to skip the current subject; a null context or a null room id sends nothing,
     * but an empty room id is still sent, unlike in silenceRequestChangeIdentityToWatcher.
     */
    override fun requestSkipCurrentCategory(context: Context?, playId: String?, subjectId: Int?) {
        if (context == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId() ?: return

        val builder = OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.JsonCallback() {
                    override fun onRequestSuccess(response: JSONObject) {
                        // A skipped-subject message goes out only when isNotify is 1 and a skip
                        // object is present; a missing skipNum or lastSkipTime defaults to 0 and a
                        // null subjectId is sent as 0. The listener's success callback runs on
                        // every success.
                        if (response.optInt("isNotify", 0) == 1) {
                            response.optJSONObject("skip")?.let {
                                val skipNum = it.optInt("skipNum", 0)
                                val lastSkipTime = it.optLong("lastSkipTime", 0)
                                mVoiceChatRoomConsole
                                        .message()
                                        .sendRoomSongSubjectSkippedMessage(roomId, playId, subjectId ?: 0, skipNum, lastSkipTime)
                            }
                        }
                        mGuessSongSubscriber?.onReceivedSkipCurrentCategorySuccess()
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }
                })
                .interfaceName("/v3/api/songquiz/subject/skip")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
        // playId and subjectId are optional: each is added as a parameter only when non-null, with
        // subjectId as its decimal string.
        playId?.let {
            builder.param("playId", it)
        }
        subjectId?.let {
            builder.param("subjectId", it.toString())
        }
        builder.buildOwn()
                .enqueue()
    }

    override fun provideIsIdleNoLockSeat(): Boolean {
        return mVoiceChatRoomConsole.member().isMemberAnyIdleNoLockSeat()
    }

    override fun provideCurrentSeatPermission(): VoiceChatRoomConfig.VoiceRoomMicPermissionEnum? {
        return mVoiceChatRoomConsole.room().provideRoomRoomMicPermission()
    }

    /**
     * Each subscribe overload follows the same pattern: store the presenter listener, register the
     * matching private inner subscriber with its console module and keep that handle, then return
     * a wrapper built from this model and the listener. Calling an overload again replaces both
     * stored references.
     */
    override fun subscribe(subscriber: GuessSongTopicContract.IModel.VoiceChatGuessSongSubscriber): Subscription {
        mGuessSongSubscriber = subscriber
        mInnerSubscription = mVoiceChatRoomConsole.guessSongGame().subscribe(mInnerGuessSongSubscriber)
        return GuessSongSubscription(this, subscriber)
    }

    override fun subscribe(subscriber: GuessSongTopicContract.IModel.VoiceChatMemberSubscriber): Subscription {
        mMemberSubscriber = subscriber
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerRoomMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    override fun subscribe(subscriber: GuessSongTopicContract.IModel.VoiceChatGuessSongAudioSubscriber): Subscription {
        mAudioSubscriber = subscriber
        mInnerAudioSubscription = mVoiceChatRoomConsole.audio().subscribe(mInnerAudioSubscriber)
        return AudioSubscription(this, subscriber)
    }

    /**
     * Null when the user is not in the member list.
     */
    override fun provideMemberMedal(userId: Int): SimpleMedalWallEntity? {
        val target = mVoiceChatRoomConsole.member().queryMemberByUserId(userId)
        return target?.getMedalInfo()
    }

    override fun subscribe(subscriber: GuessSongTopicContract.IModel.VoiceChatGuessSongRoomSubscriber): Subscription {
        mRoomSubscriber = subscriber
        mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(mInnerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    /**
     * Turns guess-song module callbacks into numbered messages; callbacks with empty bodies are
     * dropped here. Single values travel as the message object, booleans as 1 or 0 int arguments,
     * and several values in a pooled array whose slot order the handler has to read the same way.
     */
    private val mInnerGuessSongSubscriber = object : GuessSongRoomModuleSubscriber {
        override fun onGameOpenSceneStart(isPendingGameOver: Int) {
            // isPendingGameOver rides in the first int argument with no object.
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_OPEN_ANIMATION, null, isPendingGameOver, 0)
        }

        override fun onGameChooseStyle(choose: GuessSongStyleChooseEntity?, isFromRoomEntity: Boolean) {
            val params = provideParamsArray(2)
            params[0] = choose
            params[1] = isFromRoomEntity
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_CHOOSE_STYLE, params)
        }

        override fun onAutoStartTimeCountdown(remainTimeMs: Long) {

        }

        override fun onChatAnswerPreNotify(answererId: Int, textAnswerTime: Long, isPinyin: Boolean, textAnswerContent: JSONArray?) {
        }

        override fun onGameOverCountdownTimeUpdated(countdownTimeMillis: Long) {

        }

        // The seat-number array goes out as the message object rather than in a pooled array.
        override fun onGamePrepareTipsChooseStyle(playingSeatNo: IntArray) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_CHOOSE_STYLE_SEAT_NO, playingSeatNo)
        }

        override fun onGamePrepareTipsStartGame() {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_WAITING_START)
        }

        override fun onGamePlayersAllPrepared() {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_ALL_PREPARED)
        }

        override fun onGamePrepareTipsDismiss() {
            mMessageSender.r(InnerHandler.MSG_GUESS_SONG_HIDE_ROBOT_TIP)
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_HIDE_ROBOT_TIP)
        }

        // Slot 0 holds the alert time, slot 1 the style, which may be null.
        override fun onGamePreparing(alertTime: Long, style: GuessSongStyleChooseEntity?) {
            val paramArray = provideParamsArray(2)
            paramArray[0] = alertTime
            paramArray[1] = style
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_SCENES, paramArray)
        }

        override fun onRoundStart(param: GuessSongRoundStartParam?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_FIRST_SUBJECT, param)
        }

        override fun onSubjectChanged(param: GuessSongSubjectChangedParam?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_SUBJECT_CHANGED, param)
        }

        override fun onSynGameStatus(param: GuessSongSyncParam?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_SCORE_SITUATION, param)
        }

        override fun onGameStage(isAutoStart: Boolean, stage: String?) {

        }

        override fun onSubjectResultShow(param: GuessSongSubjectResultParam?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_RESULT_SHOW, param)
        }

        override fun onSubjectResultDismiss() {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_RESULT_HIDE)
        }

        override fun onSubjectAnswerStart(param: GuessSongSubjectAnswerParam?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_ANSWER_START, param)
        }

        // Fires on every tick: a remaining time of 0 or less sends MSG_HIDE_ANSWER_ROBOT_TIP, any
        // positive value sends MSG_GUESS_SONG_ANSWER_STAGE again; maxTimeMs is not used.
        override fun onSubjectAnswerCountdownTimeUpdated(maxTimeMs: Long, countdownTimeMillis: Long) {
            if (countdownTimeMillis <= 0) {
                mMessageSender.s(InnerHandler.MSG_HIDE_ANSWER_ROBOT_TIP)
            } else {
                mMessageSender.s(InnerHandler.MSG_GUESS_SONG_ANSWER_STAGE)
            }
        }

        // Four slots in order: category, index, total, time left in milliseconds.
        override fun onSubjectAlarm(questionCategory: String, index: Int, total: Int, alamShowLeftTimeMs: Long) {
            val params = provideParamsArray(4)
            params[0] = questionCategory
            params[1] = index
            params[2] = total
            params[3] = alamShowLeftTimeMs
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_SUBJECT_WARNING, params)
        }

        // Rounds up to whole seconds and sends only when that number changes, so several ticks
        // within one second give one message. Example: 2500 ms and 2001 ms both give 3, so only
        // the first sends; 2000 ms gives 2 and sends again.
        override fun onSubjectShowTimeUpdated(countdownTimeMillis: Long) {
            val alertTime = Math.ceil(countdownTimeMillis / 1000.0).toLong()
            if (alertTime != countdownTime) {
                countdownTime = alertTime
                mMessageSender.s(InnerHandler.MSG_GUESS_SONG_START_COUNTDOWN, countdownTime)
            }
        }

        override fun onSelfAnsweringStatusUpdated(isSelfAnswering: Boolean) {
        }

        override fun onSelfOfflineReconnectedAllowed(roomId: String?, offlineSeatNo: Int, playId: String?) {
        }

        override fun onSubjectAnswered(roomId: String?,
                                       playId: String?,
                                       seatNo: Int,
                                       subjectId: Int,
                                       @VoiceChatRoomConfig.VoiceRecognitionLanguage language: Int,
                                       textAnswers: ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity>?,
                                       pinyinAnswers: ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity>,
                                       answerTime: Long,
                                       originalText: String?,
                                       strategy: String?) {
        }

        override fun onSubjectGrabStart() {

        }

        override fun onSubjectGrabCountdownTimeUpdated(countdownTimeMillis: Long) {

        }

        override fun onRoundStop(param: GuessSongRoundStopParam?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_ROUND_STOP, param)
        }

        // isTeamOffSeatInStarting is encoded as 1 or 0 in the first int argument.
        override fun onGameOver(param: GuessSongGameOverParam?, isTeamOffSeatInStarting: Boolean) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_GAME_OVER, param, if (isTeamOffSeatInStarting) 1 else 0, 0)
        }

        override fun onSubjectTips(subjectTips: Array<GuessSongSubjectTipEntity>?) {
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_CATEGORY_TIP, subjectTips)
        }

        // skipNum and members travel as the two int arguments with no object.
        override fun onSubjectSkipped(skipNum: Int, members: Int) {
            mMessageSender.s(InnerHandler.MSG_SKIP_CURRENT_CATEGORY, null, skipNum, members)
        }

        // Last whole-second value sent by onSubjectShowTimeUpdated; starting at -1 makes the first
        // non-negative update differ, so it always sends.
        var countdownTime: Long = -1
    }

    /**
     * Forwards only identity, owner-status, member-list and correct-answer events from the member
     * module; all others have empty bodies.
     */
    private val mInnerRoomMemberSubscriber = object : VoiceChatRoomMemberModuleSubscriber {
        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInitialization: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {
            // Only the identity reaches the handler; isInitialization and reason are dropped.
            mMessageSender.s(InnerHandler.MSG_GUESS_SONG_SELF_IDENTITY, null, identity, 0)
        }

        override fun onSelfOwnerStatusChanged(isOwner: Boolean, isPrepared: Boolean, isSelfLeader: Boolean) {
            // isSelfLeader goes as the message object, while isOwner and isPrepared become 1 or 0
            // in the first and second int arguments.
            mMessageSender.s(InnerHandler.MSG_SELF_OWNER_STATUS_CHANGED, isSelfLeader, if (isOwner) 1 else 0, if (isPrepared) 1 else 0)
        }

        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isSelfLeader: Boolean, members: Array<VoiceChatRoomMemberEntity>, seatIndexes: IntArray?, locks: List<Int>) {
            // Re-sends the owner status first, so a list change yields two messages in this order:
            // MSG_SELF_OWNER_STATUS_CHANGED, then MSG_MEMBER_LIST_CHANGED with members in slot 0
            // and seat indexes in slot 1; locks are dropped.
            onSelfOwnerStatusChanged(isSelfOwner, isSelfPrepared, isSelfLeader)

            val paramArray = provideParamsArray(2)
            paramArray[0] = members
            paramArray[1] = seatIndexes
            mMessageSender.s(InnerHandler.MSG_MEMBER_LIST_CHANGED, paramArray)
        }

        override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity, answer: GuessSongRoomAnswerMessage) {
            // Only the member is packed into a one-slot array; the answer message is not
            // forwarded.
            val params = provideParamsArray(1)
            params[0] = member
            mMessageSender.s(InnerHandler.MSG_ROOM_GAME_SUBJECT_ANSWER_CORRECT, params)
        }

        override fun onMemberCountChanged(onlineNum: Int) {
        }

        override fun onSelfSpeakingStatusChanged(isSpeaking: Boolean) {
        }

        override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {
        }

        override fun onReceivedSeatApplied(data: MicApplyUserEntity?) {
        }

        override fun onSeatApplyNumChanged(applyNums: Int) {
        }

        override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {
        }

        override fun onExclusiveListChanged(exclusiveList: Array<VoiceChatRoomMemberEntity>?, seatIndexes: IntArray?) {
        }

        override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {
        }

        override fun onSelfRealSpeakingStatusChanged(isSpeaking: Boolean) {
        }

        override fun onSelfBeKicked(reason: Int) {
        }

        override fun onSelfNotInMemberList() {
        }

        override fun onAudioBlacklistMemberNeedAddOnceMore(blacklistUserId: Int) {
        }

        override fun onReceivedGuessSongSeatApplied(data: MicApplyUserEntity?) {
        }

        override fun onUserAudioBlacklistStatusUpdated(targetUserId: Int, isInBlacklist: Boolean) {
        }

        override fun onNotSelfActorOnlineStatusChanged(skipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {
        }
    }

    /**
     * Of the audio callbacks, only onEffectStatusChanged forwards anything.
     */
    private val mInnerAudioSubscriber = object : VoiceChatRoomAudioModuleSubscriber {
        override fun onRtcConfigMismatched() {
        }

        override fun onRtcConnected() {
        }

        override fun onAudioFocusStatusChanged(force: Boolean) {
        }

        override fun onAudioStreamDisconnected() {
        }

        override fun onAudioStreamReconnected() {
        }

        override fun onLoopbackStatusChanged(isLoopback: Boolean, isWireHeadsetOn: Boolean) {
        }

        override fun onEffectStatusChanged(isEffectEnable: Boolean, isUserEnable: Boolean) {
            // isEffectEnable becomes 1 or 0 in the first int argument; isUserEnable is dropped.
            mMessageSender.s(InnerHandler.MSG_EFFECT_STATUS_CHANGED, null, if (isEffectEnable) 1 else 0, 0)
        }

        override fun onSpeakerStatusChanged(isEnable: Boolean) {
        }

        override fun onMicrophoneStatusChanged(isEnable: Boolean, isTeamVoice: Boolean) {
        }

        override fun onBgmEffectStatusChanged(isEnable: Boolean) {
        }

        override fun onBgMusicPlayFinish(isFinish: Boolean) {
        }

        override fun onReceivedHostEffectStatusChanged(isEnable: Boolean) {
        }

        override fun onVoiceRecognitionStarted() {
        }
    }

    /**
     * Extends the adapter, so only the overrides below react to room events.
     */
    private val mInnerRoomSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
        override fun onFirstSyncStatusFinished() {
            mMessageSender.s(InnerHandler.MSG_FIRST_SYNC_FINISHED)
        }

        override fun onSelfAdminStatusChanged(subscribe: Boolean, oldIsAdmin: Boolean, newIsAdmin: Boolean) {
            // The old and new admin flags travel as 1 or 0 in the first and second int arguments,
            // with no object.
            mMessageSender.s(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (oldIsAdmin) 1 else 0, if (newIsAdmin) 1 else 0)
        }

        // The want-play info and invite flag are not forwarded; only code 31 is sent, the same
        // code onReceivedPraiseUser sends with the praise message as its object.
        override fun onRoomWantPlayInfoUpDate(roomWantPlayInfo: RoomWantPlayInfo?, showWantPlayInvite: Boolean) {
            mMessageSender.s(31)
        }

        override fun onReceivedRoomMicPermissionChanged(mode: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum?) {
            // A null mode is dropped, so the handler only ever gets a non-null permission here.
            if (mode != null) {
                mMessageSender.s(InnerHandler.MSG_MIC_PERMISSION_CHANGED, mode)
            }
        }

        override fun onReceivedPraiseUser(message: GuessSongPraiseTitleMessage) {
            mMessageSender.s(31, message)
        }
    }
}
