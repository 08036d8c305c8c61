/*
 * Parses the start of a grab round and derives the first song to play. The required scalars, the
 * style and the stream config are read directly. Songs are filtered by their self-check. Only when
 * at least one song survives does the constructor combine the first song with the lead start time,
 * the base stage finish time and sorted lyric positions into nextSong. isValid requires all of
 * these, including nextSong. The Builder returns null on any JSONException.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomGrabCampaignStartMessage extends GoldenMelodyRoomAbsMessage {

    public static final String ACTION = "GRAB_START";

    private final String playId;
    private final int perUserTimes;
    private final int songNum;

    private final String lastRoundPlayId;
    private final int roundInterval;

    private GoldenMelodyNextSongEntity nextSong;
    private ArrayList<GoldenMelodySongEntity> songs;
    private GoldenMelodyStyleEntity style;
    private StreamConfigEntity streamConfig;

    private GoldenMelodyRoomGrabCampaignStartMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);
        JSONObject c = jsonObjectX.getJSONObject("content");

        // lastRoundPlayId and roundInterval are optional: an absent key gives null and 0.
        this.lastRoundPlayId = c.optString("lastRoundPlayId", null);
        this.roundInterval = c.optInt("roundInterval", 0);
        this.playId = c.getString("playId");
        this.perUserTimes = c.getInt("perUserTimes");
        this.songNum = c.getInt("songNum");

        // A missing "style" throws and makes build return null; a style that is present but
        // rejected leaves the field null and the message invalid.
        GoldenMelodyStyleEntity s = new GoldenMelodyStyleEntity(c.getJSONObject("style"));
        if (s.assertSelfNonNull()) {
            this.style = s;
        }

        JSONArray songsJson = c.optJSONArray("songs");
        if (null != songsJson) {
            this.songs = new ArrayList<>();
            // leadPlayStartTime and lyricsRemovedPosition are read, and so required, only when the
            // songs array is non-empty. With an empty array neither key is needed, but nextSong
            // stays null and isValid fails.
            if (songsJson.length() > 0) {
                for (int i = 0; i < songsJson.length(); i++) {
                    GoldenMelodySongEntity song = new GoldenMelodySongEntity(songsJson.optJSONObject(i));
                    if (song.assertSelfNonNull()) {
                        this.songs.add(song);
                    }
                }
                // Seconds to milliseconds, matching the base class's stageFinishTime: 12 becomes
                // 12000.
                long leadStartTime = 1000 * c.getLong("leadPlayStartTime");

                // A missing or non-array "lyricsRemovedPosition" throws here, and build then
                // returns null.
                JSONArray lyricsRemovedPosJson = c.getJSONArray("lyricsRemovedPosition");
                if (null != lyricsRemovedPosJson && !songs.isEmpty()) {

                    int[] lyricsRemovedPos = new int[lyricsRemovedPosJson.length()];

                    for (int i = 0; i < lyricsRemovedPosJson.length(); ++i) {
                        // optInt gives 0 for an entry that is not a number.
                        lyricsRemovedPos[i] = lyricsRemovedPosJson.optInt(i);
                    }
                    // Ascending order: [12, 3, 7] becomes [3, 7, 12], so the next-song entity gets
                    // the positions in order whatever order the server sent.
                    Arrays.sort(lyricsRemovedPos);

                    // Uses the first kept entry. If every song entry failed validation, this block
                    // is skipped, nextSong stays null and the message is invalid.
                    GoldenMelodySongEntity nextSongEntity = songs.get(0);
                    // getStageFinishTime is already in milliseconds here, because the super
                    // constructor has finished before this point.
                    this.nextSong = new GoldenMelodyNextSongEntity(nextSongEntity, leadStartTime, this.getStageFinishTime(), lyricsRemovedPos);
                }
            }
        }

        // "streamConfig" is a required key; a rejected entity leaves the field null, which fails
        // isValid.
        StreamConfigEntity streamConfigEntity = new StreamConfigEntity(c.getJSONObject("streamConfig"));
        if (streamConfigEntity.assertSelfNonNull()) {
            this.streamConfig = streamConfigEntity;
        }
    }

    @Override
    public boolean isValid() {
        // The songs list may be empty only in theory, since an empty list never produces a
        // nextSong.
        return super.isValid() && this.playId != null && this.songs != null && this.style != null && this.streamConfig != null && nextSong != null;
    }

    public String getLastRoundPlayId() {
        return lastRoundPlayId;
    }

    public String getPlayId() {
        return playId;
    }

    public GoldenMelodyNextSongEntity getNextSong() {
        return nextSong;
    }

    public int getPerUserTimes() {
        return perUserTimes;
    }

    public int getSongNum() {
        return songNum;
    }

    public GoldenMelodyStyleEntity getStyle() {
        return style;
    }

    /**
     * Returns the field's own list, so changes made by callers are visible through this message.
     */
    public ArrayList<GoldenMelodySongEntity> getSongs() {
        return songs;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    public int getRoundInterval() {
        return roundInterval;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomGrabCampaignStartMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyRoomGrabCampaignStartMessage build() {
            GoldenMelodyRoomGrabCampaignStartMessage roomMessage = null;
            if (null != this.jsonObject) {
                try {
                    roomMessage = new GoldenMelodyRoomGrabCampaignStartMessage(minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return roomMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
