/*
 * Connects the voice chat room console to the guess-word game presenter, and sends the game's own
 * calls to the server. Callbacks from the console's game, member, audio and room modules arrive in
 * four inner subscriber objects. Most are re-posted as MSG_ codes through a MessageSender whose
 * handler, set up in init, is an InnerHandler holding this model; a few game callbacks call
 * mGameSubscriber directly. The subscribeX methods store the outer subscriber, register the
 * matching inner one with the console and return a subscription built from this model and that
 * subscriber. The requestX methods check the console's current room and play ids and then enqueue
 * OwnRequest calls. Several of these keep resending on error code 4 while their slot in
 * mRequestInfinityRetryFlags still holds their start time.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import android.content.Context
import android.text.TextUtils
import android.webkit.URLUtil
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel.GuessWordGameAudioSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel.GuessWordGameMemberSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel.GuessWordGameRequestSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel.GuessWordGameRoomSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel.GuessWordGameSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordGameModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.model.animation.AnimationManagerV2
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * Feature: guess words game model layer
 */


class GuessWordGameModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : IModel {
    /**
     * Every forwarded callback and delayed task goes through this sender: s is called with a
     * message code, an optional object and two ints, p with a Runnable and a delay, and c with a
     * Runnable to cancel.
     */
    private val mMessageSender = MessageSender()
    /**
     * Pool of Object arrays behind provideParamsArray and recycleParamsArray, used when one
     * message has to carry several values in its single object slot.
     */
    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()
    // Start time of the latest request per retry slot; a failed request is only retried while it is still the latest one
    val mRequestInfinityRetryFlags: LongArray = LongArray(_requestInfinityRetryCount)

    /**
     * Binds the sender to an InnerHandler built around this model; the MSG_ codes posted by the
     * subscribers below are handled there.
     */
    override fun init() {
        mMessageSender.initial(InnerHandler(this))
    }

    /**
     * Counterpart of init; releases the sender that every forwarded callback and delayed task
     * uses.
     */
    override fun release() {
        mMessageSender.release(true)
    }

