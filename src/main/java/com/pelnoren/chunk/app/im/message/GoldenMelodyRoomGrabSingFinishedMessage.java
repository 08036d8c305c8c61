/*
 * Parses a pushed notice that a grab-to-sing performance has ended, reading the play id, song id,
 * reason and current song sequence from the message's content object. Instances come only from
 * JSON through the nested Builder, which returns null when parsing fails.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>抢麦唱歌播放结束消息</p>
 */
public class GoldenMelodyRoomGrabSingFinishedMessage extends GoldenMelodyRoomAbsMessage {

    public static final String ACTION = "GRAB_SING_FINISHED";

    private final String playId;
    private final String songId;
    private final String reason;
    private final int currentSongSeq;

    /**
     * Each of the four content keys is read with a throwing getter, so a missing content object or
     * any missing or mistyped key raises JSONException, and the Builder then returns null.
     */
    GoldenMelodyRoomGrabSingFinishedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        final JSONObject contentObject = jsonObject.getJSONObject("content");
        this.playId = contentObject.getString("playId");
        this.songId = contentObject.getString("songId");
        this.reason = contentObject.getString("reason");
        this.currentSongSeq = contentObject.getInt("currentSongSeq");
    }

    public String getPlayId() {
        return playId;
    }

    public String getSongId() {
        return songId;
    }


    public String getReason() {
        return reason;
    }

    public int getCurrentSongSeq() {
        return currentSongSeq;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomGrabSingFinishedMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GoldenMelodyRoomGrabSingFinishedMessage build() {
            // Without a JSON object there is nothing to read, so null is returned; a parse failure
            // also falls through to null.
            if (jsonObject != null) {
                try {
                    return new GoldenMelodyRoomGrabSingFinishedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return null;
        }
    }
}
