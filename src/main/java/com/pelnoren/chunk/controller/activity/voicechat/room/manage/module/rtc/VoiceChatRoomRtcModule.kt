/*
 * Wraps one TRTC cloud instance for a voice chat room: it joins, switches and leaves rooms through
 * a small state machine guarded by one reentrant lock, plays music in numbered slots of the SDK
 * audio effect manager, and sends custom command messages with a report of each send.
 * configuration must run before connect, which gets the shared TRTC instance, attaches listeners
 * and enters the room. The SDK answers arrive in mRtcCallback, which advances mCurrentState and
 * forwards events to the current RtcCallback. A request that arrives while a join, switch or exit
 * is in flight is parked in mWaitingTrtcConnectParams and replayed once the SDK reports that step
 * finished. Release destroys the shared instance and nulls mRtcCore, so the mRtcCore == core
 * checks drop later events from the old instance.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.pelnoren.audioengine.utils.EffectUtils
import com.pelnoren.chunk.app.utils.Base64Utils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.JsonUtils
import com.pelnoren.chunk.app.utils.LogTinyFileUtil
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log.VoiceChatRoomLogModule
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import party.xlog.android.sdk.LogApi
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.roundToInt

/**
 * rtcRoomInfoRequestListener, when given, is handed to the SDK listener, told once a room entry
 * has been started, and asked for room, round and play ids each time a command message is
 * reported.
 */
class VoiceChatRoomRtcModule(private val DEBUG: Boolean, private val rtcRoomInfoRequestListener: RtcRoomInfoRequestListener? = null) {
    /**
     * Values of mCurrentState. NONE means no core is held, CONNECTING covers a pending enterRoom
     * or switchRoom, WAITING means another step is queued behind the pending one, and
     * DISCONNECTING means exitRoom was called and onExitRoom will release.
     */
    private val STATE_NONE = 0
    private val STATE_CONNECTING = 1
    private val STATE_CONNECTED = 2
    private val STATE_DISCONNECTING = 3
    private val STATE_WAITING = 4

    // 关闭低延时模式
    private val _lowLatencyModeDisabledApi = "{\"api\":\"setLowLatencyModeEnabled\",\"params\":{\"enable\":0}}"
    /**
     * Sent through the experimental API right after the string above, once per fresh join.
     */
    private val _lowLatencyModeDisabledApi2 = "{\"api\":\"enableChorus\",\"params\":{\"enable\":0,\"audioSource\":0}}"
    /**
     * Taken by configuration, connect, disconnect and the room lifecycle callbacks, so their state
     * changes never interleave. It must stay reentrant because onExitRoom calls connect while
     * already holding it.
     */
    private val mLock = ReentrantLock()
    /**
     * The latest request parked behind an in-flight step; each new request overwrites it, so only
     * the most recent room, role and callback are acted on. disconnect clears it.
     */
    private var mWaitingTrtcConnectParams: TrtcConnectParams? = null

    private var mCurrentState = STATE_NONE

    /**
     * Held weakly; connect takes its application context and returns false if it has been
     * collected.
     */
    private var mContextReference: WeakReference<Context?>? = null
    private var mLooper: Looper? = null
    private var mAppId: Int? = null
    private var mUserId: String? = null
    private var mUserSign: String? = null
    private var mCallback: RtcCallback? = null

    /**
     * Last local network quality reported by the current core, attached to error, warning and
     * connection logs.
     */
    private var mCurrentQuality = 0
    /**
     * Stored volumes before the 0.7 scaling. Both start at 0, so starting BGM or the host effect
     * before any setter plays them at volume 0.
     */
    private var mBGMVolume = 0
    private var mBGSVolume = 0

    /**
     * Read only when connect creates a fresh core, so a change takes effect on the next fresh
     * join.
     */
    var mLogLevel = 0

    /**
     * Created in configuration on the given looper; while null, both async send methods do
     * nothing.
     */
    private var mTrtcSendCustomCmdMsgHandler: TrtcBetaSendCustomCmdMsgHandler? = null
    /**
     * Every sendCustomCmdMsg call appends one line here, whatever the send result.
     */
    private val logSendFile: LogTinyFileUtil = LogTinyFileUtil("send.log")

    // Core
    private var mRtcCore: TRTCCloud? = null
    /**
     * Room id of the latest connect call. It is stored before any branch runs, even when connect
     * then returns false.
     */
    private var mRtcRoomId: String? = null
    /**
     * Role of the current core; queued requests are compared with it to choose between exiting and
     * rejoining or switchRoom.
     */
    private var isAnchor = false
    /**
     * Remote user ids added by onRemoteUserEnterRoom and removed by onRemoteUserLeaveRoom while
     * CONNECTED, replayed to a callback that reconnects to the same room. A user entering twice is
     * listed twice, and one leave removes one entry. A fresh list is made per fresh join, and
     * disconnect nulls it.
     */
    private var mAnchors: MutableList<String>? = null