    /**
     * Game-module callbacks. Most are re-posted to InnerHandler rather than acted on here; the
     * self-said, self-texted and procedure-timeout ones call mGameSubscriber at once with true as
     * the first argument. Each phase change (game preparing, round preparing, round started, round
     * finished, subject changed, game finished) zeroes mRequestInfinityRetryFlags. A request still
     * retrying from the previous phase then no longer finds its start time in its slot and is not
     * sent again.
     */
    private val mInnerGameSubscriber: GuessWordGameModuleSubscriber = object : GuessWordGameModuleSubscriber {
        override fun onGameStage(isAutoStart: Boolean, stage: String?) {
            // A null stage is dropped instead of being posted.
            if (stage != null) {
                mMessageSender.s(InnerHandler.MSG_GAME_STAGE, stage)
            }
        }

        override fun onGamePreparing(countdownTimeMillis: Long) {
            // Example: a skip-round request started at 1000 ms stored 1000 in slot 1; after this
            // fill the slot reads 0, so its next errno 4 failure no longer matches and it is not
            // re-enqueued.
            mRequestInfinityRetryFlags.fill(0L)
            // The Long countdown does not fit one int argument, so it travels as the two ints from
            // getLongLowInt and getLongHighInt with no message object; the receiving side has to
            // join them back in that order.
            mMessageSender.s(InnerHandler.MSG_GAME_PREPARING, null, VoiceChatRoomConfig.getLongLowInt(countdownTimeMillis), VoiceChatRoomConfig.getLongHighInt(countdownTimeMillis))
        }

        override fun onGameStartCountdownTimeUpdated(countdownTimeMillis: Long) {
            mMessageSender.s(InnerHandler.MSG_GAME_PREPARING_COUNTDOWN_TIME_UPDATED, null, VoiceChatRoomConfig.getLongLowInt(countdownTimeMillis), VoiceChatRoomConfig.getLongHighInt(countdownTimeMillis))
        }

        // Round preparing also clears retries, then posts the param, possibly null, as the message
        // object.
        override fun onRoundPreparing(param: GuessWordRoundPreparingParam?) {
            mRequestInfinityRetryFlags.fill(0L)
            mMessageSender.s(InnerHandler.MSG_ROUND_PREPARING, param)
        }

        // Same low/high split of the countdown, this time with the round param as the message
        // object.
        override fun onRoundStartCountdownTimeUpdated(param: GuessWordRoundPreparingParam?, countdownTimeMillis: Long) {
            mMessageSender.s(InnerHandler.MSG_ROUND_PREPARING_COUNTDOWN_TIME_UPDATED, param, VoiceChatRoomConfig.getLongLowInt(countdownTimeMillis), VoiceChatRoomConfig.getLongHighInt(countdownTimeMillis))
        }

        override fun onRoundStarted(param: GuessWordRoundStartParam?) {
            mRequestInfinityRetryFlags.fill(0L)
            mMessageSender.s(InnerHandler.MSG_ROUND_STARTED, param)
        }

        override fun onRoundFinishCountdownTimeUpdated(param: GuessWordRoundStartParam?, countdownTimeMillis: Long) {
            mMessageSender.s(InnerHandler.MSG_ROUND_COUNTDOWN_TIME_UPDATED, param, VoiceChatRoomConfig.getLongLowInt(countdownTimeMillis), VoiceChatRoomConfig.getLongHighInt(countdownTimeMillis))
        }

        override fun onRoundFinished(param: GuessWordRoundFinishParam?) {
            mRequestInfinityRetryFlags.fill(0L)
            mMessageSender.s(InnerHandler.MSG_ROUND_FINISHED, param)
        }

        override fun onSubjectChanged(param: GuessWordGameSubjectChangeParam?) {
            mRequestInfinityRetryFlags.fill(0L)
            mMessageSender.s(InnerHandler.MSG_SUBJECT_CHANGED, param)
        }

        // Unlike onSubjectChanged, this path leaves the retry flags untouched.
        override fun onSubjectChangedWithActorMismatched(param: GuessWordSubjectChangeWithActorMismatchParam?) {
            mMessageSender.s(InnerHandler.MSG_SUBJECT_CHANGED_WITH_ACTOR_MISMATCHED, param)
        }

        // The param is typed Any? and is passed on unchanged as the message object.
        override fun onSubjectFinishCountdownTimeUpdated(param: Any?, countdownTimeMillis: Long) {
            mMessageSender.s(InnerHandler.MSG_SUBJECT_COUNTDOWN_TIME_UPDATED, param, VoiceChatRoomConfig.getLongLowInt(countdownTimeMillis), VoiceChatRoomConfig.getLongHighInt(countdownTimeMillis))
        }

        // Called directly rather than through the handler, so it runs on whichever thread the
        // console calls from; nothing happens when no game subscriber is set.
        override fun onSelfSaidKeyword(roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean) {
            mGameSubscriber?.onSelfSaidKeyword(true, roomId, playId, subjectId, keywordId, isSubjectName)
        }

        override fun onSelfSaidAnswer(roomId: String?, playId: String?, subjectId: String?, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answerId: Int, isSubjectName: Boolean, isPinyinResult: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?) {
            mGameSubscriber?.onSelfSaidAnswer(true, roomId, playId, subjectId, voiceRecognitionLanguage, answerId, isSubjectName, isPinyinResult, pinyinAnswer)
        }

        override fun onSelfTextedAnswer(roomId: String, playId: String, subjectId: String, textAnswerTime: Long, textAnswerContent: String, isPinyin: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?) {
            mGameSubscriber?.onSelfTextedAnswer(true, roomId, playId, subjectId, textAnswerTime, textAnswerContent, isPinyin, pinyinAnswer)
        }

        // Game end clears retries as well, so no request from the finished game keeps resending.
        override fun onGameFinished(param: GuessWordGameFinishedParam?) {
            mRequestInfinityRetryFlags.fill(0L)
            mMessageSender.s(InnerHandler.MSG_GAME_FINISHED, param)
        }

        // Also direct, like the self-said callbacks, with true as the only argument.
        override fun onGameProcedureTimeout() {
            mGameSubscriber?.onGameProcedureTimeout(true)
        }

        // The list is posted as the message object; preloadDressInfo in this class takes the same
        // list type.
        override fun onPreloadDressInfo(infos: MutableList<MemberPreloadDressInfo>?) {
            mMessageSender.s(InnerHandler.MSG_PRELOAD_DRESS, infos)
        }
    }

