/*
 * Carries a user id and a seat index, both for sending and for receiving. Outgoing messages use
 * Builder(userId, seatIndex), and received ones use Builder(version, json). getSubContentJson
 * writes the same two keys the parsing constructor reads.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomRemoveMicByOwnerMessage extends AbsRoomMessage {
    public static final String ACTION = "VOICE_ROOM_REMOVE_MIC_BY_OWNER";
    private static final int VERSION = 28;

    private final int userId;
    private final int seatIndex;

    public VoiceChatRoomRemoveMicByOwnerMessage(VoiceChatRoomRemoveMicByOwnerMessage.Builder builder) {
        super(builder, ACTION, VERSION);
        userId = builder.userId;
        seatIndex = builder.seatIndex;
    }

    /**
     * This uses getInt rather than optInt, so a missing or non-numeric userId or seatIndex throws,
     * and build() then returns null.
     */
    public VoiceChatRoomRemoveMicByOwnerMessage(int version, JSONObject contentJson) throws JSONException {
        super(version, contentJson);
        JSONObject object = contentJson.getJSONObject("content");
        userId = object.getInt("userId");
        seatIndex = object.getInt("seatIndex");
    }

    /**
     * Any JSONException from put propagates to the caller, since none is caught here.
     */
    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userId", userId);
        object.put("seatIndex", seatIndex);
        return object;
    }

    public int getUserId() {
        return userId;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomRemoveMicByOwnerMessage, Builder> {
        private int userId;
        private int seatIndex;

        public Builder(int userId, int seatIndex) {
            super(VERSION);
            this.userId = userId;
            this.seatIndex = seatIndex;
        }


        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        /**
         * With no JSON, the message is built only for a positive userId: Builder(0, 3) yields
         * null, while Builder(42, 3) yields a message.
         */
        @Override
        public VoiceChatRoomRemoveMicByOwnerMessage build() {
            VoiceChatRoomRemoveMicByOwnerMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new VoiceChatRoomRemoveMicByOwnerMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (userId > 0) {
                message = new VoiceChatRoomRemoveMicByOwnerMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
