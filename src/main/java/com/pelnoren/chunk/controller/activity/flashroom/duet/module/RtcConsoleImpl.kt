/*
 * Drives a TRTCCloud instance for local capture, playout volume, per-user muting and ear
 * monitoring, holding both the cloud and a TrtcCallback only weakly. Every method first reads the
 * cloud reference and does nothing once it is cleared. Speaker and blacklist changes then report
 * to the callback, if it still exists, passing the same cloud.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc.RtcConsole
import com.tencent.trtc.TRTCCloud
import java.lang.ref.WeakReference

class RtcConsoleImpl(trtcCloud: TRTCCloud?, trtcCallback: TrtcCallback?) : RtcConsole {
	private val trtcCloudReference = WeakReference(trtcCloud)
	private val trtcCallbackReference = WeakReference(trtcCallback)

	override fun initLocalAudio() {
		trtcCloudReference.get()?.run {
			startLocalAudio(3)
		}
	}

	override fun releaseLocalAudio() {
		trtcCloudReference.get()?.run {
			stopLocalAudio()
		}
	}

	override fun reduceLocalAudioVolume(reduce: Boolean) {
		trtcCloudReference.get()?.run {
			setAudioCaptureVolume(if (reduce) 70 else 100)
		}
	}

	/**
	 * The speaker is switched only through playout volume, 100 here and 0 in closeSpeaker.
	 */
	override fun openSpeaker() {
		trtcCloudReference.get()?.run cloud@{
			setAudioPlayoutVolume(100)
			trtcCallbackReference.get()?.run {
				onSpeakerStatusChanged(this@cloud, true)
			}
		}
	}

	override fun closeSpeaker() {
		trtcCloudReference.get()?.run cloud@{
			setAudioPlayoutVolume(0)
			trtcCallbackReference.get()?.run {
				onSpeakerStatusChanged(this@cloud, false)
			}
		}
	}

	/**
	 * Integer user ids are turned into strings for TRTC, so 42 mutes the remote user "42".
	 */
	override fun addAudioBlacklist(userId: Int) {
		trtcCloudReference.get()?.run cloud@{
			muteRemoteAudio(userId.toString(), true)
			trtcCallbackReference.get()?.run {
				onBlacklistStatusChanged(this@cloud, userId, true)
			}
		}
	}

	override fun removeAudioBlacklist(userId: Int) {
		trtcCloudReference.get()?.run cloud@{
			muteRemoteAudio(userId.toString(), false)
			trtcCallbackReference.get()?.run {
				onBlacklistStatusChanged(this@cloud, userId, false)
			}
		}
	}

	/**
	 * Mutes the same way as addAudioBlacklist but sends no onBlacklistStatusChanged to the
	 * callback.
	 */
	override fun syncAddAudioBlacklist(userId: Int) {
		trtcCloudReference.get()?.run {
			muteRemoteAudio(userId.toString(), true)
		}
	}

	override fun openLoopback() {
		trtcCloudReference.get()?.run {
			audioEffectManager?.enableVoiceEarMonitor(true)
		}
	}

	override fun closeLoopback() {
		trtcCloudReference.get()?.run {
			audioEffectManager?.enableVoiceEarMonitor(false)
		}
	}

	override fun setLoopbackVolume(volume: Int) {
		trtcCloudReference.get()?.run {
			audioEffectManager?.setVoiceEarMonitorVolume(volume)
		}
	}

	override fun setRemoteAudioVolume(userId: Int, volume: Int) {
		trtcCloudReference.get()?.run {
			setRemoteAudioVolume(userId.toString(), volume)
		}
	}

	/**
	 * Applies to every remote user at once through muteAllRemoteAudio, unlike the per-user
	 * blacklist.
	 */
	override fun muteRemoteAudio(mute: Boolean) {
		trtcCloudReference.get()?.run {
			muteAllRemoteAudio(mute)
		}
	}
}