    /**
     * Member-module callbacks. Booleans become 1 or 0 in the int arguments, and the callbacks with
     * an empty body are ignored.
     */
    private val mInnerMemberSubscriber: VoiceChatRoomMemberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriber {
        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {
            // Only the identity is forwarded, in the first int argument; isInit and reason are
            // dropped.
            mMessageSender.s(InnerHandler.MSD_SELF_IDENTITY_CHANGED, null, identity, 0)
        }

        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
            // isLeader is not forwarded; the owner and prepared flags become the two int
            // arguments.
            mMessageSender.s(InnerHandler.MSG_SELF_OWNER_STATUS_CHANGED, null, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }

        override fun onSelfSpeakingStatusChanged(hasAudio: Boolean) {
            mMessageSender.s(InnerHandler.MSG_SELF_SPEAKING_STATUS_CHANGED, null, if (hasAudio) 1 else 0, 0)
        }

        override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {
            // Here the Long skip time is sent boxed as the message object, with the actor id and
            // state in the two ints, unlike the countdowns above, which split their Long.
            mMessageSender.s(InnerHandler.MSG_NOT_SELF_ACTOR_ONLINE_STATUS_CHANGED, actorSkipTimeMillisOrNoTime, actorUserId, actorState)
        }

        override fun onReceivedGuessSongSeatApplied(appliedUser: MicApplyUserEntity?) {

        }

        override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {
        }

        override fun onSelfBeKicked(@VoiceChatRoomKickChangeReason reason: Int) {
        }

        override fun onMemberCountChanged(count: Int) {
        }

        override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {
            // The prepared count goes in the first int argument; the second is always 0.
            mMessageSender.s(InnerHandler.MSG_PREPARED_MEMBER_NUM_CHANGED, null, preparedMemberNum, 0)
        }

        // Three values do not fit a message's one object, so they are packed into a pooled array:
        // index 0 members, 1 seat change reasons (may be null), 2 locked seats. The array is taken
        // from provideParamsArray and is not recycled here; recycleParamsArray is its return path.
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity>, @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {
            val params = provideParamsArray(3)
            params[0] = members
            params[1] = seatChangeReason
            params[2] = lockSeats
            mMessageSender.s(InnerHandler.MSG_MEMBER_LIST_CHANGED, params, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }

        override fun onExclusiveListChanged(exclusives: Array<VoiceChatRoomMemberEntity>?, seatChangeReason: IntArray?) {
        }

        override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {
        }

        override fun onSelfNotInMemberList() {
        }

        override fun onSelfRealSpeakingStatusChanged(hasAudio: Boolean) {
        }

        override fun onSeatApplyNumChanged(count: Int) {
        }

        override fun onReceivedSeatApplied(appliedUser: MicApplyUserEntity) {
        }

        override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {
            // Posted with zero delay, so the blacklist add runs from the sender's queue instead of
            // inside this member callback.
            mMessageSender.p(Runnable {
                mVoiceChatRoomConsole.member().addToVoiceBlacklist(userId)
            }, 0L)
        }

        override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity, answer: GuessSongRoomAnswerMessage) {
        }

        override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {

        }
    }

