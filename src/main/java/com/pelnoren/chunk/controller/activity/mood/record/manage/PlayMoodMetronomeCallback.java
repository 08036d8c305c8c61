/*
 * Receives metronome round events; PlayModule.openMetronome takes one.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage;

public interface PlayMoodMetronomeCallback {
    void onNextRound();
}
