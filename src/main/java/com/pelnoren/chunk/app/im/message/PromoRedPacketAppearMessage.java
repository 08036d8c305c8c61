/*
 * Reads a room announcement that a promotional red packet has appeared, carrying the sending user,
 * the packet id, its show, overdue and duration timings, and the room it belongs to. Instances
 * come only from JSON: Builder.build calls the private constructor. The fields are final and
 * exposed through getters, and isValid decides whether the parsed values are usable.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoRedPacketAppearMessage extends AbsRoomMessage {

    public static final String ACTION = "ROOM_PROMO_RED_PACKET_APPEAR";

    private final BaseUserEntity user;
    private final int redpacketId;
    private final long overdueTime;
    private final long showTime;
    private final int duration;
    private final String roomId;
    private final String roomCode;
    private final String roomName;
    private final RoomConfig.RoomTypeEnum roomType;

    /**
     * Requires a "content" object with a nested "room" object. getJSONObject throws JSONException
     * when either is missing, and build turns that into a null result.
     */
    private PromoRedPacketAppearMessage(int minVersion, JSONObject jsonObject) throws JSONException {
        super(minVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        BaseUserEntity tmpUser = new BaseUserEntity(contentJson.optJSONObject("user"));
        // The user is kept only when assertSelfNonNull accepts it, so an absent or incomplete
        // "user" object leaves user null and the message invalid.
        this.user = tmpUser.assertSelfNonNull() ? tmpUser : null;
        // Missing numeric keys fall back to -1, and isValid rejects -1 for each of these four
        // fields.
        this.redpacketId = contentJson.optInt("redpacketId", -1);
        this.overdueTime = contentJson.optLong("overdueTime", -1);
        this.showTime = contentJson.optLong("showTime", -1);
        this.duration = contentJson.optInt("duration", -1);

        JSONObject roomJson = contentJson.getJSONObject("room");
        this.roomId = roomJson.optString("roomId");
        this.roomCode = roomJson.optString("roomCode");
        this.roomName = roomJson.optString("name");
        this.roomType = RoomConfig.RoomTypeEnum.look(roomJson.optString("type"));
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

    @Override
    public boolean isValid() {
        // Ids and times may be 0, but duration must be positive, so duration 0 fails even with
        // every other field set. roomType must resolve to a value other than null or Unknown.
        return super.isValid() && user != null && !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomCode) && !TextUtils.isEmpty(roomName) && roomType != null && roomType != RoomConfig.RoomTypeEnum.Unknown && redpacketId >= 0 && overdueTime >= 0 && showTime >= 0 && duration > 0;
    }

    public BaseUserEntity getRedPacketUser() {
        return user;
    }

    public int getRedPacketId() {
        return redpacketId;
    }

    public long getRedPacketOverdueTime() {
        return overdueTime;
    }

    public long getRedPacketShowTime() {
        return showTime;
    }

    public int getRedPacketDuration() {
        return duration;
    }

    public String getRedPacketRoomId() {
        return roomId;
    }

    public String getRedPacketRoomCode() {
        return roomCode;
    }

    public String getRedPacketRoomName() {
        return roomName;
    }

    public RoomConfig.RoomTypeEnum getRedPacketRoomType() {
        return roomType;
    }

    public static class Builder extends AbsRoomMessage.Builder<PromoRedPacketAppearMessage, Builder> {

        public Builder(int minVersion, JSONObject jsonObject) {
            super(minVersion, jsonObject);
        }

        @Override
        public PromoRedPacketAppearMessage build() {
            PromoRedPacketAppearMessage message = null;
            // With no JSON nothing is parsed, and a JSONException from the constructor is
            // swallowed; both cases return null.
            if (jsonObject != null) {
                try {
                    message = new PromoRedPacketAppearMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
