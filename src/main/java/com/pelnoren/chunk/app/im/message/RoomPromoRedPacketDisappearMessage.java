/*
 * Parses a room message whose "content" object holds the id of a promo red packet that has ended.
 * There is only a JSON path: the Builder wraps the raw object, and build() passes it to the
 * private constructor. A JSONException, such as a missing "content" or "redpacketId", makes
 * build() return null instead of throwing. isValid() also rejects ids of zero or below.
 */
package com.pelnoren.chunk.app.im.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宫格红包 结束消息
 */
public class RoomPromoRedPacketDisappearMessage extends AbsRoomMessage {

    public static final String ACTION = "ROOM_PROMO_RED_PACKET_FINISH";

    private final long redpacketId;

    private RoomPromoRedPacketDisappearMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");
        // getLong throws when the key is absent or not numeric, so build() yields null for such a
        // message.
        this.redpacketId = content.getLong("redpacketId");
    }

    public long getRedpacketId() {
        return redpacketId;
    }

    @Override
    public boolean isValid() {
        // For example, redpacketId 0 makes this false even when the base checks pass.
        return super.isValid() && redpacketId > 0;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomPromoRedPacketDisappearMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomPromoRedPacketDisappearMessage build() {
            RoomPromoRedPacketDisappearMessage instance = null;
            // The Builder has no field-based constructor, so without a JSON object build() returns
            // null.
            if (this.jsonObject != null) {
                try {
                    instance = new RoomPromoRedPacketDisappearMessage(this.minIMVersion, this.jsonObject);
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
