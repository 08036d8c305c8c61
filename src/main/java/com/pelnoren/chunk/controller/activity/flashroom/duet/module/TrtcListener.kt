/*
 * Receives TRTC room, network, user and command events and turns each into a message code plus
 * arguments, sent through a MessageSender. The sender's handler, TrtcListenerCallbackHandler, is
 * built on the given looper or the main looper. Events with several arguments are packed into
 * arrays from an ObjectArrayRecycleMapPool that the handler also receives, so slot order here is
 * the contract between sender and handler. Single-argument events pass the value itself, and
 * events without arguments send only the code.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import android.os.Bundle
import android.os.Looper
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics

internal class TrtcListener(trtcCloud: TRTCCloud, trtcCallback: TrtcCallback, looper: Looper?) : TRTCCloudListener() {

	private val mMessageSender: MessageSender
	private val mParamsPool: ObjectArrayRecycleMapPool

	init {
		mParamsPool = ObjectArrayRecycleMapPool()
		mMessageSender = MessageSender()
		// A null looper falls back to the main looper, so the handler then runs on the main
		// thread.
		mMessageSender.initial(
				TrtcListenerCallbackHandler(
						looper
								?: Looper.getMainLooper(),
						trtcCloud,
						trtcCallback,
						mParamsPool
				)
		)
	}


	override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_ERROR,
				mParamsPool.provide(3).let {
					it[0] = errCode
					it[1] = errMsg
					it[2] = extraInfo
					it
				}
		)
	}

	override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_WARNING,
				mParamsPool.provide(3).let {
					it[0] = warningCode
					it[1] = warningMsg
					it[2] = extraInfo
					it
				}
		)
	}

	override fun onMicDidReady() {
		mMessageSender.s(TrtcListenerCallbackHandler.MSG_MIC_DID_READY)
	}

	override fun onSendFirstLocalAudioFrame() {
		mMessageSender.s(TrtcListenerCallbackHandler.MSG_SEND_FIRST_LOCAL_AUDIO_FRAME)
	}

	override fun onStatistics(statistics: TRTCStatistics?) {
	}

	/**
	 * The result is forwarded unchanged. In TRTC a positive value is the entry time in
	 * milliseconds and a negative one an error code, so this one message carries both outcomes.
	 */
	override fun onEnterRoom(result: Long) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_ENTER_ROOM,
				result
		)
	}

	/**
	 * Both errCode and errMsg are sent, so success and failure of a switch share MSG_SWITCH_ROOM.
	 */
	override fun onSwitchRoom(errCode: Int, errMsg: String?) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_SWITCH_ROOM,
				mParamsPool.provide(2).let {
					it[0] = errCode
					it[1] = errMsg
					it
				}
		)
	}

	/**
	 * The reason is sent alone as the message object, with no pooled array.
	 */
	override fun onExitRoom(reason: Int) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_EXIT_ROOM,
				reason
		)
	}

	override fun onConnectionLost() {
		mMessageSender.s(TrtcListenerCallbackHandler.MSG_CONNECTION_LOST)
	}

	override fun onTryToReconnect() {
		mMessageSender.s(TrtcListenerCallbackHandler.MSG_TRY_TO_RECONNECTION)
	}

	override fun onConnectionRecovery() {
		mMessageSender.s(TrtcListenerCallbackHandler.MSG_RECONNECTION_RECOVERY)
	}

	/**
	 * Only the local quality object is sent, and the remote users' list is dropped.
	 */
	override fun onNetworkQuality(quality: TRTCCloudDef.TRTCQuality?, array: ArrayList<TRTCCloudDef.TRTCQuality>?) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_NETWORK_QUALITY,
				quality
		)
	}

	override fun onUserVoiceVolume(array: java.util.ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_USER_VOICE_VOLUME,
				mParamsPool.provide(2).let {
					it[0] = array
					it[1] = totalVolume
					it
				}
		)
	}

	/**
	 * The four slots keep userId, cmdId, errCode and missed in the order of
	 * TrtcCallback.onMissCustomCmdMsg.
	 */
	override fun onMissCustomCmdMsg(userId: String?, cmdId: Int, errCode: Int, missed: Int) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_MISS_CUSTOM_CMD_MSG,
				mParamsPool.provide(4).let {
					it[0] = userId
					it[1] = cmdId
					it[2] = errCode
					it[3] = missed
					it
				}
		)
	}

	/**
	 * userId goes in slot 0 although TrtcCallback.onRecvCustomCmdMsg takes no user id, and slots 1
	 * to 3 hold cmdId, seq and message.
	 */
	override fun onRecvCustomCmdMsg(userId: String?, cmdId: Int, seq: Int, message: ByteArray?) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_RECV_CUSTOM_CMD_MSG,
				mParamsPool.provide(4).let {
					it[0] = userId
					it[1] = cmdId
					it[2] = seq
					it[3] = message
					it
				}
		)
	}

	override fun onRemoteUserEnterRoom(userId: String?) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_REMOTE_USER_ENTER_ROOM,
				userId
		)
	}

	override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_REMOTE_USER_LEAVE_ROOM,
				mParamsPool.provide(2).let {
					it[0] = userId
					it[1] = reason
					it
				}
		)
	}

	override fun onUserAudioAvailable(userId: String?, available: Boolean) {
		mMessageSender.s(
				TrtcListenerCallbackHandler.MSG_USER_AUDIO_AVAILABLE,
				mParamsPool.provide(2).let {
					it[0] = userId
					it[1] = available
					it
				}
		)
	}

}
