/*
 * Parses a per-song ranking: playId, songId and the song sequence are required, and a reviewed
 * result is optional. Whether "nextSong" exists then picks exactly one of two branches: a
 * next-song entity or the final ranking. Each branch sets the other field to null, so nextSong and
 * finalRank are never both non-null. isValid needs one of them. The Builder returns null on any
 * JSONException.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyReviewedResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomGrabRankMessage extends GoldenMelodyRoomAbsMessage {

    public static final String ACTION = "GRAB_RANK";

    private final String playId;
    private final String songId;
    private final int currentSongSeq;

    private final GoldenMelodyNextSongEntity nextSong;
    private final GoldenMelodyReviewedResultEntity reviewedResult;
    private final GoldenMelodyFinalRankEntity finalRank;

    /**
     * Unlike most sibling messages, the constructor is public, so callers may build one directly
     * and must handle JSONException themselves.
     */
    public GoldenMelodyRoomGrabRankMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);
        JSONObject c = jsonObjectX.getJSONObject("content");

        this.playId = c.getString("playId");
        this.songId = c.getString("songId");
        this.currentSongSeq = c.getInt("currentSongSeq");

        //可能会有null的情况
        GoldenMelodyReviewedResultEntity reviewedResultEntity = new GoldenMelodyReviewedResultEntity(c.optJSONObject("reviewedResult"));
        // A rejected reviewed result becomes null; isValid does not check it, so valid messages
        // may carry none.
        if (reviewedResultEntity.assertSelfNonNull()) {
            this.reviewedResult = reviewedResultEntity;
        } else {
            this.reviewedResult = null;
        }


        // has() is true even when the key holds a non-object; then optJSONObject gives null. If
        // the resulting entity is rejected, both nextSong and finalRank are null and the message
        // is invalid.
        if (c.has("nextSong")) {
            this.finalRank = null;
            GoldenMelodyNextSongEntity nextSongEntity = new GoldenMelodyNextSongEntity(c.optJSONObject("nextSong"));
            if (nextSongEntity.assertSelfNonNull()) {
                this.nextSong = nextSongEntity;
            } else {
                this.nextSong = null;
            }
        } else {
            this.nextSong = null;
            // When "finalRank" is also missing, the entity is built from null; if its self-check
            // rejects it, neither branch field is set and isValid fails.
            GoldenMelodyFinalRankEntity finalRankEntity = new GoldenMelodyFinalRankEntity(c.optJSONObject("finalRank"));
            if (finalRankEntity.assertSelfNonNull()) {
                this.finalRank = finalRankEntity;
            } else {
                this.finalRank = null;
            }
        }
    }

    @Override
    public boolean isValid() {
        // The branch choice is what makes this check pass: one of the two outcomes must have
        // survived its self-check.
        return super.isValid() && (nextSong != null || finalRank != null) && playId != null;
    }

    public String getPlayId() {
        return playId;
    }

    public String getSongId() {
        return songId;
    }

    public GoldenMelodyReviewedResultEntity getReviewedResult() {
        return reviewedResult;
    }

    public GoldenMelodyFinalRankEntity getFinalRank() {
        return finalRank;
    }

    public int getCurrentSongSeq() {
        return currentSongSeq;
    }

    public GoldenMelodyNextSongEntity getNextSong() {
        return nextSong;
    }

    //是否是最后一轮 是判断有没有finalRank字段
    public boolean isLastOne() {
        return null != finalRank;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomGrabRankMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyRoomGrabRankMessage build() {
            GoldenMelodyRoomGrabRankMessage roomMessage = null;
            if (null != this.jsonObject) {
                try {
                    // A JSONException, for example a missing "songId" or "currentSongSeq", leaves
                    // the result null.
                    roomMessage = new GoldenMelodyRoomGrabRankMessage(minIMVersion, this.jsonObject);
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
