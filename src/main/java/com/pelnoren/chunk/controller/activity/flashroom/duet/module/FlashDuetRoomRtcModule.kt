/*
 * Wraps one TRTCCloud shared instance as a room connection state machine for a duet room, with
 * custom audio capture and rendering. configuration stores credentials first, and connect then
 * joins, switches or queues a room request according to the current state. disconnect exits the
 * room. The results come back through the private _trtcCallback object: it moves the state on,
 * replays any queued request and finally releases the instance and calls the client's RtcCallback.
 * Every state change happens under one ReentrantLock, so connect can be called again from inside
 * an exit callback.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

/**
 * Holds at most one room connection at a time; the _debug flag is kept but not read by the code
 * shown.
 */
internal class FlashDuetRoomRtcModule(private val _debug: Boolean) {

    /**
     * Connection states kept in _curState. WAITING means a room operation is still running and a
     * newer connect request sits in _waitingConnectParams to be replayed when it finishes.
     */
    private val STATE_NONE = 0
    private val STATE_CONNECTING = 1
    private val STATE_CONNECTED = 2
    private val STATE_DISCONNECTING = 3
    private val STATE_WAITING = 4

    /**
     * The context is held weakly, so connect returns false in the idle state once the context has
     * been collected.
     */
    private var _contextReference: WeakReference<Context?>? = null
    private var _looper: Looper? = null
    private val _lock = ReentrantLock()
    private var _userId: String? = null
    private var _appId: Int? = null
    private var _userSign: String? = null
    /**
     * Chooses which pair of experimental API calls connect sends when it builds the instance.
     */
    private var _lowLatencyModeEnabled = true
    private var _rtcLogLevel = 0
    /**
     * Only moves under _lock, except in the audio frame and quality callbacks, which read it
     * directly.
     */
    private var _curState = STATE_NONE
    /**
     * Last local network quality reported by the SDK; it is attached to error, warning and
     * connection state logs.
     */
    private var _curQuality = 0
    private var _isAnchor = false
    private var _rtcRoomId: String? = null
    private var _logModule: FlashDuetRoomLogModule? = null
    private var _rtcCallback: RtcCallback? = null
    /**
     * Reusable buffer for readRtcAudio; replaced only when the requested byte size changes.
     */
    private var _rtcAudioData: ByteArray? = null
    private var _rtcCore: TRTCCloud? = null
    /**
     * Ids of remote users seen while connected, replayed to a new callback when connect is called
     * again for the same room. It is null after disconnect and emptied on every room switch.
     */
    private var _anchors: MutableList<String>? = null

    // Connect request held back until the pending join, switch or exit has finished.
    private var _waitingConnectParams: TrtcConnectParams? = null

    /**
     * One frame object is reused by readRtcAudio so that each render pull does not allocate a new
     * frame.
     */
    private val _rtcAudioFrame: TRTCCloudDef.TRTCAudioFrame by lazy { TRTCCloudDef.TRTCAudioFrame() }

    /**
     * JSON payloads for callExperimentalAPI, sent in pairs: the low latency switch followed by the
     * chorus switch, both with the same enable value.
     */
    private val _lowLatencyModeEnabledApi = "{\"api\":\"setLowLatencyModeEnabled\",\"params\":{\"enable\":1}}"
    private val _lowLatencyModeDisabledApi = "{\"api\":\"setLowLatencyModeEnabled\",\"params\":{\"enable\":0}}"
    private val _lowLatencyModeEnabledApi2 = "{\"api\":\"enableChorus\",\"params\":{\"enable\":1,\"audioSource\":0}}"
    private val _lowLatencyModeDisabledApi2 = "{\"api\":\"enableChorus\",\"params\":{\"enable\":0,\"audioSource\":0}}"

    init {
        _rtcCore?.stopLocalAudio()
    }

    internal val isLowLatencyModeEnabled: Boolean
        get() = _lowLatencyModeEnabled

