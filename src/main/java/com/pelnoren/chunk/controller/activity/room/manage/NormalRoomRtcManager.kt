/*
 * Wraps one TRTC audio room session in a small state machine guarded by a single reentrant write
 * lock. Callers call configuration to set context, user and room, then call connect. disconnect
 * and SDK events then move the state through connecting, connected, disconnecting and waiting. A
 * connect that arrives while an earlier session is still closing is parked as TrtcConnectParams
 * and run from onExitRoom once the SDK confirms the exit. SDK events reach mRtcCallback through
 * the TrtcListener and TrtcAudioListener adapters, and are passed to the caller's RtcCallback only
 * when they come from the current core and fit the current state.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import android.content.Context
import android.os.Bundle

import com.pelnoren.chunk.controller.activity.room.manage.controller.duet.RtcController
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantReadWriteLock

class NormalRoomRtcManager {

    /**
     * Reusable render buffer for readRtcAudio; it is replaced only when a different byteSize is
     * requested.
     */
    private var _rtcAudioData: ByteArray? = null
    private var STATE_NONE = 0
    private val STATE_CONNECTING = 1
    private val STATE_CONNECTED = 2
    private val STATE_DISCONNECTING = 4
    private val STATE_WAITING = 3
    /**
     * Kept across sessions: connect applies it to every new core, and setLowLatencyModeEnabled
     * applies it to the live one.
     */
    private var isLowLatencyModeEnabled = false
    /**
     * Experimental API payloads are sent in pairs: one sets low-latency mode and the other sets
     * chorus, with enable 1 or 0 matching isLowLatencyModeEnabled.
     */
    private val _lowLatencyModeEnabledApi =
        "{\"api\":\"setLowLatencyModeEnabled\",\"params\":{\"enable\":1}}"
    private val _lowLatencyModeDisabledApi =
            "{\"api\":\"setLowLatencyModeEnabled\",\"params\":{\"enable\":0}}"
    private val _lowLatencyModeEnabledApi2 =
        "{\"api\":\"enableChorus\",\"params\":{\"enable\":1,\"audioSource\":0}}"
    private val _lowLatencyModeDisabledApi2 =
        "{\"api\":\"enableChorus\",\"params\":{\"enable\":0,\"audioSource\":0}}"
    /**
     * Every state change and SDK callback takes this write lock. Because it is reentrant,
     * configuration can call disconnect and onExitRoom can call connect while already holding it.
     */
    private val mLock = ReentrantReadWriteLock()

    /**
     * Held weakly so the manager does not keep the context alive; if the context has been
     * collected, connect returns false.
     */
    private var mContextReference: WeakReference<Context>? = null
    private var mRtcRoomId: String? = null
    private var mUserId: String? = null
    /**
     * Users seen entering while connected, kept so they can be replayed to a callback that
     * attaches to an already connected session; null outside a session.
     */
    private var mAnchors: MutableList<String>? = null
    private var mCallback: RtcCallback? = null
    private var mRtcCore: TRTCCloud? = null
    private var mCurrentState = STATE_NONE
    /**
     * Pending connect request, set only on the way into STATE_WAITING and consumed by onExitRoom.
     */
    private var mWaitingTrtcConnectParams: TrtcConnectParams? = null

    /**
     * 配置基本信息。
     * 初始化操作，不负责将RTC连接到任何位置。
     */
    fun configuration(context: Context?, userId: String?, rtcRoomId: String?) {
        mLock.writeLock().lock()
        try {
            mContextReference = WeakReference(context)
            var needClose = false
            // Only a change of room or user ends the current session; the same ids leave it
            // running with just the context swapped. Example: moving from room A to room B with
            // the same user calls disconnect, which puts an active session into
            // STATE_DISCONNECTING.
            if (mRtcRoomId != rtcRoomId || mUserId != userId) {
                needClose = true
            }
            mRtcRoomId = rtcRoomId
            mUserId = userId
            if (needClose) {
                disconnect()
            }
        } finally {
            mLock.writeLock().unlock()
        }
    }

    /**
     * 连接到RTC房间。
     */
    fun connect(appId: Int, userSign: String?, callback: RtcCallback?): Boolean {
        mLock.writeLock().lock()
        try {
            // While connecting, only the callback is swapped; the new one receives onConnected
            // when the SDK reports entry.
            if (mCurrentState == STATE_CONNECTING) {
                mCallback = callback
                return true
            }
            if (mCurrentState == STATE_CONNECTED) {
                mCallback = callback
                if (callback != null) {
                    // A late callback is brought up to date with onConnected(-100) in place of a
                    // measured delay, then one onOtherUserConnected for each anchor already
                    // recorded.
                    callback.onConnected(-100)
                    mAnchors?.forEach {
                        callback.onOtherUserConnected(mRtcRoomId, it)
                    }
                }
                return true
            }
            // Reached in STATE_DISCONNECTING or STATE_WAITING. The request is queued, replacing
            // any earlier queued one, and runs from onExitRoom after the old session has fully
            // exited.
            if (mCurrentState != STATE_NONE) {
                mCurrentState = STATE_WAITING
                mWaitingTrtcConnectParams = TrtcConnectParams(appId, userSign, callback)
                return true
            }
            val applicationContext = mContextReference?.get()?.applicationContext
            // With no context, user, room or signature, the call returns false and the state stays
            // STATE_NONE.
            if (applicationContext != null && mUserId != null && mRtcRoomId != null && userSign != null) {
                // The state is set before enterRoom so that onEnterRoom or onEnterRoomFailed find
                // STATE_CONNECTING.
                mCurrentState = STATE_CONNECTING
                val mRtcCoreNew = TRTCCloud.sharedInstance(applicationContext)
                TRTCCloud.setLogCompressEnabled(true)
                TRTCCloud.setLogLevel(6)
                if (isLowLatencyModeEnabled) {
                    mRtcCoreNew.callExperimentalAPI(_lowLatencyModeEnabledApi)
                    mRtcCoreNew.callExperimentalAPI(_lowLatencyModeEnabledApi2)
                } else {
                    mRtcCoreNew.callExperimentalAPI(_lowLatencyModeDisabledApi)
                    mRtcCoreNew.callExperimentalAPI(_lowLatencyModeDisabledApi2)
                }
                mRtcCoreNew.setAudioQuality(TRTCCloudDef.TRTCAudioQualityMusic)
                // Audio is captured and rendered by the app rather than the device: frames are
                // pushed through sendRtcAudio and pulled through readRtcAudio.
                mRtcCoreNew.enableCustomAudioCapture(true)
                mRtcCoreNew.enableCustomAudioRendering(true)
                // Both adapters are bound to this core so each event carries its origin, which
                // mRtcCallback compares with mRtcCore.
                mRtcCoreNew.setListener(TrtcListener(mRtcCoreNew, mRtcCallback))
                mRtcCoreNew.setAudioFrameListener(TrtcAudioListener(mRtcCoreNew, mRtcCallback))
                mAnchors = LinkedList()
                mCallback = callback
                mRtcCore = mRtcCoreNew
                val params = TRTCCloudDef.TRTCParams(appId, mUserId, userSign, mRtcRoomId, "", "")
                // Joining as anchor in the live scene lets this user publish audio to the room.
                params.role = TRTCCloudDef.TRTCRoleAnchor
                mRtcCoreNew.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
                return true
            }
            return false
        } finally {
            mLock.writeLock().unlock()
        }
    }

    /**
     * 释放回调。
     */
    fun clearCallback() {
        // Detaches the listener without ending the session; events are then not forwarded until
        // connect supplies a new callback.
        this.mCallback = null
    }

    /**
     * 断开连接。
     */
    fun disconnect() {
        mLock.writeLock().lock()
        try {
            // This is a no-op in STATE_NONE or STATE_DISCONNECTING. Otherwise any queued connect
            // is dropped and the exit is requested; onDisconnected and the release of the core
            // follow in onExitRoom.
            if (mCurrentState == STATE_CONNECTING || mCurrentState == STATE_CONNECTED || mCurrentState == STATE_WAITING) {
                mCurrentState = STATE_DISCONNECTING
                mWaitingTrtcConnectParams = null
                mAnchors = null
                mRtcCore?.exitRoom()
            }
        } finally {
            mLock.writeLock().unlock()
        }
    }

    /**
     * 返回一个用户给与RTC操作的接口。
     */
    val rtcController:RtcController = object :RtcController{
        override fun isLowLatencyModeEnabled(): Boolean {
            return isLowLatencyModeEnabled
        }

        override fun setLowLatencyModeEnabled(enabled: Boolean) {
            // Only a real change sends the experimental calls; with no core, the value is just
            // stored for the next connect.
            if (isLowLatencyModeEnabled != enabled) {
                isLowLatencyModeEnabled = enabled
                val rtcCore = mRtcCore
                if (rtcCore != null) {
                    if (enabled) {
                        rtcCore.callExperimentalAPI(_lowLatencyModeEnabledApi)
                        rtcCore.callExperimentalAPI(_lowLatencyModeEnabledApi2)
                    } else {
                        rtcCore.callExperimentalAPI(_lowLatencyModeDisabledApi)
                        rtcCore.callExperimentalAPI(_lowLatencyModeDisabledApi2)
                    }
                }
            }
        }

        override fun sendRtcMsg(msg: ByteArray?, cmdId: Int) {
            // Null or empty payloads are not sent. The two false flags ask the SDK for neither
            // reliable nor ordered delivery.
            if (msg != null && msg.isNotEmpty()) {
                mRtcCore?.sendCustomCmdMsg(cmdId, msg, false, false)
            }
        }

        override fun sendRtcAudio(audio: ByteArray?) {
            // Frames are described as stereo at 44100 Hz, the same format readRtcAudio requests;
            // with no core the frame is dropped.
            val frame = TRTCCloudDef.TRTCAudioFrame()
            frame.data = audio
            frame.channel = 2
            frame.sampleRate = 44100
            mLock.writeLock().lock()
            try {
                mRtcCore?.sendCustomAudioData(frame)
            } finally {
                mLock.writeLock().unlock()
            }
        }

        override fun readRtcAudio(byteSize: Int): ByteArray? {
            mLock.writeLock().lock()
            try {
                // Returns null when no core exists, so callers must handle a missing frame.
                val code = mRtcCore ?: return null
                var audioData = _rtcAudioData
                // The buffer is reused and zeroed while the size stays the same. Example: two
                // calls with 1920 reuse one array; a later call with 3840 allocates and caches a
                // new one.
                if (audioData == null || audioData.size != byteSize) {
                    audioData = ByteArray(byteSize)
                    _rtcAudioData = audioData
                } else {
                    Arrays.fill(audioData, 0)
                }
                val audioFrame = TRTCCloudDef.TRTCAudioFrame()
                audioFrame.data = audioData
                audioFrame.channel = 2;
                audioFrame.sampleRate = 44100;
                code.getCustomAudioRenderingFrame(audioFrame);
                return audioFrame.data
            } finally {
                mLock.writeLock().unlock()
            }
        }

    }

    /**
     * Receives SDK events from the listener adapters. Each handler acts only when the event's core
     * is the current mRtcCore, so late events from a released core are dropped.
     */
    private val mRtcCallback = object : TrtcCallback{
        override fun onError(core: TRTCCloud?, errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    mCallback?.onOtherError(errCode, errMsg)
                }
            }finally {
                mLock.writeLock().unlock()
            }
        }

        override fun onEnterRoom(core: TRTCCloud?, networkDelay: Long) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    // In STATE_WAITING a newer connect is queued, so the room just entered is left
                    // at once and the queued request runs from onExitRoom.
                    if (mCurrentState == STATE_CONNECTING) {
                        mCurrentState = STATE_CONNECTED
                        mCallback?.onConnected(networkDelay)
                    } else if (mCurrentState == STATE_WAITING) {
                        mRtcCore?.exitRoom()
                    }
                }
            } finally {
                mLock.writeLock().unlock()
            }
        }


        override fun onEnterRoomFailed(core: TRTCCloud?, code: Long) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    var errorType: Int
                    // SDK codes are folded into error types 0 to 5 for onConnectError; any code
                    // not listed becomes 5.
                    when (code) {
                        -3316L, -3317L -> errorType = 0
                        -3318L -> errorType = 1
                        -3319L -> errorType = 2
                        -3320L, -100018L -> errorType = 0
                        -100013L -> errorType = 4
                        -3308L -> errorType = 3
                        else -> errorType = 5
                    }
                    // A failed attempt is reported and the core is closed; onExitRoom then
                    // finishes the teardown.
                    if (mCurrentState == STATE_CONNECTING) {
                        mCallback?.onConnectError(errorType, code)
                        mCurrentState = STATE_DISCONNECTING
                        mRtcCore?.exitRoom()
                    } else if (mCurrentState == STATE_WAITING) {
                        // With a queued request the failure is not reported, because the next
                        // attempt starts after the exit.
                        if (mWaitingTrtcConnectParams != null) {
                            mRtcCore?.exitRoom()
                        } else {
                            mCallback?.onConnectError(errorType, code)
                            mCurrentState = STATE_DISCONNECTING
                            mRtcCore?.exitRoom()
                        }
                    }
                }
            } finally {
                mLock.writeLock().unlock()
            }
        }

        override fun onExitRoom(core: TRTCCloud?, reason: Int) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    // Final teardown: the caller gets onDisconnected before the callback and core
                    // are cleared and the shared SDK instance is destroyed. A later connect
                    // therefore builds a fresh instance.
                    if (mCurrentState == STATE_DISCONNECTING) {
                        mCurrentState = STATE_NONE
                        mCallback?.onDisconnected()
                        mRtcCore = null
                        mCallback = null
                        TRTCCloud.destroySharedInstance()
                    } else if (mCurrentState == STATE_WAITING) {
                        val waitingParams = mWaitingTrtcConnectParams
                        mWaitingTrtcConnectParams = null
                        if (waitingParams != null) {
                            // The state returns to STATE_NONE first so that connect takes its
                            // fresh-session path instead of queueing the request again.
                            mCurrentState = STATE_NONE
                            connect(
                                waitingParams.appId,
                                waitingParams.userSign,
                                waitingParams.callback
                            )
                        } else {
                            mCurrentState = STATE_NONE
                            mCallback?.onDisconnected()
                            mRtcCore = null
                            mCallback = null
                            TRTCCloud.destroySharedInstance()
                        }
                    }
                }
            } finally {
                mLock.writeLock().unlock()
            }

        }


        override fun onConnectionLost(core: TRTCCloud?) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    // Connection status changes are forwarded only while a session is starting or
                    // active, not while it is closing or waiting.
                    if (mCurrentState == STATE_CONNECTED || mCurrentState == STATE_CONNECTING) {
                        mCallback?.onConnectionLost()
                    }
                }
            } finally {
                mLock.writeLock().unlock()
            }
        }

        override fun onTryToReconnect(core: TRTCCloud?) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    if (mCurrentState == STATE_CONNECTED || mCurrentState == STATE_CONNECTING) {
                        mCallback?.onConnectionIntercepted()
                    }
                }
            } finally {
                mLock.writeLock().unlock()
            }
        }

        override fun onConnectionRecovery(core: TRTCCloud?) {
            mLock.writeLock().lock()
            try {
                if (mRtcCore == core) {
                    if (mCurrentState == STATE_CONNECTED || mCurrentState == STATE_CONNECTING) {
                        mCallback?.onConnectionRecovered()
                    }
                }
            } finally {
                mLock.writeLock().unlock()
            }
        }

        override fun onRemoteUserEnterRoom(core: TRTCCloud?, userId: String?) {
            if (userId != null) {
                mLock.writeLock().lock()
                try {
                    // Remote users are tracked only after entry is confirmed. mAnchors keeps them
                    // so that a callback attached later through connect can be told about each
                    // one.
                    if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                        mAnchors?.add(userId)
                        mCallback?.onOtherUserConnected(mRtcRoomId, userId)
                    }
                } finally {
                    mLock.writeLock().unlock()
                }
            }
        }

        override fun onRemoteUserLeaveRoom(core: TRTCCloud?, userId: String?, reason: Int) {
            if (userId != null) {
                mLock.writeLock().lock()
                try {
                    if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                        // remove drops only the first matching entry, and the list can hold the
                        // same id more than once.
                        mAnchors?.remove(userId)
                        mCallback?.onOtherUserDisconnected(mRtcRoomId, userId, reason)
                    }
                } finally {
                    mLock.writeLock().unlock()
                }
            }
        }

        override fun onRemoteUserAudioAvailable(core: TRTCCloud?, userId: String?, available: Boolean) {
            if (userId != null) {
                mLock.writeLock().lock()
                try {
                    if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                        mCallback?.onRemoteUserAudioAvailable(mRtcRoomId, userId, available)
                    }
                } finally {
                    mLock.writeLock().unlock()
                }
            }
        }

        override fun onRecvCustomCmdMsg(core: TRTCCloud?, cmdID: Int, seq: Int, data: ByteArray?) {
            if (data != null) {
                mLock.writeLock().lock()
                try {
                    if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                        mCallback?.onCmdMsg(cmdID, seq, data)
                    }
                } finally {
                    mLock.writeLock().unlock()
                }
            }
        }

        override fun onWarning(core: TRTCCloud?, warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
        }

        // Pulled by the SDK for local audio. It returns null, meaning no frame, unless the session
        // is connected and the callback supplies one.
        override fun onLocalProcessedAudioFrame(core: TRTCCloud?): ByteArray? {
            mLock.writeLock().lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    return mCallback?.onProvideLocalAudioFrame()
                }
                return null
            } finally {
                mLock.writeLock().unlock()
            }
        }

        // Remote frames are passed on only while connected and are discarded at other times.
        override fun onRemoteUserAudioFrame(core: TRTCCloud?, userId: String?, data: ByteArray) {
            mLock.writeLock().lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    mCallback?.onReceivedRemoteUserAudioFrame(data)
                }
            } finally {
                mLock.writeLock().unlock()
            }
        }

    }
}
