/*
 * Parses the result of a grab on the current song. "currentSong" is required. The presence of
 * "grabUser" then picks the branch. When someone grabbed, the message holds the grab user, a
 * required stream config and optional paired try-grab arrays. When nobody grabbed, it may hold a
 * next song, whose stage finish time replaces the base value. isValid needs currentSong, plus a
 * stream config whenever a grab user was accepted. The Builder returns null on any JSONException.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomGrabResultMessage extends GoldenMelodyRoomAbsMessage {
    public static final String ACTION = "GRAB_RESULT";

    private final String playId;
    private final int currentSongSeq;

    private GoldenMelodyGrabUserEntity grabUser;
    private GoldenMelodyNextSongEntity currentSong;
    private GoldenMelodyNextSongEntity nextSong;
    private StreamConfigEntity streamConfig;

    private int[] tryGrabUsers;
    private int[] tryGrabUserLuckyNumbers;

    private GoldenMelodyRoomGrabResultMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);
        JSONObject c = jsonObjectX.getJSONObject("content");

        this.playId = c.getString("playId");
        this.currentSongSeq = c.getInt("currentSongSeq");

        // A missing "currentSong" throws and build returns null; a rejected entity leaves
        // currentSong null and the message invalid.
        GoldenMelodyNextSongEntity currentSongEntity = new GoldenMelodyNextSongEntity(c.getJSONObject("currentSong"));
        if (currentSongEntity.assertSelfNonNull()) {
            this.currentSong = currentSongEntity;
        }

        if (c.has("grabUser")) {
            this.nextSong = null;

            // The grab user is built from playId and the song of the local currentSongEntity; the
            // local is used even when it failed its self-check and currentSong stayed null.
            GoldenMelodyGrabUserEntity grabUserEntity = new GoldenMelodyGrabUserEntity(playId, currentSongEntity.getSong(), c.getJSONObject("grabUser"));
            if (grabUserEntity.assertSelfNonNull()) {
                this.grabUser = grabUserEntity;
            }

            // Required in this branch only: a missing "streamConfig" throws, and build returns
            // null.
            StreamConfigEntity s = new StreamConfigEntity(c.getJSONObject("streamConfig"));
            if (s.assertSelfNonNull()) {
                this.streamConfig = s;
            }

            // Both arrays stay null unless both keys hold arrays of equal length. For example, 3
            // users with 2 lucky numbers gives no arrays at all. Index i of one array pairs with
            // index i of the other.
            if (c.has("tryGrabUsers")) {
                JSONArray tryGrabUsersJson = c.optJSONArray("tryGrabUsers");
                JSONArray luckyNumbersJson = c.optJSONArray("tryGrabLuckyNumbers");

                if (null != tryGrabUsersJson && null != luckyNumbersJson) {
                    if (tryGrabUsersJson.length() == luckyNumbersJson.length()) {
                        tryGrabUsers = new int[tryGrabUsersJson.length()];
                        tryGrabUserLuckyNumbers = new int[luckyNumbersJson.length()];

                        for (int i = 0; i < tryGrabUsersJson.length(); ++i) {
                            // optInt gives 0 for any entry that is not a number.
                            tryGrabUsers[i] = tryGrabUsersJson.optInt(i);
                        }

                        for (int i = 0; i < luckyNumbersJson.length(); ++i) {
                            tryGrabUserLuckyNumbers[i] = luckyNumbersJson.optInt(i);
                        }
                    }
                }
            }

        } else {
            // Nobody grabbed, so streamConfig and the try-grab arrays stay null in this branch.
            this.grabUser = null;

            if (c.has("nextSong")) {
                GoldenMelodyNextSongEntity nextSongEntity = new GoldenMelodyNextSongEntity(c.getJSONObject("nextSong"));
                if (nextSongEntity.assertSelfNonNull()) {
                    this.nextSong = nextSongEntity;
                    // Replaces the base stage finish time with the next song's value. That value
                    // is used as the entity returns it, with no scaling here, and only when the
                    // next song passes its self-check.
                    this.setStageFinishTimeBySpecialLogic(nextSong.getStageFinishTime());
                }
            }

        }
    }

    @Override
    public boolean isValid() {
        // The stream config is needed only when a grab user was accepted. A grab user that was
        // present but rejected leaves grabUser null, so a missing stream config is tolerated then.
        return super.isValid() && playId != null && currentSong != null && currentSong.assertSelfNonNull() && ((grabUser == null) || (streamConfig != null));
    }

    public String getPlayId() {
        return playId;
    }

    public int getCurrentSongSeq() {
        return currentSongSeq;
    }

    public GoldenMelodyNextSongEntity getCurrentSong() {
        return currentSong;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    /**
     * Also true when "grabUser" was present but the entity failed its self-check.
     */
    public boolean isNoneGrab() {
        return null == grabUser;
    }

    /**
     * Always false in the grab branch, since nextSong is set to null there.
     */
    public boolean hasNextSong() {
        return null != nextSong;
    }

    public GoldenMelodyNextSongEntity getNextSong() {
        return nextSong;
    }

    public GoldenMelodyGrabUserEntity getGrabUser() {
        return grabUser;
    }

    /**
     * null when nobody grabbed, when either array key was missing, or when the two arrays differed
     * in length.
     */
    public int[] getTryGrabUsers() {
        return tryGrabUsers;
    }

    public int[] getTryGrabUserLuckyNumbers() {
        return tryGrabUserLuckyNumbers;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomGrabResultMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyRoomGrabResultMessage build() {
            GoldenMelodyRoomGrabResultMessage roomMessage = null;
            if (null != this.jsonObject) {
                try {
                    roomMessage = new GoldenMelodyRoomGrabResultMessage(minIMVersion, this.jsonObject);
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
