/*
 * Sets the playback contract the mood editor uses, with one implementation for a single voice and
 * one for chorus. There are two setup paths: initOthers followed by setMusicResource, or
 * initChorus alone. Each implementation leaves the other path as a no-op. Transport is start from
 * zero, pause or resume, seek and stop, with release last. The remaining getter and setter pairs
 * pass effect ids, volumes and strengths straight to the engine in its own units.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.manage;

import com.pelnoren.chunk.model.mood.edit.MoodEditEQParams;
import com.pelnoren.chunk.model.mood.edit.MoodEditEqualizerType;

public interface MoodAudioPlayerManager {

    void initOthers(String toneResPath);

    void setMusicResource(String musicResPath, int voiceLeadingMusicDuration, int voiceTrailingMusicDuration, boolean isDurationAlignToMusic);

    void initChorus(String voiceResPath, String toneResPath, String musicResPath, int voiceLeadingMusicDuration, int musicLeadingVoiceDuration, int voiceTrailingMusicDuration, boolean isDurationAlignToMusic);

    void start();

    void resume();

    void pause();

    void pauseWithoutNotify();

    /**
     * The offset is a playback position in milliseconds; both implementations pass it to
     * setCurrentTime.
     */
    void seek(int offset);

    void stop();

    void release();

    int getDuration();

    int getTone();

    void setTone(int toneId);

    int getVoiceVolume();

    void setVoiceVolume(int voiceVolume);

    int getSourceVoiceVolume();

    void setSourceVoiceVolume(int sourceVoiceVolume);

    int getMusicVolume();

    void setMusicVolume(int musicVolume);

    void setVoiceAlignment(int voiceAlignment);

    /**
     * Milliseconds moved per alignment dial step; both implementations return at least a nonzero
     * fallback.
     */
    int getVoiceAlignmentEachDialsMilliSeconds();

    int getReverberation();

    void setReverberation(int reverberation);

    void setPitch(int pitch);

    int getToneStrength();

    void setToneStrength(int strength);

    int getReverberationStrength();

    void setReverberationStrength(int strength);

    void setEQParams(MoodEditEQParams params);

    void setEQ(MoodEditEqualizerType equalizerType, boolean fromPlayer);

    int getDeEsserId();

    void setDeEsserId(int deEsserId);

    int getDeNoiseId();

    void setDeNoiseId(int deNoiseId);

}