    /**
     * Must precede connect: in the NONE state connect returns false while the context, app id,
     * user id or user sign is missing. The send handler is created here with this module and the
     * looper.
     */
    fun configuration(context: Context?, looper: Looper, userId: String, appId: Int, userSign: String?, logLevel: Int) {
        mLock.lock()
        try {
            mContextReference = WeakReference(context)
            mLooper = looper
            mUserId = userId
            mAppId = appId
            mUserSign = userSign
            mLogLevel = logLevel
            mTrtcSendCustomCmdMsgHandler = TrtcBetaSendCustomCmdMsgHandler(this, looper)
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Returns true when the request was started, queued or merged into a pending one, and false
     * only from NONE when configuration data or the context is missing. Example: joining room A as
     * audience, a call for room B as audience sets WAITING with B queued, and onEnterRoom for A
     * then switches to B. A call with a different role exits instead, and onExitRoom rejoins with
     * the queued request.
     */
    fun connect(rtcRoomId: String, isAnchor: Boolean, callback: RtcCallback?): Boolean {
        mLock.lock()
        try {
            val preRtcRoomId = this.mRtcRoomId
            // On a first connect the previous id is null, so this is true.
            val isRoomChange = preRtcRoomId != rtcRoomId
            this.mRtcRoomId = rtcRoomId
            // An exit is in flight: keep the request, so onExitRoom sees WAITING, resets to NONE
            // and calls connect again with it.
            if (mCurrentState == STATE_DISCONNECTING) {
                mCallback = callback
                mCurrentState = STATE_WAITING
                mWaitingTrtcConnectParams = TrtcConnectParams(preRtcRoomId, rtcRoomId, isAnchor, callback)
                return true
            } else if (mCurrentState == STATE_WAITING) {
                mCallback = callback
                mWaitingTrtcConnectParams = TrtcConnectParams(preRtcRoomId, rtcRoomId, isAnchor, callback)
                return true
            } else if (mCurrentState == STATE_CONNECTING) {
                mCallback = callback
                // A role change during a pending join is handled by leaving and rejoining: exit
                // now, and onExitRoom replays the queued request as a fresh join.
                if (this.isAnchor != isAnchor) {
                    mCurrentState = STATE_WAITING
                    mWaitingTrtcConnectParams = TrtcConnectParams(preRtcRoomId, rtcRoomId, isAnchor, callback)

                    VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(rtcRoomId, "during join or switch room, find another join room request and character changed, quit now.")
                    mRtcCore?.exitRoom()
                    return true
                }
                // Same role, other room: queue it, and onEnterRoom or onSwitchRoom switches rooms
                // when the pending step ends. Same room and role only swaps the callback and waits
                // for the pending result.
                if (isRoomChange) {
                    mCurrentState = STATE_WAITING
                    mWaitingTrtcConnectParams = TrtcConnectParams(preRtcRoomId, rtcRoomId, isAnchor, callback)
                }
                return true
            } else if (mCurrentState == STATE_CONNECTED) {
                mCallback = callback
                // Same room: switch role in place and answer the new callback at once with a delay
                // of -100, then replay the recorded remote users so it learns who is present.
                if (!isRoomChange) {
                    mRtcCore?.switchRole(if (isAnchor) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience)
                    this.isAnchor = isAnchor
                    if (callback != null) {
                        callback.onConnected(rtcRoomId, -100L, RtcConsoleImpl(mRtcCore!!, mRtcCallback))
                        val anchors = mAnchors
                        if (anchors != null) {
                            for (anchorId in anchors) {
                                callback.onOtherUserConnected(rtcRoomId, anchorId)
                            }
                        }
                    }
                    return true
                }
                // Different room and different role: exit, and onExitRoom rejoins through the
                // fresh-join branch.
                if (this.isAnchor != isAnchor) {
                    mCurrentState = STATE_WAITING
                    mWaitingTrtcConnectParams = TrtcConnectParams(preRtcRoomId, rtcRoomId, isAnchor, callback)

                    VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(rtcRoomId, "change character.")
                    mRtcCore?.exitRoom()
                    return true
                }
                // Same role, different room: switchRoom in place and go back to CONNECTING.
                innerSwitchRoom(preRtcRoomId, rtcRoomId)
                return true
            } else if (mCurrentState == STATE_NONE) {
                // Fresh join. Each missing prerequisite returns false and leaves the state at
                // NONE. preRoomId is the id just stored above, so the room entered is rtcRoomId.
                val context = mContextReference?.get()?.applicationContext ?: return false
                val appId = mAppId ?: return false
                val userId = mUserId ?: return false
                val preRoomId = mRtcRoomId ?: return false
                val userSign = mUserSign ?: return false
                mCurrentState = STATE_CONNECTING

                // The process-wide instance; innerRelease destroys it through
                // destroySharedInstance.
                val core: TRTCCloud = TRTCCloud.sharedInstance(context)

                TRTCCloud.setLogCompressEnabled(true)
                TRTCCloud.setConsoleEnabled(false)
                // Maps the stored level to the SDK: 1 to 5 pass through unchanged, 6 becomes 0,
                // and any other value, including the initial 0, becomes 6.
                when (mLogLevel) {
                    1 -> TRTCCloud.setLogLevel(1)
                    2 -> TRTCCloud.setLogLevel(2)
                    3 -> TRTCCloud.setLogLevel(3)
                    4 -> TRTCCloud.setLogLevel(4)
                    5 -> TRTCCloud.setLogLevel(5)
                    6 -> TRTCCloud.setLogLevel(0)
                    else -> TRTCCloud.setLogLevel(6)
                }

                // 关闭低延时模式
                core.callExperimentalAPI(_lowLatencyModeDisabledApi)
                core.callExperimentalAPI(_lowLatencyModeDisabledApi2)
                // 关闭外部采集
                core.enableCustomAudioCapture(false)
                // 关闭自定义渲染
                core.enableCustomAudioRendering(false)
                // 设置监听
                core.setListener(TrtcListener(core, mRtcCallback, mLooper, rtcRoomInfoRequestListener))
                // 开启音量回调
                core.enableAudioVolumeEvaluation(500, true)
                // 设置系统音量类型
                core.setSystemVolumeType(1)
                // 音频回调
                core.setAudioFrameListener(TrtcAudioListener(core, mRtcCallback))

                // Reset for this join; entries arrive through onRemoteUserEnterRoom only once
                // CONNECTED.
                mAnchors = LinkedList()

                mCallback = callback
                // Stored before enterRoom so the mRtcCore == core checks in the callbacks accept
                // results from this instance.
                mRtcCore = core
                this.isAnchor = isAnchor

                // 加入房间
                val trtcParams = TRTCCloudDef.TRTCParams(appId, userId, userSign, preRoomId, "", "")
                // The role is fixed at entry; later role changes in the same room go through
                // switchRole in the CONNECTED branch.
                trtcParams.role = if (isAnchor) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience
                VoiceChatRoomLogModule.getInstance()?.logJoinRtcRoom(mRtcRoomId, isAnchor)
                core.enterRoom(trtcParams, 1)
                // Called once enterRoom has been issued, before the SDK confirms; the outcome
                // arrives later in onEnterRoom or onEnterRoomFailed.
                rtcRoomInfoRequestListener?.onInitSuccess()
                return true
            } else {
                // Reached only by a state value none of the branches above handle; returns true
                // without acting.
                return true
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Runs without mLock; events are not forwarded until a later connect sets a callback again.
     */
    fun clearCallback() {
        mCallback = null
    }

    // 播放并推送音效音乐
    fun startPlayHostEffectMusic(path: String?): Boolean {
        // Plays the file in slot 1, the slot setBGSVolume adjusts, and publishes it to the room;
        // any track already in slot 1 is stopped first. Both playout and publish volume are 70
        // percent of the stored BGS volume, e.g. 100 becomes 70. Returns false when there is no
        // core or effect manager.
        val core = this.mRtcCore ?: return false
        val audioEffectManager = core.audioEffectManager ?: return false
        val bidx = 1
        audioEffectManager.stopPlayMusic(bidx)
        val musicParam = TXAudioEffectManager.AudioMusicParam(bidx, path)
        musicParam.publish = true
        val isPlaying = audioEffectManager.startPlayMusic(musicParam)
        val volume = (mBGSVolume * 0.7f).roundToInt()
        audioEffectManager.setMusicPlayoutVolume(bidx, volume)
        audioEffectManager.setMusicPublishVolume(bidx, volume)
        return isPlaying
    }

    /**
     * Values outside 0 to the max fall back to the default instead of clamping, e.g. -5 gives the
     * default. The SDK is touched only when the value changes; with no core the value is still
     * stored and used by the next startPlayHostEffectMusic.
     */
    fun setBGSVolume(volume: Int) {
        var rawVolume = volume
        if (rawVolume !in 0..getBGSMaxVolume()) {
            rawVolume = getBGSDefaultVolume()
        }
        if (mBGSVolume != rawVolume) {
            mBGSVolume = rawVolume
            val audioEffectManager = mRtcCore?.audioEffectManager ?: return
            val volume = (rawVolume * 0.7f).roundToInt()
            audioEffectManager.setMusicPlayoutVolume(1, volume)
            audioEffectManager.setMusicPublishVolume(1, volume)
        }
    }

    fun getBGSCurrentVolume(): Int {
        return mBGSVolume
    }

    /**
     * BGS and BGM share the same default and maximum from EffectUtils.
     */
    fun getBGSDefaultVolume(): Int {
        return EffectUtils.getAccoVolumeDef()
    }

    fun getBGSMaxVolume(): Int {
        return EffectUtils.getAccoVolumeMax()
    }

    /**
     * Sets only local playout for any slot; the published volume is left alone.
     */
    fun setSelfAudioVolume(bgId: Int, volume: Int) {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        audioEffectManager.setMusicPlayoutVolume(bgId, volume)
    }

    // 本地播放（不推送）
    fun playSelfAudio(bgId: Int, path: String, isLoop: Boolean, playListener: TXAudioEffectManager.TXMusicPlayObserver?): Boolean {
        // Local-only playback in the caller's slot. Because the slot is stopped first, passing 1
        // or 2 would stop the host effect or BGM track. Looping uses Int.MAX_VALUE as the loop
        // count, otherwise 0. Playout is fixed at 100 whatever the stored volumes, and the
        // observer is attached after the start call.
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return false
        val bidx = bgId
        audioEffectManager.stopPlayMusic(bidx)

        val musicParam = TXAudioEffectManager.AudioMusicParam(bidx, path)
        musicParam.publish = false
        musicParam.isShortFile = true
        musicParam.loopCount = if (isLoop) Int.MAX_VALUE else 0
        val isPlaying = audioEffectManager.startPlayMusic(musicParam)
        audioEffectManager.setMusicPlayoutVolume(bidx, 100)
        audioEffectManager.setMusicObserver(bidx, playListener)
        return isPlaying
    }

    fun pauseSelfAudio(bgId: Int) {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        audioEffectManager.pausePlayMusic(bgId)
    }

    fun resumeSelfAudio(bgId: Int) {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        audioEffectManager.resumePlayMusic(bgId)
    }

    fun stopSelfAudio(bgId: Int) {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        // The observer is detached before the stop, so it is no longer attached when the track
        // stops.
        audioEffectManager.setMusicObserver(bgId, null)
        audioEffectManager.stopPlayMusic(bgId)

    }

    // 本地播音播放
    fun playUrlAudio(audioId: Int, audioUrl: String, maxDuration: Long, playListener: TXAudioEffectManager.TXMusicPlayObserver): Boolean {
        // Like playSelfAudio but plays once, cut at maxDuration milliseconds through endTimeMS.
        // Returns false without a core.
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return false
        val bidx = audioId
        audioEffectManager.stopPlayMusic(bidx)

        val musicParam = TXAudioEffectManager.AudioMusicParam(bidx, audioUrl)
        musicParam.publish = false
        musicParam.isShortFile = true
        musicParam.loopCount = 0
        musicParam.endTimeMS = maxDuration
        val isPlaying = audioEffectManager.startPlayMusic(musicParam)
        audioEffectManager.setMusicPlayoutVolume(bidx, 100)
        audioEffectManager.setMusicObserver(bidx, playListener)
        return isPlaying
    }

    fun stopUrlAudio(audioId: Int) {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        val bidx = audioId
        // Unlike stopSelfAudio, the observer set by playUrlAudio stays attached.
        audioEffectManager.stopPlayMusic(bidx)
    }


    /**
     * Same fallback and change-only rules as setBGSVolume, applied to slot 2, the BGM slot.
     */
    fun setBGMVolume(volume: Int) {
        var rawVolume = volume
        if (rawVolume !in 0..getBGMMaxVolume()) {
            rawVolume = getBGMDefaultVolume()
        }
        if (mBGMVolume != rawVolume) {
            mBGMVolume = rawVolume
            val audioEffectManager = mRtcCore?.audioEffectManager
                    ?: return
            val volume = (rawVolume * 0.7f).roundToInt()
            audioEffectManager.setMusicPlayoutVolume(2, volume)
            audioEffectManager.setMusicPublishVolume(2, volume)
        }
    }

    fun getBGMCurrentVolume(): Int {
        return mBGMVolume
    }

    fun getBGMDefaultVolume(): Int {
        return EffectUtils.getAccoVolumeDef()
    }

    fun getBGMMaxVolume(): Int {
        return EffectUtils.getAccoVolumeMax()
    }

    /**
     * Pause, resume and stop act on slot 2 and do nothing when there is no core.
     */
    fun pauseBGM() {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        audioEffectManager.pausePlayMusic(2)
    }

    fun resumeBGM() {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        audioEffectManager.resumePlayMusic(2)
    }

    fun stopBGM() {
        val audioEffectManager = mRtcCore?.audioEffectManager
                ?: return
        audioEffectManager.stopPlayMusic(2)
    }

    /**
     * Plays in slot 2 and publishes it, stopping any current BGM first; e.g. a stored volume of 50
     * gives 35 for both playout and publish.
     */
    fun playBGM(path: String?): Boolean {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return false
        val bidx = 2
        audioEffectManager.stopPlayMusic(bidx)
        val musicParam = TXAudioEffectManager.AudioMusicParam(bidx, path)
        musicParam.publish = true
        val isPlaying = audioEffectManager.startPlayMusic(musicParam)
        val volume = (mBGMVolume * 0.7f).roundToInt()
        audioEffectManager.setMusicPlayoutVolume(bidx, volume)
        audioEffectManager.setMusicPublishVolume(bidx, volume)
        return isPlaying
    }

    /**
     * With no core the listener is not stored anywhere, so it has to be set after a core exists.
     */
    fun setBgMusicPlayListener(listener: TXAudioEffectManager.TXMusicPlayObserver?) {
        val audioEffectManager = mRtcCore?.audioEffectManager ?: return
        audioEffectManager.setMusicObserver(2, listener)
    }

    /**
     * Sends on the calling thread with reliable set and ordered unset, and returns the SDK result,
     * or null when there is no core. The finally block builds and writes the report in every case;
     * if the send throws, the report is still written and the exception then propagates.
     */
    fun sendCustomCmdMsg(cmdId: Int, data: ByteArray): Boolean? {
        var actualSend: Boolean? = null
        try {
            LogUtil.d("sendCustomCmdMsg", cmdId.toString() + ",len:" + data.size)
            actualSend = mRtcCore?.sendCustomCmdMsg(cmdId, data, true, false)
        } finally {
            // 无论发送成功或抛出异常都上报
            val customDataMap = HashMap<String, Any>()
            // cmdID is always present; message, roomId, roomCode, playId and roundId are added
            // only when non-null.
            customDataMap["cmdID"] = cmdId
            val base64String = Base64Utils.encode(data)
            if (base64String != null) {
                customDataMap["message"] = base64String
            }
            rtcRoomInfoRequestListener?.let {
                val roomId = it.requestRoomId()
                if (roomId != null) {
                    customDataMap["roomId"] = roomId
                }
                val roomCode = it.requestRoomCode()
                if (roomCode != null) {
                    customDataMap["roomCode"] = roomCode
                }
                val playId = it.requestPlayId()
                if (playId != null) {
                    customDataMap["playId"] = playId
                }
                val roundId = it.requestRoundIdStr()
                if (roundId != null) {
                    customDataMap["roundId"] = roundId
                }
            }
            // 1 means sent, 0 means the SDK refused, and -1 means no core or the send threw.
            customDataMap["sendResult"] = if (actualSend == true) 1 else if (actualSend == false) 0 else -1
            val helperInstance = HelperUtils.getHelperAppInstance()
            // The remote report depends on the helper app flag; the local file line below is
            // written either way.
            if (helperInstance.hasAudioRoomDrawguessSendReport())
                LogApi.ins().report("rtcDGS", customDataMap)
            logSendFile.write("send." + JsonUtils.buildJsonObject(customDataMap))
        }
        return actualSend
    }

    fun sendCustomCmdMsgAsync(cmdId: Int, data: ByteArray) {
        // Hands the message to the handler on the configured looper instead of sending on the
        // calling thread.
        mTrtcSendCustomCmdMsgHandler?.sendMessage(cmdId, data)
    }

    fun sendOrUpdateSingleInstanceCustomCmdMsgAsync(cmdId: Int, data: ByteArray) {
        mTrtcSendCustomCmdMsgHandler?.sendOrUpdateSingleInstanceMessages(cmdId, data)
    }

    /**
     * Exits from CONNECTING, CONNECTED or WAITING; onExitRoom then sees DISCONNECTING and
     * releases. The flag only picks the log text.
     */
    fun disconnect(isChangeCharacter: Boolean) {
        mLock.lock()
        try {
            if (mCurrentState == STATE_CONNECTING || mCurrentState == STATE_CONNECTED || mCurrentState == STATE_WAITING) {
                mCurrentState = STATE_DISCONNECTING
                // Dropping any queued request makes onExitRoom release rather than rejoin.
                mWaitingTrtcConnectParams = null
                mAnchors = null

                VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, if (isChangeCharacter) "change character." else "leave room.")
                mRtcCore?.exitRoom()
            } else if (mCurrentState != STATE_DISCONNECTING) {
                innerRelease()
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Every caller holds mLock. Moves to CONNECTING and asks the SDK to switch with the stored
     * user sign; the result arrives in onSwitchRoom or onSwitchRoomFailed. isAnchor is left
     * unchanged here.
     */
    private fun innerSwitchRoom(preRtcRoomId: String?, rtcRoomId: String?) {
        mCurrentState = STATE_CONNECTING
        with(TRTCCloudDef.TRTCSwitchRoomConfig()){
            strRoomId = rtcRoomId
            userSig = mUserSign
            VoiceChatRoomLogModule.getInstance()?.logSwitchRtcRoom(preRtcRoomId, rtcRoomId, isAnchor)
            mRtcCore?.switchRoom(this)
        }
    }

    private fun innerRelease() {
        val currentRtcRoomId = mRtcRoomId
        // Acts when a room id is stored or the state is not NONE, so a second call after a full
        // release does nothing.
        if (currentRtcRoomId != null || mCurrentState != STATE_NONE) {
            mCurrentState = STATE_NONE
            val tempCallback = mCallback

            // Order matters: onDisconnected gets the old room id first, then fields are cleared
            // and the shared instance destroyed, then onReleased runs on the captured callback,
            // since mCallback is already null. mAnchors and isAnchor are not reset here.
            tempCallback?.onDisconnected(currentRtcRoomId)
            mRtcCore = null
            mCallback = null
            mRtcRoomId = null
            TRTCCloud.destroySharedInstance()
            tempCallback?.onReleased()
        }
    }

    init {
        val core = mRtcCore
        core?.stopLocalAudio()
    }

    /**
     * Receives SDK events through TrtcListener and TrtcAudioListener. Each handler first checks
     * the event comes from the current core, so events from a destroyed core or after release are
     * dropped. Handlers that change or depend on the connection state take mLock; the error,
     * warning, audio frame, speaking, quality and log-only handlers read state without it.
     */
    private val mRtcCallback: TrtcCallback = object : TrtcCallback {
        override fun onError(core: TRTCCloud, errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            // Errors and warnings both reach the callback through onOtherError; the extra bundle
            // is logged as text, or -- when absent.
            if (mRtcCore == core) {
                VoiceChatRoomLogModule.getInstance()?.logRtcException(errCode, errMsg, extraInfo?.toString()
                        ?: "--", mCurrentQuality)
                mCallback?.onOtherError(errCode, errMsg)
            }
        }

        override fun onWarning(core: TRTCCloud, warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
            if (mRtcCore == core) {
                VoiceChatRoomLogModule.getInstance()?.logRtcWarning(warningCode, warningMsg, extraInfo?.toString()
                        ?: "--", mCurrentQuality)
                mCallback?.onOtherError(warningCode, warningMsg)
            }
        }

        // Completion of enterRoom. From CONNECTING it becomes CONNECTED and hands the callback a
        // console over this core. From WAITING the queued request decides the next step.
        override fun onEnterRoom(core: TRTCCloud, networkDelay: Long) {
            mLock.lock()
            try {
                if (mRtcCore == core) {
                    VoiceChatRoomLogModule.getInstance()?.logJoinRtcRoomResult(mRtcRoomId, isAnchor, networkDelay)
                    // 进房成功
                    if (mCurrentState == STATE_CONNECTING) {
                        mCurrentState = STATE_CONNECTED
                        mCallback?.onConnected(mRtcRoomId, networkDelay, RtcConsoleImpl(core, this))
                    } else if (mCurrentState == STATE_WAITING) {
                        // 有等待中的请求：角色改变则退房重进，否则切换房间；没有则释放
                        val mWaitingTrtcConnectParams = mWaitingTrtcConnectParams
                        // The slot is cleared first and restored only on the role-change path, so
                        // onExitRoom can replay it.
                        this@VoiceChatRoomRtcModule.mWaitingTrtcConnectParams = null
                        if (mWaitingTrtcConnectParams != null) {
                            // Different role: exit while still WAITING, and onExitRoom rejoins
                            // with the queued request. Same role: switch to the queued room.
                            // Nothing queued: release.
                            if (mWaitingTrtcConnectParams.isAnchor != isAnchor) {
                                this@VoiceChatRoomRtcModule.mWaitingTrtcConnectParams = mWaitingTrtcConnectParams

                                VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "after join or switch room succeed, find another join room request and character changed, quit now.")
                                mRtcCore?.exitRoom()
                            } else {
                                innerSwitchRoom(mWaitingTrtcConnectParams.preRtcRoomId, mWaitingTrtcConnectParams.rtcRoomId)
                            }
                        } else {
                            innerRelease()
                        }
                    }
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onEnterRoomFailed(core: TRTCCloud, code: Long, errMsg: String?) {
            mLock.lock()
            try {
                if (mRtcCore == core) {
                    VoiceChatRoomLogModule.getInstance()?.logJoinRtcRoomResult(mRtcRoomId, isAnchor, code)
                    // Turns the SDK code into a small category passed to onConnectError along with
                    // the raw code, e.g. -3308 gives 3, -3317 gives 0, and any unlisted code gives
                    // 5.
                    val mappingErrorCode = when (code) {
                        -3319L -> 2
                        -3318L -> 1
                        -3317L, -3316L -> 0
                        -3320L, -100018L -> 0
                        -3301L -> 5
                        -3308L -> 3
                        -100013L -> 4
                        -100006L -> 5
                        else -> 5
                    }
                    // A failed plain join is reported and exited; onExitRoom then sees
                    // DISCONNECTING and releases.
                    if (mCurrentState == STATE_CONNECTING) {
                        mCurrentState = STATE_DISCONNECTING
                        mCallback?.onConnectError(mRtcRoomId, mappingErrorCode, code)
                        VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "join room failed.")
                        mRtcCore?.exitRoom()
                    } else if (mCurrentState == STATE_WAITING) {
                        // 有等待中的请求则先退房，退房后再处理；否则按失败处理
                        if (mWaitingTrtcConnectParams != null) {
                            // The queued request stays, so onExitRoom, still in WAITING, replays
                            // it as a fresh join; no error reaches the callback on this path.
                            VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "after join or switch room failed, find another join room request, quit now.")
                            mRtcCore?.exitRoom()
                        } else {
                            // Nothing queued: treated like a failed join, reported, then released
                            // by onExitRoom.
                            mCurrentState = STATE_DISCONNECTING
                            mCallback?.onConnectError(mRtcRoomId, mappingErrorCode, code)
                            VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "unknown state.")
                            mRtcCore?.exitRoom()
                        }
                    }
                }
            } finally {
                mLock.unlock()
            }
        }

        // Completion of switchRoom, handled the same way as onEnterRoom: CONNECTING becomes
        // CONNECTED, and WAITING acts on the queued request.
        override fun onSwitchRoom(core: TRTCCloud, networkDelay: Long) {
            mLock.lock()
            try {
                if (mRtcCore == core) {
                    VoiceChatRoomLogModule.getInstance()?.logSwitchRtcRoomResult(mRtcRoomId, isAnchor, networkDelay)
                    // 切换房间成功
                    if (mCurrentState == STATE_CONNECTING) {
                        mCurrentState = STATE_CONNECTED

                        mCallback?.onConnected(mRtcRoomId, networkDelay, RtcConsoleImpl(core, this))
                    } else if (mCurrentState == STATE_WAITING) {
                        val mWaitingTrtcConnectParams = mWaitingTrtcConnectParams
                        this@VoiceChatRoomRtcModule.mWaitingTrtcConnectParams = null
                        if (mWaitingTrtcConnectParams != null) {
                            // 看看角色是否一致
                            if (mWaitingTrtcConnectParams.isAnchor != isAnchor) {
                                this@VoiceChatRoomRtcModule.mWaitingTrtcConnectParams = mWaitingTrtcConnectParams
                                VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "after join or switch room succeed, find another join room request and character changed, quit now.")
                                mRtcCore?.exitRoom()
                            } else {
                                innerSwitchRoom(mWaitingTrtcConnectParams.preRtcRoomId, mWaitingTrtcConnectParams.rtcRoomId)
                            }
                        } else {
                            innerRelease()
                        }
                    }
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onSwitchRoomFailed(core: TRTCCloud, code: Long, errMsg: String?) {
            mLock.lock()
            try {
                if (mRtcCore == core) {
                    // A separate copy of the table in onEnterRoomFailed; keeping them equal keeps
                    // join and switch failures reported alike. Unlike that handler, no join result
                    // is logged.
                    val mappingErrorCode = when (code) {
                        -3319L -> 2
                        -3318L -> 1
                        -3317L, -3316L -> 0
                        -3320L, -100018L -> 0
                        -3301L -> 5
                        -3308L -> 3
                        -100013L -> 4
                        -100006L -> 5
                        else -> 5
                    }
                    if (mCurrentState == STATE_CONNECTING) {
                        mCurrentState = STATE_DISCONNECTING
                        mCallback?.onConnectError(mRtcRoomId, mappingErrorCode, code)
                        VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "join room failed.")
                        mRtcCore?.exitRoom()
                    } else if (mCurrentState == STATE_WAITING) {
                        // 有等待中的请求则先退房，退房后再处理；否则按失败处理
                        if (mWaitingTrtcConnectParams != null) {
                            VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "after join or switch room failed, find another join room request, quit now.")
                            mRtcCore?.exitRoom()
                        } else {
                            mCurrentState = STATE_DISCONNECTING
                            mCallback?.onConnectError(mRtcRoomId, mappingErrorCode, code)
                            VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoom(mRtcRoomId, "unknown state.")
                            mRtcCore?.exitRoom()
                        }
                    }
                }
            } finally {
                mLock.unlock()
            }
        }

        // Completion of each exitRoom. DISCONNECTING releases. WAITING with a queued request
        // resets to NONE and calls connect under the held lock, which is allowed because mLock is
        // reentrant; connect then re-enters through the fresh-join branch and sets the queued
        // callback. If that connect returns false, the state stays NONE. Exits reported in other
        // states are only logged.
        override fun onExitRoom(core: TRTCCloud, reason: Int) {
            mLock.lock()
            try {
                if (mRtcCore == core) {
                    VoiceChatRoomLogModule.getInstance()?.logRtcQuitRoomResult(mRtcRoomId, reason)
                    if (mCurrentState == STATE_DISCONNECTING) {
                        innerRelease()
                    } else if (mCurrentState == STATE_WAITING) {
                        val mWaitingTrtcConnectParams = mWaitingTrtcConnectParams
                        this@VoiceChatRoomRtcModule.mWaitingTrtcConnectParams = null
                        if (mWaitingTrtcConnectParams != null) {
                            // 重试
                            mCurrentState = STATE_NONE
                            connect(mWaitingTrtcConnectParams.rtcRoomId, mWaitingTrtcConnectParams.isAnchor, mWaitingTrtcConnectParams.callback)
                        } else {
                            innerRelease()
                        }
                    }
                }
            } finally {
                mLock.unlock()
            }
        }

        // Log only; neither this handler nor onMicDidReady changes any state.
        override fun onSendFirstLocalAudioFrame(core: TRTCCloud) {
            if (mRtcCore == core) {
                VoiceChatRoomLogModule.getInstance()?.logRtcMicDidReady()
            }
        }

        override fun onMicDidReady(core: TRTCCloud) {
            if (mRtcCore == core) {
                VoiceChatRoomLogModule.getInstance()?.logRtcSendFirstAudioFrame(mRtcRoomId)
            }
        }

        override fun onConnectionLost(core: TRTCCloud) {
            mLock.lock()
            try {
                // Connection loss, reconnect attempts and recovery are forwarded only in CONNECTED
                // or CONNECTING, so events during an exit or while WAITING are only ignored.
                if (mRtcCore == core && (mCurrentState == STATE_CONNECTED || mCurrentState == STATE_CONNECTING)) {
                    VoiceChatRoomLogModule.getInstance()?.logRtcConnectStateChanged("disconnected", mCurrentQuality)
                    VoiceChatRoomLogModule.getInstance()?.logStreamDisconnected()
                    mCallback?.onConnectionLost()
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onTryToReconnect(core: TRTCCloud) {
            mLock.lock()
            try {
                if (mRtcCore == core && (mCurrentState == STATE_CONNECTED || mCurrentState == STATE_CONNECTING)) {
                    VoiceChatRoomLogModule.getInstance()?.logRtcConnectStateChanged("reconnecting", mCurrentQuality)
                    VoiceChatRoomLogModule.getInstance()?.logStreamReconnecting()
                    mCallback?.onConnectionIntercepted()
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onConnectionRecovery(core: TRTCCloud) {
            mLock.lock()
            try {
                if (mRtcCore == core && (mCurrentState == STATE_CONNECTED || mCurrentState == STATE_CONNECTING)) {
                    VoiceChatRoomLogModule.getInstance()?.logRtcConnectStateChanged("reconnected", mCurrentQuality)
                    VoiceChatRoomLogModule.getInstance()?.logStreamReconnected()
                    mCallback?.onConnectionRecovered()
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onRemoteUserEnterRoom(core: TRTCCloud, userId: String?) {
            // Null ids are dropped before locking. Only CONNECTED records users, so users who
            // entered during CONNECTING are missing from mAnchors.
            if (userId == null) {
                return
            }
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    mAnchors?.add(userId)
                    mCallback?.onOtherUserConnected(mRtcRoomId, userId)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onRemoteUserLeaveRoom(core: TRTCCloud, userId: String?, reason: Int) {
            if (userId == null) {
                return
            }
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    // Removes one matching entry, if any, and tells the callback with the SDK
                    // reason.
                    mAnchors?.remove(userId)
                    mCallback?.onOtherUserDisconnected(mRtcRoomId, userId, reason)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onRemoteUserAudioAvailable(core: TRTCCloud, userId: String?, available: Boolean) {
            if (userId == null) {
                return
            }
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    mCallback?.onRemoteUserAudioAvailable(mRtcRoomId, userId, available)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onRecvCustomCmdMsg(core: TRTCCloud, cmdID: Int, seq: Int, data: ByteArray?) {
            // Null payloads are dropped, and messages are forwarded only while CONNECTED.
            if (data == null) {
                return
            }
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    mCallback?.onCmdMsg(cmdID, seq, data)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onMissCustomCmdMsg(core: TRTCCloud, userId: String?, cmdID: Int, errCode: Int, missed: Int) {
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    // Missed commands are logged only; the callback is not told.
                    VoiceChatRoomLogModule.getInstance()?.logRtcMissCustomCmd(cmdID, errCode, missed)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onCapturedRawAudioFrame(core: TRTCCloud?, timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray) {
            // Raw captured frames reach the callback only while CONNECTED.
            if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                mCallback?.onCapturedRawAudioFrame(timestamp, sampleRate, channel, data)
            }
        }

        override fun onLocalProcessedAudioFrame(core: TRTCCloud?, timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray): ByteArray? {
            // Returns the callback's processed frame, or null when not connected or no callback is
            // set.
            if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                return mCallback?.onLocalProcessedAudioFrame(timestamp, sampleRate, channel, data)
            }
            return null
        }

        override fun onSpeakerStatusChanged(core: TRTCCloud, enabled: Boolean) {
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    mCallback?.onSpeakerStatusChanged(enabled)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onBlacklistStatusChanged(core: TRTCCloud, userId: Int, inBlacklist: Boolean) {
            mLock.lock()
            try {
                if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                    VoiceChatRoomLogModule.getInstance()?.logRtcMuteOther(userId, inBlacklist, mCurrentQuality)
                    mCallback?.onUserBlacklistStatusChanged(userId, inBlacklist)
                }
            } finally {
                mLock.unlock()
            }
        }

        override fun onUserSpeakingStatusChanged(core: TRTCCloud, userId: String?, vad: Int, volume: Int, totalVolume: Int) {
            // Ids that don't parse as Int are dropped. Speaking is vad 1 or volume at least 20,
            // real speaking is volume alone; e.g. vad 1 with volume 5 gives true and false.
            val userIdInt = userId?.toIntOrNull() ?: return
            if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                val callback = mCallback
                if (callback != null) {
                    callback.onUserSpeakingStatusChanged(userIdInt, vad == 1 || volume >= 20)
                    callback.onUserRealSpeakingStatusChanged(userIdInt, volume >= 20)
                }
            }
        }

        override fun onLocalNetworkQuality(core: TRTCCloud, userId: String?, quality: Int) {
            if (mRtcCore == core) {
                // Stored in any state, so logs after a drop still carry the last quality.
                mCurrentQuality = quality
            }
        }

        override fun onRemoteUserAudioFrame(core: TRTCCloud?, index: Int, isAnswer: Boolean, isPlaying: Boolean) {
            // Forwarded only while CONNECTED; the three values pass through unchanged.
            if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                mCallback?.onStreamGuessPlayerNotify(index, isAnswer, isPlaying)
            }
        }

        override fun shouldIgnoreChannel(core: TRTCCloud?, channel: Int, userId: Int) {
            // Forwarded only while CONNECTED, with the channel and numeric user id as given.
            if (mCurrentState == STATE_CONNECTED && mRtcCore == core) {
                mCallback?.shouldIgnoreChannel(channel, userId)
            }
        }
    }
}
