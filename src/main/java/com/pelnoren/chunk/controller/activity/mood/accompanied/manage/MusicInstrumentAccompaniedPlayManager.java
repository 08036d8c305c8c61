/*
 * Wraps one BeatPlayer that plays a beat file over the resources in a folder. It passes transport
 * commands and voice, chord, reverb, EQ, de-esser and noise settings to the player. Player
 * callbacks and the manager's own transport calls are both reported to the single listener given
 * at construction. Call init before start, and call release when done; release stops the player
 * before freeing it.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.manage;

import android.content.Context;

import com.pelnoren.audioengine.BeatPlayer;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

/**
 * 乐器录制播放管理器
 */

public class MusicInstrumentAccompaniedPlayManager {
    /* **************************************变量************************************** */
    private final MusicInstrumentAccompaniedPlayManagerListener mListener;
    /**
     * Created in the constructor and owned here; after release() this object should not be used
     * again.
     */
    private final BeatPlayer mAudioPlayer;
    /* **************************************变量************************************** */

    public MusicInstrumentAccompaniedPlayManager(Context context, MusicInstrumentAccompaniedPlayManagerListener listener) {
        mListener = listener;

        mAudioPlayer = new BeatPlayer(context);
        mAudioPlayer.setListener(new BeatPlayer.BeatPlayerListener() {
            @Override
            public void onPlayEnd() {
                // Natural end of playback reports false, while stop() reports true, so the
                // listener can tell the two apart.
                mListener.onPlayStopped(false);
            }

            @Override
            public void onTimeChanged(int currentTime) {
                // Passes the player's current time through unchanged as the progress value.
                mListener.onPlayProgressChanged(currentTime);
            }
        });
    }

    /**
     * 初始化音频参数
     *
     * @param folderPath 资源路径
     * @param beatFile   人声文件的地址
     */
    public void init(String folderPath, String beatFile) {
        // The third engine argument is always passed as an empty string.
        mAudioPlayer.init(folderPath, beatFile, "");
    }

    /**
     * 释放全部资源
     */
    public void release() {
        mAudioPlayer.stop();
        mAudioPlayer.release();
    }

    /**
     * 开始播放
     */
    public void start() {
        // Rewinding to 0 makes start() always play from the beginning, unlike resume(), which
        // continues from the current position.
        mAudioPlayer.setCurrentTime(0);
        mAudioPlayer.play();

        mListener.onPlayStarted();
    }

    /**
     * 继续播放
     */
    public void resume() {
        mAudioPlayer.resume();

        mListener.onPlayResumed();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        mAudioPlayer.pause();

        mListener.onPlayPaused();
    }

    /**
     * 暂停播放(不通知监听)
     */
    public void pausePlayWithoutNotify() {
        // For callers that pause the player without the listener's UI reaction, e.g. around a seek
        // or a dialog.
        mAudioPlayer.pause();
    }

    /**
     * 跳转至指定进度
     *
     * @param progress 指定进度
     */
    public void seek(int progress) {
        // Seeking does not notify the listener; progress updates arrive later through
        // onTimeChanged.
        mAudioPlayer.setCurrentTime(progress);
    }

    /**
     * 停止播放
     */
    public void stop() {
        mAudioPlayer.stop();

        mListener.onPlayStopped(true);
    }

    /**
     * 获取播放时长
     *
     * @return 乐曲播放时长
     */
    public int getDuration() {
        return mAudioPlayer.getDuration();
    }

    /**
     * 获取音色
     *
     * @return 当前音色
     */
    public int getTone() {
        return mAudioPlayer.getVoiceId();
    }

    /**
     * 设置音色信息
     *
     * @param tone 音色
     */
    public void setTone(int tone) {
        // The engine is called only when the tone actually changes, so repeating the same tone
        // does nothing.
        if (tone != mAudioPlayer.getVoiceId()) {
            mAudioPlayer.setVoiceId(tone);
        }
    }

    /**
     * 获取音强信息
     *
     * @return 当前人声的音强
     */
    public int getToneStrength() {
        return mAudioPlayer.getVoiceStrength();
    }

    /**
     * 设置音强信息
     *
     * @param toneStrength 人声的音强信息
     */
    public void setToneStrength(int toneStrength) {
        mAudioPlayer.setVoiceStrength(toneStrength);
    }

    /**
     * 获取声音大小
     *
     * @return 人声声音大小
     */
    public int getVoiceVolume() {
        return mAudioPlayer.getVoiceVolume();
    }

    /**
     * 设置声音大小
     *
     * @param volume 人声声音大小
     */
    public void setVoiceVolume(int volume) {
        mAudioPlayer.setVoiceVolume(volume);
    }

