/*
 * Wraps the room's RTC audio console for the duel game. Effects and background music are addressed
 * through SingerDuelConfig's parallel arrays of ids and sources, where index 0 is the background
 * track. Throttled volume changes are stored on a FrequencyControlTools object and applied in its
 * run(). BgmRange keeps a time window during which a non-forced playBgm is refused. release drops
 * the console, after which every call does nothing.
 */
package com.pelnoren.chunk.game.singerduel.console.impl

import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.TRTCAudioPlaySubscriber
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

class SingerDuelRtcAudioConsoleImp constructor(rtcAudioConsole: VoiceChatRoomConsole.AudioConsole?) {

    private val _frequencyControlTools = object : FrequencyControlTools(1000) {

        private var isLow = false
        private var bgmId: Int? = null

        fun updateVolume(bgmId: Int?, isLow: Boolean) {
            this.bgmId = bgmId
            this.isLow = isLow
        }

        // Does nothing until a bgm id has been stored. Low volume halves the configured game BGM
        // volume with integer division, for example 75 becomes 37.
        override fun run() {
            val bgmId = this.bgmId ?: return
            val maxVolume = HelperUtils.getHelperAppInstance()
                    .getVoiceChatRoomGameUsingBGMVolume(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type)
            _audioConsole?.setSelfBGMVolume(bgmId, if (isLow) maxVolume / 2 else maxVolume)
        }
    }

    /**
     * Set to null by release; the ?. calls then turn every method into a no-op.
     */
    private var _audioConsole: VoiceChatRoomConsole.AudioConsole? = rtcAudioConsole

    private var _resumeBgForbiddenRange: BgmRange = BgmRange()

    /**
     * 音量改变
     *
     * @param isLow 是否需要降低到正常的一半
     */
    fun setAudioVolume(isLow: Boolean) {
        // Always targets the background track at index 0.
        _frequencyControlTools.updateVolume(SingerDuelConfig.Resources.Audio.roomEffectIds[0], isLow)
        _frequencyControlTools.processDelayExactly()
    }


    /**
     * 音量设置为指定的值
     *
     * @param volume 音量
     */
    fun setAudioVolume(volume: Int) {
        // Applied at once, bypassing the frequency control object.
        _audioConsole?.setSelfBGMVolume(SingerDuelConfig.Resources.Audio.roomEffectIds[0], volume)
    }

    fun setAudioVolume(bgmId: Int, isLow: Boolean) {
        _frequencyControlTools.updateVolume(bgmId, isLow)
        _frequencyControlTools.processDelayExactly()
    }

    /**
     * 播放
     *
     * @param index 音效索引
     * @param loop
     */
    fun playEffect(index: Int, loop: Boolean = false, isMultiAudio: Boolean = false) {
        // index must be valid for both roomEffectIds and roomEffect.
        _audioConsole?.playEffect(SingerDuelConfig.Resources.Audio.roomEffectIds[index],
                SingerDuelConfig.Resources.Audio.roomEffect[index], loop, isMultiAudio)
    }

    /**
     * 停止
     *
     * @param index 音效索引
     */
    fun stopEffect(index: Int) {
        _audioConsole?.stopEffect(SingerDuelConfig.Resources.Audio.roomEffectIds[index])
    }

    /**
     * 播放背景音乐
     *
     * @param ignore 是否忽略之前的禁止播放设置
     */
    fun playBgm(ignore: Boolean = false) {
        if (ignore) {
            // With ignore set, any forbidden window is cleared and the track is started.
            _resumeBgForbiddenRange.clear()
            _audioConsole?.playSelfBGM(SingerDuelConfig.Resources.Audio.roomEffectIds[0],
                    SingerDuelConfig.Resources.Audio.roomEffect[0], true, false)
        } else {
            // 被禁止的时候不能播放
            if (!_resumeBgForbiddenRange.isInRange()) {
                _audioConsole?.playSelfBGM(SingerDuelConfig.Resources.Audio.roomEffectIds[0],
                        SingerDuelConfig.Resources.Audio.roomEffect[0], true, false)
            }
        }

        // Volume is reset to the full configured value even when playback was skipped because of
        // the forbidden window.
        setAudioVolume(HelperUtils.getHelperAppInstance().getVoiceChatRoomGameUsingBGMVolume(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type))
    }

    /**
     * 暂停背景音乐
     *
     * @param pauseDurationTimeMillis  暂停时长，暂停期间不可播放
     */
    fun pauseBgm(pauseDurationTimeMillis: Long) {
        // Pauses only when the new end time changed the window. Example: after a clear, pausing
        // for 3000 ms at time T sets the upper bound to T+3000 and pauses. Pausing for 1000 ms at
        // T+500 gives T+1500, which is below the bound, so it returns false and no pause call is
        // made.
        if (_resumeBgForbiddenRange.update(System.currentTimeMillis() + pauseDurationTimeMillis)) {
            _audioConsole?.pauseSelfBGM(SingerDuelConfig.Resources.Audio.roomEffectIds[0])
        }
    }

    /**
     * 停止背景音乐
     */
    fun stopBgm() {
        // Clearing the window means a later playBgm is not blocked.
        _resumeBgForbiddenRange.clear()
        _audioConsole?.stopSelfBGM(SingerDuelConfig.Resources.Audio.roomEffectIds[0])
    }

    /**
     * 资源回收
     */
    fun release() {
        // Sounds are stopped before the console reference is dropped, because after that these
        // calls would do nothing.
        stopBgm()
        _audioConsole?.stopAllEffect()
        _audioConsole = null
    }

    /**
     * A closed wall-clock window [mLower, mUpper] in milliseconds; both bounds start at 0 and are
     * reset to 0 by clear.
     */
    inner class BgmRange {
        private var mLower: Long = 0
        private var mUpper: Long = 0

        fun isInRange(): Boolean {
            val current: Long = System.currentTimeMillis()
            // With mLower at 0, this is true from the start of the window until mUpper.
            return mLower <= current && current <= mUpper
        }

        /**
         * @return true：range变更   false：range未变更
         */
        fun update(value: Long): Boolean {
            // Only one bound moves per call. The lower bound moves only for a value below it, and
            // otherwise the upper bound moves only for a later value. A value inside the window
            // changes nothing and returns false.
            return when {
                mLower > value -> {
                    mLower = value
                    true
                }
                mUpper < value -> {
                    mUpper = value
                    true
                }
                else -> {
                    false
                }
            }
        }

        fun clear() {
            mLower = 0
            mUpper = 0
        }
    }

    /**
     * Passed straight to the room console; nothing happens after release.
     */
    fun playUrlAudio(audioId: Int, audioUrl: String, maxDuration: Long, playSubscriber: TRTCAudioPlaySubscriber?) {
        _audioConsole?.playUrlAudio(audioId, audioUrl, maxDuration, playSubscriber)
    }

    fun stopUrlAudio(audioId: Int) {
        _audioConsole?.stopUrlAudio(audioId)
    }
}
