/*
 * Keeps the voice chat room settings screen in step with the current room. It reads room values
 * from a console captured once at construction, sends setting changes to the server, and relays
 * room change events to a single settings subscriber. Room module callbacks arrive in
 * mInnerRoomModelSubscriber and are handed to mMessageSender under InnerHandler's message codes.
 * InnerHandler runs on the main looper, unpacks each payload and calls the subscriber.
 * setRoomInformationListener must run first to install the subscriber and both module
 * subscriptions, and release undoes them. Every write request is a PATCH to the same room
 * endpoint, and most of them use IgnoreCallback.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room.settings

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomSettingEntity
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import org.json.JSONObject

class VoiceChatRoomSettingsModel : VoiceChatRoomSettingsContract.IModel {

    /**
     * Null when no VoiceChatRoomManager instance exists at construction, and it is never
     * refreshed. In that case every provide method returns null, false or its default, and every
     * request returns early because provideRoomId yields null.
     */
    private val console: VoiceChatRoomConsole?

    init {
        val manager = VoiceChatRoomManager.currentNullableInstance()
        console = manager?.provideConsole()
    }

    /**
     * The single listener that InnerHandler and the settings and activity-status callbacks notify.
     * It is set by setRoomInformationListener and cleared by release, so any callback after
     * release is dropped.
     */
    private var mVoiceRoomSettingSubscriber: VoiceChatRoomSettingsContract.IModel.IVoiceRoomSettingSubscriber? = null
    /**
     * Handles returned by the room and member module subscribe calls. They are kept only so
     * release can unsubscribe them, and stay null when the console or a module is missing.
     */
    private var mInnerRoomSubscription: Subscription? = null
    private var mInnerMemberSubscription: Subscription? = null
    /**
     * Created with this model but holds it only weakly. Messages still pending after the model is
     * dropped are discarded rather than keeping the model alive.
     */
    private val mHandler: InnerHandler = InnerHandler(this)
    private val mMessageSender: MessageSender = MessageSender()

    /**
     * Kotlin runs initialisers and init blocks in source order, so mHandler and mMessageSender
     * already exist here. This ties the sender to InnerHandler before setRoomInformationListener
     * can subscribe to any events.
     */
    init {
        mMessageSender.initial(mHandler)
    }

    /**
     * Turns each room module callback into an InnerHandler message code plus a payload.
     * handleMessage reads the obj arrays by position and checks their length, so the element order
     * here must match the unpacking there. Arguments such as resource are not forwarded.
     */
    private val mInnerRoomModelSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {
        override fun onReceivedRoomPlayModeChanged(prePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, resource: VoiceChatRoomGameResourceConfigEntity?) {
            // Packed as playMode, seatMode, prePlayMode. The handler reorders them to prePlayMode,
            // playMode, seatMode when it calls the subscriber.
            mMessageSender.s(InnerHandler.MSG_ROOM_PLAY_MODE_CHANGED, arrayOf<Any?>(playMode, seatMode, prePlayMode))
        }

        // A two-element array, in the order playMode then seatMode, which the handler reads back
        // by index.
        override fun onReceivedRoomSeatModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode, resource: VoiceChatRoomGameResourceConfigEntity?) {
            mMessageSender.s(InnerHandler.MSG_ROOM_SEAT_MODE_CHANGED, arrayOf<Any?>(playMode, seatMode))
        }

        override fun onReceivedRoomMicPermissionChanged(mode: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum?) {
            mMessageSender.s(InnerHandler.MSG_ROOM_MIC_PERMISSION_CHANGED, mode)
        }

        override fun onReceivedRoomPasswordChanged(isPasswordOn: Boolean, password: String?) {
            // Packed as isPasswordOn then password, the order the handler reads back.
            mMessageSender.s(InnerHandler.MSG_ROOM_PASSWORD_CHANGED, arrayOf<Any?>(isPasswordOn, password))
        }

        override fun onReceivedRoomNameChanged(name: String?) {
            mMessageSender.s(InnerHandler.MSG_ROOM_NAME_CHANGED, name)
        }

        // treasureModeChanged is passed through unchanged next to the mode.
        override fun onRoomTreasureBoxReceiveModeChanged(mode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode?, treasureModeChanged: Boolean) {
            mMessageSender.s(InnerHandler.MSG_RECEIVED_TREASURE_BOX_MODE_CHANGED, arrayOf<Any?>(mode, treasureModeChanged))
        }

        override fun onRoomPrivateStateChanged(isRoomPrivate: Boolean) {
            mMessageSender.s(InnerHandler.MSG_IS_ROOM_PRIVATE, isRoomPrivate)
        }

        override fun onRoomExclusiveSeatSwitchChanged(isSwitch: Boolean) {
            mMessageSender.s(InnerHandler.MSG_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED, isSwitch)
        }

        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // Admin flags travel in the two int arguments instead of obj, with 1 for true and 0
            // for false, and isSubscribe is dropped. For example, preIsAdmin false and postIsAdmin
            // true become 0 and 1.
            mMessageSender.s(InnerHandler.MSG_RECEIVED_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }
    }

    /**
     * Every member callback is empty, so this subscription forwards nothing to the settings
     * subscriber. It is still subscribed and released together with the room subscription.
     */
    private val mInnerMemberModelSubscriber: VoiceChatRoomMemberModuleSubscriber

    init {
        mInnerMemberModelSubscriber = object : VoiceChatRoomMemberModuleSubscriber {
            override fun onSeatApplyNumChanged(count: Int) {}

            override fun onSelfBeKicked(reason: Int) {}

            override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {}

            override fun onMemberCountChanged(count: Int) {}

            override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity>, seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {}

            override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {}

            override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {}

            override fun onExclusiveListChanged(exclusives: Array<VoiceChatRoomMemberEntity>?, seatChangeReason: IntArray?) {}

            override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {}

            override fun onReceivedSeatApplied(appliedUser: MicApplyUserEntity?) {}

            override fun onSelfNotInMemberList() {}

            override fun onSelfRealSpeakingStatusChanged(hasAudio: Boolean) {}

            override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {}

            override fun onSelfSpeakingStatusChanged(hasAudio: Boolean) {}

            override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {}

            override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {}

            override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {}

            override fun onReceivedGuessSongSeatApplied(appliedUser: MicApplyUserEntity?) {}

            override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity?, answer: GuessSongRoomAnswerMessage?) {}
        }
    }

    /**
     * Bound to the main looper, so every subscriber call it makes runs on the main thread,
     * whatever thread the room module reports from.
     */
    internal class InnerHandler(model: VoiceChatRoomSettingsModel) : Handler(Looper.getMainLooper()) {

        /**
         * These codes are shared with the room subscriber above. Each case in handleMessage
         * expects the payload shape sent with that code there.
         */
        companion object {
            internal const val MSG_ROOM_PLAY_MODE_CHANGED = 1//房间游戏模式改变

            internal const val MSG_ROOM_SEAT_MODE_CHANGED = 2//房间座位模式改变

            internal const val MSG_ROOM_MIC_PERMISSION_CHANGED = 3//房间麦位权限改变

            internal const val MSG_ROOM_PASSWORD_CHANGED = 4//房间密码修改通知

            internal const val MSG_ROOM_NAME_CHANGED = 5//房间名修改通知

            internal const val MSG_RECEIVED_TREASURE_BOX_MODE_CHANGED = 6//接收宝藏箱模式发生改变

            internal const val MSG_IS_ROOM_PRIVATE = 7//房间类型发生改变

            internal const val MSG_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED = 8//独占麦状态变化

            internal const val MSG_RECEIVED_SELF_ADMIN_STATE_CHANGED = 9//房间管理员状态变化
        }


        private val mModelReference: WeakReference<VoiceChatRoomSettingsModel> = WeakReference(model)

        override fun handleMessage(msg: Message) {
            // Stops without any action once the model has been garbage collected.
            val model: VoiceChatRoomSettingsModel = mModelReference.get()?:return
            when(msg.what){
                MSG_ROOM_PLAY_MODE_CHANGED->{
                    val objs = msg.obj as Array<Any?>
                    // A payload of any other length is ignored without a callback.
                    if (objs.size == 3){
                        val playMode = objs[0] as VoiceChatRoomConfig.VoiceRoomPlayModeEnum
                        val seatMode = objs[1] as VoiceChatRoomConfig.VoiceChatRoomSeatMode
                        val prePlayMode = objs[2] as VoiceChatRoomConfig.VoiceRoomPlayModeEnum

                        model.mVoiceRoomSettingSubscriber?.onReceivedRoomPlayModeChanged(prePlayMode,playMode,seatMode)
                    }
                }
                MSG_ROOM_SEAT_MODE_CHANGED->{
                    val objs = msg.obj as Array<Any?>
                    if (objs.size == 2){
                        val playMode = objs[0] as VoiceChatRoomConfig.VoiceRoomPlayModeEnum
                        val seatMode = objs[1] as VoiceChatRoomConfig.VoiceChatRoomSeatMode

                        model.mVoiceRoomSettingSubscriber?.onReceivedRoomSeatModeChanged(playMode,seatMode)
                    }
                }
                MSG_ROOM_MIC_PERMISSION_CHANGED->{
                    // A safe cast, so a null or non-enum payload ends handling here. The return
                    // leaves handleMessage entirely, which has no effect because no code follows
                    // the when.
                    val mode = msg.obj as? VoiceChatRoomConfig.VoiceRoomMicPermissionEnum
                    mode?:return
                    model.mVoiceRoomSettingSubscriber?.onReceivedRoomMicPermissionChanged(mode)
                }
                MSG_ROOM_PASSWORD_CHANGED->{
                    val objs = msg.obj as Array<Any?>
                    if (objs.size == 2){
                        // Unpacking happens only while a subscriber is set, so a message that
                        // arrives after release is never cast.
                        model.mVoiceRoomSettingSubscriber?.let { subscriber ->
                            val isPasswordOn = objs[0] as Boolean
                            val password = objs[1] as String

                            subscriber.onReceivedRoomPasswordChanged(isPasswordOn,password)
                        }
                    }
                }
                MSG_ROOM_NAME_CHANGED->{
                    // A safe cast, so a null name from the room module produces no callback.
                    val name = msg.obj as? String
                    name?.let {
                        model.mVoiceRoomSettingSubscriber?.onReceivedRoomNameChanged(name)
                    }
                }
                MSG_RECEIVED_TREASURE_BOX_MODE_CHANGED->{
                    val objs = msg.obj as Array<Any?>
                    if (objs.size == 2){
                        model.mVoiceRoomSettingSubscriber?.let { subscriber ->
                            val mode = objs[0] as VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode
                            val changed = objs[1] as Boolean
                            subscriber.onRoomTreasureBoxReceiveModeChanged(mode,changed)
                        }
                    }
                }
                MSG_IS_ROOM_PRIVATE->{
                    // A safe cast, so a payload that is not a Boolean is skipped instead of
                    // throwing; the exclusive-seat case below works the same way.
                    val isPrivate = msg.obj as? Boolean
                    isPrivate?.let {
                        model.mVoiceRoomSettingSubscriber?.onRoomPrivateStateChanged(isPrivate)
                    }
                }
                MSG_RECEIVED_ROOM_EXCLUSIVE_SEAT_SWITCH_CHANGED->{
                    val switch = msg.obj as? Boolean
                    switch?.let {
                        model.mVoiceRoomSettingSubscriber?.onReceivedRoomExclusiveSeatSwitchChanged(switch)
                    }
                }
                MSG_RECEIVED_SELF_ADMIN_STATE_CHANGED->{
                    // arg1 carries the previous admin flag and arg2 the new one, as encoded in
                    // onSelfAdminStatusChanged above, so isPreview holds the previous state.
                    val isPreview = msg.arg1 == 1
                    val isAdmin = msg.arg2 == 1
                    model.mVoiceRoomSettingSubscriber?.onSelfAdminStatusChanged(isPreview,isAdmin)
                }
            }
        }

    }

    /**
     * Must run before any room event can reach the listener. When the console or one of its
     * modules is absent, the matching subscribe call is skipped and its handle stays null.
     */
    override fun setRoomInformationListener(listener: VoiceChatRoomSettingsContract.IModel.IVoiceRoomSettingSubscriber) {
        this.mVoiceRoomSettingSubscriber = listener
        mInnerRoomSubscription = console?.room()?.subscribe(mInnerRoomModelSubscriber)
        mInnerMemberSubscription = console?.member()?.subscribe(mInnerMemberModelSubscriber)
    }

    /**
     * The listener is cleared first, so events already queued for InnerHandler find no subscriber.
     * Then both handles are unsubscribed and nulled, and finally the sender is released with true.
     */
    override fun release() {
        mVoiceRoomSettingSubscriber = null
        mInnerRoomSubscription?.unsubscribe()
        mInnerRoomSubscription = null
        mInnerMemberSubscription?.unsubscribe()
        mInnerMemberSubscription = null
        mMessageSender.release(true)
    }

    /**
     * Changes the seat mode behind a loading dialog and reports through callback. A non-Activity
     * context or a missing room id returns with no request and no callback. When changePlayMode is
     * null, the room's current play mode from the console is sent instead.
     */
    override fun requestChangeRoomSeatMode(context: Context, changePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode, callback: VoiceChatRoomSettingsContract.IModel.IRequestChangeRoomSeatMode) {
        if (context !is Activity) {
            return
        }
        val roomId = provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            var loadingDialog: DialogHint? = null

            // The dialog cannot be cancelled by back press or by an outside touch, so it stays up
            // until onRequestEnd dismisses it.
            override fun onRequestStart() {
                loadingDialog = DialogHint.makeLoadingDialog(context as Activity)
                        .priority(-1)
                        .redefineCancelable(false)
                        .redefineCancelableOutsideTouch(false)
                loadingDialog?.show()
            }

            override fun onRequestSuccess(jsonObject: JSONObject) {
                callback.onRequestSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback.onRequestFail(errno, errMsg)
            }

            // Dismisses the dialog created in onRequestStart. loadingDialog stays null if start
            // never ran, which makes the dismiss a no-op.
            override fun onRequestEnd() {
                super.onRequestEnd()
                loadingDialog?.dismiss()
            }
        })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("playMode", changePlayMode?.type
                        ?: provideRoomRoomConsole()?.room()?.provideRoomPlayMode()?.type)
                .param("seatMode", seatMode.serverName)
                .filterErrorCode(443105)
                .buildOwn()
                .enqueue()
    }

    /**
     * Fetches the full room settings and hands them to the listener. The result is dropped if
     * release has already cleared the listener.
     */
    override fun requestRoomSettingInfo(context: Context) {
        val roomId = provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomSettingEntity>() {
            override fun onRequestStart() {}

            override fun onRequestSuccess(roomSettingEntity: VoiceChatRoomSettingEntity) {
                mVoiceRoomSettingSubscriber?.onReceivedRoomSettingSuccess(roomSettingEntity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mVoiceRoomSettingSubscriber?.onReceivedRoomSettingFailed(errno, errMsg)
            }

            // Besides building the entity, stores it on the configuration manager of whichever
            // VoiceChatRoomManager is current at parse time. That manager is looked up afresh
            // rather than through the captured console, and this cache update happens even when no
            // listener is set.
            override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomSettingEntity? {
                val entity = VoiceChatRoomSettingEntity()
                entity.initSelf(jsonObject)

                VoiceChatRoomManager.currentNullableInstance()?.getConfigurationManager()?.setRoomSettingInfo(entity)

                return entity
            }
        })
                .param("roomId", roomId)
                .interfaceName("/v3/api/room/settings")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }


    override fun provideRoomRoomConsole(): VoiceChatRoomConsole? {
        return console
    }

    /**
     * Returns false when the console or member module is missing, because the nullable result is
     * compared with true.
     */
    override fun provideRoomAdmin(userId: Int): Boolean {
        return console?.member()?.queryUserHasManagePermission(userId) == true
    }

    override fun provideRoomName(): String? {
        return console?.room()?.provideRoomName()
    }

    override fun provideRoomPassword(): String? {
        return console?.room()?.provideRoomPassword()
    }

    override fun provideRoomId(): String? {
        return console?.room()?.provideRoomId()
    }

    override fun provideRoomCode(): String? {
        return console?.room()?.provideRoomCode()
    }

    /**
     * Falls back to the default background id when there is no console or room module.
     */
    override fun provideRoomBackgroundId(): Int {
        return console?.room()?.provideRoomBackground() ?: VoiceChatRoomConfig.RoomBackground.Default.id
    }

    override fun provideRoomBackgroundUrl(): String? {
        return console?.room()?.provideRoomBackgroundUrl()
    }

    override fun provideRoomSupportUrl(): String?{
        return console?.room()?.provideRoomSupportUrl()
    }

    /**
     * Falls back to NO_LIMIT when the console or treasure box module is absent.
     */
    override fun provideVoiceRoomTreasureBoxReceiveMode(): VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode {
        return console?.treasureBox()?.provideVoiceRoomTreasureBoxReceiveMode()?:VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.NO_LIMIT
    }


    /**
     * Sends only roomId and name. A null name or room id sends nothing, and this class never
     * reports the request's outcome; name updates reach the listener only through
     * onReceivedRoomNameChanged.
     */
    override fun modifyRoomName(context: Context, roomName: String?) {
        val roomId = provideRoomId() ?: return

        if (roomName == null) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("name", roomName)
                .buildOwn()
                .enqueue()
    }

    /**
     * Builds the password PATCH in steps. When isPasswordOn is true, it sends the argument if
     * non-empty, otherwise the room's current password, and no password at all if both are
     * missing. When false, it sends no password. For example, a null password with a current room
     * password of 1234 and isPasswordOn true sends password 1234 and passwordSwitch 1.
     */
    override fun modifyRoomPassword(context: Context, password: String?, isPasswordOn: Boolean) {
        val roomId = provideRoomId() ?: return
        val requestBuilder = OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // The earlier null check already guarantees a room id; this check additionally omits an
        // empty one.
        if (!TextUtils.isEmpty(roomId)) {
            requestBuilder.param("roomId", roomId)
        }
        if (isPasswordOn) {
            val roomPassword = if (!TextUtils.isEmpty(password)) password else provideRoomPassword()
            roomPassword?.let {
                requestBuilder.param("password", roomPassword)
            }
        }
        requestBuilder.param("passwordSwitch", if (isPasswordOn) "1" else "0")
                .buildOwn()
                .enqueue()
    }

    /**
     * The mode integer is sent as its decimal string with no check here, so 2 is sent as 2.
     */
    override fun modifyRoomMicSeatPermission(context: Context, mode: Int) {
        val roomId = provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", roomId)
                .param("seatPermission", mode.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    /**
     * Sends the notice text exactly as given, including an empty string.
     */
    override fun modifyRoomNotice(context: Context, notice: String) {
        val roomId = provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", roomId)
                .param("notice", notice)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }


    /**
     * Private maps to 1 and public to 0 in the isPrivate parameter. This value is computed before
     * the room id check, which is harmless because it has no side effects.
     */
    override fun modifyRoomPublicState(context: Context, isPrivate: Boolean) {
        val roomState = if (isPrivate) "1" else "0"
        val roomId = provideRoomId() ?: return

        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId",roomId)
                .param("isPrivate", roomState)
                .buildOwn()
                .enqueue()
    }

    /**
     * Switching on sends exclusiveSeatSwitch 1, and switching off sends 0.
     */
    override fun modifyRoomExclusiveSwitch(context: Context, iSwitchOn: Boolean) {
        val roomId = provideRoomId() ?: return

        OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId",roomId)
                .param("exclusiveSeatSwitch", if (iSwitchOn) "1" else "0")
                .buildOwn()
                .enqueue()
    }

    /**
     * The mode's serverTypeValue is sent as a string under the isTreasureCaptcha key.
     */
    override fun reviseTreasureBoxReceiveMode(context: Context, treasureBoxReceiveMode: VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode) {
        val roomId = provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context,OwnRequest.IgnoreCallback())
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId",roomId)
                .param("isTreasureCaptcha",treasureBoxReceiveMode.serverTypeValue.toString())
                .buildOwn()
                .enqueue()
    }

    /**
     * Switches the play mode, and the seat mode only when one is given, since a null seatMode
     * leaves that key out of the map. The request has isShowToast enabled. Any failure whose code
     * is not a network error per isNetworkError triggers requestSyncRoomStatus, so local room
     * state is reloaded from the server.
     */
    override fun requestChangeRoomMode(context: Context, playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum, seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?) {
        val roomId = provideRoomId()
        roomId?:return
        val hashMap = HashMap<String, String>()
        hashMap["roomId"] = roomId
        hashMap["playMode"] = playMode.type
        seatMode?.let { hashMap["seatMode"] = it.serverName }
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Codes 3 and 4 skip the resync. Every other failure code calls
                // requestSyncRoomStatus with the same context.
                if (!isNetworkError(errno)) {
                    requestSyncRoomStatus(context)
                }
            }
        })
                .interfaceName("/v3/api/room")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param(hashMap)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(443111)
                .isShowToast(true)
                .buildOwn()
                .enqueue()
    }


    /**
     * Queries the room activity status for this voice chat room. It passes the password argument,
     * untouched, to the listener's success or failure callback together with the result.
     */
    override fun requestRoomModeActivityStatus(context: Context, password: String?) {
        val roomId = provideRoomId() ?: return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(o: Int) {
                mVoiceRoomSettingSubscriber?.onReceivedRoomModeActivityStatusSuccess(o, password)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mVoiceRoomSettingSubscriber?.onReceivedRoomModeActivityStatusFail(errno, errMsg, password)
            }

            // A null body parses to null. A body without status yields 0, because
            // JSONObject.optInt returns 0 for a missing key.
            override fun onParseData(jsonObject: JSONObject?): Int? {
                jsonObject?:return null
                return jsonObject.optInt("status")
            }
        })
                .interfaceName("/v2/api/room/activity/status")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
                .isShowToast(false)
                .buildOwn()
                .enqueue()
    }


    /**
     * Reloads room state from the server, and does nothing when the context is null. The success
     * and failure callbacks are empty, so the only effect is what onParseData applies.
     */
    fun requestSyncRoomStatus(context: Context?) {
        context?.let {
            val roomId = provideRoomId() ?: return
            OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatStatusSyncEntity>() {
                override fun onRequestSuccess(o: VoiceChatStatusSyncEntity) {

                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                }

                override fun onParseData(jsonObject: JSONObject?): VoiceChatStatusSyncEntity? {
                    jsonObject?:return null
                    val entity = VoiceChatStatusSyncEntity(jsonObject)
                    // Hands the parsed status to the console with all three flags false. If the
                    // console is null, the entity is built but never applied.
                    console?.syncStatus(entity, false, false, false)
                    return entity
                }
            })
                    .interfaceName("/v3/api/room/information")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("roomId", roomId)
                    .param("syncMessage", "1")
                    .isShowToast(false).buildOwn().enqueue()
        }
    }

    /**
     * Returns true only for errno 3 or 4. requestChangeRoomMode resyncs the room for every other
     * code.
     */
    private fun isNetworkError(errno: Int): Boolean {
        return errno == 3 || errno == 4
    }
}
