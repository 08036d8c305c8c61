/*
 * Gives empty defaults for every RtcCallback method, so a listener can extend this class and
 * override only the events it handles. Every default does nothing, and the one method with a
 * return value returns null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcConsole

abstract class RtcCallbackAdapter : RtcCallback {

    /**
     * The console handed to onConnected is discarded here, so a subclass that needs it must
     * override this method.
     */
    override fun onConnected(rtcRoomId: String?, costTime: Long, console: RtcConsole) {

    }

    override fun onDisconnected(rtcRoomId: String?) {

    }

    override fun onReleased() {

    }

    override fun onUserSpeakingStatusChanged(userId: Int, hasAudio: Boolean) {

    }

    override fun onUserRealSpeakingStatusChanged(userId: Int, hasAudio: Boolean) {

    }

    override fun onSpeakerStatusChanged(enabled: Boolean) {

    }

    override fun onUserBlacklistStatusChanged(userId: Int, isAdded: Boolean) {

    }

    override fun onOtherUserConnected(rtcRoomId: String?, userId: String) {

    }

    override fun onOtherUserDisconnected(rtcRoomId: String?, userId: String, reason: Int) {

    }

    override fun onCmdMsg(cmdId: Int, seq: Int, data: ByteArray) {
    }

    override fun onRemoteUserAudioFrame(extraData: ByteArray) {

    }

    override fun onRemoteUserAudioAvailable(rtcRoomId: String?, userId: String, available: Boolean) {

    }

    override fun onCapturedRawAudioFrame(
        timestamp: Long,
        sampleRate: Int,
        channel: Int,
        data: ByteArray?
    ) {

    }

    override fun onLocalProcessedAudioFrame(
        timestamp: Long,
        sampleRate: Int,
        channel: Int,
        data: ByteArray?
    ): ByteArray? {
        // Null is the default answer for every processed local frame, so a subclass that wants to
        // pass frame data back has to override this method.
        return null
    }

    override fun onConnectionLost(rtcRoomId: String?) {

    }

    override fun onConnectionRecovered(rtcRoomId: String?) {

    }

    override fun onConnectError(
        rtcRoomId: String?,
        errno: Int,
        rtcModuleErrno: Long
    ) {

    }

    override fun onConnectionIntercepted(rtcRoomId: String?) {

    }

}
