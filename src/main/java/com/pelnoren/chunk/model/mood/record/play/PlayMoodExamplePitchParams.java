/*
 * Mutable holder for a single pitch value, extended by the tune settings.
 */
package com.pelnoren.chunk.model.mood.record.play;

public class PlayMoodExamplePitchParams {

    public int pitch;

    public PlayMoodExamplePitchParams(int pitch) {
        this.pitch = pitch;
    }
}
