/*
 * Parses a room message whose "content" carries a machine state as a string. The constructor
 * throws JSONException when content is missing. The Builder converts both that failure and a null
 * input JSON into a null result.
 */
package com.pelnoren.chunk.app.im.message.clawdoll;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ClawDollRoomMachineStatusMessage extends AbsRoomMessage {

    public static final String ACTION = "DOLL_ROOM_MACHINE_STATE_CHANGE";
    private final String state;

    protected ClawDollRoomMachineStatusMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.optJSONObject("content");
        if (content == null) {
            throw new JSONException("content is null");
        }
        // The state is kept as the raw string; a missing key gives the empty string, not null.
        state = content.optString("state");
    }

    public String  getState() {
        return state;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ClawDollRoomMachineStatusMessage, ClawDollRoomMachineStatusMessage.Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ClawDollRoomMachineStatusMessage build() {
            if (jsonObject != null) {
                try {
                    return new ClawDollRoomMachineStatusMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected ClawDollRoomMachineStatusMessage.Builder getSubBuilder() {
            return this;
        }
    }
}
