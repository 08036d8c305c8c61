/*
 * Receives TRTC SDK callbacks and turns each one into a message code plus its arguments, which go
 * through a MessageSender bound to a TrtcListenerCallbackHandler. Callbacks with several arguments
 * pack them into an object array taken from a recycle pool, using a fixed slot order that the
 * handler side has to match. Single-argument callbacks pass the value directly, and argument-free
 * ones send only the code. The handler is built once in init from the looper, the TRTCCloud, the
 * callback, this same pool and the optional room-info listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import android.os.Bundle
import android.os.Looper

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics

/**
 * Description： 处理并解析TRTCCloudListener的回调接口
 * <p>
 */
internal class TrtcListener(
        trtcCloud: TRTCCloud,
        trtcCallback: TrtcCallback,
        looper: Looper?,
        rtcRoomInfoRequestListener: RtcRoomInfoRequestListener?) : TRTCCloudListener(){

    /**
     * Supplies the argument arrays for multi-argument callbacks; the same instance is handed to
     * the handler in init.
     */
    private val mParamsPool: ObjectArrayRecycleMapPool = ObjectArrayRecycleMapPool();

    /**
     * Every callback goes out through this sender, so it must be initialised before the SDK starts
     * calling; init does that at construction.
     */
    private val mMessageSender : MessageSender = MessageSender();

    init {
        // A null looper falls back to the main looper, so the handler is always built with a
        // non-null looper.
        val looper : Looper = looper ?: Looper.getMainLooper();
        mMessageSender.initial(TrtcListenerCallbackHandler(looper, trtcCloud, trtcCallback, mParamsPool, rtcRoomInfoRequestListener));
    }

    override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
        // The array size passed to provide matches the slots filled: 0 is the code, 1 the message
        // and 2 the extra bundle.
        val warningParams = mParamsPool.provide(3);
        warningParams[0] = warningCode;
        warningParams[1] = warningMsg;
        warningParams[2] = extraInfo;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_WARNING,warningParams);
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        val errorParams = mParamsPool.provide(3);
        errorParams[0] = errCode;
        errorParams[1] = errMsg;
        errorParams[2] = extraInfo;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_ERROR,errorParams);
    }

    override fun onRemoteUserEnterRoom(userId: String?) {
        // Sends userId on its own, without a pooled array, so the handler gets a String rather
        // than an array for this code.
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_REMOTE_USER_ENTER_ROOM,userId);
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        // Slot 0 holds userId and slot 1 holds the leave reason as a boxed Int.
        val leaveRoomParams = mParamsPool.provide(2);
        leaveRoomParams[0] = userId;
        leaveRoomParams[1] = reason;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_REMOTE_USER_LEAVE_ROOM,leaveRoomParams);
    }

    override fun onSendFirstLocalAudioFrame() {
        // Carries no arguments, only the message code.
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_SEND_FIRST_LOCAL_AUDIO_FRAME);
    }

    override fun onMicDidReady() {
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_MIC_DID_READY);
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        val userAudioParams = mParamsPool.provide(2);
        userAudioParams[0] = userId;
        userAudioParams[1] = available;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_USER_AUDIO_AVAILABLE,userAudioParams);
    }

    override fun onMissCustomCmdMsg(userId: String?, cmdID: Int, errCode: Int, missed: Int) {
        // Slots in order are userId, cmdID, errCode and missed. onRecvCustomCmdMsg keeps the same
        // first two slots but puts seq and data in slots 2 and 3.
        val customParams = mParamsPool.provide(4);
        customParams[0] = userId;
        customParams[1] = cmdID;
        customParams[2] = errCode;
        customParams[3] = missed;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_MISS_CUSTOM_CMD_MSG,customParams);
    }

    override fun onEnterRoom(result: Long) {
        // result is sent alone as a boxed Long.
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_ENTER_ROOM, result);
    }

    override fun onSwitchRoom(errCode: Int, errMsg: String?) {
        val switchRoomParams = mParamsPool.provide(2);
        switchRoomParams[0] = errCode;
        switchRoomParams[1] = errMsg;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_SWITCH_ROOM, switchRoomParams);
    }

    override fun onExitRoom(reason: Int) {
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_EXIT_ROOM, reason);
    }

    override fun onConnectionLost() {
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_CONNECTION_LOST);
    }

    override fun onTryToReconnect() {
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_TRY_TO_RECONNECTION);
    }

    override fun onConnectionRecovery() {
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_RECONNECTION_RECOVERY);
    }

    override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
        val userVoiceVolumeParams = mParamsPool.provide(2);
        // The list reference itself is stored in the array; slot 1 holds the total volume.
        userVoiceVolumeParams[0] = userVolumes;
        userVoiceVolumeParams[1] = totalVolume;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_USER_VOICE_VOLUME, userVoiceVolumeParams);
    }

    /**
     * Statistics are not forwarded; this override sends nothing.
     */
    override fun onStatistics(statistics: TRTCStatistics?) {}

    override fun onRecvCustomCmdMsg(userId: String?, cmdID: Int, seq: Int, data: ByteArray?) {
        val customCmdParams = mParamsPool.provide(4);
        customCmdParams[0] = userId;
        customCmdParams[1] = cmdID;
        customCmdParams[2] = seq;
        customCmdParams[3] = data;
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_RECV_CUSTOM_CMD_MSG,customCmdParams);
    }

    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {
        // Only localQuality is sent, as a single argument; remoteQuality is not passed on.
        mMessageSender.s(TrtcListenerCallbackHandler.MSG_NETWORK_QUALITY, localQuality);
    }

}
