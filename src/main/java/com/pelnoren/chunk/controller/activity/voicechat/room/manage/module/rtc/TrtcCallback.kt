/*
 * Receives TRTC room, network and audio events, each with the TRTCCloud concerned as its first
 * argument. Among these files, RtcConsoleImpl reports speaker and blacklist changes through it,
 * and TrtcAudioListener forwards audio frames and decoded extra data through it. The audio-frame
 * methods take a nullable TRTCCloud because TrtcAudioListener passes a weakly held cloud that may
 * already be collected. The other methods declare a non-null cloud.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import android.os.Bundle

import com.tencent.trtc.TRTCCloud

/**
 * onLocalProcessedAudioFrame is the only method that returns a value, and TrtcAudioListener stores
 * its result as the processed frame's extraData. The extraData of remote frames is decoded into
 * GSPlayerMsg or ChatRoomMsg, then passed on to onRemoteUserAudioFrame or shouldIgnoreChannel.
 * User ids from room events arrive as nullable strings, while the blacklist and
 * shouldIgnoreChannel methods take Int ids.
 */
interface TrtcCallback {
    /**
     * 成功进入房间
     */
    fun onEnterRoom(trtcCloud: TRTCCloud, networkDelay: Long)

    /**
     * 失败进入房间
     */
    fun onEnterRoomFailed(trtcCloud: TRTCCloud, result: Long, errMsg: String?)


    /**
     * 服务器，网络错误
     */
    fun onError(trtcCloud: TRTCCloud, errCode: Int, errMsg: String?, extraInfo: Bundle?)

    /**
     * 服务器，网络警告
     */
    fun onWarning(
        core: TRTCCloud,
        warningCode: Int,
        warningMsg: String?,
        extraInfo: Bundle?
    )

    /**
     * 用户上麦
     */
    fun onRemoteUserEnterRoom(trtcCloud: TRTCCloud, userId: String?)

    /**
     * 用户下麦
     */
    fun onRemoteUserLeaveRoom(trtcCloud: TRTCCloud, userId: String?, reason: Int)

    /**
     * 退出房间
     */
    fun onExitRoom(trtcCloud: TRTCCloud, reason: Int)

    /**
     * 尝试重连
     */
    fun onTryToReconnect(trtcCloud: TRTCCloud)


    /**
     * 房间连接断开
     */
    fun onConnectionLost(trtcCloud: TRTCCloud)


    /**
     * 房间连接恢复
     */
    fun onConnectionRecovery(trtcCloud: TRTCCloud)



    /**
     * 已经成功切换房间
     */
    fun onSwitchRoom(trtcCloud: TRTCCloud, networkDelay: Long)

    /**
     * 接收到消息
     */
    fun onRecvCustomCmdMsg(
        trtcCloud: TRTCCloud,
        cmdID: Int,
        seq: Int,
        msg: ByteArray?
    )


    /**
     * 发送第一帧音频
     */
    fun onSendFirstLocalAudioFrame(trtcCloud: TRTCCloud)

    /**
     * 失败切换房间
     */
    fun onSwitchRoomFailed(trtcCloud: TRTCCloud, errCode: Long, errMsg: String?)

    /**
     * 用户流音量同步
     */
    fun onUserSpeakingStatusChanged(
        trtcCloud: TRTCCloud,
        userId: String?,
        vad: Int,
        volume: Int,
        totalRmsDb: Int
    )

    /**
     * 用户本地音频帧同步
     */
    fun onCapturedRawAudioFrame(
        trtcCloud: TRTCCloud?,
        timestamp: Long,
        sampleRate: Int,
        channel: Int,
        data: ByteArray
    )

    /**
     * 用户流音频忽略帧
     */
    fun shouldIgnoreChannel(
        trtcCloud: TRTCCloud?,
        channel: Int,
        userId: Int
    )

    /**
     * 用户本地音频处理后
     */
    fun onLocalProcessedAudioFrame(
        trtcCloud: TRTCCloud?,
        timestamp: Long,
        sampleRate: Int,
        channel: Int,
        data: ByteArray
    ): ByteArray?


    fun onBlacklistStatusChanged(trtcCloud: TRTCCloud,userId: Int, isInBlacklist:Boolean)

    /**
     * MV播放同步
     */
    fun onRemoteUserAudioFrame(
        trtcCloud: TRTCCloud?,
        index: Int,
        isAnswer: Boolean,
        isPlaying: Boolean
    )

    /**
     * 发现丢消息
     */
    fun onMissCustomCmdMsg(
        trtcCloud: TRTCCloud,
        userId: String?,
        cmdID: Int,
        errCode: Int,
        missed: Int
    )

    /**
     * 扬声器切换回调
     */
    fun onSpeakerStatusChanged(trtcCloud: TRTCCloud,enabled: Boolean)

    /**
     * 远端用户音频可用状态变更
     */
    fun onRemoteUserAudioAvailable(trtcCloud: TRTCCloud,userId: String?, enabled: Boolean)

    /**
     * 本地网络质量
     */
    fun onLocalNetworkQuality(trtcCloud: TRTCCloud,userId: String?, quality: Int)

    /**
     * 本地麦克风初始化成功
     */
    fun onMicDidReady(trtcCloud: TRTCCloud)

}
