/*
 * Turns voice-chat room and guess-song game callbacks into messages for a member screen, and sends
 * that screen's HTTP requests. subscribeMember and subscribeRoom register inner subscribers with
 * three console modules: member(), room() and guessSongGame(). Most callbacks pack their values
 * into pooled object arrays or int arguments and hand them to messageSender under
 * InnerHandler.MSG_ codes. init() binds messageSender to an InnerHandler, so init() should run
 * before subscribing. OwnRequest results either reach mMemberSubscriber directly or are passed on
 * to the console's message module. release() stops messageSender and cancels the guess-song
 * subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.content.Context
import android.os.Handler
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.song.GuessSongAnsweredEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gives the member screen its room and game events and sends its requests, all through the console
 * passed in; the console is also exposed through provideConsole().
 */
class GuessSongMemberModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : GuessSongMemberContract.IModel {

    /**
     * 订阅到的主动者
     */
    internal var mMemberSubscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber? = null
    /**
     * 订阅到的主动者
     */
    internal var mRoomSubscriber: GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber? = null
    /**
     * 消息发射器
     */
    private val messageSender = MessageSender()

    /**
     * Member-module listener. Only list, identity, owner, prepared-count, kick, blacklist re-add
     * and correct-answer events do anything; every other override is intentionally empty.
     */
    private val innerMemberSubscriber: VoiceChatRoomMemberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriber {
        // The four list values travel in one pooled array, with the leader flag stored as 1/0. The
        // owner and prepared flags go as the two int arguments, so the receiver must read both
        // places.
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity>, @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?, lockSeats: List<Int>) {
            val paramArray = provideParamsArray(4)
            paramArray[0] = members
            paramArray[1] = seatChangeReason
            paramArray[2] = lockSeats
            paramArray[3] = if (isLeader) 1 else 0
            messageSender.sendMessage(InnerHandler.MSG_MEMBER_LIST_CHANGED, paramArray, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }

        // The blacklist add is posted through messageSender with a zero delay instead of being
        // called inside this callback.
        override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {
            messageSender.postDelayed({ mVoiceChatRoomConsole.member().addToVoiceBlacklist(userId) }, 0L)
        }

        override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {
        }

        override fun onExclusiveListChanged(exclusives: Array<VoiceChatRoomMemberEntity>?, seatChangeReason: IntArray?) {
        }

        override fun onSelfRealSpeakingStatusChanged(hasAudio: Boolean) {
        }

        // The identity and the isInit flag travel as a two-slot pooled array; the change reason is
        // not forwarded.
        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {
            val paramArray = provideParamsArray(2)
            paramArray[0] = identity
            paramArray[1] = isInit
            messageSender.sendMessage(InnerHandler.MSG_SELF_IDENTITY_CHANGED, paramArray)
        }

        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
            val paramArray = provideParamsArray(3)
            paramArray[0] = isSelfOwner
            paramArray[1] = isSelfPrepared
            paramArray[2] = isLeader
            messageSender.sendMessage(InnerHandler.MSG_SELF_OWNER_STATUS_CHANGED, paramArray)
        }

        override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {
        }

        override fun onSelfSpeakingStatusChanged(hasAudio: Boolean) {
        }

        override fun onMemberCountChanged(count: Int) {
        }

        override fun onSeatApplyNumChanged(count: Int) {
        }

        override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {
        }

        // Maps the kick reason to the value passed as the second argument: reason 1 gives 1, and
        // any other reason gives -1. For example, reason 2 reports -1.
        override fun onSelfBeKicked(@VoiceChatRoomKickChangeReason reason: Int) {
            var l = -1
            if (reason == 1) {
                l = 1
            }
            // Reports the quit together with the current watcher count from the member module.
            mVoiceChatRoomConsole.guessSongGame().eventSongQuizRoomQuitCustom(mVoiceChatRoomConsole.member().provideWatcherCount(), l)
        }

        override fun onSelfNotInMemberList() {
        }

        override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {
        }

