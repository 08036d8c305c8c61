/*
 * Parses a lobby apply room message into a lobby id, a round id, an apply count and the applying
 * user. The Builder is the entry point: it holds the raw JSON, and build() runs the JSON
 * constructor, which reads the optional "content" object. The builder-based constructor only
 * passes its arguments to the parent and leaves every parsed field unset. Nothing is serialized
 * back, because getSubContentJson returns null.
 */
package com.pelnoren.chunk.app.im.message.flashroom;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashRoomLobbyApplyMessage extends AbsRoomMessage {
    public static final String ACTION = "FLASHDUET_LOBBY_APPLY";
    private static final int VERSION = 1;

    private String lobbyId;
    private String roundId;
    private int applyNum;
    private BaseUserEntity user;

    /**
     * Without a "content" object all fields keep their defaults; optString gives "" for absent
     * keys and optInt gives 0, so applyNum is 0 when it is not sent.
     */
    protected FlashRoomLobbyApplyMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            lobbyId = content.optString("lobbyId");
            roundId = content.optString("roundId");
            applyNum = content.optInt("applyNum");
            JSONObject user = content.optJSONObject("user");
            // user stays null when the key is absent or is not an object.
            if (user != null) {
                this.user = new BaseUserEntity(user);
            }
        }
    }

    public String getLobbyId() {
        return lobbyId;
    }

    public String getRoundId() {
        return roundId;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    protected FlashRoomLobbyApplyMessage(Builder builder, String mid, int createMs) {
        super(builder, mid, createMs);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<FlashRoomLobbyApplyMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }


        @Override
        public boolean isValid() {
            // True whenever raw JSON is present; otherwise it needs a positive minimum IM version,
            // a sender that passes its own non-null check and a non-empty room id.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        public FlashRoomLobbyApplyMessage build() {
            // Only the JSON path builds a message; with no jsonObject, or when parsing throws
            // JSONException, the result is null.
            FlashRoomLobbyApplyMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FlashRoomLobbyApplyMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }


    }

}
