/*
 * Receives events from the RTC connection: connection lifecycle, command messages, errors and
 * other users joining, leaving or changing audio availability. It also exchanges audio frames,
 * with the implementer supplying local frames and receiving remote ones.
 */
package com.pelnoren.chunk.controller.activity.room.manage

interface RtcCallback {

    fun onConnected(costTime: Long)

    fun onConnectionIntercepted()

    fun onConnectionLost()

    fun onConnectionRecovered()

    fun onCmdMsg(cmdId: Int, seq: Int, data: ByteArray)

    fun onConnectError(@RtcConnectErrno errno: Int, rtcModuleErrno: Long)

    fun onOtherUserConnected(rtcRoomId: String?, userId: String?)

    fun onDisconnected()

    fun onOtherUserDisconnected(rtcRoomId: String?, userId: String?, reason: Int)

    fun onProvideLocalAudioFrame(): ByteArray?

    fun onRemoteUserAudioAvailable(rtcRoomId: String?, userId: String?, available: Boolean)

    fun onReceivedRemoteUserAudioFrame(data: ByteArray)

    fun onOtherError(rtcModuleErrno: Int, rtcModuleErrMsg: String?)

}
