/*
 * Extends the base user entity with the room the user is currently in. initSelf parses the base
 * fields, then builds a SimpleRoomInfo from "currentRoom" when that object is present. isValid
 * exposes the base validity check without changing it.
 */
package com.pelnoren.chunk.model.room;

import org.json.JSONObject;

/**
 * <p>
 *    用户自己的信息
 * </p>
 */

public class SimpleUserEntity extends BaseUserEntity {
    private SimpleRoomInfo currentRoom;

    public SimpleUserEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if(jsonObject != null) {
            JSONObject currentRoomJson = jsonObject.optJSONObject("currentRoom");
            // With no "currentRoom" object the field becomes null, so callers must null-check
            // getCurrentRoom.
            if(currentRoomJson != null) {
                currentRoom = new SimpleRoomInfo();
                // Missing "roomId" or "type" keys become empty strings, through optString.
                currentRoom.setRoomId(currentRoomJson.optString("roomId"));
                currentRoom.setType(currentRoomJson.optString("type"));
            } else {
                currentRoom = null;
            }
        }
    }

    public static class SimpleRoomInfo {
        private String roomId;
        private String type;

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public SimpleRoomInfo getCurrentRoom() {
        return currentRoom;
    }

    public boolean isValid() {
        // Checks only the base user fields; a null currentRoom does not affect the result.
        return super.assertSelfNonNull();
    }
}
