/*
 * Represents a room-quit message that can be parsed from JSON or created locally with an optional
 * play mode. build() parses when the builder holds a JSON object. Otherwise it copies playMode
 * from the builder and passes ACTION and VERSION to the base. getSubContentJson() writes playMode
 * back out as this message's sub-content.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退屋消息
 */
public class RoomQuitMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_QUIT";

    private static final int VERSION = 1;

    private String playMode;

    private RoomQuitMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        // optJSONObject returns null when "content" is missing, so such a message still parses,
        // with playMode left null.
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            // optString returns "" when the key is absent, so a content object without "playMode"
            // gives "" rather than null.
            this.playMode = content.optString("playMode");
        }
    }

    private RoomQuitMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.playMode = builder.playMode;
    }

    public String getPlayMode() {
        return playMode;
    }

    @Override
    protected JSONObject getSubContentJson() {
        JSONObject json = new JSONObject();
        // A null playMode is left out of the JSON, but an empty string from parsing is still
        // written.
        if (this.playMode != null) {
            try {
                json.put("playMode", playMode);
            } catch (JSONException e) {
            }
        }
        return json;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomQuitMessage, Builder> {
        private String playMode;


        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        /**
         * Local-creation path: build() takes the field branch and uses this class's VERSION.
         */
        public Builder() {
            super(VERSION);
        }

        public Builder setPlayMode(String playMode) {
            this.playMode = playMode;
            return this;
        }

        @Override
        public RoomQuitMessage build() {
            RoomQuitMessage instance = null;
            if (this.jsonObject != null) {
                try {
                    instance = new RoomQuitMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            } else {
                // Reached when the builder has no JSON object; playMode may still be null if
                // setPlayMode was never called.
                instance = new RoomQuitMessage(this);
            }
            return instance;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
