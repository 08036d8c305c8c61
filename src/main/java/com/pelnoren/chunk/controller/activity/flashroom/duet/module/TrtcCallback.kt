/*
 * Declares the events the TRTC layer hands to app code, each with the TRTCCloud that raised it,
 * nullable because the senders hold it weakly. Implementations get the audio-frame events straight
 * from TrtcAudioListener, on TRTC's own thread. They get speaker and blacklist changes from
 * RtcConsoleImpl after it has applied them. TrtcListener passes its callback to
 * TrtcListenerCallbackHandler on a looper.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.os.Bundle
import com.tencent.trtc.TRTCCloud

interface TrtcCallback {

	fun onEnterRoom(core: TRTCCloud?, networkDelay: Long)

	fun onEnterRoomFailed(core: TRTCCloud?, code: Long, errMsg: String?)

	fun onSwitchRoom(core: TRTCCloud?, networkDelay: Long)

	fun onSwitchRoomFailed(core: TRTCCloud?, code: Long, errMsg: String?)

	fun onExitRoom(core: TRTCCloud?, reason: Int)

	fun onSpeakerStatusChanged(core: TRTCCloud?, enabled: Boolean)

	fun onBlacklistStatusChanged(core: TRTCCloud?, userId: Int, inBlacklist: Boolean)

	fun onLocalNetworkQuality(core: TRTCCloud?, userId: String?, quality: Int)

	fun onWarning(core: TRTCCloud?, warningCode: Int, warningMsg: String?, extraInfo: Bundle?)

	fun onError(core: TRTCCloud?, errCode: Int, errMsg: String?, extraInfo: Bundle?)

	fun onSendFirstLocalAudioFrame(core: TRTCCloud?)

	fun onMicDidReady(core: TRTCCloud?)

	fun onUserSpeakingStatusChanged(core: TRTCCloud?, userId: String?, vad: Int, volume: Int, totalVolume: Int)

	fun onCapturedRawAudioFrame(core: TRTCCloud?, timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray?)

	/**
	 * Whatever this returns is written into the local processed frame's extraData, so return null
	 * to attach nothing.
	 */
	fun onLocalProcessedAudioFrame(core: TRTCCloud?, timestamp: Long, sampleRate: Int, channel: Int, data: ByteArray?): ByteArray?

	fun onRemoteUserAudioFrame(core: TRTCCloud?, extraData: ByteArray)

	fun onRemoteUserAudioAvailable(core: TRTCCloud?, userId: String?, available: Boolean)

	fun onRemoteUserEnterRoom(core: TRTCCloud?, userId: String?)

	fun onRemoteUserLeaveRoom(core: TRTCCloud?, userId: String?, reason: Int)

	fun onConnectionLost(core: TRTCCloud?)

	fun onTryToReconnect(core: TRTCCloud?)

	fun onConnectionRecovery(core: TRTCCloud?)

	/**
	 * Carries no user id, although TrtcListener packs one with each received command.
	 */
	fun onRecvCustomCmdMsg(core: TRTCCloud?, cmdID: Int, seq: Int, data: ByteArray?)

	fun onMissCustomCmdMsg(core: TRTCCloud?, userId: String?, cmdID: Int, errCode: Int, missed: Int)
}