    /**
     * Stores the settings that connect reads in the idle state. It must run before the first
     * connect, or that connect returns false because appId, userId or userSign is null.
     */
    fun configuration(context: Context?, looper: Looper, userId: String, appId: Int, userSign: String?, lowLatencyModeEnabled: Boolean, rtcLogLevel: Int) {
        _lock.lock()
        try {
            _contextReference = WeakReference(context)
            _looper = looper
            _userId = userId
            _appId = appId
            _userSign = userSign
            _lowLatencyModeEnabled = lowLatencyModeEnabled
            _rtcLogLevel = rtcLogLevel
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Returns true when the request was started, queued or served from the current connection. It
     * returns false only in the idle state when the context, appId, userId, room id or userSign is
     * missing. Example: while connected to room A as audience, connect(A, anchor) switches role in
     * place, but connect(B, anchor) exits first and rejoins through onExitRoom.
     */
    fun connect(roomId: String?, rtcRoomId: String, isAnchor: Boolean, callback: RtcCallback?): Boolean {
        _lock.lock()
        try {
            // The log module is created once per connection cycle and only when the user id parses
            // as an Int; any failure while creating it is swallowed, and logging then stays off.
            if (_logModule == null) {
                try {
                    val userId = _userId?.toIntOrNull()
                    if (userId != null) {
                        val logModule = FlashDuetRoomLogModule(_contextReference?.get(), userId)
                        logModule.init(roomId, _looper)
                        _logModule = logModule
                    }
                } catch (e: Exception) {
                }
            }

            // _rtcRoomId always takes the newest requested id, even when the request is only
            // queued; the previous id is kept as preRtcRoomId in the queued params for switch
            // logging.
            val oldRtcRoomId = _rtcRoomId
            val newRtcRoom = oldRtcRoomId != rtcRoomId
            _rtcRoomId = rtcRoomId

            // An exit is already in flight, so the request is queued; onExitRoom sees WAITING and
            // calls connect again from the idle state.
            if (_curState == STATE_DISCONNECTING) {
                _rtcCallback = callback
                _curState = STATE_WAITING
                _waitingConnectParams = TrtcConnectParams(oldRtcRoomId, roomId, rtcRoomId, isAnchor, callback)
                return true
            } else if (_curState == STATE_WAITING) {
                _rtcCallback = callback
                _waitingConnectParams = TrtcConnectParams(oldRtcRoomId, roomId, rtcRoomId, isAnchor, callback)
                return true
            } else if (_curState == STATE_CONNECTING) {
                _rtcCallback = callback
                // The role is set in the join parameters, so a role change while joining forces an
                // exit, followed by a fresh join from onExitRoom.
                if (_isAnchor != isAnchor) {
                    _curState = STATE_WAITING
                    _waitingConnectParams = TrtcConnectParams(oldRtcRoomId, roomId, rtcRoomId, isAnchor, callback)
                    _logModule?.logRtcQuitRoom(_rtcRoomId, "change character.")
                    _rtcCore?.exitRoom()
                    return true
                } else {
                    // Same role and same room needs nothing more than the new callback. A
                    // different room is queued and switched to once onEnterRoom or onSwitchRoom
                    // arrives.
                    if (newRtcRoom) {
                        _curState = STATE_WAITING
                        _waitingConnectParams = TrtcConnectParams(oldRtcRoomId, roomId, rtcRoomId, isAnchor, callback)
                    }
                    return true
                }
            } else if (_curState == STATE_CONNECTED) {
                _rtcCallback = callback
                // Same room: the role is switched in place and onConnected fires at once with a
                // network delay of -100, since no new join took place. The known anchors are then
                // replayed so the new callback sees the users already present.
                if (!newRtcRoom) {
                    _rtcCore?.switchRole(if (isAnchor) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience)
                    _isAnchor = isAnchor
                    callback?.onConnected(rtcRoomId, -100, RtcConsoleImpl(_rtcCore, _trtcCallback))
                    val anchors = _anchors
                    if (anchors != null) {
                        for (anchor in anchors) {
                            callback?.onOtherUserConnected(rtcRoomId, anchor)
                        }
                    }
                    return true
                } else if (_isAnchor != isAnchor) {
                    _curState = STATE_WAITING
                    _waitingConnectParams = TrtcConnectParams(oldRtcRoomId, roomId, rtcRoomId, isAnchor, callback)
                    _logModule?.logRtcQuitRoom(_rtcRoomId, "change character.")
                    _rtcCore?.exitRoom()
                    return true
                } else {
                    innerSwitchRoom(oldRtcRoomId, rtcRoomId)
                    return true
                }
            } else if (_curState == STATE_NONE) {
                val context = _contextReference?.get()?.applicationContext
                if (context != null) {
                    val appId = _appId
                    if (appId != null) {
                        val userId = _userId
                        if (userId != null) {
                            val rtcRoomId1 = _rtcRoomId
                            if (rtcRoomId1 != null) {
                                val userSign = _userSign
                                if (userSign != null) {
                                    // The state is set before enterRoom so that requests and
                                    // callbacks arriving meanwhile see CONNECTING.
                                    _curState = STATE_CONNECTING
                                    val core = TRTCCloud.sharedInstance(context)
                                    TRTCCloud.setLogCompressEnabled(true)
                                    TRTCCloud.setConsoleEnabled(false)
                                    // Maps the configured level onto the SDK log level: 1 to 5
                                    // pass through unchanged, 6 becomes 0, and any other value (0
                                    // included) becomes 6.
                                    when (_rtcLogLevel) {
                                        1 -> {
                                            TRTCCloud.setLogLevel(1)
                                        }
                                        2 -> {
                                            TRTCCloud.setLogLevel(2)
                                        }
                                        3 -> {
                                            TRTCCloud.setLogLevel(3)
                                        }
                                        4 -> {
                                            TRTCCloud.setLogLevel(4)
                                        }
                                        5 -> {
                                            TRTCCloud.setLogLevel(5)
                                        }
                                        6 -> {
                                            TRTCCloud.setLogLevel(0)
                                        }
                                        else -> {
                                            TRTCCloud.setLogLevel(6)
                                        }
                                    }
                                    if (_lowLatencyModeEnabled) {
                                        core.callExperimentalAPI(_lowLatencyModeEnabledApi)
                                        core.callExperimentalAPI(_lowLatencyModeEnabledApi2)
                                    } else {
                                        core.callExperimentalAPI(_lowLatencyModeDisabledApi)
                                        core.callExperimentalAPI(_lowLatencyModeDisabledApi2)
                                    }
                                    // Audio is pushed in through sendRtcAudio and pulled out
                                    // through readRtcAudio instead of using the SDK's own capture
                                    // and playback.
                                    core.enableCustomAudioCapture(true)
                                    core.enableCustomAudioRendering(true)
                                    core.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia)
                                    core.setAudioQuality(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC)
                                    // Both listeners are built with _trtcCallback, which compares
                                    // each event's core with _rtcCore, so events from an instance
                                    // that is no longer current are ignored.
                                    core.setListener(TrtcListener(core, _trtcCallback, _looper))
                                    // Volume evaluation every 500 ms produces the level reports
                                    // that feed onUserSpeakingStatusChanged.
                                    core.enableAudioVolumeEvaluation(500, true)
                                    core.setAudioFrameListener(TrtcAudioListener(core, _trtcCallback))

                                    // A fresh list per join; disconnect sets it to null and
                                    // innerSwitchRoom clears it.
                                    _anchors = LinkedList()
                                    _rtcCallback = callback
                                    _rtcCore = core
                                    _isAnchor = isAnchor

                                    // The room id goes in as a string id; the last two fields are
                                    // passed empty.
                                    val trtcParams = TRTCCloudDef.TRTCParams(appId, userId, userSign, rtcRoomId1, "", "")
                                    trtcParams.role = if (isAnchor) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience
                                    _logModule?.logJoinRtcRoom(rtcRoomId1, isAnchor)
                                    core.enterRoom(trtcParams, 1)
                                    return true
                                }
                            }
                        }
                    }
                }
            } else {
                // Any other state value falls here and is reported as accepted.
                return true
            }
        } finally {
            _lock.unlock()
        }

        // Reached only from the idle branch when a prerequisite was missing.
        return false
    }

    /**
     * While a room is joined, joining or queued, this drops any queued request and exits;
     * onExitRoom then releases everything because the state is DISCONNECTING. In the idle state it
     * releases directly. While already disconnecting it does nothing.
     */
    fun disconnect() {
        _lock.lock()
        try {
            if (_curState == STATE_CONNECTING || _curState == STATE_CONNECTED || _curState == STATE_WAITING) {
                _curState = STATE_DISCONNECTING
                _waitingConnectParams = null
                _anchors = null
                _logModule?.logRtcQuitRoom(_rtcRoomId, "leave room.")
                _rtcCore?.exitRoom()
            } else if (_curState != STATE_DISCONNECTING) {
                innerRelease()
            }
        } finally {
            _lock.unlock()
        }
    }

    /**
     * Only drops the callback reference, without taking _lock; the connection itself keeps
     * running.
     */
    fun clearCallback() {
        _rtcCallback = null
    }

    /**
     * Sends the same API pair as connect, but only to a live core; with no core the call does
     * nothing.
     */
    internal fun setLowLatencyModeEnabled(enabled: Boolean) {
        val core = _rtcCore
        if (core != null) {
            _logModule?.logRtcLowLatencyModeChanged(enabled)
            if (enabled) {
                core.callExperimentalAPI(_lowLatencyModeEnabledApi)
                core.callExperimentalAPI(_lowLatencyModeEnabledApi2)
            } else {
                core.callExperimentalAPI(_lowLatencyModeDisabledApi)
                core.callExperimentalAPI(_lowLatencyModeDisabledApi2)
            }
        }
    }

    internal fun log(message: String) {
        _logModule?.logOtherCustomMessages(message)
    }

    /**
     * Returns null when no core exists; otherwise it returns the SDK's result for an unreliable,
     * unordered command message.
     */
    internal fun sendRtcCmdMsg(cmdId: Int, data: ByteArray): Boolean? {
        return _rtcCore?.sendCustomCmdMsg(cmdId, data, false, false)
    }

    /**
     * Each call builds a new frame, fixed at stereo and 44100 Hz, so the caller's bytes must
     * already be in that format.
     */
    internal fun sendRtcAudio(audio: ByteArray?) {
        val frame = TRTCCloudDef.TRTCAudioFrame()
        frame.data = audio
        frame.channel = 2
        frame.sampleRate = 44100
        _rtcCore?.sendCustomAudioData(frame)
    }

    /**
     * Returns null without a core. Example: two calls of 1764 bytes reuse one buffer, zeroed
     * before each pull; a call of 3528 bytes then allocates a new buffer. The same array is
     * returned each time, so callers must copy it before the next call.
     */
    internal fun readRtcAudio(byteSize: Int): ByteArray? {
        return _rtcCore?.let {
            var data = _rtcAudioData
            if (data == null || data.size != byteSize) {
                data = ByteArray(byteSize)
                _rtcAudioData = data
            } else {
                data.fill(0)
            }

            _rtcAudioFrame.data = data
            _rtcAudioFrame.channel = 2
            _rtcAudioFrame.sampleRate = 44100
            // The SDK fills the frame's data buffer in place, so the zeroed buffer holds the mixed
            // remote audio after this call.
            it.getCustomAudioRenderingFrame(_rtcAudioFrame)
            _rtcAudioFrame.data
        }
    }

    /**
     * Callers hold _lock. The anchor list is cleared because the remote users of the old room no
     * longer apply, and onSwitchRoom or onSwitchRoomFailed finishes the switch.
     */
    private fun innerSwitchRoom(preRtcRoomId: String?, rtcRoomId: String) {
        _curState = STATE_CONNECTING
        _anchors?.clear()
        val switchConfig = TRTCCloudDef.TRTCSwitchRoomConfig()
        switchConfig.strRoomId = rtcRoomId
        // The stored userSign is reused, so the signature must also be valid for the target room.
        switchConfig.userSig = _userSign

        _logModule?.logSwitchRtcRoom(preRtcRoomId, rtcRoomId, _isAnchor)
        _rtcCore?.switchRoom(switchConfig)
    }

    /**
     * Runs once per cycle: the guard skips the call when the state is already idle and no room id
     * is set. onDisconnected goes out before the instance is destroyed and onReleased after it,
     * both to the callback captured at the start.
     */
    private fun innerRelease() {
        val preRtcRoomId = _rtcRoomId
        if (preRtcRoomId != null || _curState != STATE_NONE) {
            _curState = STATE_NONE
            val callback = _rtcCallback
            callback?.onDisconnected(preRtcRoomId)
            _rtcCore = null
            _rtcCallback = null
            _rtcRoomId = null
            TRTCCloud.destroySharedInstance()
            callback?.onReleased()
            _logModule?.release()
            _logModule = null
        }
    }

    /**
     * Receives every SDK event through the listener objects created in connect. The room lifecycle
     * handlers (enter, switch, exit, connection changes, remote users, commands) run under _lock.
     * Each handler ignores events whose core is not _rtcCore.
     */
    private val _trtcCallback = object : TrtcCallback {

        // Errors and warnings are logged and reported in any state, tagged "important" or
        // "unimportant" respectively.
        override fun onError(core: TRTCCloud?, errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            if (_rtcCore == core) {
                _logModule?.logRtcException(errCode, errMsg, extraInfo?.toString() ?: "--", _curQuality)
                _logModule?.reportRtcError("important", errCode.toLong(), errMsg)
            }
        }

        override fun onWarning(core: TRTCCloud?, warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
            if (_rtcCore == core) {
                _logModule?.logRtcWarning(warningCode, warningMsg, extraInfo?.toString() ?: "--", _curQuality)
                _logModule?.reportRtcError("unimportant", warningCode.toLong(), warningMsg)
            }
        }

        // On success, a pending CONNECTING becomes CONNECTED. In WAITING, a queued request with a
        // different role is put back and the room is exited, so onExitRoom replays it; one with
        // the same role is switched to directly. WAITING with no queued request releases
        // everything.
        override fun onEnterRoom(core: TRTCCloud?, networkDelay: Long) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    _logModule?.logJoinRtcRoomResult(_rtcRoomId, _isAnchor, networkDelay)
                    if (_curState == STATE_CONNECTING) {
                        _curState = STATE_CONNECTED
                        _rtcCallback?.onConnected(_rtcRoomId, networkDelay, RtcConsoleImpl(core, this))
                    } else if (_curState == STATE_WAITING) {
                        val waitingConnectParams = _waitingConnectParams
                        _waitingConnectParams = null
                        if (waitingConnectParams != null) {
                            if (waitingConnectParams.isAnchor != _isAnchor) {
                                // The params are restored after being taken above so that
                                // onExitRoom still finds them.
                                _waitingConnectParams = waitingConnectParams
                                _logModule?.logRtcQuitRoom(_rtcRoomId, "after join or switch room succeed, find another join room request and character changed, quit now.")
                                _rtcCore?.exitRoom()
                            } else {
                                innerSwitchRoom(waitingConnectParams.preRtcRoomId, waitingConnectParams.rtcRoomId)
                            }
                        } else {
                            innerRelease()
                        }
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        // Turns the SDK result into a coarser client code, for example -3316 gives 0, -3318 gives
        // 1 and any unlisted result gives 5. onEnterRoomFailed and onSwitchRoomFailed use the same
        // table.
        override fun onEnterRoomFailed(core: TRTCCloud?, result: Long, errMsg: String?) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    _logModule?.logJoinRtcRoomResult(_rtcRoomId, _isAnchor, result)
                    val code = when (result) {
                        -3301L -> {
                            5
                        }
                        -3308L -> {
                            3
                        }
                        -3316L -> {
                            0
                        }
                        -3318L -> {
                            1
                        }
                        -3319L -> {
                            2
                        }
                        -3320L -> {
                            0
                        }
                        -3317L -> {
                            0
                        }
                        -100018L -> {
                            0
                        }
                        -100006L -> {
                            5
                        }
                        -100013L -> {
                            4
                        }
                        else -> {
                            5
                        }
                    }
                    // A failed join that nobody replaced is reported to the client, and then the
                    // room is exited, so onExitRoom in DISCONNECTING releases the instance.
                    if (_curState == STATE_CONNECTING) {
                        _curState = STATE_DISCONNECTING
                        _rtcCallback?.onConnectError(_rtcRoomId, code, result)
                        _logModule?.logRtcQuitRoom(_rtcRoomId, "join room failed.")
                        _rtcCore?.exitRoom()
                    } else if (_curState == STATE_WAITING) {
                        // With a queued request the state stays WAITING, so the exit that follows
                        // replays the request through onExitRoom instead of releasing.
                        if (_waitingConnectParams != null) {
                            _logModule?.logRtcQuitRoom(_rtcRoomId, "after join or switch room failed, find another join room request, quit now.")
                            _rtcCore?.exitRoom()
                        } else {
                            _curState = STATE_DISCONNECTING
                            _rtcCallback?.onConnectError(_rtcRoomId, code, result)
                            _logModule?.logRtcQuitRoom(_rtcRoomId, "unknown state.")
                            _rtcCore?.exitRoom()
                        }
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        // Mirrors onEnterRoom, so a switch that completes is handled exactly like a join that
        // completes, including the replay of a queued request.
        override fun onSwitchRoom(core: TRTCCloud?, networkDelay: Long) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    _logModule?.logSwitchRtcRoomResult(_rtcRoomId, _isAnchor, networkDelay)
                    if (_curState == STATE_CONNECTING) {
                        _curState = STATE_CONNECTED
                        _rtcCallback?.onConnected(_rtcRoomId, networkDelay, RtcConsoleImpl(core, this))
                    } else if (_curState == STATE_WAITING) {
                        val waitingConnectParams = _waitingConnectParams
                        _waitingConnectParams = null
                        if (waitingConnectParams != null) {
                            if (waitingConnectParams.isAnchor != _isAnchor) {
                                _waitingConnectParams = waitingConnectParams
                                _logModule?.logRtcQuitRoom(_rtcRoomId, "after join or switch room succeed, find another join room request and character changed, quit now.")
                                _rtcCore?.exitRoom()
                            } else {
                                innerSwitchRoom(waitingConnectParams.preRtcRoomId, waitingConnectParams.rtcRoomId)
                            }
                        } else {
                            innerRelease()
                        }
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        // Same handling as onEnterRoomFailed; the only difference is that the quit reason is
        // logged before the error callback in the WAITING branch.
        override fun onSwitchRoomFailed(core: TRTCCloud?, result: Long, errMsg: String?) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    _logModule?.logSwitchRtcRoomResult(_rtcRoomId, _isAnchor, result)
                    val code = when (result) {
                        -3301L -> {
                            5
                        }
                        -3308L -> {
                            3
                        }
                        -3316L -> {
                            0
                        }
                        -3318L -> {
                            1
                        }
                        -3319L -> {
                            2
                        }
                        -3320L -> {
                            0
                        }
                        -3317L -> {
                            0
                        }
                        -100018L -> {
                            0
                        }
                        -100006L -> {
                            5
                        }
                        -100013L -> {
                            4
                        }
                        else -> {
                            5
                        }
                    }

                    if (_curState == STATE_CONNECTING) {
                        _curState = STATE_DISCONNECTING
                        _rtcCallback?.onConnectError(_rtcRoomId, code, result)
                        _logModule?.logRtcQuitRoom(_rtcRoomId, "join room failed.")
                        _rtcCore?.exitRoom()
                    } else if (_curState == STATE_WAITING) {
                        if (_waitingConnectParams != null) {
                            _logModule?.logRtcQuitRoom(_rtcRoomId, "after join or switch room failed, find another join room request, quit now.")
                            _rtcCore?.exitRoom()
                        } else {
                            _curState = STATE_DISCONNECTING
                            _logModule?.logRtcQuitRoom(_rtcRoomId, "unknown state.")
                            _rtcCallback?.onConnectError(_rtcRoomId, code, result)
                            _rtcCore?.exitRoom()
                        }
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        // Ends every exit started by disconnect, a failure or a role change. DISCONNECTING
        // releases the instance. WAITING with a queued request resets the state to idle and calls
        // connect again. Because _lock is reentrant, that nested connect runs on this thread with
        // the lock still held.
        override fun onExitRoom(core: TRTCCloud?, reason: Int) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    _logModule?.logRtcQuitRoomResult(_rtcRoomId, reason)
                    if (_curState == STATE_DISCONNECTING) {
                        innerRelease()
                    } else if (_curState == STATE_WAITING) {
                        val waitingConnectParams = _waitingConnectParams
                        _waitingConnectParams = null
                        if (waitingConnectParams != null) {
                            // The idle state is needed so that the nested connect takes the full
                            // join path, including new listeners and a new anchor list.
                            _curState = STATE_NONE
                            connect(waitingConnectParams.roomId, waitingConnectParams.rtcRoomId, waitingConnectParams.isAnchor, waitingConnectParams.callback)
                        } else {
                            innerRelease()
                        }
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onSendFirstLocalAudioFrame(core: TRTCCloud?) {
            if (_rtcCore == core) {
            }
        }

        override fun onMicDidReady(core: TRTCCloud?) {
            if (_rtcCore == core) {
            }
        }

        // The connection state handlers (lost, reconnecting, recovered) reach the client only
        // while connecting or connected. Events during waiting or disconnecting are only dropped.
        override fun onConnectionLost(core: TRTCCloud?) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    if (_curState == STATE_CONNECTED || _curState == STATE_CONNECTING) {
                        _logModule?.logRtcConnectStateChanged("lost", _curQuality)
                        _rtcCallback?.onConnectionLost(_rtcRoomId)
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onTryToReconnect(core: TRTCCloud?) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    if (_curState == STATE_CONNECTED || _curState == STATE_CONNECTING) {
                        _logModule?.logRtcConnectStateChanged("reconnecting", _curQuality)
                        _rtcCallback?.onConnectionIntercepted(_rtcRoomId)
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onConnectionRecovery(core: TRTCCloud?) {
            _lock.lock()
            try {
                if (_rtcCore == core) {
                    if (_curState == STATE_CONNECTED || _curState == STATE_CONNECTING) {
                        _logModule?.logRtcConnectStateChanged("reconnected", _curQuality)
                        _rtcCallback?.onConnectionRecovered(_rtcRoomId)
                    }
                }
            } finally {
                _lock.unlock()
            }
        }

        // Remote users are tracked only once connected, so users who were already present before
        // onEnterRoom depend on the SDK reporting them after this point.
        override fun onRemoteUserEnterRoom(core: TRTCCloud?, userId: String?) {
            _lock.lock()
            try {
                if (userId != null && _curState == STATE_CONNECTED && _rtcCore == core) {
                    _anchors?.add(userId)
                    _rtcCallback?.onOtherUserConnected(_rtcRoomId, userId)
                }
            } finally {
                _lock.unlock()
            }

        }

        override fun onRemoteUserLeaveRoom(core: TRTCCloud?, userId: String?, reason: Int) {
            _lock.lock()
            try {
                if (userId != null && _curState == STATE_CONNECTED && _rtcCore == core) {
                    _anchors?.remove(userId)
                    _rtcCallback?.onOtherUserDisconnected(_rtcRoomId, userId, reason)
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onRemoteUserAudioAvailable(core: TRTCCloud?, userId: String?, available: Boolean) {
            _lock.lock()
            try {
                if (userId != null && _curState == STATE_CONNECTED && _rtcCore == core) {
                    _rtcCallback?.onRemoteUserAudioAvailable(_rtcRoomId, userId, available)
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onRecvCustomCmdMsg(core: TRTCCloud?, cmdID: Int, seq: Int, message: ByteArray?) {
            _lock.lock()
            try {
                if (message != null && _curState == STATE_CONNECTED && _rtcCore == core) {
                    _rtcCallback?.onCmdMsg(cmdID, seq, message)
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onMissCustomCmdMsg(core: TRTCCloud?, userId: String?, cmdID: Int, errCode: Int, missed: Int) {
            _lock.lock()
            try {
                if (_curState == STATE_CONNECTED && _rtcCore == core) {
                    _logModule?.logRtcMissCustomCmd(cmdID, errCode, missed)
                }
            } finally {
                _lock.unlock()
            }
        }

        // The audio frame callbacks do not take _lock and forward only while connected; otherwise
        // they return without doing anything.
        override fun onCapturedRawAudioFrame(core: TRTCCloud?, timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray?) {
            if (_curState == STATE_CONNECTED && _rtcCore == core) {
                _rtcCallback?.onCapturedRawAudioFrame(timestamp, sampleRate, channel, data)
            }
        }

        // Returns the client's replacement for the processed local frame, or null when not
        // connected or when no callback is set.
        override fun onLocalProcessedAudioFrame(core: TRTCCloud?, timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray?): ByteArray? {
            return if (_curState == STATE_CONNECTED && _rtcCore == core) {
                _rtcCallback?.onLocalProcessedAudioFrame(timestamp, sampleRate, channel, data)
            } else {
                null
            }
        }

        override fun onRemoteUserAudioFrame(core: TRTCCloud?, data: ByteArray) {
            if (_curState == STATE_CONNECTED && _rtcCore == core) {
                _rtcCallback?.onRemoteUserAudioFrame(data)
            }
        }

        override fun onSpeakerStatusChanged(core: TRTCCloud?, enabled: Boolean) {
            _lock.lock()
            try {
                if (_curState == STATE_CONNECTED && _rtcCore == core) {
                    _rtcCallback?.onSpeakerStatusChanged(enabled)
                }
            } finally {
                _lock.unlock()
            }
        }

        override fun onBlacklistStatusChanged(core: TRTCCloud?, userId: Int, inBlacklist: Boolean) {
            _lock.lock()
            try {
                if (_curState == STATE_CONNECTED && _rtcCore == core) {
                    _rtcCallback?.onUserBlacklistStatusChanged(userId, inBlacklist)
                }
            } finally {
                _lock.unlock()
            }
        }

        // Only numeric user ids are forwarded. Example: vad 0 with volume 25 gives speaking true
        // and real speaking true; vad 1 with volume 10 gives speaking true and real speaking
        // false.
        override fun onUserSpeakingStatusChanged(core: TRTCCloud?, userId: String?, vad: Int, volume: Int, totalVolume: Int) {
            val realUserId = userId?.toIntOrNull()
            if (realUserId != null && _curState == STATE_CONNECTED && _rtcCore == core) {
                _rtcCallback?.let {
                    it.onUserSpeakingStatusChanged(realUserId, vad == 1 || volume >= 20)
                    it.onUserRealSpeakingStatusChanged(realUserId, volume >= 20)
                }
            }
        }

        // Only stores the value; nothing is sent to the client, and it shows up later in logs.
        override fun onLocalNetworkQuality(core: TRTCCloud?, userId: String?, quality: Int) {
            if (_rtcCore == core) {
                _curQuality = quality
            }
        }
    }
}
