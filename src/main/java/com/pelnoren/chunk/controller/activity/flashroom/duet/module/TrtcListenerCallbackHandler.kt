/*
 * Delivers TRTC engine events to a TrtcCallback on the thread of the given Looper, passing the
 * TRTCCloud along with each one. A producer posts a Message whose what is one of the companion
 * codes and whose obj holds either a single value or a pooled Object array of arguments.
 * handleMessage unpacks that array by position, invokes the matching callback and then returns the
 * array to the ObjectArrayRecycleMapPool. Warnings are also reported to LogApi. The callback,
 * cloud and pool are all held weakly. Any exception raised while unpacking or calling back is
 * logged with the message code and not rethrown.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

import party.xlog.android.sdk.LogApi

class TrtcListenerCallbackHandler(looper: Looper, trtcCloud: TRTCCloud, trtcCallback: TrtcCallback, paramsPool: ObjectArrayRecycleMapPool) : Handler(looper) {

    /**
     * The codes are consecutive integers from 1 (MSG_WARNING) to 17 (MSG_NETWORK_QUALITY), each
     * derived from the one before it, so a new code must chain from the last one to stay distinct.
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

    /**
     * Weak references keep this handler from holding the callback, cloud or pool alive; a cleared
     * pool only means arrays are not handed back for reuse.
     */
    private val trtcCallbackReference: WeakReference<TrtcCallback> = WeakReference(trtcCallback)
    private val trtcCloudReference: WeakReference<TRTCCloud?> = WeakReference<TRTCCloud?>(trtcCloud)
    private val paramsPoolReference: WeakReference<ObjectArrayRecycleMapPool> = WeakReference(paramsPool)

    override fun handleMessage(msg: Message) {
        // When either the callback or the cloud has been collected, the message is dropped before
        // obj is read.
        val trtcCallback = trtcCallbackReference.get() ?: return
        val trtcCloud = trtcCloudReference.get() ?: return
        // A payload slot of the wrong type throws ClassCastException, and so can a callback; the
        // catch below swallows both so the Looper keeps dispatching later messages.
        try {
            if (msg.what == MSG_WARNING) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                // A warning payload is exactly [code Int, message String?, extras Bundle?]; an
                // array of any other size skips the callback but is still recycled below.
                if (params is Array<*> && 3 == params.size) {
                    val errorCode = params.get(0) as Int
                    val warningMsg = params.get(1) as String?
                    val bundle = params.get(2) as Bundle?
                    try {
                        trtcCallback.onWarning(trtcCloud, errorCode, warningMsg, bundle)
                    } finally {
                        // Reports every warning, whether or not the callback threw.
                        val properties: HashMap<String, Any> = hashMapOf()
                        // The code is always sent, the message only when non-null, and extraInfo
                        // only when JsonUtils builds a non-null object from the bundle.
                        properties["code"] = errorCode;
                        if (warningMsg != null) {
                            properties["message"] = warningMsg;
                        }
                        JsonUtils.buildJsonObject(bundle)?.let { extraInfo ->
                            properties["extraInfo"] = extraInfo
                        }
                        // Only 1204 and 1205 get a readable codeDesc. For example, code 1205 with
                        // a null message and no extras is reported as {code: 1205, codeDesc:
                        // "speaker device abnormal"}.
                        when (errorCode) {
                            1204 -> properties["codeDesc"] = "microphone device abnormal"
                            1205 -> properties["codeDesc"] = "speaker device abnormal"
                            else -> {}
                        }
                        LogApi.ins().report("trtcWarning", properties)
                    }
                }
                // Every array payload goes back to the pool after the callback, whatever its size,
                // so it must not be kept after this point.
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_ERROR) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                if (params is Array<*> && 3 == params.size) {
                    // Same three-slot layout as a warning, but errors are passed only to the
                    // callback and are not reported.
                    trtcCallback.onError(trtcCloud, params.get(0) as Int, params.get(1) as String?, params.get(2) as Bundle?)
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_REMOTE_USER_ENTER_ROOM) {
                // obj is the remote user id; the explicit null check lets a null id through to the
                // callback as well.
                if (msg.obj is String? || msg.obj == null) {
                    trtcCallback.onRemoteUserEnterRoom(trtcCloud, msg.obj as String?)
                }
            } else if (msg.what == MSG_REMOTE_USER_LEAVE_ROOM) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                if (params is Array<*> && 2 == params.size) {
                    // Payload is [userId String?, Int], passed to the callback in that order.
                    trtcCallback.onRemoteUserLeaveRoom(trtcCloud, params.get(0) as String?, params.get(1) as Int)
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_SEND_FIRST_LOCAL_AUDIO_FRAME) {
                // The events from here down to onMicDidReady, and the connection events, carry no
                // payload.
                trtcCallback.onSendFirstLocalAudioFrame(trtcCloud)
            } else if (msg.what == MSG_MIC_DID_READY) {
                trtcCallback.onMicDidReady(trtcCloud)
            } else if (msg.what == MSG_USER_AUDIO_AVAILABLE) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                if (params is Array<*> && 2 == params.size) {
                    // Payload is [userId String?, Boolean], passed straight through.
                    trtcCallback.onRemoteUserAudioAvailable(trtcCloud, params.get(0) as String?, params.get(1) as Boolean)
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_MISS_CUSTOM_CMD_MSG) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                if (params is Array<*> && 4 == params.size) {
                    // Payload is a String? followed by three Ints, passed in slot order.
                    trtcCallback.onMissCustomCmdMsg(trtcCloud, params.get(0) as String?, params.get(1) as Int, params.get(2) as Int, params.get(3) as Int)
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_ENTER_ROOM) {
                // obj must be a boxed Long. A value of 0 or more goes to onEnterRoom with that
                // value; a negative value such as -1 goes to onEnterRoomFailed(-1, null) with no
                // error text.
                val result = msg.obj as Long
                if (result >= 0) {
                    trtcCallback.onEnterRoom(trtcCloud, result)
                } else {
                    trtcCallback.onEnterRoomFailed(trtcCloud, result, null)
                }
            } else if (msg.what == MSG_SWITCH_ROOM) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                // A result of 0 is reported as a successful switch with -1 in place of an elapsed
                // value; any other result goes to onSwitchRoomFailed with the given error text.
                if (params is Array<*> && 2 == params.size) {
                    val result = params.get(0) as Int;
                    val errorInfo = params.get(1) as String?
                    if (result == 0) {
                        trtcCallback.onSwitchRoom(trtcCloud, (-1).toLong())
                    } else {
                        // The Int result is widened to Long for the failure callback.
                        trtcCallback.onSwitchRoomFailed(trtcCloud, result.toLong(), errorInfo)
                    }
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_EXIT_ROOM) {
                // obj must be a boxed Int, which is passed on unchanged.
                trtcCallback.onExitRoom(trtcCloud, msg.obj as Int)
            } else if (msg.what == MSG_CONNECTION_LOST) {
                trtcCallback.onConnectionLost(trtcCloud)
            } else if (msg.what == MSG_TRY_TO_RECONNECTION) {
                trtcCallback.onTryToReconnect(trtcCloud)
            } else if (msg.what == MSG_RECONNECTION_RECOVERY) {
                trtcCallback.onConnectionRecovery(trtcCloud)
            } else if (msg.what == MSG_USER_VOICE_VOLUME) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                if (params is Array<*> && 2 == params.size) {
                    // Payload is [list of TRTCVolumeInfo or null, Int]. One
                    // onUserSpeakingStatusChanged call is made per list entry with that entry's
                    // userId, vad and volume, plus the same slot-1 Int each time. A null or empty
                    // list makes no calls.
                    val userVolumes = params.get(0) as ArrayList<TRTCCloudDef.TRTCVolumeInfo>?
                    val volume = params.get(1) as Int
                    userVolumes?.forEach { userVolume->trtcCallback.onUserSpeakingStatusChanged(trtcCloud, userVolume.userId,
                        userVolume.vad,  userVolume.volume, volume) }
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_RECV_CUSTOM_CMD_MSG) {
                val params: Any?
                if (msg.obj is Array<*>) {
                    params = msg.obj
                } else {
                    params = null
                }
                if (params is Array<*> && 4 == params.size) {
                    // Slots 1 to 3 are read as Int, Int and ByteArray? and passed on in that
                    // order.
                    val userId = params.get(1) as Int;
                    val cmdID = params.get(2) as Int;
                    val data = params.get(3) as ByteArray?;
                    trtcCallback.onRecvCustomCmdMsg(trtcCloud, userId, cmdID, data)
                }
                if (params is Array<*>) {
                    paramsPoolReference.get()?.recycle(params as Array<Any?>)
                }
            } else if (msg.what == MSG_NETWORK_QUALITY) {
                // obj may be null, in which case nothing is reported; otherwise the quality
                // object's userId and quality are passed on.
                val quality = msg.obj as TRTCCloudDef.TRTCQuality?
                if (quality != null) {
                    trtcCallback.onLocalNetworkQuality(trtcCloud, quality.userId, quality.quality)
                }
            }
        } catch (e: Exception) {
            // Only the message code is logged, not the exception itself.
            LogUtil.e("TrtcListenerCallbackHandler", "exception: msg.what = " + msg.what)
        }

    }
}
