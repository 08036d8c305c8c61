/*
 * Lists the events an RTC connection reports for the duet room: the connection lifecycle
 * (connected, lost, recovered, error, intercepted, disconnected, released), speaking and blacklist
 * changes, other users joining or leaving, command messages, and audio frames. Implementers must
 * provide every method, or extend RtcCallbackAdapter and override only the ones they need.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcConsole

interface RtcCallback {

    fun onConnected(rtcRoomId: String?, costTime: Long, console: RtcConsole)

    fun onDisconnected(rtcRoomId: String?)

    fun onReleased()

    fun onUserSpeakingStatusChanged(userId: Int, hasAudio: Boolean)

    fun onUserRealSpeakingStatusChanged(userId: Int, hasAudio: Boolean)

    fun onSpeakerStatusChanged(enabled: Boolean)

    fun onUserBlacklistStatusChanged(userId: Int, isAdded: Boolean)

    fun onOtherUserConnected(rtcRoomId: String?, userId: String)

    fun onOtherUserDisconnected(rtcRoomId: String?, userId: String, reason: Int)

    fun onCmdMsg(cmdId: Int, seq: Int, data: ByteArray)

    fun onRemoteUserAudioFrame(extraData: ByteArray)

    fun onRemoteUserAudioAvailable(rtcRoomId: String?, userId: String, available: Boolean)

    fun onCapturedRawAudioFrame(
        timestamp: Long,
        sampleRate: Int,
        channel: Int,
        data: ByteArray?
    )

    /**
     * Unlike the other callbacks, this one returns a byte array, which gives implementers a way to
     * hand back frame data. The adapter's default returns null.
     */
    fun onLocalProcessedAudioFrame(
        timestamp: Long,
        sampleRate: Int,
        channel: Int,
        data: ByteArray?
    ): ByteArray?

    fun onConnectionLost(rtcRoomId: String?)

    fun onConnectionRecovered(rtcRoomId: String?)

    fun onConnectError(
        rtcRoomId: String?,
        @RtcConnectErrno errno: Int,
        rtcModuleErrno: Long
    )

    fun onConnectionIntercepted(rtcRoomId: String?)

}
