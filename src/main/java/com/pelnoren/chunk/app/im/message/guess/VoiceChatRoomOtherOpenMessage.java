/*
 * Parses a room notice that carries a message text, a room id and a uuid from the JSON's content
 * object. Only the JSON path produces a message. build returns null when the builder holds no
 * JSON, which includes one made with the no-argument constructor, and getSubContentJson writes an
 * empty object.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomOtherOpenMessage extends AbsRoomMessage {

    public static final String ACTION = "CHAT_ROOM_OTHER_USER_OPEN";

    private static final int VERSION = 1;
    private final String message;
    private final String roomId;
    private final String uuid;

    /**
     * Only content is required; the three strings use optString, so missing keys do not throw.
     */
    VoiceChatRoomOtherOpenMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject content = json.getJSONObject("content");
        message = content.optString("message");
        roomId = content.optString("roomId");
        uuid = content.optString("uuid");
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return new JSONObject();
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomOtherOpenMessage, VoiceChatRoomOtherOpenMessage.Builder> {

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder() {
            super(VERSION);
        }

        @Override
        protected VoiceChatRoomOtherOpenMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public VoiceChatRoomOtherOpenMessage build() {
            // A JSONException, which can come only from a missing content object, falls through to
            // null.
            if (jsonObject != null) {
                try {
                    return new VoiceChatRoomOtherOpenMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return null;
        }

    }

    /**
     * Adds to the base check the rule that all three parsed strings are non-null.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && message != null && roomId != null && uuid != null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the roomId parsed from content in place of the base class's value.
     */
    @Override
    public String getRoomId() {
        return roomId;
    }

    public String getUuid() {
        return uuid;
    }
}
