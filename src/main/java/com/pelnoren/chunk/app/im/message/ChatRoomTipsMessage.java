/*
 * Reads a room tip from the received JSON's "content" object: a type string, a display time and a
 * multilingual text. The Builder constructs it from JSON only, turning a JSONException into a null
 * result. isValid then filters out any tip that lacks one of the three parts.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomTipsMessage extends AbsRoomMessage {

    public static final String ACTION = "CHAT_ROOM_TIPS";

    private static final int VERSION = 1;

    private final String type;
    private final long displayTime;
    private final MultiLanguageString text;

    private ChatRoomTipsMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);

        // Unlike the opt calls below, getJSONObject throws when "content" is missing or not an
        // object, and build() turns that into null.
        final JSONObject contentObj = rootObj.getJSONObject("content");

        type = contentObj.optString("type");
        // A missing or non-numeric displayTime becomes 0, which isValid then rejects.
        displayTime = contentObj.optLong("displayTime", 0);

        JSONObject textObj = contentObj.optJSONObject("text");
        if (textObj != null) {
            text = new MultiLanguageString(textObj);
        } else {
            text = null;
        }
    }

    public String getType() {
        return type;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public MultiLanguageString getText() {
        return text;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    @Override
    public boolean isValid() {
        // A tip is usable only with a type, a positive display time and a text object; note that
        // optString returns an empty string for a missing type, so an empty type is rejected too.
        return !(type == null || type.isEmpty() || displayTime <= 0 || text == null) && super.isValid();
    }

    public static class Builder extends AbsRoomMessage.Builder<ChatRoomTipsMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public ChatRoomTipsMessage build() {
            ChatRoomTipsMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new ChatRoomTipsMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {}
            }

            return message;
        }

        /**
         * Checks only that a JSON object was supplied; problems in its content show up later, as
         * null from build() or false from the message's isValid.
         */
        @Override
        public boolean isValid() {
            return jsonObject != null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
