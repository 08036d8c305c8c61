/*
 * Builds an outgoing message carrying a single user id. There is no parsing constructor, so it is
 * only created through Builder(userId).
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomSeatAgreeApplyForIOSMessage extends AbsRoomMessage {
    public static final String ACTION = "CHAT_ROOM_AGREE_SEAT_APPLY";
    /**
     * Version 1 here, unlike the 17, 28 and 29 used by the other room messages in this package.
     */
    private static final int VERSION = 1;

    private final int userId;

    public VoiceChatRoomSeatAgreeApplyForIOSMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        userId = builder.userId;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userId", userId);
        return object;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomSeatAgreeApplyForIOSMessage, Builder> {
        private final int userId;

        public Builder(int userId) {
            super(VERSION);
            this.userId = userId;
        }

        /**
         * Always returns a new message with no check on userId, so 0 or a negative id is written
         * as given.
         */
        @Override
        public VoiceChatRoomSeatAgreeApplyForIOSMessage build() {
            return new VoiceChatRoomSeatAgreeApplyForIOSMessage(this);
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
