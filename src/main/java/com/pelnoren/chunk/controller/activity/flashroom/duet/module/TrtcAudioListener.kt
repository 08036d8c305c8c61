/*
 * Relays TRTC audio frames to a weakly held TrtcCallback, passing the weakly held cloud, which may
 * be null by then. Frames are forwarded on whatever thread TRTC calls this listener on, since
 * unlike TrtcListener there is no looper hop.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.lang.ref.WeakReference

class TrtcAudioListener(
		trtcCloud: TRTCCloud,
		trtcCallback: TrtcCallback
) : TRTCCloudListener.TRTCAudioFrameListener {

	private val trtcCallbackReference = WeakReference(trtcCallback)
	private val trtcCloudReference = WeakReference(trtcCloud)

	override fun onCapturedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
		audioFrame?.run {
			trtcCallbackReference.get()?.onCapturedRawAudioFrame(trtcCloudReference.get(), timestamp, sampleRate, channel, data)
		}
	}

	/**
	 * The callback's return value replaces the frame's extraData, and a null return or a cleared
	 * callback sets it to null.
	 */
	override fun onLocalProcessedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
		audioFrame?.run {
			extraData = trtcCallbackReference.get()?.onLocalProcessedAudioFrame(trtcCloudReference.get(), timestamp, sampleRate, channel, data)
		}
	}

	/**
	 * Only non-empty extraData reaches the callback, and userId is not passed on.
	 */
	override fun onRemoteUserAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?, userId: String?) {
		audioFrame?.run {
			extraData?.run {
				if (isNotEmpty()) {
					trtcCallbackReference.get()?.onRemoteUserAudioFrame(trtcCloudReference.get(), this)
				}
			}
		}
	}

	override fun onMixedAllAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {}

	override fun onMixedPlayAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {}

	override fun onVoiceEarMonitorAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {}
}