    /**
     * Audio callbacks; only microphone and effect status are forwarded, each as 1 or 0 in the
     * first int argument.
     */
    private val mInnerAudioSubscriber: VoiceChatRoomAudioModuleSubscriber = object : VoiceChatRoomAudioModuleSubscriber {
        override fun onMicrophoneStatusChanged(enabled: Boolean, isTeamVoice: Boolean) {
            mMessageSender.s(InnerHandler.MSG_MICROPHONE_STATUS_CHANGED, null, if (enabled) 1 else 0, 0)
        }

        override fun onVoiceRecognitionStarted() {
        }

        override fun onEffectStatusChanged(enabled: Boolean, userOperateEffectEnabled: Boolean) {
            mMessageSender.s(InnerHandler.MSG_EFFECT_STATUS_CHANGED, null, if (enabled) 1 else 0, 0)
        }

        override fun onAudioFocusStatusChanged(force: Boolean) {
        }

        override fun onBgmEffectStatusChanged(enabled: Boolean) {

        }

        override fun onRtcConfigMismatched() {
        }

        override fun onSpeakerStatusChanged(enabled: Boolean) {
        }

        override fun onAudioStreamReconnected() {
        }

        override fun onAudioStreamDisconnected() {
        }

        override fun onReceivedHostEffectStatusChanged(enabled: Boolean) {
        }

        override fun onBgMusicPlayFinish(isPlayFinish: Boolean) {
        }

        override fun onRtcConnected() {
        }

        override fun onLoopbackStatusChanged(isLoopbackEnabled: Boolean, isWireHeadsetUsing: Boolean) {
        }
    }

    /**
     * Extends the adapter, so only the two overridden room events are handled.
     */
    private val mInnerRoomSubscriber: VoiceChatRoomModuleSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // The before and after admin flags are both sent as ints, so the handler gets both
            // sides of the change; isSubscribe is not forwarded.
            mMessageSender.s(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }

