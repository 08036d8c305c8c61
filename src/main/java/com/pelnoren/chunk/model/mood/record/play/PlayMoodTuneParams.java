/*
 * Adds a reverb id, voice and chord volumes and a loopback flag to the inherited pitch; all of
 * them are public and mutable.
 */
package com.pelnoren.chunk.model.mood.record.play;

public class PlayMoodTuneParams extends PlayMoodExamplePitchParams {

    public int reverberationId;
    public int voiceVolume;
    public int chordVolume;
    public boolean userOperateLoopbackOn;

    public PlayMoodTuneParams(int reverberationId, int voiceVolume, int chordVolume, int pitch,
            boolean userOperateLoopbackOn) {
        super(pitch);
        this.reverberationId = reverberationId;
        this.voiceVolume = voiceVolume;
        this.chordVolume = chordVolume;
        this.userOperateLoopbackOn = userOperateLoopbackOn;
    }

    /**
     * Returns a separate instance with the same five values, so editing one afterwards leaves the
     * other unchanged.
     */
    public PlayMoodTuneParams copy() {
        return new PlayMoodTuneParams(reverberationId, voiceVolume, chordVolume,
                pitch, userOperateLoopbackOn);
    }

}
