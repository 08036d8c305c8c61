package com.pelnoren.chunk.controller.activity.room.manage

import android.os.Bundle

import com.tencent.trtc.TRTCCloud

/**
 * Room events from the SDK, with the originating cloud added as the first argument; that argument
 * is nullable because listeners hold the cloud weakly.
 */
interface TrtcCallback {
    /**
     * 发生错误回调
     * @param errCode
     * @param errMsg
     * @param extraInfo
     */
    fun onError(core: TRTCCloud?, errCode : Int, errMsg: String?, extraInfo: Bundle?)


    /**
     * 发生警告回调。
     * @param warningCode SDK 运行中遇到的问题的警告码，详情请参见 TXLiteAVCode.java 文件中的错误码定义。
     * @param warningMsg 告描述信息，便于您了解 SDK 遇到的问题。
     * @param extraInfo 扩展信息字段，个别警告码可能会带额外的信息帮助定位问题。
     */
    fun onWarning(core: TRTCCloud?, warningCode: Int, warningMsg: String?, extraInfo: Bundle?)

    fun onRemoteUserEnterRoom(core: TRTCCloud?, userId: String?)

    fun onRemoteUserLeaveRoom(core: TRTCCloud?, userId: String?, reason: Int)

    /**
     * 音频可用性回调
     * @param userId
     * @param available available 表示音频可用状态，true 代表可用。
     *
     * SDK 会在 Room 中有成员上/下麦时收到此回调，如果 available 为 true 的时候拉取该成员的音频，会拉取到该成员的音频。
     */
    fun onRemoteUserAudioAvailable(core: TRTCCloud?, userId: String?, available: Boolean)

    /**
     * 进入房间回调
     * @param networkDelay
     */
    fun onEnterRoom(core: TRTCCloud?, networkDelay : Long)

    /**
     * code is the negative enter-room result; results of zero or more go to onEnterRoom instead.
     */
    fun onEnterRoomFailed(core: TRTCCloud?, code: Long)

    /**
     * 退出房间回调
     * @param reason
     */
    fun onExitRoom(core: TRTCCloud?, reason : Int)

    /**
     * 网络断开连接
     */
    fun onConnectionLost(core: TRTCCloud?)

    /**
     * 尝试重连
     */
    fun onTryToReconnect(core: TRTCCloud?)

    /**
     * 网络重新连接回调
     */
    fun onConnectionRecovery(core: TRTCCloud?)

    fun onRecvCustomCmdMsg(core: TRTCCloud?, cmdID: Int, seq: Int, data: ByteArray?)

    /**
     * data is never empty here; frames without extra data are not delivered.
     */
    fun onRemoteUserAudioFrame(core: TRTCCloud?, userId: String?, data: ByteArray)

    /**
     * The returned bytes become the extra data of the locally processed frame; null leaves none.
     */
    fun onLocalProcessedAudioFrame(core: TRTCCloud?): ByteArray?
}
