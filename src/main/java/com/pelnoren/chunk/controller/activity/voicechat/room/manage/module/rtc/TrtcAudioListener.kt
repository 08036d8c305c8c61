/*
 * Bridges TRTC's audio frame listener to TrtcCallback, passing along the weakly held cloud, which
 * may already be null. Captured frames are forwarded as raw data. For locally processed frames,
 * the callback's return value becomes the frame's extraData. On remote frames, extraData is
 * decoded with TrtcExtraData and dispatched by message type. Nothing is delivered once the
 * callback has been collected.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import com.pelnoren.audioengine.model.ChatRoomMsg
import com.pelnoren.audioengine.model.GSPlayerMsg
import com.pelnoren.audioengine.utils.TrtcExtraData
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import java.lang.ref.WeakReference

class TrtcAudioListener(
    trtcCloud: TRTCCloud,
    trtcCallback: TrtcCallback
): TRTCCloudListener.TRTCAudioFrameListener{

    private val trtcCallbackReference:WeakReference<TrtcCallback> = WeakReference(trtcCallback)
    private val trtcCloudReference:WeakReference<TRTCCloud> = WeakReference(trtcCloud)

    override fun onCapturedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
        audioFrame?.apply {
            trtcCallbackReference.get()?.onCapturedRawAudioFrame(trtcCloudReference.get(),timestamp,sampleRate,channel,data)
        }
    }

    /**
     * Whatever the callback returns overwrites extraData on this frame, and that includes null
     * when the callback is gone.
     */
    override fun onLocalProcessedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
        audioFrame?.apply {
            extraData = trtcCallbackReference.get()?.onLocalProcessedAudioFrame(
                trtcCloudReference.get(),timestamp,sampleRate,channel,data)
        }
    }

    override fun onRemoteUserAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?, userId: String?) {
        audioFrame?:return
        audioFrame.extraData?:return
        // Frames without extraData, or whose data does not decode, return early. A GSPlayerMsg
        // goes to onRemoteUserAudioFrame, a ChatRoomMsg goes to shouldIgnoreChannel, and any other
        // decoded type is dropped.
        val data = TrtcExtraData.msgFromData(audioFrame.extraData) ?: return
        when (data) {
            is GSPlayerMsg -> {
                trtcCallbackReference.get()?.onRemoteUserAudioFrame(trtcCloudReference.get(), data.index, data.isAnswer, data.isPlaying)
            }
            is ChatRoomMsg -> {
                trtcCallbackReference.get()?.shouldIgnoreChannel(trtcCloudReference.get(),data.channel, data.userId)

            }
            else -> {

            }
        }
    }

    override fun onMixedAllAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {

    }

    override fun onVoiceEarMonitorAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
        
    }

    override fun onMixedPlayAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {

    }
}
