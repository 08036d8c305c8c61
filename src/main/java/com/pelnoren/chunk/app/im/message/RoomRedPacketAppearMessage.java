/*
 * Parses a message announcing that a red packet has appeared in a room. It reads an effect code,
 * builds a RedPacketEntity from the inherited sender, and picks up optional texts for the current
 * user and for others. There is only a parse path: build() returns null when there is no JSON
 * object or when a required key throws. isValid() accepts only effect 1 or 2 and a red packet that
 * passes its own check.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RedPacketEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音屋 文字红包/小气球 出现
 */
public class RoomRedPacketAppearMessage extends AbsRoomMessage {
    public static final String ACTION = "ROOM_REDPACKET_APPEAR";

    /**
     * Only 1 and 2 pass isValid(); isLargeRedPacket() treats 2 as the large packet.
     */
    private final int effect;

    private final RedPacketEntity redPacket;

    private MultiLanguageString self;

    private MultiLanguageString other;

    private RoomRedPacketAppearMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = jsonObject.getJSONObject("content");

        this.effect = content.getInt("effect");

        // sender is the inherited field, already filled because the super constructor runs first.
        RedPacketEntity redPacket = new RedPacketEntity(sender, content.getJSONObject("redpacket"));
        // A packet that fails its own check is stored as null, which later makes isValid() false.
        if (redPacket.assertSelfNonNull()) {
            this.redPacket = redPacket;
        } else {
            this.redPacket = null;
        }

        // "clientContent" is optional, but once it is present both "self" and "other" are
        // required: getJSONObject throws and build() returns null.
        JSONObject clientContent = content.optJSONObject("clientContent");
        if (clientContent != null) {
            MultiLanguageString self = new MultiLanguageString(clientContent.getJSONObject("self"));
            // Texts without content stay null, so getSelf() and getOther() can return null.
            if (self.hasContent()) {
                this.self = self;
            }

            MultiLanguageString other = new MultiLanguageString(clientContent.getJSONObject("other"));
            if (other.hasContent()) {
                this.other = other;
            }
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid()
                && (effect == 1 || effect == 2)
                && redPacket != null
                && redPacket.assertSelfNonNull();
    }

    /**
     * 是否大红包
     *
     * @return true：大红包
     */
    public boolean isLargeRedPacket() {
        // For example, effect 1 returns false and effect 2 returns true.
        return effect == 2;
    }

    public RedPacketEntity getRedPacket() {
        return redPacket;
    }

    public MultiLanguageString getSelf() {
        return self;
    }

    public MultiLanguageString getOther() {
        return other;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<RoomRedPacketAppearMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        @Override
        public RoomRedPacketAppearMessage build() {
            RoomRedPacketAppearMessage instance = null;
            if (this.jsonObject != null) {
                try {
                    instance = new RoomRedPacketAppearMessage(this.minIMVersion, this.jsonObject);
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
