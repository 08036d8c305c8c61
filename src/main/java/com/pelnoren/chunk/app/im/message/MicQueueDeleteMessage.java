/*
 * Mic queue message that carries the shared snapshot plus the user removed from the queue. The
 * Builder wraps either incoming JSON or a RemoveMicQueueResponseEntity, and build uses JSON first.
 * It returns null when neither is set or parsing throws. Unlike the add and priority messages,
 * isValid accepts a message with no task as long as the deleted user is known.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RemoveMicQueueResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MicQueueDeleteMessage extends MicQueueAbstractMessage {
    public static final String ACTION = "MIC_QUEUE_DELETE";
    private static final int VERSION = 1;

    /**
     * Stays null when the content has no deleteUser object, and isValid then relies on task alone.
     */
    private volatile BaseUserEntity deleteUser;

    private MicQueueDeleteMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        JSONObject content = null;
        if (jsonObject != null) {
            content = jsonObject.optJSONObject("content");
        }
        if (content != null) {
            // optJSONObject passes null when the key is missing or is not an object. The base
            // class helper turns the result into the removed user.
            deleteUser = super.onParserUserInfo(content.optJSONObject("deleteUser"));
        }
    }

    private MicQueueDeleteMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.task = builder.micQueueResponseEntity.getTask();
        this.micQueue = builder.micQueueResponseEntity.getMicQueue();
        this.micQueueLen = builder.micQueueResponseEntity.getMicQueueLen();
        // The timestamps came through the Builder, while the snapshot and the removed user are
        // copied from the response entity.
        this.deleteUser = builder.micQueueResponseEntity.getDeleteUser();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        JSONObject content = super.getSubContentJson();
        // The key is left out entirely when no user is known, so readers of this JSON see no
        // deleteUser rather than an empty object.
        if (deleteUser != null) {
            content.put("deleteUser", deleteUser == null ? new JSONObject() : deleteUser.toJsonObject());
        }
        return content;
    }

    public BaseUserEntity getDeleteUser() {
        return deleteUser;
    }

    @Override
    public boolean isValid() {
        // Rejects only when both are missing; either one alone passes on to the base checks.
        if (task == null && deleteUser == null) {
            return false;
        }
        return super.isValid();
    }

    public static class Builder extends MicQueueAbstractMessage.Builder<MicQueueDeleteMessage, Builder> {
        private RemoveMicQueueResponseEntity micQueueResponseEntity;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder(RemoveMicQueueResponseEntity micQueueResponseEntity) {
            // The entity must be non-null, since its timestamp getters run here before build
            // checks it.
            super(VERSION, micQueueResponseEntity.getMicQueueUpdateTime(), micQueueResponseEntity.getLatestSingerChangeTime(), micQueueResponseEntity.getLatestDuetChangeTime());
            this.micQueueResponseEntity = micQueueResponseEntity;
        }

        @Override
        public MicQueueDeleteMessage build() {
            MicQueueDeleteMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new MicQueueDeleteMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else if (micQueueResponseEntity != null) {
                message = new MicQueueDeleteMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
