/*
 * Parses the preparing phase of a grab round. playId, perUserTimes and songNum are required. The
 * song and member arrays are optional, and their entries are filtered by each entity's self-check.
 * isValid then demands that both lists exist, though either may be empty. The Builder returns null
 * on any JSONException.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomGrabCampaignPreparingMessage extends GoldenMelodyRoomAbsMessage {

    public static final String ACTION = "GRAB_PREPARING";

    private final String playId;
    private final int perUserTimes;
    private final int songNum;

    private ArrayList<GoldenMelodySongEntity> songs;
    private ArrayList<BaseUserEntity> members;

    private GoldenMelodyRoomGrabCampaignPreparingMessage(int version, JSONObject jsonObjectX) throws JSONException {
        super(version, jsonObjectX);

        JSONObject c = jsonObjectX.getJSONObject("content");

        this.playId = c.getString("playId");
        this.perUserTimes = c.getInt("perUserTimes");
        this.songNum = c.getInt("songNum");

        JSONArray songsJson = c.optJSONArray("songs");
        // songs stays null when "songs" is missing or not an array, which makes isValid false; an
        // empty array gives an empty list, which passes.
        if (null != songsJson) {
            songs = new ArrayList<>();
            if (songsJson.length() > 0) {
                for (int i = 0; i < songsJson.length(); i++) {
                    // Each entry, even a non-object one that optJSONObject turns into null, is
                    // wrapped and kept only if assertSelfNonNull accepts it. Three entries with
                    // one rejected leave two songs, so getSongs().size() can differ from songNum.
                    GoldenMelodySongEntity song = new GoldenMelodySongEntity(songsJson.optJSONObject(i));
                    if (song.assertSelfNonNull()) {
                        songs.add(song);
                    }
                }
            }
        }

        // Members follow the same rule as songs: a missing array leaves the field null and the
        // message invalid, and rejected entries shrink the list.
        JSONArray memberJson = c.optJSONArray("members");
        if(null != memberJson) {
            members = new ArrayList<>();
            if(memberJson.length() > 0) {
                for(int i = 0; i < memberJson.length(); ++i) {
                    BaseUserEntity user = new BaseUserEntity(memberJson.optJSONObject(i));
                    if(user.assertSelfNonNull()) {
                        members.add(user);
                    }
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        // Both lists must have been created, meaning both arrays were present in the JSON; their
        // lengths are not checked.
        return super.isValid() && this.playId != null && this.songs != null && this.members != null;
    }

    public String getPlayId() {
        return playId;
    }

    /**
     * Returns the field's own list, so a caller that modifies it changes this message's state.
     */
    public ArrayList<GoldenMelodySongEntity> getSongs() {
        return songs;
    }

    public ArrayList<BaseUserEntity> getMembers() {
        return members;
    }

    public int getPerUserTimes() {
        return perUserTimes;
    }

    public int getSongNum() {
        return songNum;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyRoomGrabCampaignPreparingMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyRoomGrabCampaignPreparingMessage build() {
            GoldenMelodyRoomGrabCampaignPreparingMessage roomMessage = null;
            if (null != this.jsonObject) {
                try {
                    // The constructor is private, so this Builder is the only way in; a
                    // JSONException leaves the result null.
                    roomMessage = new GoldenMelodyRoomGrabCampaignPreparingMessage(minIMVersion, this.jsonObject);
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
