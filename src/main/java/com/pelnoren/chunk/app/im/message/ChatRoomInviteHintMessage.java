/*
 * Models a chat room invite hint that carries no content of its own beyond the base room message.
 * build picks the path: with JSON it parses an incoming message, and without JSON it creates an
 * outgoing one stamped with ACTION and VERSION. A JSONException yields null.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomInviteHintMessage extends AbsRoomMessage {
    public static final String ACTION = "CHAT_ROOM_INVITE_HINT";

    /**
     * The same version is passed to the outgoing constructor and to the no-argument Builder.
     */
    private static final int VERSION = 1;

    ChatRoomInviteHintMessage(Builder builder) {
        super(builder, ACTION, VERSION);
    }

    ChatRoomInviteHintMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<ChatRoomInviteHintMessage, Builder> {
        public Builder() {
            super(VERSION);
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public ChatRoomInviteHintMessage build() {
            ChatRoomInviteHintMessage rtn = null;
            if (jsonObject != null) {
                try {
                    rtn = new ChatRoomInviteHintMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                rtn = new ChatRoomInviteHintMessage(this);
            }
            return rtn;
        }
    }
}
