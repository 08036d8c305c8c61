/*
 * Builds and holds the live state of a duet room: it creates or reuses a room manager and takes
 * the console that the manager's init returns, passes console events on to subscribers, and sends
 * room requests to the server. Initialization moves from init to a looper callback, and then to
 * InnerHandler on the main looper, where innerInit does the real setup and reports success. A
 * time-based tag, taken under _initialLock, lets release or a newer init call cancel an attempt
 * that is still pending. After init succeeds, start attaches internal subscribers to the console's
 * streams and stop detaches them. InnerHandler turns message codes into calls on the single
 * subscriber that each subscribeX method stores, and it unpacks multi-value payloads from pooled
 * object arrays.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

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
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig.Identity
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig.PlayMode
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriberImpl
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.ChatMessageSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.IRequestInviteBeatsCallback
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.IRequestInviteUserCallback
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.InitialSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.ProcessSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.QuitRoomCallback
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomContract.IModel.RoomInformationSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.module.FlashDuetRoomManager
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomInformationSubscriber
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomProcessSubscriber
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.service.AudioService
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyDownloadEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanySingParams
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomRecommendReasonEntity
import com.pelnoren.chunk.model.flashroom.duet.user.FlashDuetRoomUserEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock

import org.json.JSONObject

/**
 * Only init, release and innerInit take _initialLock. The other members read and write their
 * fields without locking. The subscriber fields hold one subscriber each, so a new subscribeX call
 * replaces the previous one.
 */
class FlashDuetRoomModel : FlashDuetRoomContract.IModel {
    /**
     * Given an InnerHandler bound to this model only when init's looper callback still sees its
     * own tag. release calls release(true) on it.
     */
    internal val _messageSender = MessageSender()
    /**
     * Pool of Object arrays used to carry several values in one handler message.
     * provideObjectArray takes arrays from it, and the handler gives them back through
     * recycleObjectArray after it reads them.
     */
    private val _objectArrayProvider = ObjectArrayRecycleMapPool()

    /**
     * Guards _initialTag and the bodies of init, release and innerInit. It is reentrant, so the
     * looper callback in init can lock it again even if it runs on the same thread while init
     * still holds it.
     */
    private val _initialLock by lazy { ReentrantLock() }
    /**
     * Identifies the newest init attempt. init sets it to the current time and release resets it
     * to 0. A callback or innerInit whose tag no longer matches does nothing. For example, init at
     * 1000, then release, leaves 0, so the pending callback with tag 1000 is skipped.
     */
    private var _initialTag: Long = 0
    /**
     * Receives onInitialSucceed and onInitialFailed from the handler. A null value means the
     * result is dropped.
     */
    private var _initialSubscriber: InitialSubscriber? = null

    /**
     * Created on the first successful innerInit and reused by later ones. It is released and
     * cleared only in release.
     */
    private var _manager: FlashDuetRoomManager? = null
    /**
     * Holds the binding that innerInit makes with AudioService. release ends it. stop leaves it in
     * place.
     */
    private var _audioServiceSubscription: Subscription? = null

    /**
     * Set only by innerInit to the object that the manager's init returns, and cleared by release.
     * While it is null, start does nothing and most requests that need a room id are not sent.
     */
    internal var _console: FlashDuetRoomConsole? = null

    /**
     * Stored and returned as is. Nothing else in this class reads it.
     */
    private var _initialRoom: FlashDuetRoomEntity? = null
    /**
     * Current room-information target. The handler and the sync, explode-light and invite
     * callbacks call it, and every call site tolerates null.
     */
    internal var _roomInformationSubscriber: RoomInformationSubscriber? = null

    /**
     * Created lazily once and reused, so each start subscribes the same instance to the console's
     * information stream.
     */
    private val _innerInformationSubscriber: FlashDuetRoomInformationSubscriber by lazy { InnerInformationSubscriber(this) }
    /**
     * Set by start, and ended by both stop and release.
     */
    private var _innerInformationSubscription: Subscription? = null

    internal var _processSubscriber: ProcessSubscriber? = null
    /**
     * Single lazily created instance, attached to the console's process stream on each start.
     */
    private val _innerProcessSubscriber: FlashDuetRoomProcessSubscriber by lazy { InnerProcessSubscriber(this) }
    private var _innerProcessSubscription: Subscription? = null

    /**
     * Target for group-chat and emote messages coming out of InnerHandler.
     */
    private var _chatMessageSubscriber: ChatMessageSubscriber? = null
    private var _chatMessageSubscription: Subscription? = null

    /**
     * Single lazily created instance, attached to the console's microphone-status stream on each
     * start.
     */
    private val _innerMicrophoneStatusSubscriber: FlashDuetRoomAudioConsole.IOConsole.MicrophoneStatusSubscriber by lazy { InnerMicrophoneStatusSubscriber(this) }
    private var _innerMicrophoneStatusSubscription: Subscription? = null

    /**
     * Attached to the console's message stream in start. Its subscription is kept in
     * _chatMessageSubscription, not in a field of its own.
     */
    private val _messageSubscriber: FlashRoomMessageModuleSubscriberImpl by lazy { MessageSubscriber(this) }