        override fun onRoomWantPlayInfoUpDate(wantPlayInfo: RoomWantPlayInfo?, showWantPlayInvite: Boolean) {
            // Posts only the code; the want-play info and the invite flag are not passed on.
            mMessageSender.s(InnerHandler.MSG_WANT_PLAY_INFO_CHANGED)
        }
    }

    /**
     * Console subscription handles, each set when the matching subscribeX registers an inner
     * subscriber.
     */
    internal var mInnerGameSubscription: Subscription? = null

    internal var mInnerMemberSubscription: Subscription? = null

    internal var mInnerAudioSubscription: Subscription? = null

    internal var mInnerRoomSubscription: Subscription? = null

    /**
     * Outer subscribers set by the subscribeX methods; a later call replaces the earlier one
     * rather than adding to it.
     */
    internal var mAudioSubscriber: GuessWordGameAudioSubscriber? = null

    internal var mMemberSubscriber: GuessWordGameMemberSubscriber? = null

    internal var mGameSubscriber: GuessWordGameSubscriber? = null

    internal var mRoomSubscriber: GuessWordGameRoomSubscriber? = null

    internal var mRequestSubscriber: GuessWordGameRequestSubscriber? = null

    /**
     * Each call stores the new subscriber and the console's new subscription in the same two
     * fields, replacing whatever an earlier call stored there.
     */
    override fun subscribeAudio(subscriber: GuessWordGameAudioSubscriber): Subscription {
        this.mAudioSubscriber = subscriber
        this.mInnerAudioSubscription = mVoiceChatRoomConsole.audio().subscribe(mInnerAudioSubscriber)
        return AudioSubscription(this, subscriber)
    }

    override fun subscribeMember(subscriber: GuessWordGameMemberSubscriber): Subscription {
        this.mMemberSubscriber = subscriber
        this.mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    override fun subscribeGame(subscriber: GuessWordGameSubscriber): Subscription {
        this.mGameSubscriber = subscriber
        this.mInnerGameSubscription = mVoiceChatRoomConsole.guessWordGame().subscribe(mInnerGameSubscriber)
        return GameSubscription(this, subscriber)
    }

    override fun subscribeRoom(subscriber: GuessWordGameRoomSubscriber): Subscription {
        this.mRoomSubscriber = subscriber
        this.mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(mInnerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    /**
     * Only stores the subscriber; there is no console module to register with, and results reach
     * it from the callbacks inside the requestX methods.
     */
    override fun subscriberRequest(subscriber: GuessWordGameRequestSubscriber): Subscription {
        this.mRequestSubscriber = subscriber
        return RequestSubscription(this, subscriber)
    }

    /**
     * A null runnable is ignored; otherwise it is queued on the same sender as the forwarded
     * messages.
     */
    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        runnable?.let {
            mMessageSender.p(it, delayTimeMillis)
        }
    }

    /**
     * A null runnable is ignored; otherwise it is removed from the sender's queue.
     */
    override fun requestCancelDelayTask(runnable: Runnable?) {
        runnable?.let {
            mMessageSender.c(it)
        }
    }

    override fun provideConsole(): VoiceChatRoomConsole {
        return mVoiceChatRoomConsole
    }

    /**
     * Marks the user prepared with POST, or unprepared with DELETE, on the room preparation
     * endpoint. A null context or a null or empty room id returns with no callback at all.
     */
    override fun requestPrepare(context: Context?, isPrepare: Boolean) {
        if (context == null) {
            return
        }

        // The room id is read from the console at call time, not supplied by the caller.
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId == null || roomId.isEmpty()) {
            return
        }

        // buildWithSerTimeOwn lets the success callback receive a server time, which becomes the
        // last argument of sendPrepareStatusChangedMessage; the two 0L values are passed as they
        // are.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject, serverTimeMillis: Long) {
                mVoiceChatRoomConsole.message().sendPrepareStatusChangedMessage(roomId, isPrepare, 0L, 0L, serverTimeMillis)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mRequestSubscriber?.onRequestPrepareFailed(errno, errMsg, isPrepare)
            }
        }).interfaceName("/v3/api/room/preparation")
                .httpMethodEnum(if (isPrepare) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildWithSerTimeOwn()
                .enqueue()
    }

    /**
     * Only failures are reported to the request subscriber; the success path has no override.
     */
    override fun requestStartGame(context: Context?) {
        if (context == null) {
            return
        }

        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId == null || roomId.isEmpty()) {
            return
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mRequestSubscriber?.onRequestStartGameFailed(errno, errMsg)
            }
        }).interfaceName("/v3/api/guess/play/start")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * Needs the room, play and subject ids all non-empty, since all three are sent; a miss returns
     * with no callback.
     */
    override fun requestChangeSubject(context: Context?) {
        if (context == null) {
            return
        }

        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        val playId = mVoiceChatRoomConsole.guessWordGame().providePlayId()
        val subjectId = mVoiceChatRoomConsole.guessWordGame().provideSubjectId()
        if (roomId == null || roomId.isEmpty() || playId == null || playId.isEmpty() || subjectId == null || subjectId.isEmpty()) {
            return
        }

        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onRequestSuccess(jsonObject: JSONObject) {
                // optInt yields 0 when remainTimes is absent or not numeric, so the subscriber
                // then sees 0 remaining.
                val remainTimes = jsonObject.optInt("remainTimes")
                mRequestSubscriber?.onRequestChangeSubjectSuccess(remainTimes)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mRequestSubscriber?.onRequestChangeSubjectFailed(errno, errMsg)
            }
        }).interfaceName("/v3/api/guess/play/subject/change")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("subjectId", subjectId)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * Ends the current play with the given reason through DELETE on the current-play endpoint. An
     * empty reason or a missing room or play id returns early. Failures other than a still-current
     * errno 4 are dropped without telling any subscriber.
     */
    override fun requestSkipRound(context: Context?, reason: String) {
        if (context == null) {
            return
        }

        if (reason.isEmpty()) {
            return
        }

        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        val playId = mVoiceChatRoomConsole.guessWordGame().providePlayId()
        if (roomId == null || roomId.isEmpty() || playId == null || playId.isEmpty()) {
            return
        }

        // Marks this call as the latest skip-round request in slot 1. A newer call or a phase
        // reset overwrites the value and so stops this call's retries.
        val requestStartTimeMs = System.currentTimeMillis()
        mRequestInfinityRetryFlags[_requestInfinityRetrySkipRound] = requestStartTimeMs

        // Declared before assignment so the failure callback can reach the finished builder and
        // enqueue a new request from it; by the time a failure arrives, the variable has been set.
        var builder: OwnRequest.OwnRequestBuilder<*>? = null
        builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Resends without limit or delay as long as the error code is 4 and no newer
                // request or phase reset has replaced the stored start time.
                if (errno == 4
                        && mRequestInfinityRetryFlags[_requestInfinityRetrySkipRound] == requestStartTimeMs) {
                    builder?.buildOwn()?.enqueue()
                }
            }
        }).interfaceName("/v3/api/guess/play/current")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("reason", reason)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // First send; each retry calls buildOwn again on this same builder.
        builder?.isShowToast(false)?.buildOwn()?.enqueue()
    }

    /**
     * Only a null room id is rejected here; an empty id is still sent.
     */
    override fun requestSyncStatus(context: Context?) {
        if (context == null) {
            return
        }

        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId == null) {
            return
        }

        // Typed callback: onParseData builds the VoiceChatStatusSyncEntity from the response JSON.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatStatusSyncEntity>() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mRequestSubscriber?.onRequestSyncStatusFailed(errno, errMsg)
            }

            // The console state is synced during parsing, so the empty onRequestSuccess has
            // nothing left to do. An entity that fails assertSelfNonNull is not synced, and null
            // is returned.
            override fun onParseData(jsonObject: JSONObject?): VoiceChatStatusSyncEntity? {
                if (jsonObject != null) {
                    val entity = VoiceChatStatusSyncEntity(jsonObject)
                    return if (entity.assertSelfNonNull()) {
                        mVoiceChatRoomConsole.syncStatus(entity, false, false, false)
                        entity
                    } else {
                        null
                    }
                }
                return null
            }

            override fun onRequestSuccess(response: VoiceChatStatusSyncEntity) {

            }
        }).interfaceName("/v3/api/room/information")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("roomId", roomId)
                .param("syncMessage", "1")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }

    /**
     * Warms caches for members' dress items and mic-queue effects in a background Task. Nothing
     * runs for a null context or a null or empty list.
     */
    override fun preloadDressInfo(context: Context?, infos: MutableList<MemberPreloadDressInfo>?) {
        if (context == null || infos == null || infos.isEmpty()) {
            return
        }

        Task(-1) { task, type, params ->
            val size = infos.size
            // size is read once; an entry may be null, in which case null items are passed on and
            // its effects are skipped.
            for (i in 0 until size) {
                CosPlayMemoryDataExtManager.ins().prepareResource(context, infos[i]?.items)

                val effectInfo = infos[i]?.effects
                if (effectInfo != null) {
                    val inMicQueueId = effectInfo.inMicQueue
                    if (inMicQueueId != null) {
                        // Looks up the stored animation row for this effect id and type; with no
                        // row, there is no download.
                        val item = AnimDaoHelper.getAnimUrlById(context, inMicQueueId, ResConfManager.Internal.Type.IN_MIC)
                        if (item != null) {
                            val url = item.url
                            // a non-network in-mic url is not preloaded
                            if (URLUtil.isNetworkUrl(url)) {
                                // The on-mic effect of the same member is still checked below.
                                val manager = AnimationManagerV2(ResConfManager.Internal.Type.IN_MIC)
                                manager.getResourceFileById(inMicQueueId.toString(), url, null, "inMicQueue", "preload")
                            }
                        }
                    }

                    // Checked separately from the in-mic effect, with its own ON_MIC manager.
                    val onMicQueueId = effectInfo.onMicQueue
                    if (onMicQueueId != null) {
                        val item = AnimDaoHelper.getAnimUrlById(context, onMicQueueId, ResConfManager.Internal.Type.ON_MIC)
                        if (item != null) {
                            val url = item.url
                            if (URLUtil.isNetworkUrl(url)) {
                                val manager = AnimationManagerV2(ResConfManager.Internal.Type.ON_MIC)
                                manager.getResourceFileById(onMicQueueId.toString(), url, null, "onMicQueue", "preload")
                            }
                        }
                    }
                }
            }
        }.postToBackground()
    }

    /**
     * Tells the server that acting has begun for playId. playId must equal the console's current
     * play id (TextUtils.equals, so two nulls also pass), and the room id must be non-empty. Uses
     * retry slot 0 and, like skip-round, drops any failure that is not retried.
     */
    override fun requestNotifyServerActingStarted(context: Context?, playId: String?) {
        if (context == null) {
            return
        }

        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        val curPlayId = mVoiceChatRoomConsole.guessWordGame().providePlayId()
        if (roomId == null || roomId.isEmpty() || !TextUtils.equals(playId, curPlayId)) {
            return
        }

        val requestStartTimeMs = System.currentTimeMillis()
        mRequestInfinityRetryFlags[_requestInfinityRetryStartActing] = requestStartTimeMs

        var builder: OwnRequest.OwnRequestBuilder<*>? = null
        builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (errno == 4
                        && mRequestInfinityRetryFlags[_requestInfinityRetryStartActing] == requestStartTimeMs) {
                    builder?.buildOwn()?.enqueue()
                }
            }
        }).interfaceName("/v3/api/guess/play/current")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("playId", playId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        builder?.isShowToast(false)?.buildOwn()?.enqueue()
    }

    /**
     * Reports a keyword said aloud. The given room and play ids must match the console's current
     * ones, so a result from an earlier play is discarded. Uses retry slot 2; a failure that is
     * not retried goes to onRequestSaidKeywordFailed with the original arguments.
     */
    override fun requestNotifyServerSaidKeyword(context: Context?, roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean) {
        if (context == null) {
            return
        }

        val curRoomId = mVoiceChatRoomConsole.room().provideRoomId()
        val curPlayId = mVoiceChatRoomConsole.guessWordGame().providePlayId()
        if (!TextUtils.equals(roomId, curRoomId) || !TextUtils.equals(playId, curPlayId)) {
            return
        }

        val requestStartTimeMs = System.currentTimeMillis()
        mRequestInfinityRetryFlags[_requestInfinityRetryKeyword] = requestStartTimeMs

        var builder: OwnRequest.OwnRequestBuilder<*>? = null
        builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Example: a request stores 1000 in slot 2 and a later keyword request stores
                // 1500; if the first then fails with errno 4, 1500 differs from 1000, so it is
                // reported as failed rather than resent.
                if (errno == 4
                        && mRequestInfinityRetryFlags[_requestInfinityRetryKeyword] == requestStartTimeMs) {
                    builder?.buildOwn()?.enqueue()
                } else {
                    mRequestSubscriber?.onRequestSaidKeywordFailed(roomId, playId, subjectId, keywordId, isSubjectName, errno, errMsg)
                }
            }
        }).interfaceName("/v3/api/guess/play/expose/keyword")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("subjectId", subjectId)
        // For a subject-name hit, no keywordId is sent; the server gets only the subject id.
        if (!isSubjectName) {
            builder?.param("keywordId", keywordId.toString())
        }

        builder?.isShowToast(false)?.buildOwn()?.enqueue()
    }

    /**
     * Reports a correct voice answer, with the same room and play id check as above and retry slot
     * 3; a non-retried failure goes to onRequestSaidAnswerFailed.
     */
    override fun requestNotifyServerSaidAnswer(context: Context?, roomId: String?, playId: String?, subjectId: String?, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answerId: Int, isSubjectName: Boolean, isPinyinResult: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?) {
        if (context == null) {
            return
        }

        val curRoomId = mVoiceChatRoomConsole.room().provideRoomId()
        val curPlayId = mVoiceChatRoomConsole.guessWordGame().providePlayId()
        if (!TextUtils.equals(roomId, curRoomId) || !TextUtils.equals(playId, curPlayId)) {
            return
        }

        val requestStartTimeMs = System.currentTimeMillis()
        mRequestInfinityRetryFlags[_requestInfinityRetryVoiceAnswer] = requestStartTimeMs

        var builder: OwnRequest.OwnRequestBuilder<*>? = null
        builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (errno == 4
                        && mRequestInfinityRetryFlags[_requestInfinityRetryVoiceAnswer] == requestStartTimeMs) {
                    builder?.buildOwn()?.enqueue()
                } else {
                    mRequestSubscriber?.onRequestSaidAnswerFailed(roomId, playId, subjectId, answerId, isSubjectName, errno, errMsg)
                }
            }
        }).interfaceName("/v3/api/guess/play/answer/correct")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("voiceLanguage", VoiceChatRoomConfig.foundVoiceRecognitionLanguageServerText(voiceRecognitionLanguage))
                .param("subjectId", subjectId)
                .param("isPinyin", if (isPinyinResult) "1" else "0")
        // answerId is sent only when the match was not the subject name itself.
        if (!isSubjectName) {
            builder?.param("answerId", answerId.toString())
        }
        // The matched pinyin is sent as its toString() text, and only when both the pinyin answer
        // and its matched value are present.
        val answerMatchedPinyin = pinyinAnswer?.answerMatchedPinyin
        if (answerMatchedPinyin != null) {
            val pinyinAnswerContent = answerMatchedPinyin.toString()
            if (pinyinAnswerContent != null) {
                builder?.param("pinyinAnswerContent", pinyinAnswerContent)
            }
        }

        builder?.isShowToast(false)?.buildOwn()?.enqueue()
    }

    /**
     * Text answers use the same correct-answer endpoint as voice ones, but send textAnswerTime and
     * textAnswerContent instead of a language and answerId, and use slot 4. On a failure that is
     * not retried, textAnswerTime is handed back along with the ids, identifying which submission
     * failed.
     */
    override fun requestNotifyServerTextedAnswer(context: Context?, roomId: String, playId: String, subjectId: String, textAnswerTime: Long, textAnswerContent: String, isPinyin: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?) {
        if (context == null) {
            return
        }

        val curRoomId = mVoiceChatRoomConsole.room().provideRoomId()
        val curPlayId = mVoiceChatRoomConsole.guessWordGame().providePlayId()
        if (!TextUtils.equals(roomId, curRoomId) || !TextUtils.equals(playId, curPlayId)) {
            return
        }

        val requestStartTimeMs = System.currentTimeMillis()
        mRequestInfinityRetryFlags[_requestInfinityRetryTextAnswer] = requestStartTimeMs

        var builder: OwnRequest.OwnRequestBuilder<*>? = null
        builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                if (errno == 4
                        && mRequestInfinityRetryFlags[_requestInfinityRetryTextAnswer] == requestStartTimeMs) {
                    builder?.buildOwn()?.enqueue()
                } else {
                    mRequestSubscriber?.onRequestTextedAnswerFailed(roomId, playId, subjectId, textAnswerTime, errno, errMsg)
                }
            }
        }).interfaceName("/v3/api/guess/play/answer/correct")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("subjectId", subjectId)
                .param("textAnswerTime", textAnswerTime.toString())
                .param("textAnswerContent", textAnswerContent)
                .param("isPinyin", if (isPinyin) "1" else "0")
        // Same optional pinyin parameter as in the voice-answer request.
        val answerMatchedPinyin = pinyinAnswer?.answerMatchedPinyin
        if (answerMatchedPinyin != null) {
            val pinyinAnswerContent = answerMatchedPinyin.toString()
            if (pinyinAnswerContent != null) {
                builder?.param("pinyinAnswerContent", pinyinAnswerContent)
            }
        }

        builder?.isShowToast(false)?.buildOwn()?.enqueue()
    }

    /**
     * Hands out a pooled array of the requested size; each one should go back through
     * recycleParamsArray once its contents have been read.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        return mObjectArrayProvider.provide(size)
    }

    /**
     * Null is ignored, so a message object can be passed without checking it first.
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        if (params != null) {
            mObjectArrayProvider.recycle(params)
        }
    }

    /**
     * Slot indices into mRequestInfinityRetryFlags, each one past the previous: start acting 0,
     * skip round 1, keyword 2, voice answer 3, text answer 4. That gives a count of 5, which sizes
     * the array; a new slot added before _requestInfinityRetryCount keeps the size in step.
     */
    companion object {
        private val _requestInfinityRetryStartActing = 0
        private val _requestInfinityRetrySkipRound = _requestInfinityRetryStartActing + 1
        private val _requestInfinityRetryKeyword = _requestInfinityRetrySkipRound + 1
        private val _requestInfinityRetryVoiceAnswer = _requestInfinityRetryKeyword + 1
        private val _requestInfinityRetryTextAnswer = _requestInfinityRetryVoiceAnswer + 1
        private val _requestInfinityRetryCount = _requestInfinityRetryTextAnswer + 1
    }
}
