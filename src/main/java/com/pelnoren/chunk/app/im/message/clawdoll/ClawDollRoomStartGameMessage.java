/*
 * Parses a room message whose "content" describes the player as a ClawDollRoomPlayerEntity, the
 * same way ClawDollRoomReadyNewGameMessage does but under its own action string. Because the
 * constructor is private, instances come only from the Builder. The Builder returns null when the
 * JSON is null or parsing throws JSONException, as it does when content is missing.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomStartGameMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_GAMING";
    private final ClawDollRoomPlayerEntity player;

    private ClawDollRoomStartGameMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            // Throwing here means the Builder yields null rather than a message whose player was
            // built from absent data.
            throw new JSONException("content is null");
        }
        player = new ClawDollRoomPlayerEntity(content);
    }

    public ClawDollRoomPlayerEntity getPlayer() {
        return player;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomStartGameMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomStartGameMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomStartGameMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
