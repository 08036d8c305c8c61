/*
 * Wraps a room entity taken from a received message's "content" object and is built only from
 * JSON. The entity is kept only when its own assertSelfNonNull check passes. Otherwise room is
 * null and isValid reports the whole message as invalid.
 */
package com.pelnoren.chunk.app.im.message.guess;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间更换
 */
public final class VoiceChatRoomRoomSwitchMessage extends AbsRoomMessage {
    public static final String ACTION = "GUESS_ROOM_SWITCH";
    private static final int VERSION = 17;

    private final VoiceChatRoomEntity room;

    public VoiceChatRoomRoomSwitchMessage(int version, JSONObject contentJson) throws JSONException {
        super(version, contentJson);
        JSONObject roomInfo = contentJson.getJSONObject("content");
        VoiceChatRoomEntity room = new VoiceChatRoomEntity(roomInfo, null, null);
        // getRoom can therefore return null, and isValid is false in that case, so callers should
        // test isValid first.
        this.room = !room.assertSelfNonNull() ? null : room;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && room != null;
    }

    public VoiceChatRoomEntity getRoom() {
        return room;
    }

    @Override
    protected JSONObject getSubContentJson() {
        return null;
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomRoomSwitchMessage, Builder> {
        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public VoiceChatRoomRoomSwitchMessage build() {
            VoiceChatRoomRoomSwitchMessage message = null;

            if (jsonObject != null) {
                try {
                    message = new VoiceChatRoomRoomSwitchMessage(minIMVersion, jsonObject);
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
