/*
 * Drives a single-voice AudioPlayer with an accompaniment track on behalf of the mood editor's
 * MoodAudioPlayerManager contract. Setup is initOthers with the tone path, then setMusicResource.
 * After that come the transport calls and finally release. Engine events reach the shared
 * listener: time ticks become progress and a natural end becomes onPlayStopped(false). An explicit
 * stop() instead reports onPlayStopped(true). The chorus-only members do nothing here, and the
 * source voice volume reads as 0.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.manage;

import android.content.Context;

import com.pelnoren.audioengine.AudioPlayer;
import com.pelnoren.audioengine.utils.AudioDevice;
import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

public class MoodAudioPlayManagerOthersImpl implements MoodAudioPlayerManager {

    /**
     * The engine is created in the constructor and owned by this object; release() stops it and
     * then releases it.
     */
    private final AudioPlayer mAudioPlayer;

    private final MoodAudioPlayManagerListener mListener;

    public MoodAudioPlayManagerOthersImpl(Context mContext, MoodAudioPlayManagerListener audioPlayerManagerListener) {
        mListener = audioPlayerManagerListener;
        mAudioPlayer = new AudioPlayer(mContext);
        // Registering in the constructor means progress and end events reach the listener from the
        // first play onward.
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
        // The tone resource path is handed to the engine's init.
        mAudioPlayer.init(toneResPath);
    }

    @Override
    public void setMusicResource(String musicResPath, int voiceLeadingMusicDuration, int voiceTrailingMusicDuration, boolean isDurationAlignToMusic) {
        // The accompaniment path is set first, then the alignment flag, then the leading and
        // trailing voice-to-music times.
        mAudioPlayer.setAccoPath(musicResPath);
        mAudioPlayer.setDurationAlignToAcco(isDurationAlignToMusic);
        mAudioPlayer.setControlTime(voiceLeadingMusicDuration, voiceTrailingMusicDuration);
    }

    @Override
    public void initChorus(String voiceResPath, String toneResPath, String musicResPath, int voiceLeadingMusicDuration, int musicLeadingVoiceDuration, int voiceTrailingMusicDuration, boolean isDurationAlignToMusic) {

    }

    @Override
    public void start() {
        // Rewinding to 0 makes start always play from the beginning, unlike resume, which
        // continues from the paused position.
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
        // Same engine pause as pause(), but the listener hears nothing, so listener-driven play
        // state stays as it was.
        mAudioPlayer.pause();
    }

    @Override
    public void seek(int millisecond) {
        // The listener is not called; any new position shows up through the engine's
        // onTimeChanged.
        mAudioPlayer.setCurrentTime(millisecond);
    }

    @Override
    public void stop() {
        mAudioPlayer.stop();
        mListener.onPlayStopped(true);
    }

    @Override
    public void release() {
        // The engine is stopped before its resources are released; the listener is not told of
        // this stop.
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
        // setVoiceId is called only when the tone actually changes, so selecting the current tone
        // again is not re-sent to the engine.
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
        // This player has no separate source voice track, so the getter returns 0 and the setter
        // ignores its value.
        return 0;
    }

    @Override
    public void setSourceVoiceVolume(int sourceVoiceVolume) {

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
        // Voice alignment is passed to the engine as its delay value.
        mAudioPlayer.setDelay(voiceAlignment);
    }

    @Override
    public int getVoiceAlignmentEachDialsMilliSeconds() {
        int delayStep = AudioDevice.getDeviceDelayStep();
        // A device step of 0 falls back to 10 ms, so callers never receive a zero step per dial
        // notch.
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
        // Sends the gain of one band, identified by params.id, to the engine.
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
        // The engine's getter is named getDeNoise, while its setter is setDeNoiseId.
        return mAudioPlayer.getDeNoise();
    }

    @Override
    public void setDeNoiseId(int deNoiseId) {
        mAudioPlayer.setDeNoiseId(deNoiseId);
    }

}
