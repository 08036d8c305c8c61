/*
 * Parses an upcoming song stage from JSON into a song, two times scaled by 1000 and a sorted array
 * of removed positions. Both constructors fill the same four fields, and the JSON one goes through
 * initSelf. assertSelfNonNull is the check callers can run afterwards to see whether every part
 * arrived valid.
 */
package com.pelnoren.chunk.model.room.goldroom;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyNextSongEntity implements IEntity {

    private GoldenMelodySongEntity song;
    private long leadPlayStartTime;
    private long stageFinishTime;
    private int[] lyricsRemovedPosition;

    public GoldenMelodyNextSongEntity(GoldenMelodySongEntity song, long leadPlayStartTime, long stageFinishTime, int[] lyricsRemovedPosition) {
        this.song = song;
        this.leadPlayStartTime = leadPlayStartTime;
        this.stageFinishTime = stageFinishTime;
        this.lyricsRemovedPosition = lyricsRemovedPosition;
    }

    public GoldenMelodyNextSongEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            GoldenMelodySongEntity song = new GoldenMelodySongEntity(jsonObject.optJSONObject("song"));
            // The parsed song is kept only if it validates. Otherwise this.song stays null, which
            // makes assertSelfNonNull return false.
            if (song.assertSelfNonNull()) {
                this.song = song;
            }
            // A missing key gives -1 * 1000 = -1000, which still fails the > 0 test in
            // assertSelfNonNull.
            leadPlayStartTime = jsonObject.optLong("leadPlayStartTime", -1) * 1000;
            stageFinishTime = jsonObject.optLong("stageFinishTime", -1) * 1000;
            //removed position
            JSONArray lyricsRemovedPosition = jsonObject.optJSONArray("lyricsRemovedPosition");
            if (lyricsRemovedPosition != null) {
                this.lyricsRemovedPosition = new int[lyricsRemovedPosition.length()];
                for (int i = 0; i < lyricsRemovedPosition.length(); i++) {
                    // Entries that are not numbers become -1. Because of the sort below they end
                    // up first, so ["5", "x", 2] becomes [-1, 2, 5].
                    this.lyricsRemovedPosition[i] = lyricsRemovedPosition.optInt(i, -1);
                }
                // The array is sorted ascending, so callers get positions in order no matter how
                // the JSON listed them.
                Arrays.sort(this.lyricsRemovedPosition);
            }
        } else {
            song = null;
            leadPlayStartTime = -1;
            stageFinishTime =-1;
            lyricsRemovedPosition = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // All four parts must be present. An empty positions array still counts as present.
        return song != null &&
                leadPlayStartTime > 0 &&
                stageFinishTime > 0 &&
                lyricsRemovedPosition != null;
    }

    public GoldenMelodySongEntity getSong() {
        return song;
    }

    public long getLeadPlayStartTime() {
        return leadPlayStartTime;
    }

    public long getStageFinishTime() {
        return stageFinishTime;
    }

    public int[] getLyricsRemovedPosition() {
        return lyricsRemovedPosition;
    }
}
