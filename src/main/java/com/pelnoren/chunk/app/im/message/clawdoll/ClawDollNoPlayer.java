/*
 * Represents a room message that carries nothing beyond what AbsRoomMessage reads from the JSON;
 * only its action string sets it apart. Its Builder returns null instead of an instance when the
 * JSON is null or the base constructor throws JSONException.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollNoPlayer extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_NO_PLAYER";

    protected ClawDollNoPlayer(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollNoPlayer, ClawDollNoPlayer.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollNoPlayer build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollNoPlayer(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollNoPlayer.Builder getSubBuilder() {
            return this;
        }
    }
}
