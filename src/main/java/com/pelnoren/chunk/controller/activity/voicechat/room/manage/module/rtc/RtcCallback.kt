package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

/**
 * Room-level RTC events handed up from the RTC module. Room and user ids are Strings in the
 * connection callbacks but Ints in the audio, speaking and blacklist callbacks.
 */
interface RtcCallback {
    /**
     * RTC连接成功后的回调
     * @param rtcRoomId 当前加入的房间ID
     */
    fun onConnected(rtcRoomId: String?, costTime: Long,
        rtcConsole: RtcConsole?)

    /**
     * RTC连接断开回调
     * @param rtcRoomId 当前断开的房间ID
     */
    fun onDisconnected(rtcRoomId: String?)

    /**
     * RTC连接中断
     */
    fun onConnectionLost()

    /**
     * RTC连接恢复
     */
    fun onConnectionRecovered()


    /**
     * RTC连接失败
     * @param rtcRoomId 当前连接的房间ID
     */
    fun onConnectError(rtcRoomId: String?, @RtcConnectErrno errno: Int, rtcModuleErrno: Long)


    /**
     * RTC连接被迫中断
     */
    fun onConnectionIntercepted()

    /**
     * RTC其他错误回调
     * @param rtcErrNo 错误号
     * @param errMsg 错误信息
     */
    fun onOtherError(rtcErrNo: Int, errMsg: String?)


    /**
     * 用户上麦
     * @param rtcRoomId 当前说话的房间ID
     */
    fun onOtherUserConnected(rtcRoomId: String?, userId: String)

    /**
     * 用户下麦
     * @param rtcRoomId 当前说话的房间ID
     * @param userId 离开房间的用户号
     */
    fun onOtherUserDisconnected(rtcRoomId: String?, userId: String, reason: Int)

    /**
     * 本地采集的原始音频数据
     */
    fun onCapturedRawAudioFrame(timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray)

    /**
     * 本地处理过后的音频数据
     * */
    fun onLocalProcessedAudioFrame(timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray): ByteArray?

    /**
     * 提供用户对应的通道
     * @param userId 用户号
     */
    fun provideChannelForUser(userId: Int): Int

    /**
     * 判断RTC音频帧是否忽略
     * @param channel 当前通道
     * @param userId 数据发出用户
     */
    fun shouldIgnoreChannel(channel: Int, userId: Int)

    /**
     * 用户说话状态改变
     * @param userId 说话userId
     */
    fun onUserSpeakingStatusChanged(userId: Int, hasAudio: Boolean)

    /**
     * 用户真在说话状态改变
     * @param userId 说话userId
     * @param hasAudio true=检测到有说话
     */
    fun onUserRealSpeakingStatusChanged(userId:Int,hasAudio:Boolean)

    /**
     * 扬声器状态改变
     * @param enabled true=扬声器已打开，false=扬声器已关闭
     */
    fun onSpeakerStatusChanged(enabled:Boolean)


    /**
     * 释放回调
     */
    fun onReleased()


    /**
     * MV同步消息
     */
    fun onStreamGuessPlayerNotify(index: Int, isAnswer:Boolean, isPlaying:Boolean)

    /**
     * Reports a user being added to or removed from the local audio blacklist. isAdded is true for
     * added and false for removed.
     */
    fun onUserBlacklistStatusChanged(userId: Int, isAdded: Boolean)

    /**
     * 定义的其他命令监听回调
     * @param cmdId 命令号
     */
    fun onCmdMsg(cmdId:Int,seq: Int,data: ByteArray)

    /**
     * Reports whether a remote user's audio can currently be received. The event is tagged with
     * the room it belongs to.
     */
    fun onRemoteUserAudioAvailable(rtcRoomId: String?, userId: String, available: Boolean)
}
