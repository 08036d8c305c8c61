/*
 * Controls game background music and sound effects through an RTC audio console. It tracks one BGM
 * path as either playing or parked because the volume is zero. startBGM, pauseBGM, updateBGMVolume
 * and the delayed resume action all check these two paths, so a zero volume parks a track and a
 * later positive volume restarts it. Pauses post resume actions on a main-looper handler, and only
 * the resume matching the latest maxBGMPauseTimestamp takes effect. release drops pending resumes,
 * releases the throttle and stops playback.
 */
package com.pelnoren.chunk.game.currency.audio

import android.os.Handler
import android.os.Looper
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * 游戏音频音量控制台
 */
class VoiceChatRoomGameAudioConsole(private val rtcAudioConsole: VoiceChatRoomConsole.AudioConsole, private val playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum) {


    /**
     * Holds the path handed to the RTC console, or null. After startBGM, stopBGM or
     * updateBGMVolume, at most one of this and volumeStoppedBGMPath is non-null.
     */
    private var playingBGMPath: String? = null
    private var isPausing: Boolean = false

    /**
     * Stored per play mode in the helper settings and clamped, so it is never negative.
     */
    private var savedBGMVolume: Int = clampVolume(HelperUtils.getHelperAppInstance().getVoiceChatRoomGameUsingBGMVolume(playMode.type))
    /**
     * Holds the wall-clock time of the latest scheduled resume, or -1 before any pause. It drops
     * shorter pauses and stale resume callbacks.
     */
    private var maxBGMPauseTimestamp = -1L

    /**
     * 是否启用低音量模式
     */
    private var lowVolumeMode = false

    /**
     * 低音量模式的音量比例
     */
    private var lowVolumeModeScale = 0.5f


    /**
     * 因音量过低而停止播放的BGM路径
     */
    private var volumeStoppedBGMPath: String? = null


    /**
     * BGM音量频控
     */
    private val frequencyControlTools: FrequencyControlTools by lazy {
        // enableLowVolumeMode goes through process() instead of setting the volume itself; run()
        // recomputes the volume when called, so it sees the current lowVolumeMode.
        object : FrequencyControlTools(1000L) {
            override fun run() {
                rtcAudioConsole.setSelfBGMVolume(3, provideReallyBGMVolume())
            }
        }
    }

    /**
     * The handler is created lazily on first pause or release, and delayed resumes run on the main
     * thread.
     */
    private val bgmResumeHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * 启动BGM
     */
    fun startBGM(path: String?) {
        if (path.isNullOrEmpty()) return
        // A repeat of a path that is already playing or volume-stopped is skipped; a different
        // path starts playback from the beginning.
        if (this.playingBGMPath == path || volumeStoppedBGMPath == path) return
        isPausing = false
        // With a saved volume of 0 the path is only parked and not played; a later
        // updateBGMVolume(40) starts it.
        if (savedBGMVolume > 0) {
            playingBGMPath = path
            volumeStoppedBGMPath = null
            rtcAudioConsole.playSelfBGM(3, path, true, false)
            // The volume is applied right after play, so the low-volume scaling also covers the
            // new track.
            rtcAudioConsole.setSelfBGMVolume(3, provideReallyBGMVolume())
        } else {
            playingBGMPath = null
            volumeStoppedBGMPath = path
        }
    }


    /**
     * 暂停BGM
     */
    fun pauseBGM(pauseTimeMillis: Long) {
        // Example: pauseBGM(2000) at t=10000 gives 12000. A later pauseBGM(500) at t=11000 gives
        // 11500 ≤ 12000 and is ignored, so the longest pause wins.
        val resumePauseTimestamp = System.currentTimeMillis() + pauseTimeMillis
        if (resumePauseTimestamp <= maxBGMPauseTimestamp) return
        // A parked path still takes part in pause timing, but no RTC pause is sent because nothing
        // is playing.
        val path = if (playingBGMPath.isNullOrEmpty()) volumeStoppedBGMPath else {
            rtcAudioConsole.pauseSelfBGM(3)
            playingBGMPath
        }
        // If neither path is set, nothing is posted and maxBGMPauseTimestamp stays unchanged.
        path?.also {
            maxBGMPauseTimestamp = resumePauseTimestamp
            this.isPausing = true
            // Each pause posts its own resume. Earlier ones stay queued but do nothing, because
            // their timestamp no longer equals the maximum.
            bgmResumeHandler.postDelayed(BGMResumeAction(this, it, resumePauseTimestamp), pauseTimeMillis)
        }
    }

