/*
 * Carries a duet invitation: the task id, an invite id and a user entity read from "inviteUser".
 * It is parsed from the "content" JSON or built locally through Builder, and getSubContentJson
 * writes the three values back.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDuetInviteMessage extends AbsRoomMessage {

    public static final String ACTION = "MIC_DUET_INVITE";
    private static final int VERSION = 25;

    private final String taskId;
    private final String inviteId;
    private final BaseUserEntity inviteUser;

    private RoomDuetInviteMessage(int minVersion, JSONObject jsonObject) throws JSONException {
        super(minVersion, jsonObject);
        JSONObject contentJson = jsonObject.getJSONObject("content");
        this.taskId = contentJson.optString("taskId");
        this.inviteId = contentJson.optString("inviteId");
        // Unlike the string keys, "inviteUser" is required: getJSONObject throws when it is
        // missing, and build then returns null.
        this.inviteUser = new BaseUserEntity(contentJson.getJSONObject("inviteUser"));
    }

    private RoomDuetInviteMessage(Builder builder) {
        super(builder, ACTION, builder.minIMVersion);
        this.taskId = builder.taskId;
        this.inviteId = builder.inviteId;
        this.inviteUser = builder.user;
    }

    @Override
    public boolean isValid() {
        // All three values must be present, and the user must also pass assertSelfNonNull, so a
        // builder given an incomplete user produces an invalid message.
        return super.isValid() && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(inviteId) && inviteUser != null && inviteUser.assertSelfNonNull();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject contentJson = new JSONObject();
        // Null values become an empty string or an empty JSON object, so all three keys are always
        // written, even for a message that isValid rejects.
        contentJson.put("taskId", this.taskId == null ? "" : this.taskId);
        contentJson.put("inviteId", this.inviteId == null ? "" : this.inviteId);
        contentJson.put("inviteUser", this.inviteUser == null ? new JSONObject() : this.inviteUser.toJsonObject());
        return contentJson;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getInviteId() {
        return inviteId;
    }

    public BaseUserEntity getInviteUser() {
        return inviteUser;
    }

    public static class Builder extends AbsRoomMessage.Builder<RoomDuetInviteMessage, Builder> {

        private final String taskId;
        private final String inviteId;
        private final BaseUserEntity user;

        public Builder(String taskId, String inviteId, BaseUserEntity user) {
            super(VERSION);
            this.taskId = taskId;
            this.inviteId = inviteId;
            this.user = user;
        }

        /**
         * JSON builders set the local fields to null; build parses the JSON and never reads them.
         */
        public Builder(int minVersion, JSONObject jsonObject) {
            super(minVersion, jsonObject);
            this.taskId = null;
            this.inviteId = null;
            this.user = null;
        }

        @Override
        public RoomDuetInviteMessage build() {
            RoomDuetInviteMessage message = null;
            // Any JSONException, such as a missing "content" or "inviteUser", yields null.
            if (this.jsonObject != null) {
                try {
                    message = new RoomDuetInviteMessage(this.minIMVersion, this.jsonObject);
                } catch (JSONException e) {
                }
            } else {
                message = new RoomDuetInviteMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
