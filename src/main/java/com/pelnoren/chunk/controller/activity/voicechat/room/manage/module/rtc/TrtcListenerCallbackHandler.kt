/*
 * Receives TRTC SDK events packed into Android Messages and replays them on the given looper's
 * thread as calls on a TrtcCallback, each passed the TRTCCloud instance. A sender picks the case
 * through msg.what, one of the companion constants. It puts the arguments in msg.obj, either as a
 * single value or as an Object array from the shared ObjectArrayRecycleMapPool with a fixed length
 * and order per event. This handler returns each such array to the pool after use, so the sender
 * must not touch it again once posted. Warnings, missed custom commands and received custom
 * commands also produce reports through LogApi, and received commands are written to a local log
 * file too.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.utils.Base64Utils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.LogTinyFileUtil
import com.pelnoren.chunk.app.utils.LogUtil
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import java.lang.ref.WeakReference

import party.xlog.android.sdk.LogApi

/**
 * As a Handler bound to looper, every message is handled on that looper's thread, whatever thread
 * posted it. rtcRoomInfoRequestListener is optional and only feeds room id, room code, play id and
 * round id into the custom-command reports; when it is null those keys are simply absent.
 */
class TrtcListenerCallbackHandler(
        looper: Looper,
        trtcCloud: TRTCCloud,
        trtcCallback: TrtcCallback,
        paramsPool: ObjectArrayRecycleMapPool,
        private val rtcRoomInfoRequestListener: RtcRoomInfoRequestListener?
) : Handler(looper) {

    /**
     * Held weakly so a queued message cannot keep the callback alive; handleMessage drops the
     * message once it has been collected.
     */
    private val trtcCallbackReference: WeakReference<TrtcCallback?> = WeakReference(trtcCallback)
    private val trtcCloudReference: WeakReference<TRTCCloud?> = WeakReference(trtcCloud)
    /**
     * The pool is only needed for recycling; if it has been collected, arrays are just not
     * returned to it.
     */
    private val paramsPoolReference: WeakReference<ObjectArrayRecycleMapPool?> = WeakReference(paramsPool)

    /**
     * The file name carries the construction time in milliseconds, so each handler instance logs
     * received custom commands to its own file.
     */
    private val logReceivedFile = LogTinyFileUtil("received." + System.currentTimeMillis() + ".log")

    override fun handleMessage(msg: Message) {
        // Both references must still resolve; if either object is gone the message is ignored and
        // no callback runs.
        val trtcCallback = trtcCallbackReference.get() ?: return
        val trtcCloud = trtcCloudReference.get() ?: return
        // Any exception from a cast, a wrong payload type or a callback ends in the catch below
        // and is only logged, so one bad message does not stop the looper.
        try {
            when (msg.what) {
                // Payload is [errorCode: Int, message: String?, extraInfo: Bundle?]; an array of
                // another length is ignored but still recycled.
                MSG_WARNING -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 3) {
                            val errorCode = os[0] as Int
                            val message = os[1] as String?
                            val extraInfo = os[2] as Bundle?
                            try {
                                // The report in finally is sent even if onWarning throws; the
                                // exception then still reaches the outer catch.
                                trtcCallback.onWarning(trtcCloud, errorCode, message, extraInfo)
                            } finally {
                                //统计信息
                                val params = HashMap<String, Any?>().apply {
                                    put("code", errorCode)
                                    message?.let {
                                        put("message", message)
                                    }
                                    // extraInfo is added only when buildJsonObject returns
                                    // non-null, and message only when it is non-null.
                                    val extraInfoObj = JsonUtils.buildJsonObject(extraInfo)
                                    extraInfoObj?.let {
                                        put("extraInfo", it)
                                    }
                                }
                                // Only 1204 and 1205 get a codeDesc and also post event 81 through
                                // a background Task; every other code is reported with just code,
                                // message and extraInfo.
                                when (errorCode) {
                                    1204 -> {
                                        params["codeDesc"] = "microphone device abnormal"
                                        Task(0) { _, _, _ -> EventProxy.notifyEvent(81) }.postToBackground()
                                    }
                                    1205 -> {
                                        params["codeDesc"] = "speaker device abnormal"
                                        Task(0) { _, _, _ -> EventProxy.notifyEvent(81) }.postToBackground()
                                    }
                                    else -> {
                                    }
                                }
                                // Every warning with a three-element payload is reported as
                                // trtcWarning, whatever its code.
                                LogApi.ins().report("trtcWarning", params)
                            }
                        }
                        // Outside the size check, so arrays of unexpected length are returned to
                        // the pool as well.
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                // Same [Int, String?, Bundle?] layout as warnings, but it is only forwarded to
                // onError, with no report.
                MSG_ERROR -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 3) {
                            val errorCode = os[0] as Int
                            val message = os[1] as String?
                            val extraInfo = os[2] as Bundle?
                            trtcCallback.onError(trtcCloud, errorCode, message, extraInfo)
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                MSG_REMOTE_USER_ENTER_ROOM -> {
                    // Not a pooled array: obj is the user id itself. The check also passes for
                    // null, so a null id still reaches onRemoteUserEnterRoom.
                    if (msg.obj is String?) {
                        trtcCallback.onRemoteUserEnterRoom(trtcCloud, msg.obj as String?)
                    }
                }
                // Payload is [userId: String?, reason: Int].
                MSG_REMOTE_USER_LEAVE_ROOM -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 2) {
                            val userId = os[0] as String?
                            val reason = os[1] as Int
                            trtcCallback.onRemoteUserLeaveRoom(trtcCloud, userId, reason)
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                MSG_SEND_FIRST_LOCAL_AUDIO_FRAME -> trtcCallback.onSendFirstLocalAudioFrame(trtcCloud)
                MSG_MIC_DID_READY -> trtcCallback.onMicDidReady(trtcCloud)
                // Payload is [userId: String?, available: Boolean].
                MSG_USER_AUDIO_AVAILABLE -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 2) {
                            val userId = os[0] as String?
                            val available = os[1] as Boolean
                            trtcCallback.onRemoteUserAudioAvailable(trtcCloud, userId, available)
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                // Payload is [userId: String?, cmdID: Int, errCode: Int, missed: Int].
                MSG_MISS_CUSTOM_CMD_MSG -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 4) {
                            val userId = os[0] as String?
                            val cmdID = os[1] as Int
                            val errCode = os[2] as Int
                            val missed = os[3] as Int
                            try {
                                trtcCallback.onMissCustomCmdMsg(trtcCloud, userId, cmdID, errCode, missed)
                            } finally {
                                // 统计
                                if (HelperUtils.getHelperAppInstance().hasAudioRoomDrawguessMissedReport()) {
                                    // Built and sent only when hasAudioRoomDrawguessMissedReport()
                                    // is true; a null userId and any null value from the listener
                                    // are left out rather than stored as null.
                                    val params = HashMap<String, Any?>()
                                            .apply {
                                                userId?.let {
                                                    put("userId", it)
                                                }
                                                put("cmdID", cmdID)
                                                put("errCode", errCode)
                                                put("missed", missed)
                                                rtcRoomInfoRequestListener?.let {
                                                    it.requestRoomId()?.let { id ->
                                                        put("roomId", id)
                                                    }
                                                    it.requestRoomCode()?.let { code ->
                                                        put("roomCode", code)
                                                    }
                                                    it.requestPlayId()?.let { playId ->
                                                        put("playId", playId)
                                                    }
                                                    it.requestRoundIdStr()?.let { roundId ->
                                                        put("roundId", roundId)
                                                    }
                                                }
                                            }
                                    LogApi.ins().report("rtcDGM", params)
                                }
                            }
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                MSG_ENTER_ROOM -> {
                    // obj must be a Long. A non-negative value goes to onEnterRoom, while a
                    // negative one, e.g. -3, goes to onEnterRoomFailed with that value and a null
                    // message. A null or non-Long obj throws and lands in the outer catch.
                    val result = msg.obj as Long
                    if (result >= 0) {
                        trtcCallback.onEnterRoom(trtcCloud, result)
                    } else {
                        trtcCallback.onEnterRoomFailed(trtcCloud, result, null)
                    }
                }
                // Payload is [errCode: Int, errMsg: String?]; a successful switch is reported
                // through onSwitchRoom with -1 as the result.
                MSG_SWITCH_ROOM -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 2) {
                            // Only errCode 0 counts as success; any other value, e.g. 5, is passed
                            // on as 5L together with errMsg.
                            val errCode = os[0] as Int
                            val errMsg = os[1] as String?
                            if (errCode == 0) {
                                trtcCallback.onSwitchRoom(trtcCloud, -1)
                            } else {
                                // Widened to Long to match the onSwitchRoomFailed signature.
                                trtcCallback.onSwitchRoomFailed(trtcCloud, errCode.toLong(), errMsg)
                            }
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                MSG_EXIT_ROOM -> {
                    // obj must be the Int reason itself, not a pooled array.
                    val reason = msg.obj as Int
                    trtcCallback.onExitRoom(trtcCloud, reason)
                }
                // These three events carry no payload; only msg.what matters.
                MSG_CONNECTION_LOST -> trtcCallback.onConnectionLost(trtcCloud)
                MSG_TRY_TO_RECONNECTION -> trtcCallback.onTryToReconnect(trtcCloud)
                MSG_RECONNECTION_RECOVERY -> trtcCallback.onConnectionRecovery(trtcCloud)
                MSG_USER_VOICE_VOLUME -> {
                    (msg.obj as? Array<Any?>)?.let { os -> //TRTCVolumeInfo
                        if (os.size == 2) {
                            // Payload is [volumeInfoList, totalVolume: Int]. Each entry gives one
                            // onUserSpeakingStatusChanged with its userId, vad and volume plus the
                            // shared totalVolume, so three users mean three calls and a null list
                            // means none.
                            val mTRTCVolumeInfoList = os[0] as ArrayList<TRTCCloudDef.TRTCVolumeInfo>?
                            val totalVolume = os[1] as Int
                            mTRTCVolumeInfoList?.forEach { info ->
                                trtcCallback.onUserSpeakingStatusChanged(trtcCloud, info.userId, info.vad, info.volume, totalVolume)
                            }
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                MSG_RECV_CUSTOM_CMD_MSG -> {
                    (msg.obj as? Array<Any?>)?.let { os ->
                        if (os.size == 4) {
                            // Payload is [userId: String?, cmdID: Int, seq: Int, message:
                            // ByteArray?]. userId is not passed to onRecvCustomCmdMsg; it only
                            // goes into the report and the log line.
                            val userId = os[0] as String?
                            val cmdID = os[1] as Int
                            val seq = os[2] as Int
                            val message = os[3] as ByteArray?
                            try {
                                trtcCallback.onRecvCustomCmdMsg(trtcCloud, cmdID, seq, message)
                            } finally {
                                //统计信息
                                val params =
                                        HashMap<String, Any?>()
                                                .apply {
                                                    userId?.let {
                                                        put("userId", it)
                                                    }
                                                    put("cmdID", cmdID)
                                                    put("seq", seq)
                                                    // The raw bytes are stored Base64-encoded, and the
                                                    // key is skipped when encode returns null.
                                                    Base64Utils.encode(message)?.let {
                                                        put("message", it)
                                                    }
                                                    rtcRoomInfoRequestListener?.let {
                                                        it.requestRoomId()?.let { id ->
                                                            put("roomId", id)
                                                        }
                                                        it.requestRoomCode()?.let { code ->
                                                            put("roomCode", code)
                                                        }
                                                        it.requestPlayId()?.let { playId ->
                                                            put("playId", playId)
                                                        }
                                                        it.requestRoundIdStr()?.let { roundId ->
                                                            put("roundId", roundId)
                                                        }
                                                    }
                                                }
                                // params is always built, but it is sent as rtcDGR only when
                                // hasAudioRoomDrawguessReceivedReport() is true; the local file
                                // line below is written in every case.
                                if (HelperUtils.getHelperAppInstance().hasAudioRoomDrawguessReceivedReport()) {
                                    //统计信息
                                    LogApi.ins().report("rtcDGR", params)
                                }
                                // 本地log
                                logReceivedFile.write("received," + JsonUtils.buildJsonObject(params))
                            }
                        }
                        paramsPoolReference.get()?.recycle(os)
                    }
                }
                MSG_NETWORK_QUALITY -> {
                    // obj is the TRTCQuality itself, not pooled. Null is skipped, and only its
                    // userId and quality fields reach onLocalNetworkQuality.
                    val data = msg.obj as TRTCCloudDef.TRTCQuality?
                    if(data!=null){
                        trtcCallback.onLocalNetworkQuality(trtcCloud, data.userId, data.quality)
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            // Only msg.what is written to the log; the exception itself is not passed to LogUtil.
            LogUtil.e("TrtcListenerCallbackHandler", "exception: msg.what = ${msg.what}")
        }
    }

    /**
     * Codes run consecutively from MSG_WARNING = 1 to MSG_NETWORK_QUALITY = 17, each one more than
     * the previous. Inserting a constant in the middle shifts every later value, so senders must
     * use these names rather than literal numbers.
     */
    companion object {
        val MSG_WARNING = 1
        val MSG_ERROR = MSG_WARNING + 1
        val MSG_REMOTE_USER_ENTER_ROOM = MSG_ERROR + 1
        val MSG_REMOTE_USER_LEAVE_ROOM = MSG_REMOTE_USER_ENTER_ROOM + 1
        val MSG_SEND_FIRST_LOCAL_AUDIO_FRAME = MSG_REMOTE_USER_LEAVE_ROOM + 1
        val MSG_MIC_DID_READY = MSG_SEND_FIRST_LOCAL_AUDIO_FRAME + 1
        val MSG_USER_AUDIO_AVAILABLE = MSG_MIC_DID_READY + 1
        val MSG_MISS_CUSTOM_CMD_MSG = MSG_USER_AUDIO_AVAILABLE + 1
        val MSG_ENTER_ROOM = MSG_MISS_CUSTOM_CMD_MSG + 1
        val MSG_SWITCH_ROOM = MSG_ENTER_ROOM + 1
        val MSG_EXIT_ROOM = MSG_SWITCH_ROOM + 1
        val MSG_CONNECTION_LOST = MSG_EXIT_ROOM + 1
        val MSG_TRY_TO_RECONNECTION = MSG_CONNECTION_LOST + 1
        val MSG_RECONNECTION_RECOVERY = MSG_TRY_TO_RECONNECTION + 1
        val MSG_USER_VOICE_VOLUME = MSG_RECONNECTION_RECOVERY + 1
        val MSG_RECV_CUSTOM_CMD_MSG = MSG_USER_VOICE_VOLUME + 1
        val MSG_NETWORK_QUALITY = MSG_RECV_CUSTOM_CMD_MSG + 1
    }

}
