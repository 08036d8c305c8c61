/*
 * Parses the message that ends a voice-room text red packet or balloon, carrying only the packet
 * id from "content". There is only a JSON path: a missing "content" or "redpacketId" throws inside
 * the constructor, and build() turns that into a null result. isValid() also requires a positive
 * id.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音屋 文字红包/小气球 结束消息
 */
public class RoomRedPacketDisappearMessage extends AbsRoomMessage {

    public static final String ACTION = "ROOM_REDPACKET_FINISH";

    private final long redpacketId;

    private RoomRedPacketDisappearMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // getLong throws if the key is missing or not numeric, so build() returns null for that
        // input.
        this.redpacketId = content.getLong("redpacketId");
    }

    public long getRedpacketId() {
        return redpacketId;
    }

    @Override
    public boolean isValid() {
        // For example, redpacketId -1 or 0 fails even when the base checks pass.
        return super.isValid() && redpacketId > 0;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomRedPacketDisappearMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomRedPacketDisappearMessage build() {
            RoomRedPacketDisappearMessage instance = null;
            // The Builder has no field-based path, so a builder without JSON yields null.
            if (this.jsonObject != null) {
                try {
                    instance = new RoomRedPacketDisappearMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return instance;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

    }
}
