/*
 * Drives a ChorusPlayer for the mood editor, mixing the user's voice, a source chorus voice and
 * accompaniment behind the MoodAudioPlayerManager contract. Setup happens entirely in initChorus;
 * initOthers and setMusicResource do nothing here. Engine time ticks become listener progress, and
 * a natural end becomes onPlayStopped(false). An explicit stop() reports onPlayStopped(true).
 * Unlike the single-voice manager, the source voice volume maps to the engine's chorus volume, and
 * alignment shifts only the voice.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.manage;

import android.content.Context;

import com.pelnoren.audioengine.AudioPlayer;
import com.pelnoren.audioengine.ChorusPlayer;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

public class MoodChorusPlayManagerChorusImpl implements MoodAudioPlayerManager {
    /**
     * The engine is owned by this object and is stopped and released in release().
     */
    private final ChorusPlayer mAudioPlayer;

    private final MoodAudioPlayManagerListener mListener;

    public MoodChorusPlayManagerChorusImpl(Context mContext, MoodAudioPlayManagerListener audioPlayerManagerListener) {
        mListener = audioPlayerManagerListener;
        mAudioPlayer = new ChorusPlayer(mContext);
        // ChorusPlayer takes the same AudioPlayer.AudioPlayerListener type, so both managers
        // forward events in the same way.
        mAudioPlayer.setListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onTimeChanged(int currentTime) {
                mListener.onPlayProgressChanged(currentTime);
            }

            @Override
            public void onPlayEnd() {
                mListener.onPlayStopped(false);
            }
        });
    }

    @Override
    public void initOthers(String toneResPath) {

    }

    @Override
    public void setMusicResource(String musicResPath, int voiceLeadingMusicDuration, int voiceTrailingMusicDuration, boolean isDurationAlignToMusic) {

    }

    @Override
    public void initChorus(String voiceResPath, String toneResPath, String musicResPath, int voiceLeadingMusicDuration, int musicLeadingVoiceDuration, int voiceTrailingMusicDuration, boolean isDurationAlignToMusic) {
        // The engine takes music first, then voice, then tone, which differs from this method's
        // parameter order.
        mAudioPlayer.init(musicResPath, voiceResPath, toneResPath);
        // Three durations are passed here: voice leading music, music leading voice, and voice
        // trailing music.
        mAudioPlayer.setControlTime(voiceLeadingMusicDuration, musicLeadingVoiceDuration, voiceTrailingMusicDuration);
        mAudioPlayer.setDurationAlignToAcco(isDurationAlignToMusic);
    }

    @Override
    public void start() {
        // Rewinding to 0 makes start always begin at the top, while resume continues from the
        // paused spot.
        mAudioPlayer.setCurrentTime(0);
        mAudioPlayer.play();
        mListener.onPlayStarted();
    }

    @Override
    public void resume() {
        mAudioPlayer.resume();
        mListener.onPlayResumed();
    }

    @Override
    public void pause() {
        mAudioPlayer.pause();
        mListener.onPlayPaused();
    }

    @Override
    public void pauseWithoutNotify() {
        // Same pause as pause(), but without the listener callback.
        mAudioPlayer.pause();
    }

    @Override
    public void seek(int millisecond) {
        // No listener call; the new position arrives through onTimeChanged.
        mAudioPlayer.setCurrentTime(millisecond);
    }

    @Override
    public void stop() {
        mAudioPlayer.stop();
        mListener.onPlayStopped(true);
    }

    @Override
    public void release() {
        // The engine is stopped before release, and the listener is not notified of this stop.
        mAudioPlayer.stop();
        mAudioPlayer.release();
    }

    @Override
    public int getDuration() {
        return mAudioPlayer.getDuration();
    }

    @Override
    public int getTone() {
        return mAudioPlayer.getVoiceId();
    }

    @Override
    public void setTone(int toneId) {
        // The engine is only told about a tone that differs from its current voice id.
        if (toneId != mAudioPlayer.getVoiceId()) {
            mAudioPlayer.setVoiceId(toneId);
        }
    }

    @Override
    public int getVoiceVolume() {
        return mAudioPlayer.getVoiceVolume();
    }

    @Override
    public void setVoiceVolume(int voiceVolume) {
        mAudioPlayer.setVoiceVolume(voiceVolume);
    }

    @Override
    public int getSourceVoiceVolume() {
        // Here the source voice volume is the chorus track's volume.
        return mAudioPlayer.getChorusVolume();
    }

    @Override
    public void setSourceVoiceVolume(int sourceVoiceVolume) {
        mAudioPlayer.setChorusVolume(sourceVoiceVolume);
    }

    @Override
    public int getMusicVolume() {
        return mAudioPlayer.getAccoVolume();
    }

    @Override
    public void setMusicVolume(int musicVolume) {
        mAudioPlayer.setAccoVolume(musicVolume);
    }

    @Override
    public void setVoiceAlignment(int voiceAlignment) {
        // Only the voice is delayed, leaving the chorus and accompaniment where they are.
        mAudioPlayer.setVoiceDelay(voiceAlignment);
    }

    @Override
    public int getVoiceAlignmentEachDialsMilliSeconds() {
        int delayStep = AudioDevice.getDeviceDelayStep();
        // A device step of 0 falls back to 10 ms, so the step returned is never zero.
        if (delayStep == 0) delayStep = 10;
        return delayStep;
    }

    @Override
    public int getReverberation() {
        return mAudioPlayer.getEffectId();
    }

    @Override
    public void setReverberation(int reverberation) {
        mAudioPlayer.setEffectId(reverberation);
    }

    @Override
    public void setPitch(int pitch) {
        mAudioPlayer.setAccoPitch(pitch);
    }
    
    @Override
    public int getToneStrength() {
        return mAudioPlayer.getVoiceStrength();
    }

    @Override
    public void setToneStrength(int strength) {
        mAudioPlayer.setVoiceStrength(strength);
    }

    @Override
    public int getReverberationStrength() {
        return mAudioPlayer.getEffectStrength();
    }

    @Override
    public void setReverberationStrength(int strength) {
        mAudioPlayer.setEffectStrength(strength);
    }

    @Override
    public void setEQParams(MoodEditEQParams params) {
        // Sets one band's gain by its id.
        mAudioPlayer.setEQGain(params.id, params.getGain());
    }

    @Override
    public void setEQ(MoodEditEqualizerType type, boolean fromPlayer) {
        if (type.engineId != mAudioPlayer.getEqId()) {
            mAudioPlayer.setEqId(type.engineId);
        }
        if (fromPlayer) {
            for (MoodEditEQParams param : type.params) {
                param.setGain(mAudioPlayer.getEQGain(param.id));
            }
            type.isSetEQParams = true;
        }
        if (!type.isOriginalSetEQParams) {
            for (MoodEditEQParams param : type.originalParams) {
                param.setGain(mAudioPlayer.getEQGain(param.id));
            }
            type.isOriginalSetEQParams = true;
        }
    }

    @Override
    public int getDeEsserId() {
        return mAudioPlayer.getDeEsserId();
    }

    @Override
    public void setDeEsserId(int deEsserId) {
        mAudioPlayer.setDeEsserId(deEsserId);
    }

    @Override
    public int getDeNoiseId() {
        // The getter uses the engine's getDeNoise, paired with setDeNoiseId below.
        return mAudioPlayer.getDeNoise();
    }

    @Override
    public void setDeNoiseId(int deNoiseId) {
        mAudioPlayer.setDeNoiseId(deNoiseId);
    }

}
