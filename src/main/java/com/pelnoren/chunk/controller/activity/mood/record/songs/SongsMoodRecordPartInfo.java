/*
 * A read-only view of a song part: its sing-type flag, start and end times and scenario id.
 */
package com.pelnoren.chunk.controller.activity.mood.record.songs;

public interface SongsMoodRecordPartInfo {
    boolean isMoodSingType();

    int getSongPartStartTime();

    int getSongPartEndTime();

    int getSongPartScenarioId();
}
