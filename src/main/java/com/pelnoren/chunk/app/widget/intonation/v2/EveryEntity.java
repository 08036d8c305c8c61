/*
 * Holds one reference note of the scrolling pitch chart: its start and end on the time axis in
 * integer-scaled units, its pitch value, the vertical pixel position that MidiView2 assigns, and
 * the playback times at which the singer hit it. MidiView2 adds hits while this note is current
 * and draws each one as a highlighted segment on the note's line.
 */
package com.pelnoren.chunk.app.widget.intonation.v2;

import com.pelnoren.audioengine.model.MidiNote;

import java.util.ArrayList;

public class EveryEntity {

    private final ArrayList<Integer> hitTimes = new ArrayList<>();
    public final float startX;
    public final float endX;
    public final float note;
    public float startY;

    /**
     * 当前音准info的索引
     */
    private int currentScaleInfoIndex;

    EveryEntity(MidiNote midiNote) {
        float startTime = midiNote.startTime;
        float duration = midiNote.duration;
        note = midiNote.noteValue;
        // Both ends are truncated to whole units, so startTime 1.2345 and duration 0.5 give startX
        // 1234 and endX (int)(1234 + 500) = 1734.
        startX = (int) (startTime * MidiView2.M_1000);
        endX = (int) (startX + (duration * MidiView2.M_1000));
    }

    boolean includeTime(int time) {
        return time >= startX && time <= endX;
    }

    ArrayList<Integer> getHim() {
        return hitTimes;
    }

    ArrayList<Integer> getCloneHim() {
        return new ArrayList<>(hitTimes);
    }

    void addHim(int time) {
        hitTimes.add(time);
    }

    void clear() {
        hitTimes.clear();
    }

    public int getCurrentScaleInfoIndex() {
        return currentScaleInfoIndex;
    }

    public void setCurrentScaleInfoIndex(int currentScaleInfoIndex) {
        this.currentScaleInfoIndex = currentScaleInfoIndex;
    }
}
