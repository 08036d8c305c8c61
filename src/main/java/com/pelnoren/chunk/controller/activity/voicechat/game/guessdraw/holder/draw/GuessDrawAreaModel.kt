/*
 * Bridges the voice chat room console to the guess-and-draw area in two directions. Outward, it
 * sends the game's HTTP requests (prepare, start, subjects, works, votes, replay, evaluations,
 * seat reapply) and reports their results to the stored outer subscribers or to listeners. Inward,
 * each public subscribe stores one outer subscriber, registers a private inner subscriber on the
 * matching console module, keeps the returned Subscription in an mInner field and hands back a
 * wrapper subscription. Many inner callbacks only pack their arguments (as two ints, one object,
 * or a pooled Object array) and pass them to mMessageSender.s with an InnerHandler message id.
 * init hands the sender its InnerHandler, and isGaming, roundIndex and
 * selectSubjectTimeCountDownSeconds are state the inner subscribers update between messages.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawCallback
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.IPublishWordListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.IRequestEvaluateSubjectListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.IRequestEvaluationWorkCallback
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.IRequestVoteListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.GuessDrawPaintingModule
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessWordDrawModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawPointsTipsStatusSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSeatPlayStatusSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSelfStatusSubscriber
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import org.json.JSONObject

import kotlin.math.ceil

/**
 * mVoiceChatRoomConsole is the only source of room id, play id, member lookups and module
 * subscriptions. Every request method re-reads the room id from it at call time instead of caching
 * it, so a room change is picked up by the next request.
 */
class GuessDrawAreaModel(internal val mVoiceChatRoomConsole: VoiceChatRoomConsole) : IModel {

    /**
     * All handler traffic in the class goes through this one sender. Besides initial and release,
     * the only calls made on it are s, p and c.
     */
    private val mMessageSender = MessageSender()
    /**
     * Backs provideParamsArray and recycleParamsArray. Steps whose values don't fit the two-int or
     * single-object form of s pack them into an array taken from here, sized exactly to the number
     * of slots they fill.
     */
    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()

    /**
     * Each mInner field keeps the Subscription a console module returned when the matching
     * subscribe ran. They are internal, so code elsewhere in the module can reach them. This class
     * never calls unsubscribe on any of them itself.
     */
    internal var mInnerMemberSubscription: Subscription? = null
    internal var mInnerAudioSubscription: Subscription? = null
    internal var mInnerGuessDrawSubscription: Subscription? = null
    /**
     * Holds the registration of mGuessDrawPointsTipsStatusSubscriber, which is made through
     * subscribeSeatPlayStatus. mInnerSeatPlayStatusSubscription holds the second registration made
     * through that same method.
     */
    internal var mInnerSubscribeSeatPlayStatus: Subscription? = null
    internal var mInnerGuessDrawGameStepSubscription: Subscription? = null
    internal var mInnerSeatPlayStatusSubscription: Subscription? = null
    internal var mInnerSelfStatusSubscription: Subscription? = null
    internal var mInnerGuessDrawPaintingSubscription: Subscription? = null
    internal var mInnerRoomSubscription: Subscription? = null

    /**
     * The sender is handed an InnerHandler built around this model here. Every message id used
     * below is an InnerHandler constant, so init belongs before any subscribe or request method is
     * used.
     */
    override fun init() {
        mMessageSender.initial(InnerHandler(this))
    }

    /**
     * Counterpart of init; the true flag is passed straight to the sender's release.
     */
    override fun release() {
        mMessageSender.release(true)
    }

    /**
     * Written only by onGameStage. It is true when the reported stage is exactly "playing", and
     * false for any other value including null.
     */
    private var isGaming = false
    override fun provideCurrentIsGaming(): Boolean {
        return isGaming
    }

    /**
     * Starts at -1 until onGameRoundChanged reports a round. The round number is then stored
     * exactly as given, with no offset applied.
     */
    private var roundIndex = -1
    override fun provideCurrentRoundIndex(): Int {
        return roundIndex
    }

    /**
     * Read from the guess-draw module on each call and never cached here, so it reflects whatever
     * play id the module currently holds.
     */
    override fun provideCurrentPlayId(): String? {
        return mVoiceChatRoomConsole.guessDrawGame().providePlayId()
    }

    private var subscribeLog: Subscription? = null

    /**
     * Last whole-second value sent for the subject-selection countdown. The initial -1 ensures the
     * first tick after construction differs from it. onSelectSubjectStep overwrites it, so the
     * countdown callback stays silent until the displayed second actually changes.
     */
    private var selectSubjectTimeCountDownSeconds = -1

    override fun subscribeLog() {

    }

    override fun provideConsole(): VoiceChatRoomConsole {
        return mVoiceChatRoomConsole
    }

    internal var currentSeatCount = 0

    override fun provideCurrentSeatCount(): Int {
        return currentSeatCount
    }

    /**
     * A null task is ignored silently. Otherwise the task and its delay are passed unchanged to
     * mMessageSender.p, the same call onCountdownBgmPlayTime uses.
     */
    override fun requestRunDelayedTask(delayTime: Long, task: Runnable?) {
        if (task == null) return
        mMessageSender.p(task, delayTime)
    }

    /**
     * Null is ignored; a non-null task is handed to mMessageSender.c.
     */
    override fun requestCancelDelayedTask(task: Runnable?) {
        if (task == null) return
        mMessageSender.c(task)
    }

