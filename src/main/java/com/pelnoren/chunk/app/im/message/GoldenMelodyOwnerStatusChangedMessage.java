/*
 * Parses a room-owner status change from "content": a behavior string, the owner's leaveTime and
 * the owner's user data. The leave flag is fixed once at construction from the behavior text. The
 * Builder maps any JSONException to a null message.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyOwnerStatusChangedMessage extends AbsRoomMessage {

    public static final String ACTION = "GRAB_ROOM_OWNER_STATUS_CHANGE";

    private final String behavior;
    private final boolean isLeave;
    private final long leaveTime;

    private BaseUserEntity owner;

    GoldenMelodyOwnerStatusChangedMessage(int version, JSONObject contentJsonObject) throws JSONException {
        super(version, contentJsonObject);
        JSONObject content = contentJsonObject.getJSONObject("content");

        // getString throws when "behavior" is missing, which makes the Builder return null rather
        // than produce a message.
        this.behavior = content.getString("behavior");

        JSONObject ownerObject = content.getJSONObject("owner");
        // leaveTime is required and kept exactly as sent; unlike the base classes' stage time it
        // is not scaled here.
        leaveTime = ownerObject.getLong("leaveTime");

        BaseUserEntity parsedOwner = new BaseUserEntity(ownerObject);
        // owner stays null when the parsed entity fails its self-check, so getOwner can return
        // null on a message that isValid accepts.
        if (parsedOwner.assertSelfNonNull()) {
            owner = parsedOwner;
        }

        // The match is exact and case-sensitive: "leave" counts as leaving, while "Leave" or any
        // other behavior does not.
        isLeave = "leave".equals(behavior);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && behavior != null;
    }

    public boolean isLeave() {
        return isLeave;
    }

    public long getLeaveTime() {
        return leaveTime;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<GoldenMelodyOwnerStatusChangedMessage, Builder> {

        public Builder(int version, JSONObject jsonObject) {
            super(version, jsonObject);
        }

        @Override
        public GoldenMelodyOwnerStatusChangedMessage build() {
            GoldenMelodyOwnerStatusChangedMessage roomMessage = null;
            if (null != this.jsonObject) {
                try {
                    // Any JSONException from the constructor, including a missing "owner" object
                    // or "leaveTime", ends here and build returns null.
                    roomMessage = new GoldenMelodyOwnerStatusChangedMessage(minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            }
            return roomMessage;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
