/*
 * Parses a match-success room message for a lobby round into a lobby id, a round id and an array
 * of match-success entities. The Builder passes its raw JSON to the parsing constructor, and
 * build() returns null when there is no JSON or when parsing throws. Every content key is read
 * with opt methods, so the constructor itself tolerates missing keys. No content is serialized
 * back, because getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message.flashroom;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.flashroom.FlashCarouselMatchSuccessEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashRoomLobbyMatchSuccessMessage extends AbsRoomMessage {
    public static final String ACTION = "FLASHDUET_MATCH_SUCCESS";
    private static final int VERSION = 1;

    private String lobbyId, roundId;
    /**
     * Holds the entries of the "success" array, so it can hold several users.
     */
    private FlashCarouselMatchSuccessEntity[] user;

    protected FlashRoomLobbyMatchSuccessMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            lobbyId = content.optString("lobbyId");
            roundId = content.optString("roundId");
            JSONArray user = content.optJSONArray("success");
            if (user != null) {
                int length = user.length();
                // An empty array leaves user null rather than zero-length, so getUser returns null
                // for both a missing and an empty list.
                if (length > 0) {
                    this.user = new FlashCarouselMatchSuccessEntity[length];
                    for (int i = 0; i < length; i++) {
                        // optJSONObject gives null for entries that are not objects, yet an entity
                        // is still built from that value, so there is one slot for each array
                        // element.
                        this.user[i] = new FlashCarouselMatchSuccessEntity(user.optJSONObject(i));
                    }
                }
            }
        }
    }

    protected FlashRoomLobbyMatchSuccessMessage(Builder builder, String mid, int createMs) {
        super(builder, mid, createMs);
    }

    public String getLobbyId() {
        return lobbyId;
    }

    public String getRoundId() {
        return roundId;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public FlashCarouselMatchSuccessEntity[] getUser() {
        return user;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<FlashRoomLobbyMatchSuccessMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }


        @Override
        public boolean isValid() {
            // With raw JSON present the check passes at once; otherwise the sender and room fields
            // decide it.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        public FlashRoomLobbyMatchSuccessMessage build() {
            // Only the JSON path produces a message; every other case, including a swallowed
            // JSONException, returns null.
            FlashRoomLobbyMatchSuccessMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FlashRoomLobbyMatchSuccessMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }


    }
}
