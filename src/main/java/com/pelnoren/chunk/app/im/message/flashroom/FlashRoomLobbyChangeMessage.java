/*
 * Parses a lobby change room message that carries the current and the next carousel round. The
 * Builder's build() passes the raw JSON to the parsing constructor, and the message's isValid then
 * checks that a usable next round was read. The current round is optional. When "content" is
 * present, the next round is required: its absence makes parsing throw, and the builder turns that
 * into a null result.
 */
package com.pelnoren.chunk.app.im.message.flashroom;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换轮消息
 */
public class FlashRoomLobbyChangeMessage extends AbsRoomMessage {
    public static final String ACTION = "FLASHDUET_LOBBY_CHANGE";
    private static final int VERSION = 1;

    private String lobbyId;
    private FlashCarouselRoundEntity currentRound, nextRound;

    /**
     * Without a "content" object nothing is parsed and nextRound stays null, which makes isValid
     * return false.
     */
    protected FlashRoomLobbyChangeMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            lobbyId = content.optString("lobbyId");
            JSONObject currentRound = content.optJSONObject("currentRound");
            if (currentRound != null)
                this.currentRound = new FlashCarouselRoundEntity(currentRound);

            // getJSONObject throws JSONException when "nextRound" is missing or is not an object;
            // the parsed round is kept only if it passes its own non-null check.
            FlashCarouselRoundEntity nextRound = new FlashCarouselRoundEntity(content.getJSONObject("nextRound"));
            if (nextRound.assertSelfNonNull()) {
                this.nextRound = nextRound;
            }
        }
    }

    public String getLobbyId() {
        return lobbyId;
    }

    public FlashCarouselRoundEntity getCurrentRound() {
        return currentRound;
    }

    public FlashCarouselRoundEntity getNextRound() {
        return nextRound;
    }

    protected FlashRoomLobbyChangeMessage(Builder builder, String mid, int createMs) {
        super(builder, mid, createMs);
    }

    @Override
    public boolean isValid() {
        // Adds to the parent's check the need for a next round that passes its self check, the
        // same guard that was applied while parsing.
        return super.isValid() && nextRound != null && nextRound.assertSelfNonNull();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<FlashRoomLobbyChangeMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }


        @Override
        public boolean isValid() {
            // Raw JSON alone is enough; without it, a positive version, a sender that passes its
            // check and a non-empty room id are required.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        public FlashRoomLobbyChangeMessage build() {
            // Returns null when there is no JSON or when parsing throws, for example because
            // "nextRound" is missing.
            FlashRoomLobbyChangeMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FlashRoomLobbyChangeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }


    }
}
