/*
 * Parses a room message whose "content" carries an integer state. The constructor throws
 * JSONException when content is absent. The Builder returns null for that failure or for null
 * input JSON, so callers must null-check the result of build.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomStatusMessage extends AbsRoomMessage {


    public static final String ACTION = "DOLL_ROOM_STATE_CHANGE";
    private final int state;

    protected ClawDollRoomStatusMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        // optInt yields 0 both for a missing key and for a value that can't be read as a number,
        // so 0 does not prove the server sent 0.
        state = content.optInt("state");
    }

    public int getState() {
        return state;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomStatusMessage, ClawDollRoomStatusMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomStatusMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomStatusMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomStatusMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
