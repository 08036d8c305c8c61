/*
 * Parses a room level-up notice holding the user who triggered it, the new level details and a
 * kdNum value. Messages come only from JSON. cloneTo lets the base class copy its own state and
 * then copies the three parsed fields into another instance.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>房间等级升级消息</p>
 */
public class LevelUpgradeMessage extends AbsRoomMessage {

    public static final String ACTION = "ROOM_LEVEL_UPGRADE";

    private static final int VERSION = 2;

    private LevelUpgradeMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject contentObject = jsonObject.getJSONObject("content");
        // Both user and levelInfo are required: a missing object makes getJSONObject throw, and
        // the Builder then returns null. kdNum is optional and becomes -1 when absent.
        this.user = new BaseUserEntity(contentObject.getJSONObject("user"));
        this.levelInfo = new LevelUpNotificationEntity(contentObject.getJSONObject("levelInfo"));
        this.kdNum = contentObject.optLong("kdNum", -1L);
    }

    /**
     * The fields are non-final so that cloneTo can assign them on a target instance, and volatile
     * so that those writes are visible to other threads.
     */
    private volatile BaseUserEntity user;
    private volatile LevelUpNotificationEntity levelInfo;
    private volatile long kdNum;

    public BaseUserEntity getUser() {
        return user;
    }

    public LevelUpNotificationEntity getLevelInfo() {
        return levelInfo;
    }

    public long getKdNum() {
        return kdNum;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Returns an empty object rather than null, so no subtype keys are written.
        return new JSONObject();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && user != null && levelInfo != null;
    }

    @Override
    protected final void cloneTo(AbstractMessage other) {
        super.cloneTo(other);
        // The type check makes the field copy a no-op for targets of other classes, so only the
        // base fields are copied to them.
        if (other instanceof LevelUpgradeMessage) {
            LevelUpgradeMessage message = (LevelUpgradeMessage) other;
            message.user = user;
            message.levelInfo = levelInfo;
            message.kdNum = kdNum;
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<LevelUpgradeMessage, Builder> {

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder() {
            super(VERSION);
        }


        /**
         * The no-argument constructor sets no JSON, so build returns null for such a Builder.
         */
        @Override
        public LevelUpgradeMessage build() {
            if (jsonObject != null) {
                try {
                    return new LevelUpgradeMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }


    }
}