        // Only the current user, if they hold manage permission, forwards the prepared count. The
        // game stage is read at this moment and sent with the count.
        override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {
            if (mVoiceChatRoomConsole.member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt())) {
                val paramArray = provideParamsArray(2)
                paramArray[0] = mVoiceChatRoomConsole.guessSongGame().provideGameStage()
                paramArray[1] = preparedMemberNum
                messageSender.sendMessage(InnerHandler.MSG_PREPARE_MEMBER_COUNT_CHANGED_STAGE, paramArray)
            }
        }

        override fun onReceivedSeatApplied(entity: MicApplyUserEntity) {
        }

        override fun onReceivedGuessSongSeatApplied(appliedUser: MicApplyUserEntity?) {
        }

        // The member and the answer message are forwarded together as one two-slot array.
        override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity, messaege: GuessSongRoomAnswerMessage) {
            val paramArray = provideParamsArray(2)
            paramArray[0] = member
            paramArray[1] = messaege
            messageSender.sendMessage(InnerHandler.MSG_MEMBER_GUESS_SONG_SUBJECT_ANSWER_CORRECT, paramArray)
        }
    }
    /**
     * Handle returned by the member module in subscribeMember.
     */
    internal var mInnerMemberSubscription: Subscription? = null

    /**
     * Handle returned by the room module in subscribeRoom.
     */
    internal var mInnerRoomSubscription: Subscription? = null
    /**
     * Room-module listener built on the adapter, so only the play-mode and admin-status callbacks
     * are overridden. The play-mode change is sent without any of its arguments.
     */
    private val innerRoomSubscriber: VoiceChatRoomModuleSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
        override fun onReceivedRoomPlayModeChanged(prePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode, resource: VoiceChatRoomGameResourceConfigEntity?) {
            messageSender.sendMessage(InnerHandler.MSG_PLAY_MODE_CHANGED)
        }

        // Both admin flags ride as the int arguments (1/0) with no object; isSubscribe is not
        // forwarded.
        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            messageSender.sendMessage(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }
    }

    /**
     * Handle from guessSongGame().subscribe. It is the only subscription that release() cancels
     * and clears.
     */
    internal var mInnerGuessSongRoomModuleSubscription: Subscription? = null

    /**
     * Pool behind provideParamsArray and recycleParamsArray, so callbacks can reuse object arrays
     * instead of allocating one per message.
     */
    private val objectArrayProvider = ObjectArrayRecycleMapPool()

    override fun provideConsole(): VoiceChatRoomConsole {
        return mVoiceChatRoomConsole
    }

    override fun init() {
        // Creates the InnerHandler around this model and gives it to messageSender. The MSG_ codes
        // sent by the inner subscribers are dispatched by that handler.
        messageSender.initial(InnerHandler(this) as Handler)
    }

    override fun release() {
        // Releases messageSender first, then cancels the guess-song subscription. The field is set
        // to null afterwards, so a second release does nothing more to it.
        messageSender.release(true)
        mInnerGuessSongRoomModuleSubscription?.unsubscribe()
        mInnerGuessSongRoomModuleSubscription = null
    }

    /**
     * Returns an array of the requested size from the shared pool; callers fill every slot they
     * use.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        return objectArrayProvider.provide(size)
    }

    /**
     * Returns an array to the same pool; a null argument is ignored.
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        if (params != null) {
            objectArrayProvider.recycle(params)
        }
    }


    /**
     * Stores the screen subscriber, then subscribes to both the guess-song game module and the
     * member module. Both sources can then deliver events that the screen subscriber depends on.
     */
    override fun subscribeMember(subscriber: GuessSongMemberContract.IModel.ChatRoomMemberSubscriber): Subscription {
        this.mMemberSubscriber = subscriber
        // The cast hands the anonymous implementation over as the GuessSongRoomModuleSubscriber
        // type that subscribe expects.
        mInnerGuessSongRoomModuleSubscription = mVoiceChatRoomConsole.guessSongGame().subscribe(guessSongRoomModuleSubscriberImp as GuessSongRoomModuleSubscriber)
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(innerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    /**
     * Stores the room subscriber and registers innerRoomSubscriber with the room module; the
     * returned RoomSubscription wraps this model and the subscriber.
     */
    override fun subscribeRoom(subscriber: GuessSongMemberContract.IModel.GuessSongMemberModelRoomSubscriber): Subscription {
        this.mRoomSubscriber = subscriber
        mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(innerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    /**
     * 订阅者
     */
    private val guessSongRoomModuleSubscriberImp: GuessSongRoomModuleSubscriberImp = object : GuessSongRoomModuleSubscriberImp() {
        // A null stage is dropped. The stage string itself is the message object, not a pooled
        // array, and isAutoStart is sent as arg1.
        override fun onGameStage(isAutoStart: Boolean, stage: String?) {
            if (stage != null) {
                messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_STAGE, stage, if (isAutoStart) 1 else 0, 0)
            }
        }

        // A null game-over parameter is dropped; the team off-seat flag is not forwarded.
        override fun onGameOver(param: GuessSongGameOverParam?, isTeamOffSeatInStarting: Boolean) {
            if (param != null) {
                val paramArray = provideParamsArray(1)
                paramArray[0] = param
                messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_OVER, paramArray)
            }
        }

        // Last whole-second value that was sent. It starts at -1 so the first qualifying value is
        // always sent.
        var mLastCountdownTimeUpdated: Int = -1

        override fun onSubjectGrabCountdownTimeUpdated(countdownTimeMillis: Long) {
            // Rounds the remaining time up to whole seconds: 4200 ms gives 5, 5000 ms gives 5,
            // 5001 ms gives 6 and is not sent, and 0 ms gives 0. Repeated ticks inside the same
            // second give the same value, so they are skipped.
            val value = Math.ceil((countdownTimeMillis * 1.0f / 1000).toDouble()).toInt()
            // 只在最后 5 秒内每秒通知一次
            if (value <= 5 && mLastCountdownTimeUpdated != value) {
                val paramArray = provideParamsArray(1)
                mLastCountdownTimeUpdated = value
                paramArray[0] = value
                messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_TIME_UPDATED, paramArray)
            }
        }

        override fun onSubjectGrabStart() {
            messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_START)
        }

        override fun onSubjectAnswerStart(param: GuessSongSubjectAnswerParam?) {
            if (param != null) {
                val paramArray = provideParamsArray(1)
                paramArray[0] = param
                messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_ANSWER_START, paramArray)
            }
        }

        // A countdown at or below zero sends only the end code with no array. Otherwise both the
        // maximum and the remaining time are sent, for example [15000, 8000].
        override fun onSubjectAnswerCountdownTimeUpdated(maxTimeMs: Long, countdownTimeMillis: Long) {
            if (countdownTimeMillis <= 0) {
                messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_COUNT_DOWN_TIME_UPDATED_END)
            } else {
                val paramArray = provideParamsArray(2)
                paramArray[0] = maxTimeMs
                paramArray[1] = countdownTimeMillis
                messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_COUNT_DOWN_TIME_UPDATED, paramArray)
            }
        }

        // The alarm, subject-changed and round-stop callbacks all send the same subject-changed
        // code, and none of them forwards its arguments.
        override fun onSubjectAlarm(category: String?, index: Int, total: Int, alamShowLeftTimeMs: Long) {
            messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_SUBJECT_CHANGED)
        }

        // Only the moment the show countdown reaches zero or below produces a message; earlier
        // ticks are ignored.
        override fun onSubjectShowTimeUpdated(countdownTimeMillis: Long) {
            if (countdownTimeMillis <= 0) {
                messageSender.sendMessage(InnerHandler.MSG_MEMBER_SUBJECT_SHOW_TIME_UPDATED)
            }
        }

        // The answerer, the time, the pinyin flag and the raw answer array are sent in that slot
        // order.
        override fun onChatAnswerPreNotify(answererId: Int, textAnswerTime: Long, isPinyin: Boolean, textAnswerContent: JSONArray?) {
            val paramArray = provideParamsArray(4)
            paramArray[0] = answererId
            paramArray[1] = textAnswerTime
            paramArray[2] = isPinyin
            paramArray[3] = textAnswerContent
            messageSender.sendMessage(InnerHandler.MSG_CHAT_ANSWER_PRE_NOTIFY, paramArray)
        }

        // Unlike most callbacks here, this one forwards a null result parameter as well.
        override fun onSubjectResultShow(param: GuessSongSubjectResultParam?) {
            val paramArray = provideParamsArray(1)
            paramArray[0] = param
            messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_ANSWER_RESULTS, paramArray)
        }

        override fun onGamePreparing(alertTime: Long, style: GuessSongStyleChooseEntity?) {
            messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_PREPARING)
        }

        override fun onSubjectChanged(param: GuessSongSubjectChangedParam?) {
            messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_SUBJECT_CHANGED)
        }

        override fun onRoundStop(param: GuessSongRoundStopParam?) {
            messageSender.sendMessage(InnerHandler.MSG_SELF_GAME_GRAB_SUBJECT_CHANGED)
        }

        override fun onSubjectAnswered(roomId: String?, playId: String?, seatNo: Int, subjectId: Int, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answeredTextAnswers: ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity>?, answeredPinyinAnswers: ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity>, textAnswerTimeMs: Long, inputText: String?, strategy: String?) {
            // Bypasses messageSender and calls the screen subscriber directly on the calling
            // thread, passing true as the first argument. It does nothing if no member subscriber
            // has been set.
            if (mMemberSubscriber != null) {
                mMemberSubscriber!!.onSubjectAnswered(true, roomId, playId, seatNo, subjectId, voiceRecognitionLanguage, answeredTextAnswers, answeredPinyinAnswers, textAnswerTimeMs, inputText, strategy)
            }
        }

        // Last whole-second value sent for the auto-start countdown. It starts at -1, which is
        // also what a negative remaining time maps to.
        private var autoStartTimeCountDownRemainTimeSeconds = -1
        override fun onAutoStartTimeCountdown(remainTimeMs: Long) {
            // Any negative time becomes -1; otherwise the time is rounded up to seconds, so 2500
            // ms gives 3 and 0 ms gives 0.
            val remainTimeSeconds = if (remainTimeMs < 0) -1 else Math.ceil(remainTimeMs / 1000.0).toInt()
            // Sends only when the second changes. The seconds value goes as arg1, so no pooled
            // array is used.
            if (remainTimeSeconds != autoStartTimeCountDownRemainTimeSeconds) {
                autoStartTimeCountDownRemainTimeSeconds = remainTimeSeconds
                messageSender.sendMessage(InnerHandler.MSG_AUTO_START_TIME_COUNT_DOWN, null, autoStartTimeCountDownRemainTimeSeconds, 0)
            }
        }

        // The answering flag is sent as arg1 (1/0) with no object.
        override fun onSelfAnsweringStatusUpdated(isSelfAnswering: Boolean) {
            messageSender.sendMessage(InnerHandler.MSG_SELF_ANSWERING_STATUS_UPDATED, null, if (isSelfAnswering) 1 else 0, 0)
        }

        // The room id, the offline seat number and the play id are sent in that slot order.
        override fun onSelfOfflineReconnectedAllowed(roomId: String?, offlineSeatNo: Int, playId: String?) {
            val paramArray = provideParamsArray(3)
            paramArray[0] = roomId
            paramArray[1] = offlineSeatNo
            paramArray[2] = playId
            messageSender.sendMessage(InnerHandler.MSG_SELF_OFFLINE_RECONNECT_ALLOWED, paramArray)
        }

    }

    /**
     * 所有在座成员都已准备，且红蓝两队都有成员时才可开始游戏
     */
    override fun provideStartGameAvailable(): Boolean {
        // Returns true only when no occupied seat is unprepared and at least one blue and one red
        // member are present.
        var hasBlue = false
        var hasRed = false
        val members = mVoiceChatRoomConsole.member().provideMembers()
        // A null member array means the game cannot start.
        if (members != null) {
            var member: VoiceChatRoomMemberEntity?
            for (i in members.indices) {
                member = members[i]
                // Empty seats (null entries) are skipped and do not block the start.
                if (member == null) {
                    continue
                }
                // Any one unprepared member ends the check at once, whatever their team.
                if (!member.isPrepared) {
                    return false
                }
                // A prepared member who is on neither team passes the prepared check but does not
                // count toward either team.
                if (VoiceChatRoomConfig.isBlueTeam(member)) {
                    hasBlue = true
                } else if (VoiceChatRoomConfig.isRedTeam(member)) {
                    hasRed = true
                }
            }
            // For example, blue-prepared, null and red-prepared gives true, while two prepared
            // blue members give false. An empty array also gives false.
            return hasBlue && hasRed
        }
        return false
    }

    /**
     * Posts the room id to the start endpoint. A null context or a missing room id returns
     * silently, with no callback to the subscriber.
     */
    override fun requestStartGame(activity: Context?) {
        if (activity == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }
        // The outcome goes to the member subscriber, if one is set, as start success or start
        // failure with the error number and message. Error code 443150 is passed to
        // filterErrorCode.
        OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(o: Any) {
                if (mMemberSubscriber != null) {
                    mMemberSubscriber!!.onRequestStartGameSuccess()
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (mMemberSubscriber != null) {
                    mMemberSubscriber!!.onRequestStartGameFailed(errno, errMsg)
                }
            }
        })
                .interfaceName("/v3/api/songquiz/start")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(443150)
                .buildOwn()
                .enqueue()
    }

    /**
     * Marks the user as prepared (POST) or cancels it (DELETE) on the same endpoint.
     * buildWithSerTimeOwn is used so that success also receives the server time.
     */
    override fun requestPrepare(activity: Context?, isPrepare: Boolean) {
        if (activity == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }
        OwnRequest.OwnRequestBuilder(activity, object : OwnRequest.SimpleCallback() {
            // On success it does not call the subscriber. Instead it broadcasts the new prepare
            // status through the message module, stamped with the server time. Only a prepare, not
            // a cancel, also records the preparation event with the watcher count.
            override fun onRequestSuccess(t: Any, serverTimeMillis: Long) {
                mVoiceChatRoomConsole.message().sendPrepareStatusChangedMessage(roomId, isPrepare, 0L, 0L, serverTimeMillis)
                if (isPrepare) {
                    mVoiceChatRoomConsole.guessSongGame().eventSongQuizPreparationCustom(mVoiceChatRoomConsole.member().provideWatcherCount())
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (mMemberSubscriber != null) {
                    mMemberSubscriber!!.onRequestPrepareFailed(errno, errMsg, isPrepare)
                }
            }
        })
                .interfaceName("/v3/api/room/preparation")
                .httpMethodEnum(if (isPrepare) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .filterErrorCode(443150)
                .buildWithSerTimeOwn().enqueue()
    }

    /**
     * Reports the user's answer. Every effect happens while the response is parsed; the success
     * and failure callbacks do nothing. Which optional parameters are sent depends on strategy, as
     * built below.
     */
    override fun requestSelfAnswered(context: Context?, roomId: String, playId: String, seatNo: Int, subjectId: Int, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answerIds: String?, answerNameArray: JSONArray?, textAnswerTimeMs: Long, pinyinAnswerParams: JSONArray?, inputText: String?, strategy: String?) {
        if (context == null) {
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<Any>() {
                    override fun onParseData(jsonObject: JSONObject?): Any? {
                        if (jsonObject != null) {
                            // isMe and isNotify are treated as true only when they equal 1; a
                            // missing key counts as 0.
                            val isSelf = jsonObject.optInt("isMe", 0) == 1
                            val isNotify = jsonObject.optInt("isNotify", 0) == 1
                            val answers = jsonObject.optJSONArray("answers")
                            var answer: GuessSongAnsweredEntity?
                            var answeredArray: Array<GuessSongAnsweredEntity>? = null
                            // Builds one answered entity per element of the answers array. A
                            // missing or empty array leaves answeredArray null, so no messages are
                            // sent, but the parse still succeeds.
                            if (answers != null && answers.length() > 0) {
                                answeredArray = Array(answers.length()) { i ->
                                    GuessSongAnsweredEntity(answers.optJSONObject(i))
                                }
                            }
                            if (answeredArray != null && answeredArray.isNotEmpty()) {
                                // A null strategy matches neither "text" nor "asr".
                                val isText = "text" == strategy
                                // The ASR branch also needs the game config to enable ASR answers.
                                // A missing config counts as disabled through the ?: false
                                // default.
                                val isAsr = "asr" == strategy && mVoiceChatRoomConsole.config().provideGuessSongGameConfig()?.isAnswerByAsrEnabled ?: false
                                for (index in answeredArray.indices) {
                                    answer = answeredArray[index]
                                    // Entities that fail assertSelfNonNull are skipped, and the
                                    // remaining ones are still processed.
                                    if (answer.assertSelfNonNull()) {
                                        // When the server asks for a notification, a
                                        // correct-answer room message is sent for each valid
                                        // answer.
                                        if (isNotify) {
                                            mVoiceChatRoomConsole.message().sendRoomSongAnswerCorrectMessage(roomId, playId, subjectId, answerIds, seatNo, textAnswerTimeMs, answerNameArray, answer.isPinyin, answer.answer)
                                            // Only the user's own text answer also sends the chat
                                            // pre-notify message. It is stamped with the current
                                            // user id and the answer's _isPinyin value.
                                            if (isSelf && isText) {
                                                mVoiceChatRoomConsole.message().sendGuessSongChatAnswerPreNotifyMessage(roomId, playId, subjectId, BaseUserConfig.ins().getUserIdInt(), textAnswerTimeMs, answer._isPinyin, answerNameArray)
                                            }
                                        }
                                        // Only the user's own ASR answer sends a forced text
                                        // group-chat message. It carries the text found by
                                        // LangManager and a server time derived from the local
                                        // clock. This branch runs whether or not isNotify is set.
                                        if (isSelf && isAsr) {
                                            mVoiceChatRoomConsole.message().sendGuessSongForceTextAnswerGroupChatMessage(roomId, LangManager.instance().findValidText(answer.answer), TimeFormat.getServerTimeMillisByLocal())
                                        }
                                    }
                                }
                            }
                            // Any non-null body counts as parsed, even one with no answers; a null
                            // body returns null.
                            return OwnRequest.OwnRequestCallback.GENERIC_OBJECT
                        }
                        return null
                    }

                    override fun onRequestSuccess(t: Any) {
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }
                })
                .interfaceName("/v3/api/songquiz/correct/answer")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("subjectId", subjectId.toString())
                .param("strategy", strategy)
        // The answer id is sent only when non-empty, and the pinyin content only when its array
        // has elements.
        if (!answerIds.isNullOrEmpty()) {
            builder.param("answerId", answerIds)
        }
        if (pinyinAnswerParams != null && pinyinAnswerParams.length() > 0) {
            builder.param("pinyinAnswerContent", pinyinAnswerParams.toString())
        }
        // The text strategy sends the answer time, the non-empty answer content and the typed
        // length, with "0" for null input. Every other strategy sends the server name of the voice
        // language instead.
        if ("text" == strategy) {
            builder.param("textAnswerTime", textAnswerTimeMs.toString())
            if (answerNameArray != null && answerNameArray.length() != 0) {
                builder.param("textAnswerContent", answerNameArray.toString())
            }
            builder.param("textInputLength", if (inputText == null) "0" else inputText.length.toString())
        } else {
            builder.param("voiceLanguage", VoiceChatRoomConfig.foundVoiceRecognitionLanguageServerText(voiceRecognitionLanguage))
        }
        builder.buildOwn().enqueue()
    }

    /**
     * Fetches room information with syncMessage=1, with no loading indicator and no toast. Only a
     * null room id stops the request.
     */
    override fun requestSyncStatus(context: Context?) {
        if (context == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.OwnRequestCallback<VoiceChatStatusSyncEntity>() {
                    override fun onParseData(jsonObject: JSONObject?): VoiceChatStatusSyncEntity? {
                        if (jsonObject != null) {
                            val paramsEntity = VoiceChatStatusSyncEntity(jsonObject)
                            // Applies the status through syncStatus, with all three flags false,
                            // only when the entity passes assertSelfNonNull; otherwise it returns
                            // null.
                            if (paramsEntity.assertSelfNonNull()) {
                                mVoiceChatRoomConsole.syncStatus(paramsEntity, false, false, false)
                                return paramsEntity
                            }
                        }
                        return null
                    }

                    // Both callbacks are empty, so a failed sync is silent.
                    override fun onRequestSuccess(response: VoiceChatStatusSyncEntity) {
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                    }
                }).interfaceName("/v3/api/room/information")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("syncMessage", "1")
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * Asks to grab the current subject. It needs both a room id and a play id from the game module
     * and returns silently without either. The group argument is not sent.
     */
    override fun requestGrabSubject(context: Context?, group: Boolean) {
        if (context == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId == null) {
            return
        }
        val playId = mVoiceChatRoomConsole.guessSongGame().providePlayId() ?: return
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        // Only error numbers of 5 or less notify the subscriber. For example,
                        // errno 3 calls onRequestGrabStartFailed, while 443150 does not.
                        if (errno <= 5) {
                            if (mMemberSubscriber != null) {
                                mMemberSubscriber!!.onRequestGrabStartFailed()
                            }
                        }
                    }
                })
                .interfaceName("/v3/api/songquiz/grab/answer")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .buildOwn()
                .enqueue()
    }

    /**
     * Applies to return to the given offline seat. isCloseVoice is "0" when the user's microphone
     * operation is enabled and "1" otherwise. Failure goes to the subscriber; the parsed response
     * drives the room updates.
     */
    override fun requestOfflineReconnect(context: Context?, offlineSeatNo: Int) {
        if (context == null) {
            return
        }
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }
        OwnRequest.OwnRequestBuilder(context,
                object : OwnRequest.JsonCallback() {

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        if (mMemberSubscriber != null) {
                            mMemberSubscriber!!.onSelfOfflineReconnectFailed(errno, errMsg)
                        }
                    }

                    override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): JSONObject? {
                        // A response without a "room" object is returned unchanged, with no
                        // messages sent.
                        if (jsonObject != null && jsonObject.has("room")) {
                            val status = jsonObject.optString("status")
                            val changeEntity = VoiceChatRoomMemberChangeEntity(jsonObject.optJSONObject("room"))
                            // A "successful" status takes the prepare timeout and auto-start time
                            // from the response, defaulting to -1. Any other status forces both to
                            // 0.
                            if ("successful" == status) {
                                changeEntity.setPrepareTimeout(jsonObject.optLong("prepareTimeout", -1))
                                changeEntity.setAutoStartTime(jsonObject.optLong("autoStartTime", -1))
                            } else {
                                changeEntity.setPrepareTimeout(0)
                                changeEntity.setAutoStartTime(0)
                            }
                            // A missing seat mode is sent as an empty server name.
                            val mode = changeEntity.getSeatMode()
                            // Broadcasts the member change with reason code 3, the room lists, the
                            // update times and the server time.
                            mVoiceChatRoomConsole.message().sendMemberChangedMessage(roomId,
                                    3, changeEntity.getMembers(), changeEntity.getExclusiveSeats(), changeEntity.getSeatApplyNum(),
                                    changeEntity.getLastUpdateTime(), changeEntity.getMemberNum(), changeEntity.getWatchUserUpdateTime(), serverTimeMillis, changeEntity.getLockSeats(), changeEntity.getLockSeatUpdateTime()
                                    , changeEntity.getExclusiveSeatUpdateTime(),
                                    mode?.serverName ?: "", changeEntity.getAutoStartTime())
                            // A "waiting" status may also broadcast a seat-apply message carrying
                            // the family id and team.
                            if ("waiting" == status) {
                                // Both times default to the server time. If the response omits
                                // both, they are equal and the apply message is sent.
                                val applyTime = jsonObject.optLong("applyTime", serverTimeMillis)
                                val firstApplyTime = jsonObject.optLong("firstApplyTime", serverTimeMillis)
                                val team = jsonObject.optString("team")
                                val familyId = mVoiceChatRoomConsole.room().provideFamilyId()
                                // The message is sent only when this is the first application,
                                // meaning applyTime equals firstApplyTime.
                                if (applyTime == firstApplyTime) {
                                    mVoiceChatRoomConsole.message().sendRoomSeatApplyMessageMessage(roomId, familyId, applyTime, changeEntity.getSeatApplyNum(), team, serverTimeMillis)
                                }
                            }
                        }
                        // The JSON is returned as parsed whatever the status.
                        return jsonObject
                    }
                })
                .interfaceName("/v3/api/room/seat/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("seatNo", offlineSeatNo.toString())
                .param("isCloseVoice", if (mVoiceChatRoomConsole.audio().isUserOperateMicrophoneEnabled) "0" else "1")
                .filterErrorCode(443150)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildWithSerTimeOwn()
                .enqueue()

    }
}
