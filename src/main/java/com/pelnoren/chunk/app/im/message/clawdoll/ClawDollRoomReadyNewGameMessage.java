/*
 * Parses a room message and hands its whole "content" object to ClawDollRoomPlayerEntity, which
 * becomes the player exposed by getPlayer. The constructor throws when content is absent. The
 * Builder returns null in that case or when the input JSON is null.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomReadyNewGameMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_READY_NEW_GAME";
    private final ClawDollRoomPlayerEntity player;

    protected ClawDollRoomReadyNewGameMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        // Which fields are read from content is up to ClawDollRoomPlayerEntity; this class only
        // makes sure the object is not null before passing it on.
        player = new ClawDollRoomPlayerEntity(content);
    }

    public ClawDollRoomPlayerEntity getPlayer() {
        return player;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomReadyNewGameMessage, ClawDollRoomReadyNewGameMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomReadyNewGameMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomReadyNewGameMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomReadyNewGameMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
