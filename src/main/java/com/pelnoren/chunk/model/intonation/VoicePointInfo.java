/*
 * Immutable point with a time and three float values (voiceNote, note, score), set once by the
 * constructor.
 */
package com.pelnoren.chunk.model.intonation;

public class VoicePointInfo {
    public final int time;
    public final float voiceNote;
    public final float note;
    public final float score;
    public VoicePointInfo(int time, float voiceNote, float note, float score) {
        this.time = time;
        this.voiceNote = voiceNote;
        this.note = note;
        this.score = score;
    }
}