    /**
     * Plain storage. A null value replaces any earlier room.
     */
    override fun saveInitialRoom(room: FlashDuetRoomEntity?) {
        _initialRoom = room
    }

    override fun provideInitialRoom(): FlashDuetRoomEntity? {
        return _initialRoom
    }

    /**
     * Null until innerInit has run with a matching tag, and again after release.
     */
    override fun provideConsole(): FlashDuetRoomConsole? {
        return _console
    }

    /**
     * Starts initialization without doing any work on the calling thread. It takes a fresh tag and
     * asks the application for a looper. The callback checks that the tag is still current before
     * it hands the handler to _messageSender and passes MSG_INIT together with a four-slot array.
     * When the context's application is not an AbsFrameworkApplication, nothing happens and no
     * initial callback ever fires.
     */
    override fun init(context: Context, userStatusProvider: UserStatusProvider?) {
        _initialLock.lock()
        try {
            // A millisecond timestamp, so a later init call almost always gets a different tag.
            // Two calls in the same millisecond would share one tag.
            val tag = System.currentTimeMillis()
            _initialTag = tag

            val application = context.applicationContext
            if (application is AbsFrameworkApplication) {
                application.getHandlerThreadLooper { looper ->
                    _initialLock.lock()
                    try {
                        // Drops this callback if release ran or init was called again after this
                        // attempt began.
                        if (_initialTag == tag) {
                            _messageSender.initial(InnerHandler(this))
                            _messageSender.s(
                                InnerHandler.MSG_INIT,
                                provideObjectArray(4).apply {
                                    this[0] = tag
                                    this[1] = looper
                                    this[2] = context
                                    this[3] = userStatusProvider
                                }
                            )
                        }
                    } finally {
                        _initialLock.unlock()
                    }
                }
            }
        } finally {
            _initialLock.unlock()
        }
    }

    /**
     * Tears down everything that init and start set up, under the same lock as init. Resetting the
     * tag first means an init callback or innerInit still waiting for the lock finds a mismatch
     * and does nothing. The console is quit and cleared before the manager that produced it is
     * released. The manager is set to null, so the next innerInit creates a new one.
     */
    override fun release() {
        _initialLock.lock()
        try {
            _initialTag = 0

            _audioServiceSubscription?.unsubscribe()
            _audioServiceSubscription = null


            _innerInformationSubscription?.unsubscribe()
            _innerInformationSubscription = null

            _innerProcessSubscription?.unsubscribe()
            _innerProcessSubscription = null

            _innerMicrophoneStatusSubscription?.unsubscribe()
            _innerMicrophoneStatusSubscription = null

            _chatMessageSubscription?.unsubscribe()
            _chatMessageSubscription = null

            // quitRoom runs on the console itself. notifyServerQuitRoom is the separate
            // server-side call.
            _console?.quitRoom()
            _console = null

            _messageSender.release(true)

            _manager?.release()
            _manager = null
        } finally {
            _initialLock.unlock()
        }
    }

    /**
     * Works only after init has succeeded, because _console is null before that. It stores a
     * subscription for each of the four console streams, and stop and release end them.
     */
    override fun start() {
        _console?.let { console ->
            _innerInformationSubscription = console.information()
                .subscribeInformation(_innerInformationSubscriber)

            _innerProcessSubscription = console.process()
                .subscribe(_innerProcessSubscriber)

            _innerMicrophoneStatusSubscription = console.audio().io()
                .subscribeMicrophoneStatus(_innerMicrophoneStatusSubscriber)

            _chatMessageSubscription = console.message()
                .subscribe(_messageSubscriber)
        }
    }

    /**
     * Undoes only what start did. The console, the manager and the audio binding stay alive, so
     * start can be called again later.
     */
    override fun stop() {
        _innerInformationSubscription?.unsubscribe()
        _innerInformationSubscription = null

        _innerProcessSubscription?.unsubscribe()
        _innerProcessSubscription = null

        _innerMicrophoneStatusSubscription?.unsubscribe()
        _innerMicrophoneStatusSubscription = null

        _chatMessageSubscription?.unsubscribe()
        _chatMessageSubscription = null
    }


    /**
     * Replaces any earlier initial subscriber. The returned subscription reports itself as
     * unsubscribed once a different subscriber has taken the field.
     */
    override fun subscribeInitial(subscriber: InitialSubscriber): Subscription {
        _initialSubscriber = subscriber
        return InitialSubscription(this, subscriber)
    }

    /**
     * The subscriber may be null. Passing null clears the field and turns off all room-information
     * callbacks.
     */
    override fun subscribeRoomInformation(subscriber: RoomInformationSubscriber?): Subscription {
        _roomInformationSubscriber = subscriber
        return RoomInformationSubscription(this, subscriber)
    }

    override fun subscribeProcess(subscriber: ProcessSubscriber?): Subscription {
        _processSubscriber = subscriber
        return ProcessSubscription(this, subscriber)
    }

    override fun subscribeChatMessage(subscriber: ChatMessageSubscriber): Subscription {
        _chatMessageSubscriber = subscriber
        return ChatMessageSubscription(this, subscriber)
    }


