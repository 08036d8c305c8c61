/*
 * Implements RtcConsole on a TRTCCloud instance, mapping each control onto one or two TRTC calls.
 * The cloud and the TrtcCallback are both held weakly. Every method does nothing once the cloud
 * has been collected, and the notification is skipped if only the callback is gone. Speaker and
 * blacklist changes are reported back through TrtcCallback with the cloud as first argument. Int
 * user ids are turned into strings because the TRTC calls used here take string user ids.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.rtc

import com.tencent.trtc.TRTCCloud

import java.lang.ref.WeakReference

class RtcConsoleImpl(
    trtcCloud: TRTCCloud,
    trtcCallback: TrtcCallback,
): RtcConsole {
    /**
     * With only weak references here, the cloud and callback must be strongly held elsewhere for
     * these controls to have any effect.
     */
    private val trtcCloudReference = WeakReference(trtcCloud)
    private val trtcCallbackReference = WeakReference(trtcCallback)

    override fun initLocalAudio() {
        // 3 = 音乐音质
        trtcCloudReference.get()?.startLocalAudio(3)
    }

    override fun releaseLocalAudio() {
        trtcCloudReference.get()?.stopLocalAudio()
    }

    override fun reduceLocalAudioVolume(reduce: Boolean) {
        trtcCloudReference.get()?.run {
            // The volume is absolute, not relative: true sets 70 and false restores 100, so
            // repeated calls with true stay at 70.
            val volume = if (reduce) 70 else 100
            setAudioCaptureVolume(volume)
        }
    }

    /**
     * Speaker state here means playout volume, 100 when open and 0 when closed, rather than
     * switching the audio route.
     */
    override fun openSpeaker() {
        trtcCloudReference.get()?.run {
            setAudioPlayoutVolume(100)
            trtcCallbackReference.get()?.onSpeakerStatusChanged(this, true)
        }
    }

    override fun closeSpeaker() {
        trtcCloudReference.get()?.run {
            setAudioPlayoutVolume(0)
            trtcCallbackReference.get()?.onSpeakerStatusChanged(this, false)
        }
    }


    override fun addAudioBlacklist(userId:Int) {
        trtcCloudReference.get()?.run {
            muteRemoteAudio(userId.toString(), true)
            trtcCallbackReference.get()?.onBlacklistStatusChanged(this, userId, true)
        }
    }

    override fun removeAudioBlacklist(userId:Int) {
        trtcCloudReference.get()?.run {
            muteRemoteAudio(userId.toString(), false)
            trtcCallbackReference.get()?.onBlacklistStatusChanged(this, userId, false)
        }
    }

    /**
     * Mutes the user like addAudioBlacklist but sends no onBlacklistStatusChanged notification.
     */
    override fun syncAddAudioBlacklist(userId: Int) {
        trtcCloudReference.get()?.run {
            muteRemoteAudio(userId.toString(), true)
        }
    }


    /**
     * Loopback is TRTC ear monitoring, reached through the cloud's audioEffectManager, which may
     * be null.
     */
    override fun openLoopback() {
        trtcCloudReference.get()?.audioEffectManager?.run {
            enableVoiceEarMonitor(true)
        }
    }

    override fun closeLoopback() {
        trtcCloudReference.get()?.audioEffectManager?.run {
            enableVoiceEarMonitor(false)
        }
    }

    override fun setLoopbackVolume(volume: Int) {
        trtcCloudReference.get()?.audioEffectManager?.run {
            setVoiceEarMonitorVolume(volume)
        }
    }

    override fun setRemoteAudioVolume(userId: Int, volume: Int) {
        trtcCloudReference.get()?.run {
            setRemoteAudioVolume(userId.toString(), volume)
        }
    }

    override fun muteRemoteAudio(mute: Boolean) {
        trtcCloudReference.get()?.run {
            muteAllRemoteAudio(mute)
        }
    }


}