    /**
     * 停止BGM
     */
    fun stopBGM() {
        val oldPath = this.playingBGMPath
        playingBGMPath = null
        volumeStoppedBGMPath = null
        // The RTC stop is sent only if a track was playing; a parked path is just forgotten.
        if (!oldPath.isNullOrEmpty()) {
            rtcAudioConsole.stopSelfBGM(3)
        }
    }

    fun updateBGMVolume(volume: Int) {
        val reallyVolume = clampVolume(volume)
        // Repeating the same clamped value does nothing; for example, -5 after 0 clamps to 0 and
        // returns here.
        if (savedBGMVolume == reallyVolume) return
        savedBGMVolume = reallyVolume
        val bgm = this.playingBGMPath
        // A drop to 0 while playing stops and parks the track. A rise above 0 with nothing playing
        // restarts a parked track. Any other change just reapplies the volume.
        if (reallyVolume <= 0 && bgm != null) {
            stopBGM()
            // This must come after stopBGM, because stopBGM clears volumeStoppedBGMPath.
            volumeStoppedBGMPath = bgm
        } else if (reallyVolume > 0 && bgm == null) {
            val stopBGM = this.volumeStoppedBGMPath
            if (stopBGM != null) {
                // This is cleared before startBGM, because startBGM skips a path equal to
                // volumeStoppedBGMPath.
                volumeStoppedBGMPath = null
                startBGM(stopBGM)
            }
        } else {
            rtcAudioConsole.setSelfBGMVolume(3, provideReallyBGMVolume())
        }
    }

    /**
     * 控制台程序化设置低音量模式
     */
    fun enableLowVolumeMode(enabled: Boolean) {
        if (this.lowVolumeMode == enabled) return
        this.lowVolumeMode = enabled
        frequencyControlTools.process()
    }

    fun playEffect(id: Int, path: String, loop: Boolean) {
        rtcAudioConsole.playEffect(id, path, loop, !loop)
    }

    /**
     * 停止音效
     */
    fun stopEffect(id: Int) {
        rtcAudioConsole.stopEffect(id)
    }


    /**
     * 是否启用音效
     */
    fun isEffectEnabled(): Boolean {
        return rtcAudioConsole.isEffectEnabled()
    }

    fun release() {
        // Pending resumes are removed first, so none can fire against the stopped track.
        bgmResumeHandler.removeCallbacksAndMessages(null)
        frequencyControlTools.release()
        stopBGM()
    }


    private class BGMResumeAction(console: VoiceChatRoomGameAudioConsole, private val path: String, private val pauseTimeStamp: Long) : Runnable {

        /**
         * The weak reference lets the console be collected while a resume is still queued; run
         * then does nothing.
         */
        private val consoleRef: WeakReference<VoiceChatRoomGameAudioConsole> = WeakReference(console)

        override fun run() {
            val consoleHolder = consoleRef.get()
            consoleHolder?.processResumeBGM(path, pauseTimeStamp)
        }
    }

    private fun processResumeBGM(path: String, pauseTimeStamp: Long) {
        // Only the resume from the latest pause acts. A parked path only clears the pause flag,
        // because there is no RTC playback to resume.
        if (this.maxBGMPauseTimestamp == pauseTimeStamp) {
            if (playingBGMPath == path) {
                isPausing = false
                rtcAudioConsole.resumeSelfBGM(3)
            } else if (volumeStoppedBGMPath == path) {
                isPausing = false
            }
        }
    }

    /**
     * 计算实际设置的BGM音量
     */
    private fun provideReallyBGMVolume(): Int {
        //低音量模式下 实际BGM音量 = savedBGMVolume * lowVolumeModeScale
        val mediaVolume = if (lowVolumeMode) {
            (savedBGMVolume * lowVolumeModeScale).roundToInt()
        } else {
            savedBGMVolume
        }
        // Example: a saved volume of 45 in low-volume mode gives 45 × 0.5 = 22.5, which rounds to
        // 23.
        return mediaVolume.coerceAtLeast(0)
    }

    private fun clampVolume(volume: Int): Int {
        return volume.coerceAtLeast(0)
    }
}