    /**
     * Sets or clears the user's prepared state on the server: POST when isPrepare is true, DELETE
     * when false, both to the same path with only roomId. A null context or an empty room id
     * returns without any callback, a pattern many request methods here share. Error code 443150
     * is passed to filterErrorCode, as in requestOfflineReconnect.
     */
    override fun requestPrepare(context: Context?, isPrepare: Boolean) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        OwnRequest.OwnRequestBuilder<JSONObject>(context, object : OwnRequest.JsonCallback() {

            // The console is sent a prepare-status message built from the response.
            // memberUpdateTime falls back to 0 and autoStartTime to -1 when absent, and the
            // serverTimeMillis given to this callback is included; buildWithSerTimeOwn selects
            // this server-time variant.
            override fun onRequestSuccess(json: JSONObject, serverTimeMillis: Long) {
                val memberUpdateTime = json.optLong("memberUpdateTime", 0)
                val autoStartTime = json.optLong("autoStartTime", -1)
                mVoiceChatRoomConsole.message().sendPrepareStatusChangedMessage(roomId, isPrepare, memberUpdateTime, autoStartTime, serverTimeMillis)

                // Only the prepare direction changes game state. The guess-draw module records the
                // preparation, then the room's play mode decides which game gets a prepare timeout
                // change: -1 for SingerDuel and GuessDraw, 1 for SharkBite, and none for any other
                // mode. Cancelling sends only the status message above.
                if (isPrepare) {
                    mVoiceChatRoomConsole.guessDrawGame().eventPreparation()
                    val playMode = mVoiceChatRoomConsole.room().provideRoomPlayMode()
                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        mVoiceChatRoomConsole.singerDuelGame().processSelfPrepareTimeoutChanged(-1)
                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                        mVoiceChatRoomConsole.guessDrawGame().onChangedPrepareTimeout(-1)
                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                        mVoiceChatRoomConsole.sharkBiteGame().processSelfPrepareTimeoutChanged(1)
                    }

                }
            }

            // Failures reach only mGuessDrawSubscriber, together with isPrepare so it can tell
            // which direction failed. If no subscriber is set, the failure is dropped.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mGuessDrawSubscriber?.onRequestPrepareFailed(errno, errMsg, isPrepare)
            }

        })
                .interfaceName("/v3/api/room/preparation")
                .httpMethodEnum(if (isPrepare) HttpMethodEnum.POST else HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(443150)
                .buildWithSerTimeOwn()
                .enqueue()
    }

    /**
     * Fetches the full room state (syncMessage=1, no loading UI) and applies it inside the parse
     * hook rather than on success; onRequestSuccess and onRequestFailed do nothing. Unlike the
     * other requests, only a null room id stops it here, not an empty one.
     */
    override fun requestSyncStatus(context: Context?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatStatusSyncEntity>() {

            override fun onParseData(jsonObject: JSONObject?): VoiceChatStatusSyncEntity? {
                jsonObject ?: return null
                val syncStatusResponse = VoiceChatStatusSyncEntity(jsonObject)
                // The console is synced only when assertSelfNonNull passes, with the three false
                // flags passed as they are. The parsed entity is returned either way.
                if (syncStatusResponse.assertSelfNonNull()) {
                    mVoiceChatRoomConsole.syncStatus(syncStatusResponse, false, false, false)
                }
                return syncStatusResponse
            }

            override fun onRequestSuccess(response: VoiceChatStatusSyncEntity) {

            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

        })
                .interfaceName("/v3/api/room/information")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("roomId", roomId)
                .param("syncMessage", "1")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Asks the server to start the game. No success handler is attached, so nothing happens here
     * on success; a failure is reported to mGuessDrawSubscriber with its code and message.
     */
    override fun requestStart(context: Context?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mGuessDrawSubscriber?.onRequestStartGameFailed(errno, errMsg)
            }

        })
                .interfaceName("/v3/api/drawguess/start")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        builder.buildOwn().enqueue()
    }

    /**
     * painterSeatNo is not sent to the server. It is captured by the callback and handed back with
     * the parsed subjects, so the subscriber knows which painter the list belongs to.
     */
    override fun requestSubjects(context: Context?, painterSeatNo: Int) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<GuessDrawSubjectsEntity>>() {

            // A null body yields an empty list rather than null. With a body, getJSONArray throws
            // JSONException if "subjects" is missing or not an array. Otherwise each element
            // becomes one GuessDrawSubjectsEntity in server order, so three objects give a list of
            // size 3.
            override fun onParseData(jsonObject: JSONObject?): List<GuessDrawSubjectsEntity>? {
                val list = ArrayList<GuessDrawSubjectsEntity>()
                jsonObject?.apply {
                    val subjects = getJSONArray("subjects")
                    val length = subjects.length()
                    for (i in 0 until length) {
                        list.add(GuessDrawSubjectsEntity(subjects.getJSONObject(i)))
                    }
                }
                return list
            }

            override fun onRequestSuccess(response: List<GuessDrawSubjectsEntity>) {
                mGuessDrawSubscriber?.onRequestSubjectsSuccess(response, painterSeatNo)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

        })
                .interfaceName("/v3/api/drawguess/subjects")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
    }

    /**
     * The subject id is sent as text. Only success is reported, to mGuessDrawSubscriber; failures
     * are ignored.
     */
    override fun requestChooseSubject(context: Context?, subjectId: Int) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(response: JSONObject) {
                mGuessDrawSubscriber?.onRequestChooseSubjectSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {

            }

        })
                .interfaceName("/v3/api/drawguess/subject")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("subjectId", "$subjectId")

        builder.buildOwn().enqueue()
    }

    /**
     * The load state is raised before the request is built and lowered in both success and
     * failure. Each submit that passes the room-id check therefore produces exactly one true
     * followed by one false, while an early return raises nothing.
     */
    override fun requestSubmitWork(context: Context?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        mGuessDrawSubscriber?.onReceivedGuessDrawWorkLoadState(true)
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(response: JSONObject) {
                mGuessDrawSubscriber?.onReceivedGuessDrawWorkLoadState(false)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mGuessDrawSubscriber?.onReceivedGuessDrawWorkLoadState(false)
            }

        })
                .interfaceName("/v3/api/drawguess/works")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)

        builder.buildOwn().enqueue()
    }

    /**
     * Uses the same works path as requestSubmitWork but with DELETE, carrying playId and edited as
     * text. roomId, playId and edited must all be present. If any is missing, the method returns
     * before the load state is raised, so a true is never left without its false.
     */
    override fun requestIsEditedWork(context: Context?, edited: Int?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        val playId = mVoiceChatRoomConsole.guessDrawGame().providePlayId()
        if (roomId.isNullOrEmpty() || playId.isNullOrEmpty() || edited == null) return
        mGuessDrawSubscriber?.onReceivedGuessDrawWorkLoadState(true)
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestSuccess(response: JSONObject) {
                mGuessDrawSubscriber?.onReceivedGuessDrawWorkLoadState(false)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mGuessDrawSubscriber?.onReceivedGuessDrawWorkLoadState(false)
            }
        })
                .interfaceName("/v3/api/drawguess/works")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("edited", edited.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)

        builder.buildOwn().enqueue()
    }

    /**
     * Applies to take a seat back after going offline. isCloseVoice is read at call time: "0" when
     * the user has the microphone enabled, "1" otherwise. All follow-up work happens in
     * onParseData; only failure has its own handler, which goes to mMemberSubscriber.
     */
    override fun requestOfflineReconnect(context: Context?, offlineSeatNo: Int) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mMemberSubscriber?.onSelfOfflineReconnectFailed(errno, errMsg)
            }

            // Everything here depends on the body having a "room" key. Without it nothing is sent
            // and the JSON is returned unchanged; with it, the "room" object is parsed into a
            // member-change entity first.
            override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): JSONObject? {
                jsonObject?.apply {
                    if (has("room")) {
                        val status = optString("status")
                        val roomMemberChange = VoiceChatRoomMemberChangeEntity(optJSONObject("room"))
                        // Only a "successful" status keeps the response's prepareTimeout and
                        // autoStartTime, each -1 when its key is absent. Any other status,
                        // including "waiting" or an empty string, forces both to 0 before the
                        // message below is built.
                        if ("successful" == status) {
                            roomMemberChange.prepareTimeout = optLong("prepareTimeout", -1)
                            roomMemberChange.autoStartTime = optLong("autoStartTime", -1)
                        } else {
                            roomMemberChange.prepareTimeout = 0
                            roomMemberChange.autoStartTime = 0
                        }
                        // Sent whenever "room" is present, whatever the status. The constant 3 is
                        // the second argument, the callback's serverTimeMillis goes in as given,
                        // and a null seat mode becomes an empty string.
                        mVoiceChatRoomConsole.message().sendMemberChangedMessage(roomId,
                                3,
                                roomMemberChange.members,
                                roomMemberChange.exclusiveSeats,
                                roomMemberChange.seatApplyNum,
                                roomMemberChange.lastUpdateTime,
                                roomMemberChange.memberNum,
                                roomMemberChange.watchUserUpdateTime,
                                serverTimeMillis,
                                roomMemberChange.lockSeats,
                                roomMemberChange.lockSeatUpdateTime,
                                roomMemberChange.exclusiveSeatUpdateTime,
                                roomMemberChange.seatMode?.serverName ?: "",
                                roomMemberChange.autoStartTime)
                        // A seat-apply message follows only for a "waiting" status, and only when
                        // applyTime equals firstApplyTime. Both default to serverTimeMillis, so a
                        // response carrying neither key sends it, while applyTime 2000 with
                        // firstApplyTime 1500 does not.
                        if ("waiting" == status) {
                            val applyTime = optLong("applyTime", serverTimeMillis)
                            val firstApplyTime = optLong("firstApplyTime", serverTimeMillis)
                            val team = optString("team")
                            val familyId = mVoiceChatRoomConsole.room().provideFamilyId()
                            if (applyTime == firstApplyTime) {
                                mVoiceChatRoomConsole.message().sendRoomSeatApplyMessageMessage(roomId, familyId, applyTime, roomMemberChange.seatApplyNum, team, serverTimeMillis)
                            }
                        }
                    }
                }
                return jsonObject
            }
        })
                .interfaceName("/v3/api/room/seat/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("seatNo", "$offlineSeatNo")
                .param("isCloseVoice", if (mVoiceChatRoomConsole.audio().isUserOperateMicrophoneEnabled()) "0" else "1")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(443150)

        builder.buildWithSerTimeOwn().enqueue()
    }

    /**
     * Unlike most requests here, a missing room id is reported to the listener as false. A null
     * context still returns without calling the listener. The reply itself is handled by
     * VoteRequestCallback, which receives the listener.
     */
    override fun requestVote(context: Context?, seatNoVoteTo: Int, listener: IRequestVoteListener) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) {
            listener.onRequestResult(false)
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(context, VoteRequestCallback(listener))
                .interfaceName("/v3/api/drawguess/vote")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("seatNoVoteTo", seatNoVoteTo.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        builder.buildOwn().enqueue()
    }

    /**
     * Uses PUT. The listener may be null and is passed unchanged to PublishWordRequestCallback;
     * error code 443179 is passed to filterErrorCode.
     */
    override fun requestPublishedWord(context: Context?, listener: IPublishWordListener?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, PublishWordRequestCallback(listener))
            .interfaceName("/v3/api/drawguess/word")
            .httpMethodEnum(HttpMethodEnum.PUT)
            .param("roomId", roomId)
            .filterErrorCode(443179)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        builder.buildOwn().enqueue()
    }

    /**
     * Uses PATCH and buildWithSerTimeOwn. ReplayDurationRequestCallback is given the context, this
     * model and the room id, so it can act on the reply.
     */
    override fun requestReplayDuration(context: Context?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, ReplayDurationRequestCallback(context, this, roomId))
                .interfaceName("/v3/api/drawguess/replay/duration")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)

        builder.buildWithSerTimeOwn().enqueue()
    }

    /**
     * A SimpleCallback is attached, so this class handles neither success nor failure of the
     * replay request.
     */
    override fun requestReplay(context: Context?) {
        context ?: return
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        if (roomId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/drawguess/replay")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)

        builder.buildOwn().enqueue()
    }

    internal var mMemberSubscriber: VoiceChatMemberSubscriber? = null
    /**
     * Stores the outer subscriber, registers mInnerRoomMemberSubscriber with the member module and
     * keeps that Subscription. A second call overwrites both fields. The returned
     * MemberSubscription is built from this model and the subscriber.
     */
    override fun subscribe(subscriber: VoiceChatMemberSubscriber): Subscription {
        mMemberSubscriber = subscriber
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerRoomMemberSubscriber)

        return MemberSubscription(this, subscriber)
    }

    internal var mAudioSubscriber: VoiceChatAudioSubscriber? = null
    /**
     * Same shape as the member subscribe: one audio subscriber is held, and mInnerAudioSubscriber
     * is registered on the audio module.
     */
    override fun subscribe(subscriber: VoiceChatAudioSubscriber): Subscription {
        mAudioSubscriber = subscriber
        mInnerAudioSubscription = mVoiceChatRoomConsole.audio().subscribe(mInnerAudioSubscriber)

        return AudioSubscription(this, subscriber)
    }

    internal var mGuessDrawSubscriber: VoiceChatGuessDrawSubscriber? = null
    /**
     * One call makes five registrations on the guess-draw module, each kept in its own mInner
     * field. They are: the general game subscriber; the chat-tips subscriber and the
     * seat-play-status subscriber, both via subscribeSeatPlayStatus; the game-step subscriber; and
     * the self-status subscriber.
     */
    override fun subscribe(subscriber: VoiceChatGuessDrawSubscriber): Subscription {
        mGuessDrawSubscriber = subscriber
        val guessDrawGame = mVoiceChatRoomConsole.guessDrawGame()
        mInnerGuessDrawSubscription = guessDrawGame.subscribe(mInnerGuessDrawSubscriber)
        mInnerSubscribeSeatPlayStatus = guessDrawGame.subscribeSeatPlayStatus(mGuessDrawPointsTipsStatusSubscriber)
        mInnerGuessDrawGameStepSubscription = guessDrawGame.subscribeGameStep(mInnerGuessDrawGameStepSubscriber)
        mInnerSeatPlayStatusSubscription = guessDrawGame.subscribeSeatPlayStatus(mInnerGuessDrawSeatPlayStatusSubscriber)
        mInnerSelfStatusSubscription = guessDrawGame.subscribeSelfStatus(mInnerGuessDrawSelfStatusSubscriber)
        return GuessDrawSubscription(this, subscriber)
    }

    override fun unsubscribeLog() {
        subscribeLog?.apply {
            unsubscribe()
        }
    }

    internal var mGuessDrawPaintingSubscriber: GuessDrawPaintingSubscriber? = null
    /**
     * Registers mInnerGuessDrawPaintingSubscriber through subscribeCanvas. From then on, canvas
     * changes arrive as MSG_GUESS_DRAW_CANVAS_UPDATED messages.
     */
    override fun subscribe(subscriber: GuessDrawPaintingSubscriber): Subscription {
        mGuessDrawPaintingSubscriber = subscriber
        mInnerGuessDrawPaintingSubscription = mVoiceChatRoomConsole.guessDrawGame().subscribeCanvas(mInnerGuessDrawPaintingSubscriber)
        return GuessDrawPaintingSubscription(this, subscriber)
    }

    internal var mRoomSubscriber: VoiceChatGameBoxRoomSubscriber? = null
    /**
     * Registers mInnerRoomSubscriber on the room module. Of its callbacks, only admin status
     * changes are turned into messages here.
     */
    override fun subscribe(subscriber: VoiceChatGameBoxRoomSubscriber): Subscription {
        mRoomSubscriber = subscriber
        mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(mInnerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    /**
     * context is non-null here, so there is no context check. A missing roomId, seatNo or playId
     * returns without calling callback. isLike sends "like", otherwise "egg", for the seat given
     * as toSeat, and error code 443177 is passed to filterErrorCode.
     */
    override fun requestEvaluationWork(context: Context, seatNo: Int?, isLike: Boolean, callback: IRequestEvaluationWorkCallback?) {
        val roomId = mVoiceChatRoomConsole.room().provideRoomId()
        val playId = mVoiceChatRoomConsole.guessDrawGame().providePlayId()
        if (roomId.isNullOrEmpty() || seatNo == null || playId.isNullOrEmpty()) return
        val builder = OwnRequest.OwnRequestBuilder(context, EvaluationWorkRequestCallback(callback, seatNo, isLike, this, roomId, playId))
                .interfaceName("/v3/api/drawguess/work/evaluation")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("toSeat", seatNo.toString())
                .param("evaluation", if (isLike)  "like" else "egg")
                .filterErrorCode(443177)

        builder.buildOwn().enqueue()
    }

    /**
     * Needs no room or play id: only wordId and "like" or "dislike" are sent. The result goes to
     * the listener through RequestEvaluateSubjectCallback.
     */
    override fun requestEvaluateSubject(context: Context, wordId: Int, isLike: Boolean, callback: IRequestEvaluateSubjectListener) {
        val builder = OwnRequest.OwnRequestBuilder(context, RequestEvaluateSubjectCallback(callback))
            .interfaceName("/v3/api/drawguess/word/evaluation")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("wordId", wordId.toString())
            .param("evaluation", if (isLike)  "like" else "dislike")
        builder.buildOwn().enqueue()
    }

    /**
     * GET with a SimpleCallback, so no result reaches this class; workId is sent as the wordId
     * parameter.
     */
    override fun requestReportWork(activity: FragmentActivity, workId: Int?) {
        val builder = OwnRequest.OwnRequestBuilder(activity, OwnRequest.SimpleCallback())
            .interfaceName("/v3/api/drawguess/word/bubble")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("wordId", workId.toString())
        builder.buildOwn().enqueue()
    }

    /**
     * Wraps the callback in a Runnable and passes it with time to mMessageSender.p, the same path
     * requestRunDelayedTask uses.
     */
    override fun onCountdownBgmPlayTime(time: Long, call: GuessDrawCallback) {
        mMessageSender.p(Runnable { call.onCall() }, time)
    }

    /**
     * Turns member-module callbacks into messages. Overrides with empty bodies relay nothing at
     * all.
     */
    private val mInnerRoomMemberSubscriber = object : VoiceChatRoomMemberModuleSubscriber {

        override fun onMemberCountChanged(count: Int) {}

        // identity and reason travel as the two ints, with no object.
        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SELF_IDENTITY, null, identity, reason)
        }

        // Handled directly rather than through a message. Reason 1 stays 1 and every other reason
        // becomes -1 (reason 2 gives -1), and the guess-draw module is told the room was quit with
        // that value.
        override fun onSelfBeKicked(reason: Int) {
            val quitReason = when (reason) {
                1 -> 1
                else -> -1
            }
            mVoiceChatRoomConsole.guessDrawGame().eventRoomQuit(quitReason)
        }

        override fun onSelfSpeakingStatusChanged(hasAudio: Boolean) {}

        // The count goes in the first int; the second is fixed at 0.
        override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {
            mMessageSender.s(InnerHandler.MSG_MEMBER_PREPARED_CHANGED, null, preparedMemberNum, 0)
        }

        override fun onReceivedGuessSongSeatApplied(appliedUser: MicApplyUserEntity?) {

        }

        override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity, answer: GuessSongRoomAnswerMessage) {

        }

        override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {


        }

        override fun onReceivedSeatApplied(appliedUser: MicApplyUserEntity?) {
        }

        override fun onSeatApplyNumChanged(count: Int) {}

        override fun onExclusiveListChanged(exclusives: Array<VoiceChatRoomMemberEntity>?, seatChangeReason: IntArray?) {}

        override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {
        }

        override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {

        }

        override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {

        }

        override fun onSelfRealSpeakingStatusChanged(hasAudio: Boolean) {

        }

        override fun onSelfNotInMemberList() {

        }

        override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {

        }

        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
            // Each boolean becomes 1 or 0; isLeader is not forwarded.
            mMessageSender.s(InnerHandler.MSG_SELF_OWNER_STATUS_CHANGED, null, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }

        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<out VoiceChatRoomMemberEntity>, seatChangeReason: IntArray?, lockSeats: List<Int>) {
            // The owner/prepared message is sent first and the member array second, as the single
            // object, so the two go out in that order for every list change.
            onSelfOwnerStatusChanged(isSelfOwner, isSelfPrepared, isLeader)
            mMessageSender.s(InnerHandler.MSG_MEMBER_LIST_CHANGED, members)
        }
    }

    /**
     * Only effect, BGM effect and audio-focus changes are relayed; the other overrides are empty.
     */
    private val mInnerAudioSubscriber = object : VoiceChatRoomAudioModuleSubscriber {

        override fun onRtcConfigMismatched() {}

        override fun onLoopbackStatusChanged(isLoopbackEnabled: Boolean, isWireHeadsetUsing: Boolean) {
        }

        override fun onSpeakerStatusChanged(enabled: Boolean) {}

        override fun onMicrophoneStatusChanged(enabled: Boolean, isTeamVoice: Boolean) {

        }

        override fun onEffectStatusChanged(enabled: Boolean, userOperateEffectEnabled: Boolean) {
            // enabled becomes 1 or 0 in the first int; userOperateEffectEnabled is not passed on.
            mMessageSender.s(InnerHandler.MSG_EFFECT_STATUS_CHANGED, null, if (enabled) 1 else 0, 0)
        }

        override fun onBgmEffectStatusChanged(enabled: Boolean) {
            mMessageSender.s(InnerHandler.MSG_BGM_EFFECT_STATUS_CHANGED, null, if (enabled) 1 else 0, 0)
        }

        override fun onReceivedHostEffectStatusChanged(enabled: Boolean) {

        }

        override fun onAudioStreamDisconnected() {}

        override fun onAudioStreamReconnected() {}

        override fun onAudioFocusStatusChanged(force: Boolean) {
            // Reuses MSG_BGM_EFFECT_STATUS_CHANGED with force in the first int. A handler
            // receiving that id therefore cannot tell this call from onBgmEffectStatusChanged by
            // the message alone.
            mMessageSender.s(InnerHandler.MSG_BGM_EFFECT_STATUS_CHANGED, null, if (force) 1 else 0, 0)
        }

        override fun onRtcConnected() {
        }

        override fun onVoiceRecognitionStarted() {

        }

        override fun onBgMusicPlayFinish(isPlayFinish: Boolean) {

        }

    }

    /**
     * Built on VoiceChatRoomModuleSubscriberAdapter, so only the admin change needs overriding
     * here.
     */
    private val mInnerRoomSubscriber: VoiceChatRoomModuleSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {

        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // Both the previous and the new admin flags are sent as 1 or 0, which lets the handler
            // tell a grant from a revoke. isSubscribe is not forwarded.
            mMessageSender.s(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }
    }

    /**
     * Returns an array of the requested size from the pool. This class never calls
     * recycleParamsArray itself; that method is internal so another class in the module can return
     * an array.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        return mObjectArrayProvider.provide(size)
    }

    /**
     * A null array is ignored. Otherwise the array goes back to the same pool provideParamsArray
     * draws from.
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        if (null == params) return
        mObjectArrayProvider.recycle(params)
    }

    private fun onShowRoundNumberStep(roundNumber: Int, totalRoundCount: Int, finishDisplayTimestamp: Long) {
        // The timestamp is sent as the object, with the round number and total as the two ints.
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_ROUND_NUMBER_STEP, finishDisplayTimestamp, roundNumber, totalRoundCount)
    }

    private fun onShowPainterStep(seatNoOfPainter: Int, finishDisplayTimestamp: Long) {
        // The painter's seat number goes in the first int, the second int is fixed at 0, and the
        // timestamp is the object.
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_PAINTER_STEP, finishDisplayTimestamp, seatNoOfPainter, 0)
    }

    private fun onSelectSubjectStep(selfSeatNo: Int, seatNoOfPainter: Int, subjects: ArrayList<GuessDrawSubjectsEntity>?, selectSubjectTimeCountdownEndTimestamp: Long) {
        // The caller passes remaining milliseconds, which are turned into whole seconds rounded
        // up. For example, 9,200 ms gives ceil(9.2) = 10, exactly 9,000 ms stays 9, and 1 ms gives
        // 1.
        val countDownSeconds = ceil(selectSubjectTimeCountdownEndTimestamp / 1000.0).toInt()
        // Stored so that onSelectSubjectStepTimeCountdown skips a tick showing the same second
        // this step message already carries.
        selectSubjectTimeCountDownSeconds = countDownSeconds
        val params = provideParamsArray(4)
        params[0] = selfSeatNo
        params[1] = seatNoOfPainter
        params[2] = subjects
        params[3] = countDownSeconds
        // Slots 0 to 3 hold self seat, painter seat, subject list and seconds. The handler reads
        // by index, so adding a value means appending a slot and raising the size.
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SELECT_SUBJECT_STEP, params)
    }

    private fun onShowSubjectAndWordStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, mySelfStartTimestamp: Long, mySelfFinishTimestamp: Long) {
        // Slots 0 to 6 follow the parameter order, ending with the start and finish timestamps in
        // slots 5 and 6.
        val params = provideParamsArray(7)
        params[0] = mySeatNo
        params[1] = myReallyRole
        params[2] = myGameDisplayRole
        params[3] = subject
        params[4] = myWord
        params[5] = mySelfStartTimestamp
        params[6] = mySelfFinishTimestamp
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_SUBJECT_WORD_STEP, params)
    }

    private fun onShowStartDrawTipStep(finishDisplayTimestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_START_DRAW_TIP_STEP, finishDisplayTimestamp)
    }


    private fun onStartDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, isSelfRoleChanged: Boolean, seatPlayStates: Array<GuessDrawPlayersEntity>) {
        // The first five slots match onShowSubjectAndWordStep. Slot 5 is the role-changed flag and
        // slot 6 the players array, where that step carries timestamps instead.
        val params = provideParamsArray(7)
        params[0] = mySeatNo
        params[1] = myReallyRole
        params[2] = myGameDisplayRole
        params[3] = subject
        params[4] = myWord
        params[5] = isSelfRoleChanged
        params[6] = seatPlayStates
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_START_DRAW_STEP, params)
    }

    private fun onFinishDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, seatPlayStates: Array<GuessDrawPlayersEntity>) {
        // The first five slots match onStartDrawStep, but the players array moves to slot 5
        // because this step has no role-changed flag.
        val params = provideParamsArray(6)
        params[0] = mySeatNo
        params[1] = myReallyRole
        params[2] = myGameDisplayRole
        params[3] = subject
        params[4] = myWord
        params[5] = seatPlayStates
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_FINISH_DRAW_STEP, params)
    }

    private fun onDismissCanvasStep(finishDisplayTimestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_DISMISS_CANVAS_STEP, finishDisplayTimestamp)
    }

    private fun onShowStartVoteTipStep(finishDisplayTimestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_START_VOTE_TIP_STEP, finishDisplayTimestamp)
    }

    private fun onStartVoteStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, scanCodeOrVoteStepEndTimestamp: Long) {
        // Slot 0 is nullable. The end timestamp is slot 1.
        val params = provideParamsArray(2)
        params[0] = selfSeatPlayStatus
        params[1] = scanCodeOrVoteStepEndTimestamp
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_START_VOTE_STEP, params)
    }

    private fun onVoteStepTimeCountdown(scanCodeOrVoteStepEndTimestamp: Long, remainTimeMillis: Long) {
        // Both values pass through unchanged, end time first and remaining millis second. Unlike
        // the subject countdown there is no per-second filtering, so every tick produces a
        // message.
        val params = provideParamsArray(2)
        params[0] = scanCodeOrVoteStepEndTimestamp
        params[1] = remainTimeMillis
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_VOTE_STEP_TIME_COUNT_DOWN, params)
    }

    private fun onShowAnnounceResultMongoliaStep(showResultAnimationTips: Long) {
        // The single value is sent as the object.
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_ANNOUNCE_RESULT_MONGOLIA_STEP, showResultAnimationTips)
    }

    private fun onShowFinishVoteTipStep(finishDisplayTimestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_FINISH_VOTE_TIP_STEP, finishDisplayTimestamp)
    }

    private fun onShowVoteResultsStep(seatPlayStates: Array<GuessDrawPlayersEntity>) {
        // Only the message id is sent; the players array given to this method is not attached.
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_VOTE_RESULTS_STEP)
    }

    private fun onShowAnnounceResultTipStep(finishPublishResultTipTimestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_ANNOUNCE_RESULT_TIP_STEP, finishPublishResultTipTimestamp)
    }

    private fun onAnnouncePartnerStep(partner: GuessDrawPlayersEntity, finishPublishPartnerTimestamp: Long, randomSeatNoIfNoone: Int) {
        // randomSeatNoIfNoone goes in slot 2, after the partner and its finish timestamp.
        val params = provideParamsArray(3)
        params[0] = partner
        params[1] = finishPublishPartnerTimestamp
        params[2] = randomSeatNoIfNoone
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_ANNOUNCE_PARTNER_STEP, params)
    }

    private fun onShowPartnerAndPainterCompositionsStep(painterWord: GuessDrawWordEntity?, settlementUsers: List<GuessDrawUserEntity>, partnerVotedUsers: Array<GuessDrawUserEntity>?, isAnyAnswer: Boolean, finishDisplayPartnerAndPainterTimestamp: Long) {
        // Slot order differs from the parameter order: the finish timestamp is slot 2,
        // partnerVotedUsers slot 3 and isAnyAnswer slot 4.
        val params = provideParamsArray(5)
        params[0] = painterWord
        params[1] = settlementUsers
        params[2] = finishDisplayPartnerAndPainterTimestamp
        params[3] = partnerVotedUsers
        params[4] = isAnyAnswer
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_PARTNER_AND_PAINTER_COMPOSITIONS_STEP, params)
    }

    private fun onAnnounceOwnGameResultStep(selfSeatPlayStatus: GuessDrawPlayersEntity, settlementUsers: List<GuessDrawUserEntity>, finishPublishResultTimestamp: Long) {
        // Self status, settlement users and finish timestamp fill slots 0 to 2 in parameter order.
        val params = provideParamsArray(3)
        params[0] = selfSeatPlayStatus
        params[1] = settlementUsers
        params[2] = finishPublishResultTimestamp
        mMessageSender.s(InnerHandler.MSG_GUESS_ANNOUNCE_OWN_GAME_RESULT_STEP, params)
    }

    private fun onAnnounceScoresStep(seatPlayStates: Array<GuessDrawPlayersEntity>, finishPublishScoreTimestamp: Long) {
        // Players array in slot 0, finish timestamp in slot 1.
        val params = provideParamsArray(2)
        params[0] = seatPlayStates
        params[1] = finishPublishScoreTimestamp
        mMessageSender.s(InnerHandler.MSG_GUESS_ANNOUNCE_SCORES_STEP, params)

    }

    private fun onShowReplayTipStep(finishDisplayTimestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_REPLAY_TIP_STEP, finishDisplayTimestamp)
    }

    private fun onStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, drawNumber: Int, totalRoundCount: Int, shouldShowExposeWorks: Boolean, exposeWorksCount: Int) {
        // The step subscriber's skippedCount, seatCount, checkShowExposeWhenStartReplay and reason
        // arrive here as drawNumber, totalRoundCount, shouldShowExposeWorks and exposeWorksCount,
        // and fill slots 1 to 4 in that order.
        val params = provideParamsArray(5)
        params[0] = selfSeatPlayStatus
        params[1] = drawNumber
        params[2] = totalRoundCount
        params[3] = shouldShowExposeWorks
        params[4] = exposeWorksCount
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_START_REPLAY_STEP, params)
    }

    private fun onShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?) {
        // The possibly null self status is the whole payload.
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_DELAY_REPLAY_STEP, selfSeatPlayStatus)
    }

    private fun callbackDisplayGameOverTip(timestamp: Long) {
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_GAME_OVER_STEP, timestamp)
    }

    private fun onOpenSettlementPageStep(playId: String?, finishDisplayScoreTimestamp: Long, seatPlayStatusList: ArrayList<TacitUsersEntity>?,guessDrawFinishedUserList: ArrayList<GuessDrawFinishedUserEntity>?, completionReasonEnum: Int) {
        // completionReasonEnum arrives as the step subscriber's first argument but is placed last,
        // in slot 4. playId and the two lists may be null.
        val params = provideParamsArray(5)
        params[0] = playId
        params[1] = finishDisplayScoreTimestamp
        params[2] = seatPlayStatusList
        params[3] = guessDrawFinishedUserList
        params[4] = completionReasonEnum
        mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_OPEN_SETTLEMENT_PAGE_STEP, params)
    }

    /**
     * 画板状态
     */
    private val mInnerGuessDrawPaintingSubscriber = object : GuessDrawPaintingModule.GuessDrawPaintingSubscriber {
        override fun onCanvasModuleChanged(canvas: Array<CanvasModule?>) {
            // The same canvas array received here is sent as the object on each change.
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_CANVAS_UPDATED, canvas)
        }
    }

    /**
     * 内部订阅者
     */
    private val mInnerGuessDrawSubscriber = object : GuessWordDrawModuleSubscriberImp() {

        override fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int) {
            // Only stores the round number. No message is sent, and totalRoundCount is not kept.
            roundIndex = roundNumber
        }

        override fun onGameStepChanged(process: Int) {
            // The step value travels as the first int, with 0 as the second.
            mMessageSender.s(InnerHandler.MSG_GUESS_GAME_STEP_CHANGED, null, process, 0)
        }

        override fun onGameStage(isAutoStart: Boolean, stage: String?) {
            // isGaming is assigned before sending, so provideCurrentIsGaming agrees with the
            // second int of this message. Any stage other than "playing" gives 0.
            isGaming = "playing" == stage
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_STAGE, null, if (isAutoStart) 1 else 0, if (isGaming) 1 else 0)
        }

        // 游戏未开始倒计时
        override fun onAutoStartTimeCountdown(remainTimeMs: Long) {
            // The remaining milliseconds go as the object, not as an int.
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_AUTO_START_PERSONAL_COUNTDOWN, remainTimeMs)
        }

        override fun onPlayIdMismatched() {
            // Sent with no payload.
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_PLAY_ID_MISMATCHED)
        }

        override fun callbackEnterNextRoundTips(reason: Int) {
            // reason is sent as the object rather than in an int slot.
            mMessageSender.s(InnerHandler.MSG_ENTER_NEXT_ROUND_TIPS, reason)
        }

        override fun showInviteRoomOnSeatTips() {
            // Sent with no payload.
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SHOW_INVITE_ROOM_ON_SEAT)
        }
    }
    /**
     * Posts localized game-progress lines into the room's group chat through sendGroupDrawText.
     * Each method reads its strings from the context LangManager builds from the application
     * context, and returns silently if either of those contexts is null.
     */
    private val mGuessDrawPointsTipsStatusSubscriber = object : GuessDrawPointsTipsStatusSubscriber {
        /**
         * 显示画家的身份
         */
        override fun showArtistIdentity(seatNo: Int) {
            // Returns with no message if the application context, the LangManager context or the
            // member at this seat is missing.
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            // The game's seat numbers start at 1 while queryMemberBySeatIndex takes an index,
            // hence seatNo - 1: seat 3 looks up index 2. An empty seat ends the method without a
            // message.
            val playersEntity = mVoiceChatRoomConsole.member().queryMemberBySeatIndex(seatNo -1) ?: return
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            val paintingThmeTip1 = context.getString(R.string.voice_cha_guess_draw_chat_painting_theme_1)
            val thmeStr = SpannableStringBuilder(paintingThmeTip1)
            val span = ArtistIdentityClickableSpan(this@GuessDrawAreaModel)
            // start is taken before the nickname is appended, so both spans cover exactly the
            // nickname. A 12-character first part and a 5-character nickname give the range 12 to
            // 17.
            val start = thmeStr.length
            // The member entity is stored in the clickable span's tag before the span is attached.
            span.tag = playersEntity
            thmeStr.append(playersEntity.nickname)
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the second tip part, appended afterwards, from being
            // absorbed into the clickable or colored range.
            thmeStr.setSpan(span, start, thmeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            thmeStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_71f2f2)), start, thmeStr.length,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            thmeStr.append(context.getString(R.string.voice_cha_guess_draw_chat_painting_theme_2))
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, thmeStr)
        }

        /**
         * 显示本轮题目
         */
        override fun showTheme(subject: GuessDrawSubjectsEntity) {
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            // findValidText picks the displayable text of the subject title, which fills the
            // format argument of the round-painting string.
            val title = LangManager.instance().findValidText(subject.title)
            var msg =  context.getString(R.string.voice_cha_guess_draw_chat_round_painting, title)
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, msg)
        }

        /**
         * 画画开始
         */
        override fun showDrawStart() {
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            // A plain string with no format arguments or spans. showVoteStart, showReplayStart and
            // showReplayPublicVocabulary take the same steps with a different resource.
            val msg =  context.getString(R.string.voice_cha_guess_draw_chat_my_vocabulary)
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, msg)
        }

        /**
         * 投票开始
         */
        override fun showVoteStart() {
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            val msg =  context.getString(R.string.voice_cha_guess_draw_chat_companion)
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, msg)
        }

        /**
         * 回放开始
         */
        override fun showReplayStart() {
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            val msg =  context.getString(R.string.voice_cha_guess_draw_chat_start_review)
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, msg)
        }

        /**
         * 亮出画板
         */
        override fun showReplayPublicVocabulary() {
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            val msg =  context.getString(R.string.voice_cha_guess_draw_chat_open_work)
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, msg)
        }

        /**
         * 自己在房间内时发送回放聊天提示
         */
        override fun showReplayTalkAgain() {
            val appContext = BaseApplication.getContext() ?: return
            var context = LangManager.instance().attachBaseContext(appContext) ?: return
            // Sent only when the current user, looked up by the user id from BaseUserConfig, is in
            // the room's member list; otherwise nothing is posted.
            val member = mVoiceChatRoomConsole.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt())
            member ?: return
            val roomId = mVoiceChatRoomConsole.room().provideRoomId()
            val msg =  context.getString(R.string.voice_cha_guess_draw_chat_talk_moment)
            mVoiceChatRoomConsole.message().sendGroupDrawText(roomId, msg)
        }
    }

    /**
     * 游戏进行中状态
     */
    private val mInnerGuessDrawGameStepSubscriber = object : GuessDrawGameStepSubscriber {

        // Most overrides forward unchanged to the outer private method of the same name, which
        // does the packing. The this@GuessDrawAreaModel qualifier is required, because an
        // unqualified call inside the anonymous object would resolve to the override itself.
        override fun onShowRoundNumberStep(roundNumber: Int, totalRound: Int, finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowRoundNumberStep(roundNumber, totalRound, finishDisplayTimestamp)
        }

        override fun onShowPainterStep(seatNoOfPainter: Int, finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowPainterStep(seatNoOfPainter, finishDisplayTimestamp)
        }

        override fun onSelectSubjectStep(selfSeatNo: Int, seatNoOfPainter: Int, subjects: ArrayList<GuessDrawSubjectsEntity>, remainTimeMillis: Long) {
            this@GuessDrawAreaModel.onSelectSubjectStep(selfSeatNo, seatNoOfPainter, subjects, remainTimeMillis)
        }

        override fun onSelectSubjectStepTimeCountdown(selfSeatNo: Int, seatNoOfPainter: Int, time: Long) {
            // Throttles to one message per displayed second. 9,800 ms and 9,100 ms both round up
            // to 10, so only the first of them is sent, while 8,999 ms gives 9 and is sent. The
            // three slots are self seat, painter seat and seconds.
            val countDownSeconds = ceil(time / 1000.0).toInt()
            if (countDownSeconds == selectSubjectTimeCountDownSeconds) return
            selectSubjectTimeCountDownSeconds = countDownSeconds
            val params = provideParamsArray(3)
            params[0] = selfSeatNo
            params[1] = seatNoOfPainter
            params[2] = countDownSeconds
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SELECT_SUBJECT_STEP_TIME_COUNTDOWN, params)
        }

        override fun onShowSubjectAndWordStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, wordStartTimeMillis: Long, wordFinishTimeMillis: Long) {
            this@GuessDrawAreaModel.onShowSubjectAndWordStep(mySeatNo, myReallyRole, myGameDisplayRole, subject, myWord, wordStartTimeMillis, wordFinishTimeMillis)
        }

        override fun onShowStartDrawTipStep(finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowStartDrawTipStep(finishDisplayTimestamp)
        }

        override fun onStartDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, isSelfIdentityChanged: Boolean, allPlayers: Array<GuessDrawPlayersEntity>) {
            this@GuessDrawAreaModel.onStartDrawStep(mySeatNo, myReallyRole, myGameDisplayRole, subject, myWord, isSelfIdentityChanged, allPlayers)
        }

        override fun onDrawStepTimeCountdown(millis: Long) {

        }

        override fun onFinishDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, allPlayers: Array<GuessDrawPlayersEntity>) {
            this@GuessDrawAreaModel.onFinishDrawStep(mySeatNo, myReallyRole, myGameDisplayRole, subject, myWord, allPlayers)
        }

        override fun onDismissCanvasStep(finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onDismissCanvasStep(finishDisplayTimestamp)
        }

        override fun onShowStartVoteTipStep(finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowStartVoteTipStep(finishDisplayTimestamp)
        }

        override fun onStartVoteStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, millis: Long) {
            this@GuessDrawAreaModel.onStartVoteStep(selfSeatPlayStatus, millis)
        }

        override fun onVoteStepTimeCountdown(max: Long, millis: Long) {
            this@GuessDrawAreaModel.onVoteStepTimeCountdown(max, millis)
        }

        override fun onShowAnnounceResultMongoliaStep(finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowAnnounceResultMongoliaStep(finishDisplayTimestamp)
        }

        override fun onShowFinishVoteTipStep(finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowFinishVoteTipStep(finishDisplayTimestamp)
        }

        override fun onShowVoteResultsStep(players: Array<GuessDrawPlayersEntity>) {
            this@GuessDrawAreaModel.onShowVoteResultsStep(players)
        }

        override fun onShowAnnounceResultTipStep(finishPublishResultTip: Long) {
            this@GuessDrawAreaModel.onShowAnnounceResultTipStep(finishPublishResultTip)
        }

        override fun onAnnouncePartnerStep(partner: GuessDrawPlayersEntity, finishPublishPartner: Long, randomSeatNo: Int) {
            this@GuessDrawAreaModel.onAnnouncePartnerStep(partner, finishPublishPartner, randomSeatNo)
        }

        override fun onShowPartnerAndPainterCompositionsStep(painterWord: GuessDrawWordEntity?, settlementUsers: List<GuessDrawUserEntity>, partnerVotedUsers: Array<GuessDrawUserEntity>?, isAnyAnswer: Boolean, finishDisplayPartnerAndPainter: Long) {
            this@GuessDrawAreaModel.onShowPartnerAndPainterCompositionsStep(painterWord, settlementUsers, partnerVotedUsers, isAnyAnswer, finishDisplayPartnerAndPainter)
        }

        override fun onAnnounceOwnGameResultStep(selfSeatPlayStatus: GuessDrawPlayersEntity, settlementUsers: List<GuessDrawUserEntity>, finishPublishResult: Long) {
            this@GuessDrawAreaModel.onAnnounceOwnGameResultStep(selfSeatPlayStatus, settlementUsers, finishPublishResult)
        }

        override fun onAnnounceScoresStep(players: Array<GuessDrawPlayersEntity>, finishPublishScore: Long) {
            this@GuessDrawAreaModel.onAnnounceScoresStep(players, finishPublishScore)
        }

        override fun onShowReplayTipStep(finishDisplayTimestamp: Long) {
            this@GuessDrawAreaModel.onShowReplayTipStep(finishDisplayTimestamp)
        }

        override fun onStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, skippedCount: Int, seatCount: Int, checkShowExposeWhenStartReplay: Boolean, reason: Int) {
            // The step's argument names differ from the outer method's; see onStartReplayStep for
            // how the values land in slots.
            this@GuessDrawAreaModel.onStartReplayStep(selfSeatPlayStatus, skippedCount, seatCount, checkShowExposeWhenStartReplay, reason)
        }

        override fun onReplayStepTimeCountdown(millis: Long) {

        }

        override fun onShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?) {
            this@GuessDrawAreaModel.onShowDelayReplayStep(selfSeatPlayStatus)
        }

        override fun callbackDisplayGameOverTip(displayFinishTip: Long) {
            this@GuessDrawAreaModel.callbackDisplayGameOverTip(displayFinishTip)
        }

        override fun onAnnounceResultsStepTimeCountdown(millis: Long) {}

        override fun onOpenSettlementPageStep(reason: Int, playId: String?, finishDisplayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>?, user: ArrayList<GuessDrawFinishedUserEntity>?) {
            // reason moves from the first argument to the last, matching
            // onOpenSettlementPageStep's parameter order.
            this@GuessDrawAreaModel.onOpenSettlementPageStep(playId, finishDisplayScore, tacitUsers, user, reason)
        }

        override fun onStepMismatched() {
            // Sent with a null object when the module reports a step mismatch.
            mMessageSender.s(InnerHandler.MSG_GUESS_SYNC_ROOM, null)
        }

    }

    private val mInnerGuessDrawSeatPlayStatusSubscriber = object : GuessDrawSeatPlayStatusSubscriber {
        override fun onSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity>) {
            // The players array received is sent as the object.
            mMessageSender.s(InnerHandler.MSG_GUESS_DRAW_SEAT_PLAY_STATE_CHANGED, seatPlayStates)
        }

    }

    private val mInnerGuessDrawSelfStatusSubscriber = object : GuessDrawSelfStatusSubscriber {
        // Only the new state is packed, with reason in slot 0 followed by role, display role, seat
        // status and word. preReallyRole, preGameDisplayRole and preWord are not forwarded.
        override fun onSelfRoleOrWordChanged(@GuessDrawConfig.SelfStatusChangeReason reason: Int, preReallyRole: String, preGameDisplayRole: String, preWord: GuessDrawWordEntity?, reallyRole: String, gameDisplayRole: String, seatPlayStatus: GuessDrawPlayersEntity?, word: GuessDrawWordEntity?) {
            val params = provideParamsArray(5)
            params[0] = reason
            params[1] = reallyRole
            params[2] = gameDisplayRole
            params[3] = seatPlayStatus
            params[4] = word
            mMessageSender.s(InnerHandler.MSG_GUESS_SELF_STATUS_CHANGED, params)
        }

        override fun clearInviteRoomOnSeatTips() {
            // Sent with no payload.
            mMessageSender.s(InnerHandler.MSG_CLEAR_INVITE_ROOM_ON_SEAT)
        }

        override fun onSelfOfflineReconnectedAllowed(roomId: String?, offlineSeatNo: Int, playId: String?, roundNo: Int) {
            // Room id, offline seat, play id and round number fill slots 0 to 3 in that order;
            // roomId and playId may be null.
            val params = provideParamsArray(4)
            params[0] = roomId
            params[1] = offlineSeatNo
            params[2] = playId
            params[3] = roundNo
            mMessageSender.s(InnerHandler.MSG_SELF_OFFLINE_RECONNECT_ALLOWED, params)
        }
    }

}
