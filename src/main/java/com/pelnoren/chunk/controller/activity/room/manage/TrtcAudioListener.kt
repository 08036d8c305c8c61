/*
 * Bridges TRTC audio-frame callbacks to a TrtcCallback so app data can ride on audio frames. Bytes
 * supplied by the callback are attached to each locally processed frame. Non-empty bytes found on
 * remote frames are passed back to the callback with the sender's id. The callback and the
 * TRTCCloud are held only weakly, so forwarding stops once the callback is collected, and the
 * cloud argument becomes null once the cloud is collected.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.lang.ref.WeakReference

class TrtcAudioListener(trtcCloud: TRTCCloud, trtcCallback: TrtcCallback) : TRTCCloudListener.TRTCAudioFrameListener {

    private val trtcCallbackReference = WeakReference(trtcCallback)
    private val trtcCloudReference = WeakReference(trtcCloud)

    override fun onCapturedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {

    }

    override fun onLocalProcessedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
        audioFrame?:return

        val trtcCallback = trtcCallbackReference.get() ?: return
        // A null return from the callback leaves extraData null for this frame.
        audioFrame.extraData = trtcCallback.onLocalProcessedAudioFrame(trtcCloudReference.get())
    }

    override fun onRemoteUserAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?, userId: String?) {
        audioFrame?:return
        audioFrame.extraData?.takeIf { it.isNotEmpty() }?.let {
            trtcCallbackReference.get()?.onRemoteUserAudioFrame(trtcCloudReference.get(), userId, it)
        }
    }

    override fun onMixedAllAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
    }

    override fun onVoiceEarMonitorAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {

    }

    override fun onMixedPlayAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
    }
}