    /**
     * 获取伴奏大小
     *
     * @return 伴奏大小
     */
    public int getMusicVolume() {
        return mAudioPlayer.getChordVolume();
    }

    /**
     * 设置伴奏大小
     *
     * @param volume 伴奏音量
     */
    public void setMusicVolume(int volume) {
        mAudioPlayer.setChordVolume(volume);
    }

    /**
     * 设置人声对齐程度
     *
     * @param progress 对齐程度
     */
    public void setVoiceAlignment(int progress) {
        // Voice alignment is applied as the chord track's delay in the engine.
        mAudioPlayer.setChordDelay(progress);
    }

    /**
     * 获取每个刻度的毫秒数
     *
     * @return 每个刻度的毫秒数,设备未提供时为10
     */
    public int getVoiceAlignmentEachDialsMilliSeconds() {
        // The device's delay step is used when it is non-zero; a step of 0 falls back to 10 ms per
        // dial.
        int eachDailMilliSeconds = AudioDevice.getDeviceDelayStep();
        if (eachDailMilliSeconds == 0)
            eachDailMilliSeconds = 10;
        return eachDailMilliSeconds;
    }

    /**
     * 获取混响
     *
     * @return 混响
     */
    public int getReverberation() {
        return mAudioPlayer.getEffectId();
    }

    /**
     * 设置混响
     *
     * @param reverberation 混响
     */
    public void setReverberation(int reverberation) {
        mAudioPlayer.setEffectId(reverberation);
    }

    /**
     * 获取混响强度
     *
     * @return 混响强度
     */
    public int getReverberationStrength() {
        return mAudioPlayer.getEffectStrength();
    }

    /**
     * 设置混响强度
     *
     * @param reverberationStrength 混响强度
     */
    public void setReverberationStrength(int reverberationStrength) {
        mAudioPlayer.setEffectStrength(reverberationStrength);
    }

    /**
     * 设置均衡器滑动条模式
     *
     * @param mirEQParams EQ参数设置
     */
    public void setEQParams(MoodEditEQParams mirEQParams) {
        // Sets the gain for one EQ band, taken from the band id in the params object.
        mAudioPlayer.setEQGain(mirEQParams.id, mirEQParams.getGain());
    }

    /**
     * 设置EQ
     *
     * @param equalizerType 均衡器类型
     * @param initOriginal 是否读取当前参数值
     */
    public void setEQ(MoodEditEqualizerType equalizerType, boolean initOriginal) {
        // 设置对应的EQ ID
        if (equalizerType.engineId != mAudioPlayer.getEqId()) {
            // The gains below are read after this call, so they come from the EQ id now set in the
            // engine.
            mAudioPlayer.setEqId(equalizerType.engineId);
        }
        // 查询对应的滑动条数据
        if (initOriginal) {
            // With initOriginal, each band's current engine gain is copied into the type's params,
            // and the type is marked as loaded.
            for (MoodEditEQParams params : equalizerType.params) {
                params.setGain(mAudioPlayer.getEQGain(params.id));
            }
            equalizerType.isSetEQParams = true;
        }

        // The original gains are captured once per type, on its first setEQ, and later calls keep
        // them as the baseline.
        if (!equalizerType.isOriginalSetEQParams) {
            for (MoodEditEQParams params : equalizerType.originalParams) {
                params.setGain(mAudioPlayer.getEQGain(params.id));
            }
            equalizerType.isOriginalSetEQParams = true;
        }
    }

    /**
     * 获取齿音
     *
     * @return 齿音
     */
    public int getDeEsserId() {
        return mAudioPlayer.getDeEsserId();
    }

    /**
     * 设置齿音
     *
     * @param deEsserId 齿音
     */
    public void setDeEsserId(int deEsserId) {
        mAudioPlayer.setDeEsserId(deEsserId);
    }

    /**
     * 获取降噪
     *
     * @return 降噪
     */
    public int getDeNoiseId() {
        return mAudioPlayer.getDeNoise();
    }

    /**
     * 设置降噪
     *
     * @param deNoiseId 降噪
     */
    public void setDeNoiseId(int deNoiseId) {
        mAudioPlayer.setDeNoiseId(deNoiseId);
    }

    /**
     * Callbacks raised by playback; in onPlayStopped, notify is true for an explicit stop() and
     * false when playback ends by itself.
     */
    public interface MusicInstrumentAccompaniedPlayManagerListener {
        void onPlayStarted();

        void onPlayPaused();

        void onPlayResumed();

        void onPlayStopped(boolean notify);

        void onPlayProgressChanged(int progress);
    }
}