    /**
     * Reports the sung section of the accompaniment to the server. beatDuration is end minus
     * start. For example, a start of 15000 and an end of 45000 send 30000. Nothing is sent if
     * there is no console or it has no room id. The simple callback ignores the reply.
     */
    override fun notifyServerSingStarted(
        context: Context,
        accompany: FlashDuetAccompanyEntity,
        accompanyStartTimeMillis: Int,
        accompanyEndTimeMillis: Int
    ) {
        _console?.information()?.provideRoomId()?.let { roomId ->
            OwnRequest.OwnRequestBuilder(context, OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/flashduet/sing/start")
                .httpMethodEnum(HttpMethodEnum.POST)
                .requestCounts(true)
                .param("roomId", roomId)
                .param("beatId", accompany.beatId.toString())
                .param("singStart", accompanyStartTimeMillis.toString())
                .param("singEnd", accompanyEndTimeMillis.toString())
                .param("beatDuration", (accompanyEndTimeMillis - accompanyStartTimeMillis).toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * Fetches the room from the server and feeds it back into the console. The entity is built
     * with TRTC credentials from BaseUserConfig and passed to console.syncRoom inside the parse
     * step, and only when assertSelfNonNull holds. The success callback does nothing.
     */
    override fun requestSyncRoom(context: Context) {
        _console?.information()?.provideRoomId()?.let { roomId ->
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<FlashDuetRoomEntity>() {
                override fun onParseData(jsonObject: JSONObject?): FlashDuetRoomEntity {
                    return FlashDuetRoomEntity(jsonObject, BaseUserConfig.ins().flashDuetRoomTrtcAppId, BaseUserConfig.ins().flashDuetRoomTrtcUserSig).apply {
                        if (assertSelfNonNull()) {
                            _console?.syncRoom(this)
                        }
                    }
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    // Only error number 460090 is acted on: it tells the room-information
                    // subscriber that the room does not exist. Every other failure is silently
                    // ignored.
                    when (errno) {
                        460090 -> {
                            _roomInformationSubscriber?.onRoomNotExists()
                        }
                    }
                }

                override fun onRequestSuccess(room: FlashDuetRoomEntity) {
                }
            })
                .interfaceName("/v3/api/flashduet/room")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("roomId", roomId)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * Tells the server to leave the room with the given reason. An explicit roomId is used first,
     * and the console's room id is the fallback. If neither is available, no request is made and
     * the callback is never handed to a request. This request uses the default loading indicator,
     * while most others here use none.
     */
    override fun notifyServerQuitRoom(
        context: Context,
        @FlashDuetRoomConfig.LeaveRoomReason reason: String,
        roomId: String?,
        anchor: BaseUserEntity?,
        deputy: BaseUserEntity?,
        callback: QuitRoomCallback?
    ) {
        (roomId ?: _console?.let { it.information()?.provideRoomId() })?.let { roomIdArg ->
            OwnRequest.OwnRequestBuilder(
                context,
                NotifyServerQuitRoomCallback(anchor, deputy, callback, this)
            )
                .interfaceName("/v3/api/flashduet/room")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomIdArg)
                .param("reason", reason)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue()
        }
    }

    /**
     * Sends the explode-light request only when the console has a non-empty room id. When the
     * reply is parsed, the console sends an explode-light room message and a tip into the group
     * chat, both stamped with FlashDuetRoomConfig.serverTimeMillis. The success callback then
     * tells the room-information subscriber.
     */
    override fun requestExplodeLight(context: Context) {
        _console?.information()?.provideRoomId()?.let { roomId ->
            if (roomId.isNotEmpty()) {
                OwnRequest.OwnRequestBuilder(
                    context,
                    object : OwnRequest.SimpleCallback() {
                        override fun onRequestSuccess(t: Any) {
                            _roomInformationSubscriber?.onRequestExplodeLightSucceed()
                        }

                        override fun onParseData(jsonObject: JSONObject?): Any? {
                            _console?.let { console ->
                                console.message().sendExplodeLightMessage(roomId)
                                console.message().sendGroupChatMessage(
                                    console.information().provideRoomId(),
                                    context.getString(R.string.flash_duet_light_for_u_tip),
                                    null,
                                    FlashDuetRoomConfig.serverTimeMillis
                                )
                            }

                            // Returns whatever the base callback parses, so the success result is
                            // the same as it would be without this override.
                            return super.onParseData(jsonObject)
                        }
                    }
                )
                    .interfaceName("/v3/api/flashduet/explosionlight")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("roomId", roomId)
                    .buildOwn()
                    .enqueue()
            }
        }
    }

    /**
     * Uses the console's cached tacit beats when there are any, and reports them at once with
     * false as the second argument. Only when the cache is missing or empty does it call
     * onRequesting and fetch the beats from the server. The room id parameter may be null if there
     * is no console.
     */
    override fun requestInviteBeats(context: Context, callback: IRequestInviteBeatsCallback) {
        val entities = _console?.information()?.provideTacitBeats()
        if (entities.isNullOrEmpty()) {
            callback.onRequesting()

            OwnRequest.OwnRequestBuilder(context, RequestInviteBeatsCallback(callback, this))
                .interfaceName("/v3/api/flashduet/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", _console?.let { it.information()?.provideRoomId() })
                .isShowToast(false)
                .buildOwn()
                .enqueue()
        } else {
            callback.onRequestSuccess(entities, false)
        }
    }

    /**
     * Asks the server to invite the other user to sing the given beat. The room id is read once,
     * before the request is sent. When the reply is parsed, the returned inviteId and expireTime
     * go out as a tacit invitation message with the server's time, and onInviteSuccess follows
     * when the request succeeds.
     */
    override fun requestInviteUserBeat(
        context: Context,
        beat: FlashDuetAccompanyEntity,
        callback: IRequestInviteUserCallback
    ) {
        val roomId = _console?.information()?.provideRoomId()
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): JSONObject? {
                // With a null reply both values stay null. A reply without expireTime gives -1,
                // and a reply without inviteId gives an empty string.
                val inviteId = jsonObject?.optString("inviteId")
                val expireAfterSeconds = jsonObject?.optInt("expireTime", -1)

                _console?.message()?.sendTacitInvitationMessage(
                    roomId,
                    beat,
                    inviteId,
                    expireAfterSeconds,
                    serverTimeMillis
                )

                return jsonObject
            }

            override fun onRequestSuccess(t: JSONObject, serverTimeMillis: Long) {
                super.onRequestSuccess(t, serverTimeMillis)

                callback.onInviteSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                super.onRequestFailed(errno, errMsg)

                // Only error 460092 is mapped to a callback, onBeatNotValid. That is the same code
                // given to filterErrorCode below. Other failures reach only the base handling.
                when (errno) {
                    460092 -> {
                        callback.onBeatNotValid()
                    }
                }
            }
        })
            .interfaceName("/v3/api/flashduet/sing/invite")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .param("roomId", roomId)
            .param("beatId", beat.beatId.toString())
            .filterErrorCode(460092)
            .buildWithSerTimeOwn()
            .enqueue()
    }

    /**
     * Accepts an invitation. It sends PUT to the invite endpoint, and when the reply is parsed it
     * sends a result message with 1 as the first argument. Nothing tells the caller whether the
     * request succeeded or failed.
     */
    override fun requestAcceptInviteUserBeat(
        context: Context,
        accompanyEntity: FlashDuetAccompanyEntity,
        inviteId: String
    ) {
        val roomId = _console?.information()?.provideRoomId()
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): JSONObject? {
                _console?.message()?.sendTacitInvitationResultMessage(
                    1,
                    roomId,
                    accompanyEntity,
                    inviteId,
                    0,
                    serverTimeMillis
                )

                return jsonObject
            }
        })
            .interfaceName("/v3/api/flashduet/sing/invite")
            .httpMethodEnum(HttpMethodEnum.PUT)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("roomId", roomId)
            .param("beatId", accompanyEntity.beatId.toString())
            .param("inviteId", inviteId)
            .isShowToast(false)
            .buildWithSerTimeOwn()
            .enqueue()
    }

    /**
     * Mirror of requestAcceptInviteUserBeat. It uses DELETE instead of PUT, and 0 instead of 1 as
     * the first argument of the result message. All other arguments are the same.
     */
    override fun requestRejectInviteUserBeat(
        context: Context,
        accompanyEntity: FlashDuetAccompanyEntity,
        inviteId: String
    ) {
        val roomId = _console?.information()?.provideRoomId()
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): JSONObject? {
                _console?.message()?.sendTacitInvitationResultMessage(
                    0,
                    roomId,
                    accompanyEntity,
                    inviteId,
                    0,
                    serverTimeMillis
                )

                return jsonObject
            }
        })
            .interfaceName("/v3/api/flashduet/sing/invite")
            .httpMethodEnum(HttpMethodEnum.DELETE)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .param("roomId", roomId)
            .param("beatId", accompanyEntity.beatId.toString())
            .param("inviteId", inviteId)
            .isShowToast(false)
            .buildWithSerTimeOwn()
            .enqueue()
    }

    /**
     * Carries no room id or beat. The server is expected to identify the session from the request
     * itself. The reply is handled by ReportSingFinishedCallback.
     */
    override fun reportSingFinished(context: Context) {
        OwnRequest.OwnRequestBuilder(context, ReportSingFinishedCallback())
            .interfaceName("/v3/api/flashduet/sing/finished")
            .httpMethodEnum(HttpMethodEnum.POST)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(false)
            .buildWithSerTimeOwn()
            .enqueue()
    }

    /**
     * Draft chat text kept in memory so it can be restored later. It is not shared with the
     * console.
     */
    private var mSavedGroupChatText: CharSequence? = null
    override fun saveGroupChatText(text: CharSequence?) {
        mSavedGroupChatText = text
    }

    override fun provideSavedGroupChatText(): CharSequence? {
        return mSavedGroupChatText
    }

    /**
     * Mentions that belong to the draft chat text. A null value means none has been saved.
     */
    private var atUser: MutableList<AtUserEntity>? = null

    override fun saveGroupChatChatAt(atInfos: MutableList<AtUserEntity>?) {
        atUser = atInfos
    }

    /**
     * Never returns null. The first call after nothing was saved, or after null was saved, stores
     * a new empty list. The same list object is then returned each time, so changes the caller
     * makes to it persist.
     */
    override fun provideSavedGroupChatAt(): MutableList<AtUserEntity> {
        if (null == atUser) {
            atUser = mutableListOf()
        }
        return atUser!!
    }

    /**
     * Silently skips sending when there is no console or when the room id is null or empty. The
     * message is stamped with FlashDuetRoomConfig.serverTimeMillis.
     */
    override fun requestSendChatMessage(text: CharSequence?, at: MutableList<AtUserEntity>?) {
        _console?.let { console ->
            val roomId = console.information().provideRoomId()
            if (roomId.isNullOrEmpty()) return

            console.message().sendGroupChatMessage(roomId, text, at, FlashDuetRoomConfig.serverTimeMillis)
        }
    }

    /**
     * Sends a local image to the group chat from a background task. It reads only the image
     * bounds, not the pixels, and the EXIF orientation, so that the width and height it sends
     * match the upright picture. Any failure aborts without a message, and so does an image whose
     * bounds cannot be read.
     */
    override fun sendImage(path: String?) {
        Task(257) { _, _, _ ->
            provideConsole()?.run {
                try {
                    var degree = 0
                    var width = 0
                    var height = 0
                    val bounds = BitmapFactory.Options()
                    try {
                        bounds.inJustDecodeBounds = true
                        // Preset to -1, so a file that cannot be decoded keeps a value of zero or
                        // less and is caught by the bounds check below.
                        bounds.outHeight = -1
                        bounds.outWidth = -1
                        BitmapFactory.decodeFile(path, bounds)
                        // A null path throws here and ends up in the empty catch. Bounds decoded
                        // earlier stay -1, so the check below returns.
                        val exif = ExifInterface(path!!)
                        val orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
                        // EXIF orientation values 3, 6 and 8 mean rotate by 180, 90 and 270
                        // degrees. Mirrored orientations and unknown values count as no rotation.
                        degree = when (orientation) {
                            3 -> 180
                            6 -> 90
                            8 -> 270
                            else -> 0
                        }
                    } catch (exception: java.lang.Exception) {
                    }
                    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@run
                    // Bounds decoded before a failed EXIF read are still used
                    if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                        width = bounds.outWidth
                        height = bounds.outHeight
                        // Swaps the sides only for quarter turns, that is 90 or 270 degrees. For
                        // example, a 4000x3000 image with orientation 6 is sent as 3000x4000, and
                        // one with orientation 3 keeps 4000x3000.
                        if (degree / 90 % 2 == 1) {
                            val tmp = width
                            width = height
                            height = tmp
                        }
                    }
                    message().sendImageChatMessage(
                        information().provideRoomId(),
                        path,
                        width,
                        height,
                        FlashDuetRoomConfig.serverTimeMillis
                    )
                } catch (e: Exception) {
                }
            }
        }.postToBackground()
    }

    /**
     * Refreshes the TRTC settings for this room type without any loading indicator or toast. The
     * reply goes to SilenceSyncTrtcConfigsCallback. A null context skips the request.
     */
    override fun silenceSyncTrtcConfigs(context: Context?) {
        context ?: return

        OwnRequest.OwnRequestBuilder(context, SilenceSyncTrtcConfigsCallback())
            .interfaceName("/api/my/trtc")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("roomType", RoomConfig.RoomTypeEnum.FlashDuet.type)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    /**
     * Runs from InnerHandler on the main looper. It checks the tag again under the lock, because
     * release or a newer init may have run after the message was queued. It reuses the manager if
     * one exists, otherwise it creates one and stores it before init is called on it. Whatever
     * that init returns becomes _console. Only then does it bind the audio service and pass on
     * MSG_INIT_SUCCEED.
     */
    private fun innerInit(tag: Long, context: Context, looper: Looper?, userStatusProvider: UserStatusProvider?) {
        _initialLock.lock()
        try {
            if (tag == _initialTag) {
                (_manager ?: FlashDuetRoomManager.createInstance().apply {
                    _manager = this
                })
                    .init(context, looper, userStatusProvider)
                    .apply {
                        _console = this
                    }

                // Passes null for both arguments of the connection. The returned binding is kept
                // so that release can end it.
                _audioServiceSubscription = AudioService.bind(context, AudioService.AudioServiceConnection(null, null))

                _messageSender.s(InnerHandler.MSG_INIT_SUCCEED)
            }
        } finally {
            _initialLock.unlock()
        }
    }

    /**
     * The handler's branches check the exact array size, so callers must ask for the number of
     * slots that the matching branch expects.
     */
    internal fun provideObjectArray(size: Int): Array<Any?> {
        return _objectArrayProvider.provide(size)
    }

    /**
     * Null is ignored, so branches can recycle without checking first.
     */
    private fun recycleObjectArray(array: Array<Any?>?) {
        if (null != array) {
            _objectArrayProvider.recycle(array)
        }
    }

    /**
     * Ties an initial subscriber to this model. It counts as unsubscribed once the model's field
     * holds a different subscriber. Unsubscribing clears the field.
     */
    private class InitialSubscription(
        observer: FlashDuetRoomModel,
        subscriber: InitialSubscriber
    ) : SubscriptionImpl<FlashDuetRoomModel, InitialSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetRoomModel, subscriber: InitialSubscriber): Boolean {
            return observer._initialSubscriber != subscriber
        }

        override fun unsubscribe(observer: FlashDuetRoomModel, subscriber: InitialSubscriber) {
            observer._initialSubscriber = null
        }
    }

    /**
     * Same pattern for the room-information subscriber, which may be null here because
     * subscribeRoomInformation accepts null.
     */
    private class RoomInformationSubscription(
        observer: FlashDuetRoomModel,
        subscriber: RoomInformationSubscriber?
    ) : SubscriptionImpl<FlashDuetRoomModel, RoomInformationSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetRoomModel, subscriber: RoomInformationSubscriber): Boolean {
            return observer._roomInformationSubscriber != subscriber
        }

        override fun unsubscribe(observer: FlashDuetRoomModel, subscriber: RoomInformationSubscriber) {
            observer._roomInformationSubscriber = null
        }
    }

    /**
     * Same pattern for the process subscriber. Clearing the field stops every process callback
     * from the handler.
     */
    private class ProcessSubscription(
        observer: FlashDuetRoomModel,
        subscriber: ProcessSubscriber?
    ) : SubscriptionImpl<FlashDuetRoomModel, ProcessSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetRoomModel, subscriber: ProcessSubscriber): Boolean {
            return observer._processSubscriber != subscriber
        }

        override fun unsubscribe(observer: FlashDuetRoomModel, subscriber: ProcessSubscriber) {
            observer._processSubscriber = null
        }
    }

    /**
     * Same pattern for the chat subscriber. Clearing the field drops group-chat and emote messages
     * in the handler.
     */
    private class ChatMessageSubscription(
        observer: FlashDuetRoomModel,
        subscriber: ChatMessageSubscriber
    ) : SubscriptionImpl<FlashDuetRoomModel, ChatMessageSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: FlashDuetRoomModel, subscriber: ChatMessageSubscriber): Boolean {
            return observer._chatMessageSubscriber != subscriber
        }

        override fun unsubscribe(observer: FlashDuetRoomModel, subscriber: ChatMessageSubscriber) {
            observer._chatMessageSubscriber = null
        }
    }

    /**
     * Delivers model events on the main looper, so subscriber callbacks always run on the main
     * thread. It keeps only a weak reference to the model, so queued messages do not keep it
     * alive. Once the model is collected, messages are dropped. A payload of the wrong type throws
     * ClassCastException, which is caught, and that message is then ignored.
     */
    class InnerHandler(model: FlashDuetRoomModel) : Handler(Looper.getMainLooper()) {
        /**
         * Message codes. Booleans travel as arg1 or arg2 equal to 1. Several values travel as a
         * pooled array in obj, and single values travel as obj directly.
         */
        companion object {
            const val MSG_INIT = 1
            const val MSG_INIT_SUCCEED = 2
            const val MSG_INIT_FAILED = 3
            const val MSG_ROOM_CONNECT_SUCCEED = 4
            const val MSG_ROOM_CONNECT_FAILED = 5
            const val MSG_ROOM_RECONNECTING = 6
            const val MSG_ROOM_RECYCLED = 7
            const val MSG_AUDIO_STREAM_CONNECT_SUCCEED = 8
            const val MSG_AUDIO_STREAM_CONNECT_FAILED = 9
            const val MSG_AUDIO_STREAM_RECONNECTING = 10
            const val MSG_IDENTITY_CHANGED = 11
            const val MSG_NOTICE_CHANGED = 12
            const val MSG_RECOMMEND_REASON_CHANGED = 13
            const val MSG_ANCHOR_AND_DEPUTY_CHANGED = 14
            const val MSG_DESTROY_TIME_CHANGED = 15
            const val MSG_PLAY_MODE_CHANGED = 16
            const val MSG_BOTH_EXPLODED_STATUS_CHANGED = 17
            const val MSG_ACCOMPANY_CHANGED = 18
            const val MSG_PROCESS_CHANGE_TO_NONE = 19
            const val MSG_PROCESS_CHANGE_TO_DOWNLOADING = 20
            const val MSG_DOWNLOAD_PERCENTAGE_UPDATED = 21
            const val MSG_PROCESS_CHANGE_TO_DOWNLOAD_FAILED = 22
            const val MSG_PROCESS_CHANGE_TO_WAITING_ANOTHER_DOWNLOADING = 23
            const val MSG_PROCESS_CHANGE_TO_SING_STARTING = 24
            const val MSG_PROCESS_CHANGE_TO_SINGING = 25
            const val MSG_SING_STARTED = 26
            const val MSG_SING_PROGRESS_CHANGED = 27
            const val MSG_SING_CHARACTER_CHANGED = 28
            const val MSG_PROCESS_CHANGE_TO_SING_FINISHING = 29
            const val MSG_PROCESS_CHANGE_TO_SING_FINISHED = 30
            const val MSG_PROCESS_CHANGE_TO_SING_ACCOMPANY_ERROR = 31
            const val MSG_MICROPHONE_STATUS_CHANGED = 32
            const val MSG_GROUP_CHAT = 33  //群聊
            const val MSG_INVITE_MESSAGE = 34 //邀请
            const val MSG_INVITE_RESULT_MESSAGE = 35//邀请结果
            const val MSG_ROOM_DESTROY_MESSAGE = 36//房间关闭
            const val MSG_ANOTHER_ONE_SKIPPED = 37//用户切歌
            const val MSG_EMOTE = 38//贴纸
            const val MSG_IS_VIP_LEVEL_NOT = 39 //VIP等级不足
        }

        /**
         * Read on every message, and a cleared reference ends handling at once.
         */
        private val mModelReference: WeakReference<FlashDuetRoomModel> = WeakReference(model)

        override fun handleMessage(msg: Message) {
            val model = mModelReference.get() ?: return

            try {
                when (msg.what) {
                    // Unpacks the array built in init: slot 0 is the tag, slot 1 the looper, slot
                    // 2 the context, slot 3 the provider. The order of innerInit's parameters
                    // differs from the order of the slots.
                    MSG_INIT -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 4) {
                                model.innerInit(
                                    args[0] as Long,
                                    args[2] as Context,
                                    args[1] as Looper?,
                                    args[3] as UserStatusProvider?
                                )
                            }
                            // Recycled even when the size check fails, so an array with the wrong
                            // size is still returned to the pool.
                            model.recycleObjectArray(args)
                        }
                    }
                    MSG_INIT_SUCCEED -> {
                        model._initialSubscriber?.onInitialSucceed()
                    }
                    MSG_INIT_FAILED -> {
                        model._initialSubscriber?.onInitialFailed()
                    }
                    MSG_ROOM_CONNECT_SUCCEED -> {
                        model._roomInformationSubscriber?.onRoomConnectSucceed()
                    }
                    MSG_ROOM_CONNECT_FAILED -> {
                        model._roomInformationSubscriber?.onRoomConnectFailed()
                    }
                    MSG_ROOM_RECONNECTING -> {
                        // arg1 equal to 1 becomes true. Any other value becomes false.
                        model._roomInformationSubscriber?.onRoomReconnecting(msg.arg1 == 1)
                    }
                    MSG_ROOM_RECYCLED -> {
                        model._roomInformationSubscriber?.onRoomRecycled()
                    }
                    MSG_AUDIO_STREAM_CONNECT_SUCCEED -> {
                        model._roomInformationSubscriber?.onAudioStreamConnectSucceed()
                    }
                    MSG_AUDIO_STREAM_CONNECT_FAILED -> {
                        model._roomInformationSubscriber?.onAudioStreamConnectFailed()
                    }
                    MSG_AUDIO_STREAM_RECONNECTING -> {
                        model._roomInformationSubscriber?.onAudioStreamReconnecting()
                    }
                    MSG_IDENTITY_CHANGED -> {
                        val identity = msg.obj as Identity
                        model._roomInformationSubscriber?.onIdentityChanged(identity)
                    }
                    MSG_NOTICE_CHANGED -> {
                        val notice = msg.obj as String?
                        model._roomInformationSubscriber?.onNoticeChanged(notice)
                    }
                    MSG_RECOMMEND_REASON_CHANGED -> {
                        val reason = msg.obj as FlashDuetRoomRecommendReasonEntity?
                        model._roomInformationSubscriber?.onRecommendReasonChanged(reason)
                    }
                    // Expects three slots: a boolean flag and then two user entities, either of
                    // which may be null.
                    MSG_ANCHOR_AND_DEPUTY_CHANGED -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 3) {
                                model._roomInformationSubscriber?.onAnchorAndDeputyChanged(
                                    args[0] as Boolean,
                                    args[1] as FlashDuetRoomUserEntity?,
                                    args[2] as FlashDuetRoomUserEntity?
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    // Expects three slots: a timestamp, an optional string and the current play
                    // mode.
                    MSG_DESTROY_TIME_CHANGED -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 3) {
                                model._roomInformationSubscriber?.onDestroyTimeChanged(
                                    args[0] as Long,
                                    args[1] as String?,
                                    args[2] as PlayMode
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    // Expects two slots: the old mode, which may be null, and the new mode.
                    MSG_PLAY_MODE_CHANGED -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 2) {
                                model._roomInformationSubscriber?.onPlayModeChanged(
                                    args[0] as PlayMode?,
                                    args[1] as PlayMode
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    MSG_BOTH_EXPLODED_STATUS_CHANGED -> {
                        // Each side's exploded state is true only when its argument equals 1.
                        model._roomInformationSubscriber?.onBothExplodedStatusChanged(
                            msg.arg1 == 1,
                            msg.arg2 == 1
                        )
                    }
                    MSG_ACCOMPANY_CHANGED -> {
                        model._processSubscriber?.onAccompanyChanged(msg.obj as FlashDuetAccompanyEntity?)
                    }
                    MSG_PROCESS_CHANGE_TO_NONE -> {
                        model._processSubscriber?.onProcessChangeToNone()
                    }
                    // Mixes two carriers: the accompaniment and an Int come from the array, and
                    // two more ints come from arg1 and arg2.
                    MSG_PROCESS_CHANGE_TO_DOWNLOADING -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 2) {
                                model._processSubscriber?.onProcessChangeToDownloading(
                                    args[0] as FlashDuetAccompanyEntity,
                                    args[1] as Int,
                                    msg.arg1,
                                    msg.arg2
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    MSG_DOWNLOAD_PERCENTAGE_UPDATED -> {
                        model._processSubscriber?.onDownloadProgressPercentageUpdated(msg.arg1)
                    }
                    MSG_PROCESS_CHANGE_TO_DOWNLOAD_FAILED -> {
                        model._processSubscriber?.onProcessChangeToDownloadFailed(
                            msg.obj as FlashDuetAccompanyEntity,
                            msg.arg1
                        )
                    }
                    MSG_PROCESS_CHANGE_TO_WAITING_ANOTHER_DOWNLOADING -> {
                        model._processSubscriber?.onProcessChangeToWaitingAnotherDownloading(
                            msg.obj as FlashDuetAccompanyEntity
                        )
                    }
                    MSG_PROCESS_CHANGE_TO_SING_STARTING -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 2) {
                                model._processSubscriber?.onProcessChangeToSingStarting(
                                    args[0] as FlashDuetAccompanyEntity,
                                    args[1] as FlashDuetAccompanyDownloadEntity
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    MSG_PROCESS_CHANGE_TO_SINGING -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 5) {
                                model._processSubscriber?.onProcessChangeToSinging(
                                    args[0] as Identity,
                                    args[1] as Boolean,
                                    args[2] as FlashDuetAccompanyEntity,
                                    args[3] as FlashDuetAccompanyDownloadEntity,
                                    args[4] as FlashDuetAccompanySingParams
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    MSG_SING_STARTED -> {
                        model._processSubscriber?.onSingStarted(
                            msg.obj as FlashDuetAccompanyEntity,
                            msg.arg1,
                            msg.arg2
                        )
                    }
                    MSG_SING_PROGRESS_CHANGED -> {
                        // The first argument is fixed to false for every progress update from this
                        // handler. The third value travels boxed in obj.
                        model._processSubscriber?.onSingProgressChanged(
                            false,
                            msg.arg1,
                            msg.arg2,
                            msg.obj as Int
                        )
                    }
                    MSG_SING_CHARACTER_CHANGED -> {
                        // arg1 is passed through unchanged, and arg2 becomes a boolean, true only
                        // when it equals 1.
                        model._processSubscriber?.onSingCharacterChanged(
                            msg.arg1,
                            msg.arg2 == 1
                        )
                    }
                    MSG_PROCESS_CHANGE_TO_SING_FINISHING -> {
                        model._processSubscriber?.onProcessChangeToSingFinishing(
                            msg.obj as FlashDuetAccompanyEntity
                        )
                    }
                    MSG_PROCESS_CHANGE_TO_SING_FINISHED -> {
                        model._processSubscriber?.onProcessChangeToSingFinished(
                            msg.obj as FlashDuetAccompanyEntity
                        )
                    }
                    MSG_PROCESS_CHANGE_TO_SING_ACCOMPANY_ERROR -> {
                        model._processSubscriber?.onProcessChangeToSingAccompanyError(
                            msg.obj as FlashDuetAccompanyEntity
                        )
                    }
                    MSG_MICROPHONE_STATUS_CHANGED -> {
                        model._processSubscriber?.onSelfMicrophoneStatusChanged(msg.arg1 == 1)
                    }
                    MSG_GROUP_CHAT -> {
                        model._chatMessageSubscriber?.onReceivedGroupChatMessage(msg.obj as AbsRoomChatMessage<*>)
                    }
                    // Expects three slots: the beat, a string and an Int, in the order the
                    // subscriber method takes them.
                    MSG_INVITE_MESSAGE -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 3) {
                                model._roomInformationSubscriber?.onReceivedFlashDuetRoomTacitModeInviteMessage(
                                    args[0] as FlashDuetAccompanyEntity,
                                    args[1] as String,
                                    args[2] as Int
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    // Expects four slots: beat, string and two Ints. The room-information
                    // subscriber receives them, not the process subscriber.
                    MSG_INVITE_RESULT_MESSAGE -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 4) {
                                model._roomInformationSubscriber?.onReceivedFlashDuetRoomTacitModeInviteResultMessage(
                                    args[0] as FlashDuetAccompanyEntity,
                                    args[1] as String,
                                    args[2] as Int,
                                    args[3] as Int
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    // Expects five slots, ending with a Long. The result entity in slot 3 may be
                    // null.
                    MSG_ROOM_DESTROY_MESSAGE -> {
                        (msg.obj as Array<Any?>).let { args ->
                            if (args.size == 5) {
                                model._roomInformationSubscriber?.onReceivedFlashDuetRoomDestroy(
                                    args[0] as PlayMode,
                                    args[1] as String,
                                    args[2] as Int,
                                    args[3] as FlashDuetResultEntity?,
                                    args[4] as Long
                                )
                            }
                            model.recycleObjectArray(args)
                        }
                    }
                    MSG_ANOTHER_ONE_SKIPPED -> {
                        model._processSubscriber?.onAnotherSkipped()
                    }
                    MSG_EMOTE -> {
                        model._chatMessageSubscriber?.onReceivedEmoteMsg(msg.obj as VoiceRoomChatEmoteMessage)
                    }
                    MSG_IS_VIP_LEVEL_NOT -> {
                        // The string payload may be null.
                        model._roomInformationSubscriber?.onReceivedVipLevelNot(msg.obj as String?)
                    }
                }
            } catch (e: ClassCastException) {
            }
        }


    }
}
