/*
 * Represents a received GRAB_ROOM_DISMISS room message, which carries nothing beyond the base room
 * message fields. Only the Builder can create it, and only from JSON. build() returns null when
 * there is no JSON or parsing fails. getSubContentJson returns null because there is no extra
 * content to send.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyGrabRoomDismissedMessage extends AbsRoomMessage {
    public static final String ACTION = "GRAB_ROOM_DISMISS";

    GoldenMelodyGrabRoomDismissedMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyGrabRoomDismissedMessage, Builder> {
        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public GoldenMelodyGrabRoomDismissedMessage build() {
            GoldenMelodyGrabRoomDismissedMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new GoldenMelodyGrabRoomDismissedMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }
    }

}
